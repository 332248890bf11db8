/*
 * Loads bitmaps for ImageViews from a server download, from local files or content URIs, and from
 * video frames, decoding and rotating them off the UI thread and posting them back to the view.
 * One eagerly created instance keeps two in-memory layers keyed by image id: a LruCache bounded in
 * kilobytes and a WeakHashMap. Both are filled through cacheBitmap and checked by display and
 * displayResource before any background task is queued on BackgroundExecutors. Each view is tagged
 * with the requested id first, and results from the server, the native thumbnail cache and video
 * frames check that tag, so a recycled view does not show an image meant for an earlier id.
 * Callbacks report success through onCancel, failure through onError, and a missing network
 * through onFileReady with a message.
 */
package com.dravenex.secureline.ui.view.dravenex.util.cache2;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.widget.ImageView;

import androidx.annotation.DrawableRes;
import androidx.annotation.Nullable;
import androidx.annotation.UiThread;

import app.chat.request.GetFileRequest;
import app.common.util.AppPreferences;
import app.common.util.NetworkUtil;
import app.contacts.model2.LogSection;
import app.log.Logger;
import app.messaging.tasks.TaskDispatcher;

import com.dravenex.enums.ImageSize;
import com.dravenex.secureline.core.api.interfaces.PermissionHelper;
import com.dravenex.secureline.executive.service.BackgroundExecutors;
import com.dravenex.secureline.ui.view.dravenex.util.BitmapUtils;
import com.dravenex.secureline.ui.view.dravenex.util.MediaFileUtils;
import com.dravenex.secureline.ui.view.dravenex.util.cache.NativeCacheManager;
import com.dravenex.sl2_bb.CTAppExtension;
import com.dravenex.sl2_bb.R;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

public class ImageLoader {

    public static final String LOG_TAG = "f";
    /**
     * Measured in kilobytes like every LruCache size here, so 5120 means 5 MB. It must stay
     * declared above instance, because static fields initialize in text order and the constructor
     * reads it.
     */
    private static int MIN_CACHE_SIZE = 1024 * 5; //5Mb

    /**
     * Upper bound in kilobytes for resizeMemoryCache, one fifth of the maximum heap, set by the
     * constructor.
     */
    private static int maxCacheSizeLimit;

    /**
     * Initial LruCache capacity in kilobytes, never below MIN_CACHE_SIZE.
     */
    private static int cacheSize;

    /**
     * Raw LruCache keyed by boxed Long ids with Bitmap values; its sizes are in kilobytes through
     * the sizeOf override below. Compound get-then-put steps lock on this object.
     */
    private LruCache memoryCache;

    /**
     * Capacity that clearCache restores after evicting; it starts as the unclamped tenth of the
     * heap and then tracks resizeMemoryCache.
     */
    private int currentCacheSize;

    /**
     * Created when the class initializes, so the heap-based sizing runs once, on first use of
     * ImageLoader.
     */
    private static ImageLoader instance = new ImageLoader();

    /**
     * Second layer that can still hold bitmaps the LruCache has evicted. Entries are weak on the
     * boxed Long key, so an entry may vanish once that key object is no longer referenced
     * elsewhere.
     */
    private final Map<Long, Bitmap> weakCache = Collections.synchronizedMap(new WeakHashMap<>());

    private ImageLoader() {
        int size = (int) (Runtime.getRuntime().maxMemory() / 1024 / 1024);
        Logger.debug(LOG_TAG, "max memory size : " + size + "Mb");

        // Example with a 256 MB heap (268435456 bytes): memCacheSize is 26214 KB and
        // maxCacheSizeLimit is 52428 KB. Since 26214 exceeds 5120, the cache starts at 26214 KB,
        // logged as 25 Mb. On a 32 MB heap the tenth is 3276 KB, so cacheSize is raised to 5120
        // while currentCacheSize keeps 3276.
        int memCacheSize = (int) (Runtime.getRuntime().maxMemory() / 1024 / 10);
        maxCacheSizeLimit = (int) (Runtime.getRuntime().maxMemory() / 1024 / 5);

        cacheSize = (memCacheSize < MIN_CACHE_SIZE) ? MIN_CACHE_SIZE : memCacheSize;
        currentCacheSize = memCacheSize;
        Logger.debug(LOG_TAG, "set cache size as : " + (cacheSize / 1024) + "Mb");

        // Must run after cacheSize is set, because the LruCache takes its capacity when it is
        // constructed.
        initMemoryCache();
    }

    /**
     * Adds a bitmap to both layers only where the id has no entry yet, so the first bitmap stored
     * for an id is not replaced by a later one. The lock on memoryCache makes the check and the
     * put one step against other loader threads.
     */
    private void cacheBitmap(final long id, final Bitmap bitmap) {
        synchronized (memoryCache) {
            if (memoryCache.get(id) == null) {
                memoryCache.put(id, bitmap);
            }
        }
        synchronized (weakCache) {
            if (weakCache.get(id) == null) {
                weakCache.put(id, bitmap);
            }
        }
    }

    /**
     * Runs from a posted runnable. It caches the bitmap even when the view has moved on to another
     * id, then shows it only if the view's tag still equals imageId. The tag must have been set
     * beforehand, otherwise getTag returns null and the equals call throws.
     */
    @UiThread
    private void setBitmapIfTagMatches(ImageView imageView, long imageId, Bitmap bitmap) {
        if (bitmap != null) {
            cacheBitmap(imageId, bitmap);
            if (imageView.getTag(R.string.imageLoaderIdTagKey).equals(imageId)) {
                imageView.setImageBitmap(bitmap);
            }
        }
    }

    /**
     * Returns the instance built at class initialization, so no lazy creation or locking is
     * needed.
     */
    public static ImageLoader getInstance() {
        return instance;
    }

    private void initMemoryCache() {
        // Capacity is in kilobytes, so sizeOf must return kilobytes too.
        memoryCache = new LruCache(cacheSize) {
            @Override
            protected int sizeOf(Object key, Object value) {
                if (value instanceof Bitmap) {
                    Bitmap bitmap = (Bitmap) value;
                    // Example: a 1000 by 1000 ARGB_8888 bitmap has 4000000 bytes and counts as
                    // 3906 units. Any non-Bitmap value counts as 1 through the default.
                    return bitmap.getByteCount() / 1024;
                } else {
                    return super.sizeOf(key, value);
                }
            }

            @Override
            protected void entryRemoved(boolean evicted, Object key, Object oldValue, Object newValue) {
                super.entryRemoved(evicted, key, oldValue, newValue);
                Logger.debug(LOG_TAG, "Bitmap deleted from strong map");
            }
        };
    }

    /**
     * Fetches one image from the server for display and reports the outcome to an optional
     * callback. The view and callback are held weakly so a queued download does not keep a closed
     * screen alive; if the view is gone, the task does nothing.
     */
    private class NetworkImageTask implements Runnable {
        WeakReference<ImageView> imageViewRef;
        long imageId;
        ImageOptions request;
        WeakReference<FileCallback> callbackRef;

        public NetworkImageTask(ImageView imageView, long imageId, ImageOptions imageTaskRequest, FileCallback callback) {
            this.imageViewRef = new WeakReference<>(imageView);
            this.imageId = imageId;
            this.request = imageTaskRequest;
            this.callbackRef = new WeakReference<>(callback);
        }

        /**
         * Downloads the file bytes and decodes them on the calling worker thread. It returns null
         * when the view is gone, when the download fails or when decoding runs out of memory. Each
         * pass reads its own ByteArrayInputStream because decoding consumes a stream, and
         * toByteArray copies the buffer each time. The order is: EXIF orientation first, then a
         * bounds pass to pick a sample size (full images only), then the real decode and rotation.
         */
        @Nullable
        private Bitmap decodeFromServer() {
            Bitmap bitmap = null;
            ByteArrayOutputStream baos = null;
            InputStream inputStream = null;
            try {
                // The value from getCachedTimestamp is sent as the member id, and the request
                // timestamp is sent as the conversation id.
                long memberId = AppPreferences.getCachedTimestamp(CTAppExtension.getAppContext());
                GetFileRequest getFileRequest = new GetFileRequest();
                getFileRequest.setMemberId(memberId);
                getFileRequest.setConversationId(request.getTimestamp());
                getFileRequest.setFileId(imageId);
                // Non-cacheable requests fetch only the thumbnail; cacheable ones fetch the full
                // file.
                getFileRequest.setOnlyThumbnail(!request.isCacheable());
                ImageView imageView = imageViewRef.get();
                if (imageView != null) {
                    try {
                        // An IOException leaves baos null, which skips decoding and yields null.
                        baos = TaskDispatcher.getInstance().downloadFileBytes(imageView.getContext(), getFileRequest);
                    } catch (IOException e) {
                        Logger.warn(LOG_TAG, "IOException getBitmapFromServer():" + e.getMessage());
                    }
                    if (baos != null) {
                        Integer rotation;
                        try {
                            inputStream = new ByteArrayInputStream(baos.toByteArray());
                            // An unreadable orientation becomes null, and decoding still goes on
                            // without rotation.
                            rotation = BitmapUtils.getExifOrientation(inputStream);
                        } catch (IOException e) {
                            Logger.warn(LOG_TAG, "IOException getRotation(IS):" + e.getMessage());
                            rotation = null;
                        } finally {
                            if (inputStream != null) {
                                try {
                                    inputStream.close();
                                    inputStream = null;
                                } catch (IOException e) {
                                    Logger.warn(LOG_TAG, "IOException inputStream close():" + e.getMessage());
                                }
                            }
                        }
                        BitmapFactory.Options options = null;
                        // Thumbnails are decoded at native size; only the full file is subsampled.
                        if (!getFileRequest.isOnlyThumbnail()) {
                            inputStream = new ByteArrayInputStream(baos.toByteArray());
                            final BitmapFactory.Options o = new BitmapFactory.Options();
                            o.inJustDecodeBounds = true;
                            o.inPreferredConfig = Bitmap.Config.ARGB_8888;
                            // This bounds-only decode fills outWidth and outHeight without
                            // allocating pixels, so calculateInSampleSize can aim at about 1680 by
                            // 1680 before the real decode.
                            BitmapFactory.decodeStream(inputStream, null, o);
                            final int REQUIRED_SIZE = 1680;
                            o.inSampleSize = BitmapUtils.calculateInSampleSize(o, REQUIRED_SIZE, REQUIRED_SIZE);
                            o.inJustDecodeBounds = false;
                            o.inPreferQualityOverSpeed = true;
                            options = o;
                            try {
                                inputStream.close();
                                inputStream = null;
                            } catch (IOException e) {
                                Logger.warn(LOG_TAG, "IOException inputStream close():" + e.getMessage());
                            }
                        }

                        inputStream = new ByteArrayInputStream(baos.toByteArray());
                        if (options != null) {
                            bitmap = BitmapFactory.decodeStream(inputStream, null, options);
                        } else {
                            bitmap = BitmapFactory.decodeStream(inputStream);
                        }
                        if (rotation != null) {
                            bitmap = BitmapUtils.applyExifRotation(bitmap, rotation);
                        } else {
                            Logger.warn(LOG_TAG, "orientationValue = null");
                        }
                    }
                }
            } catch (OutOfMemoryError e) {
                Logger.warn(LOG_TAG, "OOMError: scale():" + e.getMessage());
                bitmap = null;
            } finally {
                if (baos != null) {
                    try {
                        baos.close();
                    } catch (IOException e) {
                        Logger.warn(LOG_TAG, "baos close():" + e.getMessage());
                    }
                }
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (IOException e) {
                        Logger.warn(LOG_TAG, "inputstream close():" + e.getMessage());
                    }
                }
            }
            return bitmap;
        }

        /**
         * Decodes on the worker thread, then queues the image and afterwards the callback on the
         * view, so the callback runs after the image is set. Without a network connection nothing
         * is downloaded, and the callback gets onFileReady with a message instead.
         */
        private void deliverResult() {
            final ImageView imageView = imageViewRef.get();
            if (imageView != null) {
                if (NetworkUtil.isConnected(imageView.getContext())) {
                    final Bitmap bitmap = decodeFromServer();
                    if (bitmap != null) {
                        // Animated non-cacheable thumbnails are saved to NativeCacheManager so
                        // later runs can find them through isCached.
                        if (request.isAnimated() && !request.isCacheable()) {
                            NativeCacheManager.getInstance().saveThumbnail(bitmap, imageId, request.getTimestamp(), false);
                        }
                        imageView.post(new Runnable() {
                            @Override
                            public void run() {
                                ImageView imageView = imageViewRef.get();
                                if (imageView != null) {
                                    setBitmapIfTagMatches(imageView, imageId, bitmap);
                                }
                            }
                        });
                    } else {
                        Logger.logWarning(LOG_TAG, LogSection.Network, "Error loading image from server. Too big file.");
                    }

                    imageView.post(new Runnable() {
                        @Override
                        public void run() {
                            FileCallback callback = callbackRef.get();
                            if (callback != null) {
                                if (bitmap != null) {
                                    // Here onCancel signals success, as in the other callback
                                    // paths.
                                    callback.onCancel();
                                } else {
                                    callback.onError();
                                }
                            }
                        }
                    });
                } else {
                    imageView.post(new Runnable() {
                        @Override
                        public void run() {
                            FileCallback callback = callbackRef.get();
                            if (callback != null) {
                                callback.onFileReady(CTAppExtension.getAppContext().getResources().getString(R.string.noNetworkConnectionToLoadImage));
                            }
                        }
                    });
                }
            }
        }

        /**
         * Cacheable requests first show any cached thumbnail, without the callback, and then
         * always download the full file. Non-cacheable requests stop at a cached thumbnail when
         * one can be read. They go to the network only when isCached is false or getThumbnail
         * returns null.
         */
        @Override
        public void run() {
            if (request.isCacheable()) {
                if (NativeCacheManager.getInstance().isCached(imageId, request.getTimestamp())) {
                    showCachedBitmapWeak(imageViewRef, request.getTimestamp(), imageId, null);
                }
                deliverResult();
            } else {
                if (NativeCacheManager.getInstance().isCached(imageId, request.getTimestamp())) {
                    if (!showCachedBitmapWeak(imageViewRef, request.getTimestamp(), imageId, callbackRef)) {
                        deliverResult();
                    } else {
                        // The posted runnable already holds its own reference to the callback, so
                        // clearing the field does not stop it from notifying the callback.
                        callbackRef = null;
                    }
                } else {
                    deliverResult();
                }
            }
        }
    }

    /**
     * Strong-reference form of showCachedBitmapWeak. It returns true when NativeCacheManager has
     * the thumbnail, queues it on the view with a tag check and caches it. The callback's onCancel
     * is posted even when the tag no longer matches.
     */
    private boolean showCachedBitmap(final ImageView imageView, long cacheIdKey, final long imageId, final FileCallback callback) {
        final Bitmap bitmap = NativeCacheManager.getInstance().getThumbnail(imageId, cacheIdKey);
        if (bitmap != null) {
            imageView.post(new Runnable() {
                @Override
                public void run() {
                    if (imageView.getTag(R.string.imageLoaderIdTagKey).equals(imageId)) {
                        imageView.setImageBitmap(bitmap);
                    }
                    if (callback != null) {
                        callback.onCancel();
                    }
                }
            });
            cacheBitmap(imageId, bitmap);
            return true;
        }
        return false;
    }

    /**
     * Returns true whenever the thumbnail exists, even if the view is already gone; in that case
     * nothing is posted and the callback is never called, yet the bitmap is still cached. The view
     * reference is read again inside the runnable because it may be cleared between posting and
     * running.
     */
    private boolean showCachedBitmapWeak(WeakReference<ImageView> imageViewRef, long cacheIdKey, final long imageId, @Nullable final WeakReference<FileCallback> callbackRef) {
        final Bitmap bitmap = NativeCacheManager.getInstance().getThumbnail(imageId, cacheIdKey);
        if (bitmap != null) {
            final ImageView imageView = imageViewRef.get();
            if (imageView != null) {
                imageView.post(new Runnable() {
                    @Override
                    public void run() {
                        ImageView imageView = imageViewRef.get();
                        if (imageView != null) {
                            if (imageView.getTag(R.string.imageLoaderIdTagKey).equals(imageId)) {
                                imageView.setImageBitmap(bitmap);
                            }
                            if (callbackRef != null) {
                                FileCallback callback = callbackRef.get();
                                if (callback != null) {
                                    callback.onCancel();
                                }
                            }
                        }
                    }
                });
            }
            cacheBitmap(imageId, bitmap);
            return true;
        }
        return false;
    }

    // Scales only when a target size is given
    private Bitmap scaleIfSizeGiven(Bitmap bitmap, @Nullable Integer requestSize) {
        if (requestSize == null) {
            return bitmap;
        }
        // Passing null keeps the same bitmap object; otherwise scaleBitmap may still return it
        // unchanged when it is already small enough.
        return scaleBitmap(bitmap, requestSize);
    }

    /**
     * Reads a thumbnail from NativeCacheManager for one id, shows it if the view's tag still
     * matches, then caches it. Unlike the other tasks, it holds the view strongly until the task
     * ends.
     */
    private class CacheLookupTask implements Runnable {
        ImageView imageView;
        long cacheId;
        long imageId;

        public CacheLookupTask(ImageView imageView, long cacheId, long imageId) {
            this.imageView = imageView;
            this.cacheId = cacheId;
            this.imageId = imageId;
        }

        @Override
        public void run() {
            final Bitmap bitmap = NativeCacheManager.getInstance().getThumbnail(imageId, cacheId);
            if (bitmap != null) {
                imageView.post(new Runnable() {
                    @Override
                    public void run() {
                        if (imageView.getTag(R.string.imageLoaderIdTagKey).equals(imageId)) {
                            imageView.setImageBitmap(bitmap);
                        }
                    }
                });
                cacheBitmap(imageId, bitmap);
            }
        }
    }

    /**
     * Decodes the default avatar, re-encodes it as PNG bytes, recycles the decoded copy and builds
     * a drawable from the bytes. The quality argument 0 is ignored for PNG, which is lossless.
     * Width is used for both sides, so the result is square. Must be called on the UI thread
     * because it sets the view's drawable.
     */
    public static void setDefaultAvatar(final ImageView imageView, final ImageSize size) {
        Bitmap bitmap = BitmapFactory.decodeResource(imageView.getContext().getResources(), R.drawable.user_default_avatar);
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 0, stream);
        byte[] imageInByte = stream.toByteArray();
        bitmap.recycle();
        imageView.setImageDrawable(BitmapUtils.avatarFromBytes(imageInByte, size.getWidth(), size.getWidth()));
    }

    /**
     * Empties only the LruCache; the weak map keeps its entries. Resizing afterwards restores
     * currentCacheSize, which is the last value from resizeMemoryCache or else the constructor's
     * tenth of the heap.
     */
    public void clearCache() {
        synchronized (memoryCache) {
            memoryCache.evictAll();
            memoryCache.resize(currentCacheSize);
        }
    }

    public void display(final ImageView imageView, final long imageId, final ImageOptions request) {
        display(imageView, imageId, request, null);
    }

    /**
     * Must run on the UI thread, since it updates the view directly. The tag is set first so any
     * task still running for an earlier id fails its tag check. A placeholder resource is shown,
     * then a supplied bitmap, and the bitmap wins if both are present.
     */
    public void display(final ImageView imageView, final long imageId, final ImageOptions request, final FileCallback callback) {

        imageView.setTag(R.string.imageLoaderIdTagKey, imageId);
        if (request.getDrawableResId() != null) {
            imageView.setImageResource(request.getDrawableResId());
        }
        if (request.getBitmap() != null) {
            imageView.setImageBitmap(request.getBitmap());
        }
        //check weak cache
        synchronized (weakCache) {
            Bitmap bitmap = weakCache.get(imageId);
            if (bitmap != null && !bitmap.isRecycled()) {
                imageView.setImageBitmap(bitmap);
                // A hit ends the call only for non-cacheable requests, calling onCancel on the
                // caller's thread. Cacheable requests keep the cached image on screen while
                // falling through to the network for the full file.
                if (!request.isCacheable()) {
                    if (callback != null) {
                        callback.onCancel();
                    }
                    return;
                }
            }
        }
        //check cache
        synchronized (memoryCache) {
            // Same rule as the weak map; a recycled bitmap counts as a miss.
            Bitmap bitmap = (Bitmap) memoryCache.get(imageId);
            if (bitmap != null && !bitmap.isRecycled()) {
                imageView.setImageBitmap(bitmap);
                if (!request.isCacheable()) {
                    if (callback != null) {
                        callback.onCancel();
                    }
                    return;
                }
            }
        }
        //else download file and show
        NetworkImageTask task = new NetworkImageTask(imageView, imageId, request, callback);
        // Reached for every cacheable request, and for non-cacheable ones missing from both
        // layers.
        BackgroundExecutors.getInstance().executeImageLoader(task);
    }

    /**
     * Loads from a URI; no tag is set and no cache is consulted.
     */
    public void loadUri(ImageView imageView, Uri uri, FileCallback callback) {
        BackgroundExecutors.getInstance().executeImageLoader(new StorageImageTask(imageView, null, uri, null, callback));
    }

    /**
     * A file path takes precedence over a URI inside StorageImageTask.
     */
    public void loadFile(ImageView imageView, String path, FileCallback callback) {
        BackgroundExecutors.getInstance().executeImageLoader(new StorageImageTask(imageView, path, null, null, callback));
    }

    /**
     * The scale factor, if given, is handed to BitmapUtils.rotateBitmap after the orientation
     * correction.
     */
    public void loadFileScaled(ImageView imageView, String path, @Nullable Float scaleFactor, FileCallback callback) {
        BackgroundExecutors.getInstance().executeImageLoader(new StorageImageTask(imageView, path, null, scaleFactor, callback));
    }

    /**
     * Static task for local files and content URIs. It decodes with subsampling, applies EXIF
     * rotation and posts the result to the main thread without tag checks or caching. It holds
     * only the view and the callback, both weakly.
     */
    private static class StorageImageTask implements Runnable {
        WeakReference<ImageView> imageViewRef;
        String path;
        Uri uri;
        WeakReference<FileCallback> callbackRef;
        @Nullable
        Float scale;

        public StorageImageTask(ImageView imageView, String path, Uri uri, @Nullable Float scale, FileCallback callback) {
            this.imageViewRef = new WeakReference<>(imageView);
            this.callbackRef = new WeakReference<FileCallback>(callback);
            this.path = path;
            this.scale = scale;
            this.uri = uri;
        }

        /**
         * Posts the outcome to the main looper, where it runs after the image posted earlier. If
         * the view is gone, no callback is delivered at all.
         */
        private void notifyResult(boolean success) {
            final ImageView imageView = imageViewRef.get();
            if (imageView != null) {
                new Handler(Looper.getMainLooper()).post(() -> {
                    FileCallback callback = callbackRef.get();
                    if (callback != null) {
                        if (success) {
                            callback.onCancel();
                        } else {
                            callback.onError();
                        }
                    }
                });
            }
        }

        /**
         * The source is opened up to three times: for the bounds pass, for the real decode and,
         * for URIs only, for EXIF, because each read consumes its stream. Any exception or
         * OutOfMemoryError reports failure, and the finally block closes both streams.
         */
        @Override
        public void run() {

            InputStream inputStream = null;
            InputStream inputStreamBitmap = null;

            try {

                if (path != null) {
                    inputStream = new FileInputStream(new File(path));
                } else {
                    inputStream = CTAppExtension.getAppContext().getContentResolver().openInputStream(uri);
                }

                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                // Only fills outWidth and outHeight; no pixels are allocated.
                BitmapFactory.decodeStream(inputStream, null, options);
                int REQUIRED_SIZE = 1680;
                options.inSampleSize = BitmapUtils.calculateInSampleSize(options, REQUIRED_SIZE, REQUIRED_SIZE);
                options.inJustDecodeBounds = false;
                options.inPreferQualityOverSpeed = true;

                if (path != null) {
                    inputStreamBitmap = new FileInputStream(new File(path));
                } else {
                    inputStreamBitmap = CTAppExtension.getAppContext().getContentResolver().openInputStream(uri);
                }

                Bitmap bitmap = BitmapFactory.decodeStream(inputStreamBitmap, null, options);

                ExifInterface exif;

                if (path != null) {
                    exif = new ExifInterface(path);
                } else {
                    // The first stream was consumed by the bounds pass, so it is closed and a
                    // fresh one is opened for ExifInterface; the new one is closed in finally.
                    inputStream.close();
                    inputStream = CTAppExtension.getAppContext().getContentResolver().openInputStream(uri);
                    exif = new ExifInterface(inputStream);
                }

                int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);

                // Only the plain 90, 180 and 270 degree orientations are corrected; mirrored,
                // transposed and undefined values leave the bitmap as decoded.
                switch (orientation) {
                    case ExifInterface.ORIENTATION_ROTATE_180:
                        bitmap = BitmapUtils.rotateBitmap(bitmap, 180);
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_90:
                        bitmap = BitmapUtils.rotateBitmap(bitmap, 90);
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_270:
                        bitmap = BitmapUtils.rotateBitmap(bitmap, 270);
                        break;

                }


                if (scale != null) {
                    bitmap = BitmapUtils.rotateBitmap(bitmap, scale);
                }

                final ImageView imageView = imageViewRef.get();

                if (imageView != null) {

                    final Bitmap finalBitmap = bitmap;

                    Handler mainHandler = new Handler(Looper.getMainLooper());
                    // The lambda reads the reference again because the view may be collected
                    // before the runnable runs. An exception from setImageBitmap is logged instead
                    // of ending the main thread.
                    mainHandler.post(() -> {
                        ImageView view = imageViewRef.get();
                        if (view != null) {
                            try {
                                view.setImageBitmap(finalBitmap);
                            } catch (Exception e) {
                                Logger.error(LOG_TAG, "Can't display file. May be it is corrupted.");
                            }
                        }
                    });
                    // Reached only when the view was still alive here; success is reported even
                    // though setting the image happens later.
                    notifyResult(true);
                }
            } catch (OutOfMemoryError e) {
                Logger.debug(LOG_TAG, "Error displaying Storage Image OOM -> " + e.getMessage());
                notifyResult(false);
            } catch (Exception e) {
                Logger.debug(LOG_TAG, "Error displaying Storage Image -> " + e.getMessage());
                notifyResult(false);
            } finally {
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (IOException e) {
                        Logger.debug(LOG_TAG, "Error closing stream -> " + e.getMessage());
                    }
                }
                if (inputStreamBitmap != null) {
                    try {
                        inputStreamBitmap.close();
                    } catch (IOException e) {
                        Logger.debug(LOG_TAG, "Error closing stream -> " + e.getMessage());
                    }
                }
            }
        }
    }

    /**
     * Shrinks the bitmap so its longer side equals requestSize, never enlarges it, and returns the
     * input object when scale is at most 1. Example: 4000 by 3000 with requestSize 1000 gives
     * scale 4.0, a 1000 by 750 target, factors of 0.25 and a pivot at 500, 375. The source is
     * drawn at -1500, -1125, centred on the pivot, so scaling about the pivot maps it onto 0 to
     * 1000 and 0 to 750. The source is not recycled, and the caller owns both bitmaps.
     */
    public Bitmap scaleBitmap(Bitmap bitmap, int requestSize) throws OutOfMemoryError {

        int height = bitmap.getHeight();
        int width = bitmap.getWidth();

        float maxValue = height > width ? height : width;

        float scale = maxValue / requestSize;
        if (scale <= 1) {
            return bitmap;
        }

        int resizedHeight = Math.round(height / scale);
        int resizedWidth = Math.round(width / scale);

        Bitmap scaledBitmap = Bitmap.createBitmap(
                resizedWidth,
                resizedHeight,
                Bitmap.Config.ARGB_8888);

        float scaleX = resizedWidth / (float) bitmap.getWidth();
        float scaleY = resizedHeight / (float) bitmap.getHeight();
        float pivotX = resizedWidth / 2f;
        float pivotY = resizedHeight / 2f;

        Matrix matrix = new Matrix();
        matrix.setScale(scaleX, scaleY, pivotX, pivotY);

        Canvas canvas = new Canvas(scaledBitmap);
        canvas.setMatrix(matrix);

        // FILTER_BITMAP_FLAG turns on bilinear filtering while the matrix shrinks the source.
        canvas.drawBitmap(bitmap, pivotX - bitmap.getWidth() / 2, pivotY - bitmap.getHeight() / 2, new Paint(Paint.FILTER_BITMAP_FLAG));

        return scaledBitmap;

    }

    /**
     * Like display, but for local media thumbnails. The default resource is shown at once, any
     * cache hit ends the call, and otherwise FileImageTask builds a frame from path. Must be
     * called on the UI thread.
     */
    public void displayResource(final ImageView imageView, final long cacheIdKey, final @DrawableRes int defaultResId, final String path, final boolean fullSize) {
        imageView.setTag(R.string.imageLoaderIdTagKey, cacheIdKey);
        imageView.setImageResource(defaultResId);
        //check weak cache
        synchronized (weakCache) {
            Bitmap bitmap = weakCache.get(cacheIdKey);
            if (bitmap != null && !bitmap.isRecycled()) {
                imageView.setImageBitmap(bitmap);
                return;
            }
        }
        //check cache
        synchronized (memoryCache) {
            Bitmap bitmap = (Bitmap) memoryCache.get(cacheIdKey);
            if (bitmap != null && !bitmap.isRecycled()) {
                imageView.setImageBitmap(bitmap);
                return;
            }
        }
        //else get Bitmap from local storage
        BackgroundExecutors.getInstance().executeImageLoader(new FileImageTask(imageView, cacheIdKey, path, fullSize));
    }

    /**
     * Produces a video frame or thumbnail for a local path, shows it when the tag still matches,
     * then caches it under the id.
     */
    private class FileImageTask implements Runnable {
        WeakReference<ImageView> imageView;
        String path;
        long id;
        boolean fullSize;

        /**
         * At most two attempts, 2000 ms apart.
         */
        final int RETRY_COUNT = 2;
        final int RETRY_DELAY_MS = 2000;

        /**
         * Takes a strong reference once and keeps it through any retry sleep, so the view stays
         * reachable for the whole task. From API 29 the path is parsed as a content URI and no
         * permission check runs. Below that, nothing loads unless missingStoragePermissions
         * returns an empty list.
         */
        @SuppressLint("MissingPermission")
        @Override
        public void run() {
            ImageView imageViewHard = imageView.get();
            if (imageViewHard == null) {
                return;
            }
            Bitmap bitmap = null;
            int count = 1;
            boolean access = true;
            final boolean pathIsContentUri = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;
            if (!pathIsContentUri) {
                access = PermissionHelper.missingStoragePermissions(imageViewHard.getContext()).isEmpty();
            }
            if (access) {
                // Trace: count 1 makes the first attempt and becomes 2. If that attempt returned
                // null, 2 is still within RETRY_COUNT, so the loop sleeps 2000 ms, tries again and
                // ends with count 3. An interrupted sleep is swallowed and the retry runs at once.
                do {
                    if (count > 1) {
                        try {
                            Thread.sleep(RETRY_DELAY_MS);
                        } catch (InterruptedException e) {
                        }
                    }
                    if (pathIsContentUri) {
                        Context context = imageViewHard.getContext();
                        Uri resourceUri = Uri.parse(path);
                        // fullSize selects 3 as the last argument; otherwise 1 is passed.
                        bitmap = MediaFileUtils.getVideoFrame(context, resourceUri, fullSize ? 3 : 1);
                    } else {
                        bitmap = MediaFileUtils.getVideoThumbnail(imageViewHard.getContext(), path, fullSize ? 3 : 1);
                    }
                    count++;
                } while (bitmap == null && count <= RETRY_COUNT);
            }
            if (bitmap != null) {
                Bitmap finalBitmap = bitmap;
                // The tag is a boxed Long, so equals compares its value with the boxed id.
                imageViewHard.post(() -> {
                    if (!imageViewHard.getTag(R.string.imageLoaderIdTagKey).equals(id)) {
                        return;
                    }
                    imageViewHard.setImageBitmap(finalBitmap);
                });
                // Cached from the worker thread right away, before the posted runnable runs.
                cacheBitmap(id, bitmap);
            }
        }

        public FileImageTask(ImageView imageView, long cacheIdKey, String path, boolean fullSize) {
            this.imageView = new WeakReference<>(imageView);
            this.id = cacheIdKey;
            this.path = path;
            this.fullSize = fullSize;
        }
    }

    /**
     * Takes megabytes, converts them to kilobytes and caps the result at one fifth of the heap.
     * Example: 100 MB becomes 102400 KB, and on a 256 MB heap the cap of 52428 applies.
     * LruCache.resize evicts down to the new size at once and throws IllegalArgumentException for
     * values of zero or less. The result is also what clearCache restores.
     */
    public void resizeMemoryCache(int maxSize) {
        maxSize *= 1024;
        if (maxSize > maxCacheSizeLimit) {
            maxSize = maxCacheSizeLimit;
        }
        memoryCache.resize(maxSize);
        currentCacheSize = maxSize;
    }
}
