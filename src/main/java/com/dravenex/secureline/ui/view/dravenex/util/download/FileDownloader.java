/*
 * Fetches message attachments from the server or from the local cache and stores them where the
 * user can open or share them. Static helpers check whether an attachment's file already exists as
 * a MediaFile or in the Downloads store. downloadFile picks ScopedDownloadTask on Android Q and
 * later and LegacyDownloadTask before that, and runs it on the background file loader;
 * loadFileBytes only fetches the bytes into memory for a preview. Each task downloads through
 * TaskDispatcher, writes the bytes, then posts its outcome to the main looper. The outcome is
 * dropped when the weakly held context or callback has already been collected.
 */
package com.dravenex.secureline.ui.view.dravenex.util.download;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.os.Handler;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.chat.request.GetFileRequest;
import app.common.util.AppPreferences;
import app.common.util.NetworkUtil;
import app.messaging.tasks.TaskDispatcher;
import app.cache.bitmap.DownloadsStore;
import app.cache.bitmap.FileInfo;
import app.cache.bitmap.MediaFile;
import app.file.stream.FileInputHandle;
import app.log.Logger;
import app.messages.response.AttachedFile;

import com.dravenex.secureline.executive.service.BackgroundExecutors;
import com.dravenex.secureline.ui.view.dravenex.gui.dialog.CTMessageOptionsDialog;
import com.dravenex.secureline.ui.view.dravenex.util.MimeTypes;
import com.dravenex.secureline.ui.view.dravenex.util.cache.NativeCacheManager;
import com.dravenex.sl2_bb.CTAppExtension;
import com.dravenex.sl2_bb.R;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;

public class FileDownloader {

    /**
     * The only instance. FileDownloader keeps no state per call; each download carries its data in
     * its own task object.
     */
    private static FileDownloader INSTANCE = new FileDownloader();
    public static final String TAG = "k";

    public static FileDownloader getInstance() {
        return INSTANCE;
    }

    /**
     * Returns the name of the downloaded video MediaFile for this attachment. It returns null when
     * the attachment is null, when the MediaFile is not ready, or when no such file exists.
     */
    @Nullable
    public static String getVideoPath(AttachedFile attachedFile) {
        String path = null;
        if (attachedFile != null) {
            MediaFile file = MediaFile
                    .of(MediaFile.StorageAction.DOWNLOAD, MediaFile.MediaType.VIDEO, attachedFile.getFileName());
            if (file.isReady()) {
                file.release();
                if(file.exists()){
                    path = file.getName();
                }
            }
        }
        return path;
    }

    /**
     * For Android Q and later, finds the video in the Downloads store by file name alone. The
     * MediaFile is built only to check that it is ready; a null attachment or a MediaFile that is
     * not ready gives null.
     */
    @TargetApi(Build.VERSION_CODES.Q)
    @Nullable
    public static FileInfo getVideoCachedFile(Context context, AttachedFile attachedFile) {
        FileInfo fileInfo = null;
        if (attachedFile != null) {
            MediaFile file = MediaFile
                    .of(MediaFile.StorageAction.DOWNLOAD, MediaFile.MediaType.VIDEO, attachedFile.getFileName());
            if (file.isReady()) {
                return DownloadsStore.findFileByName(context, attachedFile.getFileName());
            }
        }
        return fileInfo;
    }

    /**
     * Makes the same check as getVideoPath but returns whether the file exists instead of its
     * name.
     */
    public static boolean isVideoDownloaded(AttachedFile attachedFile) {
        if (attachedFile != null) {
            MediaFile file = MediaFile
                    .of(MediaFile.StorageAction.DOWNLOAD, MediaFile.MediaType.VIDEO, attachedFile.getFileName());
            if (file.isReady()) {
                file.release();
                return file.exists();
            }
        }
        return false;
    }

    /**
     * Works like getVideoPath, but the media type comes from the attachment's content type through
     * MimeTypes.getFileType, so any kind of attachment can be looked up.
     */
    @Nullable
    public static String getFilePath(AttachedFile attachedFile) {
        String path = null;
        if (attachedFile != null) {
            MediaFile file = MediaFile
                    .of(MediaFile.StorageAction.DOWNLOAD, MimeTypes.getFileType(attachedFile.getContentType()), attachedFile.getFileName());
            if (file.isReady()) {
                file.release();
                if(file.exists()){
                    path = file.getName();
                }
            }
        }
        return path;

    }

    /**
     * Scoped-storage counterpart of getFilePath: once the typed MediaFile is ready, the Downloads
     * store is searched by file name.
     */
    @TargetApi(Build.VERSION_CODES.Q)
    @Nullable
    public static FileInfo getCachedFile(Context context, AttachedFile attachedFile) {
        FileInfo fileInfo = null;
        if (attachedFile != null) {
            MediaFile file = MediaFile
                    .of(MediaFile.StorageAction.DOWNLOAD, MimeTypes.getFileType(attachedFile.getContentType()), attachedFile.getFileName());
            if (file.isReady()) {
                return DownloadsStore.findFileByName(context, attachedFile.getFileName());
            }
        }
        return fileInfo;

    }

    /**
     * Audio version of getVideoPath.
     */
    @Nullable
    public static String getAudioPath(AttachedFile attachedFile) {
        String path = null;
        if (attachedFile != null) {
            MediaFile file = MediaFile
                    .of(MediaFile.StorageAction.DOWNLOAD, MediaFile.MediaType.AUDIO, attachedFile.getFileName());
            if (file.isReady()) {
                file.release();
                if(file.exists()){
                    path = file.getName();
                }
            }
        }
        return path;
    }

    /**
     * Audio version of getVideoCachedFile.
     */
    @TargetApi(Build.VERSION_CODES.Q)
    @Nullable
    public static FileInfo getAudioCachedFile(Context context, AttachedFile attachedFile) {
        FileInfo fileInfo = null;

        if (attachedFile != null) {
            MediaFile file = MediaFile
                    .of(MediaFile.StorageAction.DOWNLOAD, MediaFile.MediaType.AUDIO, attachedFile.getFileName());
            if (file.isReady()) {
                return DownloadsStore.findFileByName(context, attachedFile.getFileName());
            }
        }
        return fileInfo;

    }

    /**
     * When online, the task downloads from the server. When offline, the native cache is asked for
     * an entry keyed by file id and conversation id. If there is one, the task copies from it; if
     * not, onError is called at once on the caller's thread with a localized message, and no task
     * runs.
     */
    public void downloadFile(Context context, DownloadRequest request, @NonNull FileDownloadCallback callback) {
        if (NetworkUtil.isConnected(context)) {
            // On Android Q and later the file goes through the scoped Downloads store; on older
            // versions it is written through MediaFile directly.
            BackgroundExecutors.getInstance().executeFileLoaderImmediate(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q?new ScopedDownloadTask(context, request, callback):new LegacyDownloadTask(context, request, callback));
        }else{
            MediaFile mediaFile = NativeCacheManager.getInstance().getEntry(request.getFileId(), request.getConversationId());
            if(mediaFile!=null){
                BackgroundExecutors.getInstance().executeFileLoaderImmediate(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q?new ScopedDownloadTask(context, mediaFile, request, callback):new LegacyDownloadTask(context, mediaFile, request, callback));
            }else{
                callback.onError(context.getString(R.string.fileIsNotAvailableOffline));
            }
        }
    }

    /**
     * Fetches the whole file into memory without storing it anywhere, and the callback receives
     * the result on the main looper.
     */
    public void loadFileBytes(Context context, DownloadRequest request, @NonNull LoadCallback callback) {
        BackgroundExecutors.getInstance().executeFileLoader(new PreviewLoadTask(context, request, callback));
    }

    /**
     * Holds the context and callback strongly until run() has posted its result, then clears them.
     */
    private static class PreviewLoadTask implements Runnable {

        private DownloadRequest request;
        private LoadCallback callback;
        private Context context;

        public PreviewLoadTask(Context context, DownloadRequest request, LoadCallback callback) {
            this.request = request;
            this.callback = callback;
            this.context = context;
        }

        /**
         * Returns the downloaded bytes, or null after logging an IOException. The value from
         * AppPreferences.getCachedTimestamp is sent as the member id, as in the other tasks.
         */
        @Nullable
        private ByteArrayOutputStream readFileBytes() {

            try {
                long memberId = AppPreferences.getCachedTimestamp(CTAppExtension.getAppContext());

                GetFileRequest getFileRequest = new GetFileRequest();
                getFileRequest.setMemberId(memberId);
                getFileRequest.setConversationId(request.getConversationId());
                getFileRequest.setFileId(request.getFileId());


                // Unlike the download tasks, this task sets no cancel flag on its server request.
                return TaskDispatcher.getInstance().downloadFileBytes(context, getFileRequest);
            } catch (IOException ioe) {
                Logger.errorWithException(FileDownloader.TAG, "Error loading file", ioe);
                return null;
            }
        }

        @Override
        public void run() {
            Handler mainHandler = new Handler(context.getMainLooper());
            // Copied into a local variable so the posted lambda keeps its callback after the field
            // is cleared below.
            LoadCallback callback = this.callback;
            ByteArrayOutputStream result = readFileBytes();
            mainHandler.post(() -> {
                if(result!=null){
                    callback.onLoaded(result);
                }else{
                    callback.onError(null);
                }
            });
            // Cleared after posting so the finished task no longer refers to them; the lambda
            // needs neither the context nor the field.
            context = null;
            this.callback = null;

        }
    }

    /**
     * Download task for Android Q and later. The action picks the branch: SAVE_TO_BB_CONTAINER
     * writes into a MediaFile, and DOWNLOAD writes into the public Downloads store, using either
     * the server or cachedFile. Any other action posts no result once the MediaFile is ready.
     */
    @TargetApi(Build.VERSION_CODES.Q)
    private static class ScopedDownloadTask implements Runnable {

        /**
         * Held weakly so a queued task does not keep the caller alive; if either one is collected,
         * the result is silently dropped.
         */
        private WeakReference<FileDownloadCallback> callbackRef;
        private WeakReference<Context> contextRef;
        private DownloadRequest request;
        /**
         * Set only by the offline constructor; null means the bytes come from the server.
         */
        private MediaFile cachedFile;

        public ScopedDownloadTask(Context appContext, MediaFile file, DownloadRequest request, FileDownloadCallback callback) {
            this.request = request;
            this.callbackRef = new WeakReference<>(callback);
            this.cachedFile = file;
            this.contextRef = new WeakReference<>(appContext);
        }

        public ScopedDownloadTask(Context appContext, DownloadRequest request, FileDownloadCallback callback) {
            this.request = request;
            this.callbackRef = new WeakReference<>(callback);
            this.contextRef = new WeakReference<>(appContext);

        }

        /**
         * Downloads the bytes and saves them to the Downloads store under fileName, returning the
         * new entry or null. If the context is already gone, no request is made. Cancellation is
         * checked twice: before saving, so a cancelled download creates no file, and afterwards,
         * so an entry saved while cancel was being set is deleted again and null is returned.
         */
        @Nullable
        private FileInfo saveToScopedStorage(@NonNull String fileName, @NonNull String fileUrl) {
            FileInfo result = null;
            long memberId = AppPreferences.getCachedTimestamp(CTAppExtension.getAppContext());


            GetFileRequest getFileRequest = new GetFileRequest();
            getFileRequest.setMemberId(memberId);
            getFileRequest.setConversationId(request.getConversationId());
            getFileRequest.setFileId(request.getFileId());
            getFileRequest.setCancelFlag(request.getCancelFlag());
            Context context = contextRef.get();
            if(context!=null){
                try {
                    ByteArrayOutputStream outputStream = TaskDispatcher.getInstance().downloadFileBytes(context, getFileRequest);

                    try{
                        if(request.isCancelled()){
                            Logger.debug(TAG, "File loading is cancelled before creating file. File will not be created.");
                        }else {
                            result = DownloadsStore.saveToDownloads(outputStream, context, fileName, fileUrl);
                        }
                    }finally {
                        if(outputStream!=null){
                            outputStream.close();
                        }
                    }
                } catch (IOException ioe) {
                    Logger.debug(TAG, "Error writing file from Network to Media file="+ioe.getMessage());
                }
            }
            if(request.isCancelled()){
                if(result!=null){
                    // result is non-null only if the context was present above, so context is not
                    // null here.
                    boolean deleted = DownloadsStore.deleteFile(context, result.getUri());
                    Logger.debug(TAG, "File loading is cancelled. File is removed from scoped storage="+deleted);
                    result = null;
                }
            }

            return result;
        }

        /**
         * Offline path: reads the cached file fully into memory, then saves it to the Downloads
         * store. A SECURE cached file is read through FileInputHandle and any other through a
         * plain FileInputStream. A missing source or any exception gives null, and the finally
         * blocks close both streams either way.
         */
        @Nullable
        private FileInfo copyCachedToMedia(@NonNull Context context, MediaFile source, @NonNull String fileName, @NonNull String fileUrl) {
            FileInfo result = null;
            try{
                if(source!=null && source.exists()){
                    ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
                    try{
                        InputStream inputStream;
                        if(source.getAccessMode().equals(MediaFile.AccessMode.SECURE)){
                            FileInputHandle inputHandle = new FileInputHandle(source.getFile());
                            inputStream = inputHandle.inputStream;
                        }else{
                            inputStream = new FileInputStream(source.getFile());
                        }

                        try{
                            int nRead;
                            // Reads in chunks of 4096 bytes. For a file of 10000 bytes that means
                            // reads of 4096, 4096 and 1808 bytes, and then -1 ends the loop.
                            byte[] data = new byte[4096];
                            while ((nRead = inputStream.read(data)) != -1) {
                                outputStream.write(data, 0, nRead);
                            }
                            result = DownloadsStore.saveToDownloads(outputStream, context, fileName, fileUrl);
                        }finally {
                            inputStream.close();
                        }
                    }finally {
                        outputStream.close();
                    }
                }

            }catch(Exception ex){
                Logger.debug(TAG, "Error writing from internal cached file to new media file="+ex.getMessage());
                result = null;
            }

            return result;
        }

        /**
         * Downloads the bytes and writes them into the given MediaFile, returning the result of
         * writeBytes. An IOException is logged and leaves outputStream null. The flag is read
         * directly, so the request must carry a cancel flag. A flag already set before writing
         * returns false with nothing written; a flag set during writing is only logged.
         */
        private boolean writeToStorage(MediaFile file) {
            ByteArrayOutputStream outputStream = null;
            try {
                long memberId = AppPreferences.getCachedTimestamp(CTAppExtension.getAppContext());

                GetFileRequest getFileRequest = new GetFileRequest();
                getFileRequest.setMemberId(memberId);
                getFileRequest.setConversationId(request.getConversationId());
                getFileRequest.setFileId(request.getFileId());
                getFileRequest.setCancelFlag(request.getCancelFlag());
                Context context = contextRef.get();
                if(context!=null){
                    outputStream = TaskDispatcher.getInstance().downloadFileBytes(context, getFileRequest);
                }

            } catch (IOException ioe) {
                Logger.errorWithException(FileDownloader.TAG, "Error loading file", ioe);
            }
            if(request.getCancelFlag().get()){
                Logger.debug(TAG, "File loading is cancelled before creating file. File will not be created.");
                return false;
            }
            boolean result = file.writeBytes(outputStream);
            if(request.getCancelFlag().get()){
                Logger.debug(TAG, "File loading is cancelled. File is removed from storage="+file.isValid());
            }
            return result;
        }

        /**
         * Builds the target MediaFile first. DOWNLOAD uses the download storage action and every
         * other action uses the share one, so SAVE_TO_BB_CONTAINER ends up in share storage.
         * getAction() must not be null. A MediaFile that is not ready ends the task with onError
         * carrying its error message.
         */
        @Override
        public void run() {
            MediaFile file = MediaFile
                    .of(request.getAction().equals(CTMessageOptionsDialog.MessageOption.DOWNLOAD) ? MediaFile.StorageAction.DOWNLOAD : MediaFile.StorageAction.SHARE,
                            request.getMediaType(), request.getFileName());
            if(!file.isReady()){
                Logger.warn(FileDownloader.TAG, "Downloading file failed because "+file.getErrorMessage());
                Context context = contextRef.get();
                if(context!=null){
                    Handler handler = new Handler(context.getMainLooper());
                    handler.post(() -> {
                        FileDownloadCallback callback = callbackRef.get();
                        if(callback!=null){
                            callback.onError(file.getErrorMessage());
                        }
                    });
                }
                return;
            }
            // From here on, a collected context ends the task with no callback.
            Context context = contextRef.get();
            if(context==null){
                return;
            }
            // Always downloads fresh bytes into the MediaFile; the outcome is posted as
            // onDownloaded with the file, or as onError with a fixed message.
            if(request.getAction().equals(CTMessageOptionsDialog.MessageOption.SAVE_TO_BB_CONTAINER)) {
                file.release();
                if(file.exists()){
                    boolean deleted = file.isValid();
                    Logger.debug(TAG, "Prev secure file is deleted="+deleted);
                }
                boolean result = writeToStorage(file);
                Handler handler = new Handler(context.getMainLooper());
                handler.post(() -> {
                    FileDownloadCallback callback = callbackRef.get();
                    if(callback!=null){
                        if(result) {
                            callback.onDownloaded(file.getFile(), request, file.getName());
                        }else{
                            callback.onError("Error getting file from server");
                        }
                    }
                });
            }
            if(request.getAction().equals(CTMessageOptionsDialog.MessageOption.DOWNLOAD)) {
                // With useCache set, an entry of the same name in the Downloads store is either
                // handed back through onScopedSaved without any download, or deleted when
                // replaceExisting is set so that a new entry can take its place.
                if(request.isUseCache()){
                    FileInfo existingFile = DownloadsStore.findFileByName(context, request.getFileName());
                    if(existingFile!=null){
                        if(!request.isReplaceExisting()){
                            Handler handler = new Handler(context.getMainLooper());
                            handler.post(() -> {
                                FileDownloadCallback callback = callbackRef.get();
                                if(callback!=null){
                                    callback.onScopedSaved(existingFile, request);
                                }
                            });
                            return;
                        }else{
                            boolean deleted = DownloadsStore.deleteFile(context, existingFile.getUri());
                            Logger.debug(TAG, "Old file is removed before creating new one (relace operation)="+deleted);
                        }
                    }
                }
                FileInfo result;
                // A cached copy from the offline path is used first; otherwise the file is fetched
                // from the server.
                if(cachedFile!=null && cachedFile.exists()){
                    result = copyCachedToMedia(context, cachedFile, request.getFileName(), request.getFileUrl());
                }else{
                    result = saveToScopedStorage(request.getFileName(), request.getFileUrl());
                }

                Handler handler = new Handler(context.getMainLooper());
                // Success is reported through onScopedReplaced, whether or not an old entry was
                // removed; failure and cancellation both end in onError(null).
                handler.post(() -> {
                    FileDownloadCallback callback = callbackRef.get();
                    if(callback!=null){
                        if(result!=null){
                            callback.onScopedReplaced(result, request);
                        }
                        if(result==null){
                            if(request.isCancelled()){
                                callback.onError(null);
                            }else {
                                callback.onError(null);
                            }
                        }
                    }
                });
            }
        }
    }

    /**
     * Download task for Android versions before Q. It writes into a MediaFile directly and reports
     * through onSaved, onDownloaded and onError. Its fields and constructors mirror
     * ScopedDownloadTask: a weakly held context and callback, and a cachedFile only on the offline
     * path.
     */
    private static class LegacyDownloadTask implements Runnable {

        private WeakReference<FileDownloadCallback> callbackRef;
        private WeakReference<Context> contextRef;
        private DownloadRequest request;
        private MediaFile cachedFile;

        public LegacyDownloadTask(Context appContext, MediaFile file, DownloadRequest request, FileDownloadCallback callback) {
            this.request = request;
            this.callbackRef = new WeakReference<>(callback);
            this.cachedFile = file;
            this.contextRef = new WeakReference<>(appContext);
        }

        public LegacyDownloadTask(Context appContext, DownloadRequest request, FileDownloadCallback callback) {
            this.request = request;
            this.callbackRef = new WeakReference<>(callback);
            this.contextRef = new WeakReference<>(appContext);

        }

        /**
         * Follows the same download, write and cancel-check steps as
         * ScopedDownloadTask.writeToStorage, and likewise needs a cancel flag on the request.
         */
        private boolean writeToStorage(MediaFile file) {
            ByteArrayOutputStream outputStream = null;
            try {
                long memberId = AppPreferences.getCachedTimestamp(CTAppExtension.getAppContext());

                GetFileRequest getFileRequest = new GetFileRequest();
                getFileRequest.setMemberId(memberId);
                getFileRequest.setConversationId(request.getConversationId());
                getFileRequest.setFileId(request.getFileId());
                getFileRequest.setCancelFlag(request.getCancelFlag());
                Context context = contextRef.get();
                if(context!=null){
                    outputStream = TaskDispatcher.getInstance().downloadFileBytes(context, getFileRequest);
                }

            } catch (IOException ioe) {
                Logger.errorWithException(FileDownloader.TAG, "Error loading file", ioe);
            }
            if(request.getCancelFlag().get()){
                Logger.debug(TAG, "File loading is cancelled before creating file. File will not be created.");
                return false;
            }
            boolean result = file.writeBytes(outputStream);
            if(request.getCancelFlag().get()){
                Logger.debug(TAG, "File loading is cancelled. File is removed from storage="+file.isValid());
            }
            return result;
        }

        /**
         * Unlike the scoped task, every action takes one path here: an optional reuse check, then
         * clear, then a copy from the cache or a download, then one posted result.
         */
        @Override
        public void run() {
            MediaFile file = MediaFile
                    .of(request.getAction().equals(CTMessageOptionsDialog.MessageOption.DOWNLOAD) ? MediaFile.StorageAction.DOWNLOAD : MediaFile.StorageAction.SHARE,
                            request.getMediaType(), request.getFileName());
            if(!file.isReady()){
                Logger.warn(FileDownloader.TAG, "Downloading file failed because "+file.getErrorMessage());
                Context context = contextRef.get();
                if(context!=null){
                    Handler handler = new Handler(context.getMainLooper());
                    handler.post(() -> {
                        FileDownloadCallback callback = callbackRef.get();
                        if(callback!=null){
                            callback.onError(file.getErrorMessage());
                        }
                    });
                }
                return;
            }
            file.release();
            // Reuse applies only when useCache is set and the MediaFile reports a non-empty name.
            // SAVE_TO_BB_CONTAINER sets replaceExisting to true on the shared request, so that
            // action never reuses a file. For other actions without replaceExisting, the existing
            // file is returned through onSaved and nothing is downloaded.
            if(request.isUseCache()) {
                String mediaName = file.getName();
                if (mediaName != null && !mediaName.isEmpty()) {
                    if(request.getAction().equals(CTMessageOptionsDialog.MessageOption.SAVE_TO_BB_CONTAINER)) {
                        request.setReplaceExisting(true);
                    }
                    if (!request.isReplaceExisting()) {
                        Context context = contextRef.get();
                        if(context!=null){
                            Handler handler = new Handler(context.getMainLooper());
                            handler.post(() -> {
                                FileDownloadCallback callback = callbackRef.get();
                                if(callback!=null){
                                    callback.onSaved(file.getFile(), request, mediaName);
                                }
                            });
                        }

                        return;
                    } else {
                        // removes the existing copy before it is replaced
                        file.isValid();
                    }
                }
            }
            // Offline, the cached file is copied in and keeps its access mode; online,
            // writeToStorage fetches it. Success is judged below from the file itself rather than
            // from what writeToStorage returns.
            file.clear();
            if(cachedFile!=null) {
                file.saveToFile(cachedFile.getFile(), cachedFile.getAccessMode());
            }else{
                writeToStorage(file);
            }

            Context context = contextRef.get();
            if(context!=null){
                Handler handler = new Handler(context.getMainLooper());
                handler.post(() -> {
                    FileDownloadCallback callback = callbackRef.get();
                    if(callback!=null) {
                        // onDownloaded needs the file to exist and a cancel flag that is present
                        // and not set; after that call, the MediaFile is initialised with the
                        // current context.
                        if (file.exists() && request.getCancelFlag() != null && !request.getCancelFlag().get()) {
                            callback.onDownloaded(file.getFile(), request, file.getName());
                            file.init(contextRef.get());
                        } else {
                            Logger.debug(FileDownloader.TAG, "onFailure file loading");
                            // A cancelled request gets no callback here. A request without a flag,
                            // or one that failed without being cancelled, gets onError(null).
                            if (request.getCancelFlag() == null || (request.getCancelFlag() != null && !request.getCancelFlag().get())) {
                                Logger.debug(FileDownloader.TAG, "onFailure file loading is called to UI");
                                callback.onError(null);
                            }
                        }
                    }
                });
            }
        }
    }


}
