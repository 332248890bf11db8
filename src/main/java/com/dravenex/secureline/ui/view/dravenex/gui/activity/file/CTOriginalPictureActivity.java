/*
 * Shows one picture full screen: either a conversation attachment described by a serialized
 * ConversationItem, or an image from outside the conversation given as a file path or content URI
 * plus a MIME type. It also lets the user save attachments to storage. onCreate binds the views,
 * loads the access policy and reads the intent. External images load at once through loadImage,
 * with the download button hidden. Attachments load in each onResume, as raw GIF bytes through
 * FileDownloader or as a bitmap through ImageLoader. Downloads run startDownload, downloadFile,
 * FileDownloader and the shared downloadCallback, which closes the shared progress dialog and may
 * open the file-exists dialog whose answers restart the download.
 */
package com.dravenex.secureline.ui.view.dravenex.gui.activity.file;

import android.annotation.TargetApi;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.graphics.Movie;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.auth.policy.SecurePolicy;
import app.auth.policy.SecurePolicyStateFactory;
import app.cache.bitmap.FileInfo;
import app.chat.member.model.ConversationItem;
import app.common.util.NetworkUtil;
import app.contacts.model2.LogSection;
import app.data.manager.MessageManager;
import app.log.Logger;
import app.message.manager.MessageManager.AttachmentType;
import app.messages.response.AttachedFile;

import com.dravenex.enums.ContactsNameFormat;
import com.dravenex.secureline.core.api.interfaces.PermissionHelper;
import com.dravenex.secureline.ui.view.dravenex.component.ZoomableImageView;
import com.dravenex.secureline.ui.view.dravenex.component.ctwidget.SecureTextView;
import com.dravenex.secureline.ui.view.dravenex.component.gif.GifMovieView;
import com.dravenex.secureline.ui.view.dravenex.gui.activity.BaseAnimatedActivity;
import com.dravenex.secureline.ui.view.dravenex.gui.dialog.CTMessageOptionsDialog.MessageOption;
import com.dravenex.secureline.ui.view.dravenex.gui.dialog.FileExistsAlertDialogFragment;
import com.dravenex.secureline.ui.view.dravenex.gui.dialog.FileExistsAlertDialogFragment.FileLoadingOptions;
import com.dravenex.secureline.ui.view.dravenex.gui.dialog.ProgressDialog2;
import com.dravenex.secureline.ui.view.dravenex.gui.dialog.ProgressDialogBuilder;
import com.dravenex.secureline.ui.view.dravenex.util.BitmapUtils;
import com.dravenex.secureline.ui.view.dravenex.util.CommonUtils;
import com.dravenex.secureline.ui.view.dravenex.util.cache2.FileCallback;
import com.dravenex.secureline.ui.view.dravenex.util.cache2.ImageLoader;
import com.dravenex.secureline.ui.view.dravenex.util.cache2.ImageOptions;
import com.dravenex.secureline.ui.view.dravenex.util.download.DownloadRequest;
import com.dravenex.secureline.ui.view.dravenex.util.download.FileDownloadCallback;
import com.dravenex.secureline.ui.view.dravenex.util.download.FileDownloader;
import com.dravenex.secureline.ui.view.dravenex.util.download.LoadCallback;
import com.dravenex.sl2_bb.CTAppExtension;
import com.dravenex.sl2_bb.R;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Screen with image from conversation and ability to download it
 */
public class CTOriginalPictureActivity extends BaseAnimatedActivity implements View.OnClickListener, ZoomableImageView.ZoomListener, FileExistsAlertDialogFragment.FileExistsListener {

    /** Policy used to check whether downloading is allowed */
    SecurePolicy accessPolicy;

    /**
     * Tag passed to every Logger call in this screen.
     */
    private String logTag = CTOriginalPictureActivity.class.getSimpleName();

    /**
     * When this key is present, readIntentExtras takes the attachment branch and never looks at
     * the external keys below.
     */
    public static final String FULL_FILE_INFO_EXTRA = "fullFileInfoExtra";
    /**
     * Read only together with EXTERNAL_IMAGE_MIME_EXTRA_KEY; a path without a MIME type is
     * ignored.
     */
    public static final String EXTERNAL_IMAGE_EXTRA_KEY = "EXTERNAL_IMAGE_EXTRA";
    public static final String URI_IMAGE_EXTRA_KEY = "URI_IMAGE_EXTRA";
    public static final String URI_IMAGE_NAME_EXTRA_KEY = "URI_IMAGE_NAME_EXTRA";
    public static final String EXTERNAL_IMAGE_MIME_EXTRA_KEY = "EXTERNAL_IMAGE_MIME_EXTRA";
    /**
     * Request code for the storage permission needed to save files; loadImage uses the literal
     * 4567 instead, and onRequestPermissionsResult tells the two flows apart by these codes.
     */
    public static final int STORAGE_PERMISSION_REQUEST_CODE = 8001;

    private View senderInfoContainer;
    private View titleContainer;
    private ImageButton backButton;
    private ZoomableImageView imageView;
    private GifMovieView gifView;
    private SecureTextView senderInfoText;
    private ProgressBar progressBar;
    private View downloadButton;

    /**
     * Built only in the attachment branch of onCreate and consumed by ImageLoader.display in
     * onResume; it stays null for external images, which never reach that call.
     */
    private ImageOptions imageRequest;

    /**
     * Together with senderId, identifies the attachment for MessageManager.getFileInfo and the GIF
     * byte request.
     */
    private long fileId;
    /**
     * Holds the item's timestamp and is passed on as the conversation id of every DownloadRequest
     * and as the ImageOptions timestamp.
     */
    private long senderId;
    /**
     * Taken from the item's subtitle and used as the file name of the GIF byte request in
     * onResume.
     */
    private String fileKey;
    private String senderName;
    private String senderPhone;
    private String sentDate;
    /**
     * True only when the item's title path is a GIF; onResume then fetches raw bytes for
     * GifMovieView instead of using ImageLoader.display.
     */
    private boolean isRemote;
    /**
     * True when either external extra pair was found; it hides the download button and makes
     * onResume skip all loading.
     */
    private boolean isExternal;

    /**
     * Used by loadImage only when imageUri is null.
     */
    private String externalPath;
    /**
     * When set, loadImage reads through the content resolver and ignores externalPath.
     */
    private Uri imageUri;
    private String imageName;
    private String mimeType;

    /**
     * Holds an attachment only while a storage permission request from downloadFile is pending, so
     * onRequestPermissionsResult can restart that download; it is cleared once a download has been
     * handed to FileDownloader.
     */
    private AttachedFile selectedFile;
    /**
     * Shared by every download callback; each final callback removes the dismiss listener before
     * dismissing, so a normal finish neither sets the cancel flag nor shows the cancel toast, then
     * nulls the field.
     */
    private ProgressDialog2 progressDialog;

    /**
     * Class for processing results of getting image from backend
     */
    private FileCallback imageLoadCallback = new FileCallback() {

        @Override
        public void onFileReady(String absolutePath) {

            Toast.makeText(CTOriginalPictureActivity.this, absolutePath, Toast.LENGTH_SHORT).show();

            progressBar.setVisibility(View.INVISIBLE);
        }

        @Override
        public void onError() {

            Toast.makeText(CTOriginalPictureActivity.this, R.string.errorLoadingImage, Toast.LENGTH_SHORT).show();

            progressBar.setVisibility(View.INVISIBLE);
        }

        @Override
        public void onCancel() {
            progressBar.setVisibility(View.INVISIBLE);
        }
    };

    /**
     * Receives the whole GIF in memory from FileDownloader.loadFileBytes and decodes it into a
     * Movie for GifMovieView.
     */
    private LoadCallback gifLoadCallback = new LoadCallback() {

        @Override
        public void onError(@Nullable String error) {

            // A null or blank message falls back to the generic text; for example "  " trims to ""
            // and shows errorLoadingGif.
            if (error != null && !error.trim().equals("")) {
                Toast.makeText(CTOriginalPictureActivity.this, error, Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(CTOriginalPictureActivity.this, R.string.errorLoadingGif, Toast.LENGTH_SHORT).show();
            }

            progressBar.setVisibility(View.INVISIBLE);
        }

        @Override
        public void onLoaded(ByteArrayOutputStream outputStream) {

            progressBar.setVisibility(View.INVISIBLE);
            // toByteArray returns a copy of the buffer, which Movie.decodeStream reads in full
            // before the stream is closed.
            ByteArrayInputStream inputStream = new ByteArrayInputStream(outputStream.toByteArray());
            gifView.setMovie(Movie.decodeStream(inputStream));
            try {
                inputStream.close();
            } catch (IOException e) {
                Logger.errorWithException(logTag, "FileLoaderCallback", e);
            }
        }
    };

    /**
     * Handles every outcome of FileDownloader.downloadFile as started by downloadFile, onSaveCopy
     * and onReplace.
     */
    private FileDownloadCallback downloadCallback = new FileDownloadCallback() {

        @Override
        public void onError(@Nullable String fileUrl) {

            // The error toast is shown only if the dialog was still up; when the user had already
            // dismissed it (which sets the cancel flag), the error passes silently.
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.setOnDismissListener(null);
                progressDialog.dismiss();
                progressDialog = null;

                // The string argument is used as the toast text, falling back to fileLoadingError
                // when null or blank; it appears 1000 ms later on the main looper.
                new Handler(Looper.getMainLooper()).postDelayed(() -> {
                    if (fileUrl != null && !fileUrl.trim().equals("")) {
                        Toast.makeText(CTOriginalPictureActivity.this, fileUrl, Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(CTOriginalPictureActivity.this, R.string.fileLoadingError, Toast.LENGTH_SHORT).show();
                    }
                }, 1000);
            }
        }

        @Override
        public void onDownloaded(File file, DownloadRequest fileMessage, String newName) {

            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.setOnDismissListener(null);
                progressDialog.dismiss();
                progressDialog = null;
            }

            if (file != null) {
                Toast.makeText(CTOriginalPictureActivity.this, getString(R.string.fileLoadedWithName, file.getName()),
                        Toast.LENGTH_SHORT).show();
            }
        }

        // Progress is forwarded only while the dialog is showing; updates arriving after dismissal
        // are dropped.
        @Override
        public void onProgress(Integer progress) {

            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.setProgress(progress);
            }
        }

        // Instead of a toast, opens FileExistsAlertDialogFragment with the file, request and new
        // name; the user's choice returns through onOpenExisting, onSaveCopy or onReplace.
        @Override
        public void onSaved(File file, DownloadRequest fileMessage, String newName) {

            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.setOnDismissListener(null);
                progressDialog.dismiss();
                progressDialog = null;
            }

            FileLoadingOptions fileLoadingOptions = new FileLoadingOptions(file, fileMessage, newName);
            FileExistsAlertDialogFragment dialogFragment = FileExistsAlertDialogFragment.newInstance(fileLoadingOptions, false);
            CommonUtils.showDialogSafely(CTOriginalPictureActivity.this, FileExistsAlertDialogFragment.TAG, dialogFragment);
        }

        // The toast names the requested file name from the request, not the returned path.
        @TargetApi(Build.VERSION_CODES.Q)
        @Override
        public void onSavedPath(String path, DownloadRequest fileMessage) {

            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.setOnDismissListener(null);
                progressDialog.dismiss();
                progressDialog = null;
            }

            if (path != null) {
                Toast.makeText(CTOriginalPictureActivity.this, getString(R.string.fileLoadedWithName, fileMessage.getFileName()),
                        Toast.LENGTH_SHORT).show();
            }
        }

        // Same flow as onSaved, but the options are built from a FileInfo through the two-argument
        // FileLoadingOptions constructor.
        @TargetApi(Build.VERSION_CODES.Q)
        @Override
        public void onScopedSaved(FileInfo fileInfo, DownloadRequest fileMessage) {

            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.setOnDismissListener(null);
                progressDialog.dismiss();
                progressDialog = null;
            }

            FileLoadingOptions fileLoadingOptions = new FileLoadingOptions(fileInfo, fileMessage);
            FileExistsAlertDialogFragment dialogFragment = FileExistsAlertDialogFragment.newInstance(fileLoadingOptions, false);
            CommonUtils.showDialogSafely(CTOriginalPictureActivity.this, FileExistsAlertDialogFragment.TAG, dialogFragment);
        }

        // The toast uses the FileInfo display name.
        @TargetApi(Build.VERSION_CODES.Q)
        @Override
        public void onScopedReplaced(FileInfo file, DownloadRequest fileMessage) {

            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.setOnDismissListener(null);
                progressDialog.dismiss();
                progressDialog = null;
            }

            if (file != null) {
                Toast.makeText(CTOriginalPictureActivity.this, getString(R.string.fileLoadedWithName, file.getDisplayName()),
                        Toast.LENGTH_SHORT).show();
            }
        }
    };

    /**
     * Reading data sent through intent to this screen
     *
     * @param intent sent to this activity
     */
    private void readIntentExtras(Intent intent) {

        // Attachment branch: fills the id, sender and date fields from the serialized item.
        if (intent.hasExtra(FULL_FILE_INFO_EXTRA)) {
            this.isExternal = false;

            // The extra must hold a ConversationItem; any other Serializable type fails this cast.
            ConversationItem fileInfo = (ConversationItem) intent.getSerializableExtra(FULL_FILE_INFO_EXTRA);

            this.fileId = fileInfo.getRecordId();
            this.senderId = fileInfo.getTimestamp();
            this.fileKey = fileInfo.getSubtitle();
            // The sender name follows the saved contact name format: FIRST_LAST gives the
            // first-last form, any other value gives last-first.
            this.senderName = ContactsNameFormat.loadSaved(this).equals(ContactsNameFormat.FIRST_LAST) ?
                    fileInfo.getFirstLastName() : fileInfo.getLastFirstName();
            this.senderPhone = fileInfo.getShortLabel();
            this.sentDate = fileInfo.getLongLabel();

            // The title is used only to pick GIF or static display; showGif and showImage just
            // swap visibility, and the actual loading waits for onResume.
            String filePath = fileInfo.getTitle();
            if (BitmapUtils.isGifPath(filePath)) {
                this.isRemote = true;

                showGif();

            } else {
                this.isRemote = false;

                showImage();
            }
        } else {

            // Both pairs can match; the URI block runs second and sets imageUri, which loadImage
            // then prefers. The MIME type comes from the same key in both blocks.
            if (intent.hasExtra(EXTERNAL_IMAGE_EXTRA_KEY)
                    && intent.hasExtra(EXTERNAL_IMAGE_MIME_EXTRA_KEY)) {
                // screen opened from external storage
                this.isExternal = true;

                this.externalPath = intent.getStringExtra(EXTERNAL_IMAGE_EXTRA_KEY);
                this.mimeType = intent.getStringExtra(EXTERNAL_IMAGE_MIME_EXTRA_KEY);
            }

            if (intent.hasExtra(URI_IMAGE_EXTRA_KEY)
                    && intent.hasExtra(EXTERNAL_IMAGE_MIME_EXTRA_KEY)) {
                // screen opened with a content uri
                this.isExternal = true;

                // The URI arrives as a string extra and is parsed here.
                this.imageUri = Uri.parse(intent.getStringExtra(URI_IMAGE_EXTRA_KEY));
                this.imageName = intent.getStringExtra(URI_IMAGE_NAME_EXTRA_KEY);
                this.mimeType = intent.getStringExtra(EXTERNAL_IMAGE_MIME_EXTRA_KEY);
            }
        }
    }

    /**
     * Loads an external image and is called from onCreate, then again from
     * onRequestPermissionsResult after code 4567 is granted. GIFs are decoded here on the calling
     * thread; other images go to ImageLoader with imageLoadCallback.
     */
    private void loadImage() {

        if (imageUri != null) {
            // from content provider
            if (BitmapUtils.isGifPath(mimeType)) {

                imageView.setVisibility(View.GONE);
                gifView.setVisibility(View.VISIBLE);

                InputStream fileInputStream = null;
                try {

                    // The stream comes from the content resolver, so no storage permission is
                    // requested on this branch.
                    fileInputStream = getContentResolver().openInputStream(imageUri);
                    Movie movie = Movie.decodeStream(fileInputStream);
                    gifView.setMovie(movie);

                    // The spinner is hidden only when decoding finishes without an IOException; on
                    // failure it stays visible and the error is only logged.
                    progressBar.setVisibility(View.GONE);

                } catch (IOException e) {
                    Logger.errorWithException(logTag, "load GIF from external storage error", e);

                } finally {
                    // Closed in finally so the stream is released on both paths; a close failure
                    // is only logged.
                    if (fileInputStream != null) {
                        try {
                            fileInputStream.close();
                        } catch (IOException e) {
                            Logger.logError(logTag, LogSection.Network,
                                    "loadExternalImageFromStorage() fileInputStream.close() exception: " + e.getMessage());
                        }
                    }
                }

            } else {
                // other images
                imageView.setVisibility(View.VISIBLE);
                gifView.setVisibility(View.GONE);

                // The spinner is hidden by imageLoadCallback when the load ends.
                ImageLoader.getInstance().loadUri(imageView, imageUri, imageLoadCallback);
            }

        } else {
            // from file path on external storage
            if (PermissionHelper.requestStoragePermission(this, 4567)) {

                File imagePath = new File(externalPath);

                // A missing file is only logged; no toast is shown and the spinner stays visible.
                if (imagePath.exists()) {

                    if (BitmapUtils.isGifPath(mimeType)) {

                        imageView.setVisibility(View.GONE);
                        gifView.setVisibility(View.VISIBLE);

                        InputStream fileInputStream = null;
                        try {

                            fileInputStream = new FileInputStream(imagePath);
                            Movie movie = Movie.decodeStream(fileInputStream);
                            gifView.setMovie(movie);

                            progressBar.setVisibility(View.GONE);

                        } catch (IOException e) {
                            Logger.errorWithException(logTag, "load GIF from external storage error", e);

                        } finally {
                            if (fileInputStream != null) {
                                try {
                                    fileInputStream.close();
                                } catch (IOException e) {
                                    Logger.logError(logTag, LogSection.Network,
                                            "loadExternalImageFromStorage() fileInputStream.close() exception: " + e.getMessage());
                                }
                            }
                        }

                    } else {
                        // other images
                        imageView.setVisibility(View.VISIBLE);
                        gifView.setVisibility(View.GONE);

                        // Static images from a path are loaded asynchronously by ImageLoader,
                        // which reports to imageLoadCallback.
                        ImageLoader.getInstance().loadFile(imageView, externalPath, imageLoadCallback);

                    }
                } else {
                    Logger.error(logTag, "File not exists on external storage");
                }
            } else {
                // The permission result arrives in onRequestPermissionsResult, which loads the image.
            }

        }
    }

    /**
     * Runs after the policy check in onClick: it needs a network, looks up the attachment by
     * senderId and fileId, and hands it to downloadFile; a missing network or a missing record
     * each gives its own toast.
     */
    private void startDownload() {
        if (NetworkUtil.isNetworkAvailable(this)) {

            AttachedFile message = MessageManager.getInstance().getFileInfo(senderId, fileId);
            if (message != null) {
                downloadFile(message);
            } else {
                Toast.makeText(CTOriginalPictureActivity.this, getString(R.string.fileLoadingError),
                        Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(CTOriginalPictureActivity.this, getString(R.string.noNetworkConnection),
                    Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Show GifImageView and hide ZoomableImageView
     */
    private void showGif() {
        imageView.setVisibility(View.GONE);
        gifView.setVisibility(View.VISIBLE);
    }

    /**
     * Show ZoomableImageView and hide GifImageView
     */
    private void showImage() {
        imageView.setVisibility(View.VISIBLE);
        gifView.setVisibility(View.GONE);
    }

    /**
     * Setting listeners to buttons
     */
    private void setClickListeners() {

        backButton.setOnClickListener(this);
        imageView.setOnClickListener(this);
        gifView.setOnClickListener(this);
        downloadButton.setOnClickListener(this);
    }

    /**
     * Shows progress dialog while downloading file
     */
    private void showProgressDialog(@Nullable AtomicBoolean cancelFlag) {

        // Showing a dialog on a finishing activity is skipped, so progressDialog keeps its old
        // value and the download callbacks find nothing to close.
        if (isFinishing()) {
            return;
        }
        // Cancelable, so back or an outside tap dismisses the dialog and fires the listener set
        // below.
        ProgressDialogBuilder builder = ProgressDialogBuilder.getInstance()
                .setTitleResId(R.string.loadingProgressTitle)
                .setIndeterminate(false)
                .setCancelable(true)
                .setShowProgress(false)
                .build();
        progressDialog = new ProgressDialog2(this, builder);
        // The same AtomicBoolean is stored in the DownloadRequest, so a user dismissal sets it to
        // true for FileDownloader; the final callbacks clear this listener first, so only early
        // dismissals count as cancels.
        if (cancelFlag != null) {
            progressDialog.setOnDismissListener((dialog) -> {
                cancelFlag.set(true);

                // The toast uses the application context, not this activity.
                Toast.makeText(CTAppExtension.getAppContext(), R.string.loadingProgressCanceled, Toast.LENGTH_SHORT).show();
            });
        }
        progressDialog.show();
    }

    /**
     * Must run before setClickListeners and before any other code in onCreate that touches these
     * views.
     */
    private void bindViews() {
        this.backButton = findViewById(R.id.back);
        this.senderInfoText = findViewById(R.id.photoSenderInfo);
        this.progressBar = findViewById(R.id.progressBar);
        this.imageView = findViewById(R.id.imageContainer);
        this.gifView = findViewById(R.id.gifImageView);
        this.titleContainer = findViewById(R.id.screenTitleContainer);
        this.senderInfoContainer = findViewById(R.id.photoSenderInfoContainer);
        this.downloadButton = findViewById(R.id.downloadImage);
    }

    /* (non-Javadoc)
     * @see ZoomableImageView.ZoomListener#onZoomedIn()
     */
    @Override
    public void onZoomedIn() {

        // Zooming in hides the title and sender overlays; onZoomedOut shows them again.
        titleContainer.setVisibility(View.INVISIBLE);
        senderInfoContainer.setVisibility(View.INVISIBLE);
    }

    /* (non-Javadoc)
     * @see ZoomableImageView.ZoomListener#onZoomedOut()
     */
    @Override
    public void onZoomedOut() {

        titleContainer.setVisibility(View.VISIBLE);
        senderInfoContainer.setVisibility(View.VISIBLE);
    }

    /**
     * Download file to storage
     *
     * @param fileMessage message with file attached
     */
    public void downloadFile(AttachedFile fileMessage) {

        // Stored before the permission check so that a pending permission request can restart this
        // download from onRequestPermissionsResult.
        this.selectedFile = fileMessage;

        // Only Android 9 and older need a runtime storage permission here; newer versions go
        // straight to the download, where scoped-storage results arrive through the onScoped
        // callbacks.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P) {
            if (!PermissionHelper.requestStoragePermission(CTOriginalPictureActivity.this, STORAGE_PERMISSION_REQUEST_CODE)) {
                return;
            }
        }

        MessageOption action = MessageOption.DOWNLOAD;
        AtomicBoolean cancelFlag = new AtomicBoolean(false);

        // The request uses senderId as the conversation id, the attachment's own id, name and
        // type, a fresh cancel flag, and the cache enabled.
        DownloadRequest request = DownloadRequest.newBuilder()
                .setConversationId(senderId)
                .setFileId(fileMessage.getFileId())
                .setFileName(fileMessage.getFileName())
                .setFileType(fileMessage.getFileTypeEnum())
                .setFileUrl(fileMessage.getContentType())
                .setAction(action)
                .setCancelFlag(cancelFlag)
                .setUseCache(true)
                .build();

        // The dialog must exist before the download starts so that the callbacks can update and
        // dismiss it.
        showProgressDialog(cancelFlag);
        FileDownloader.getInstance().downloadFile(this, request, downloadCallback);

        // Reached only after a download was started, so onRequestPermissionsResult will not start
        // it again.
        this.selectedFile = null;
    }

    /* (non-Javadoc)
     * @see FileExistsAlertDialogFragment.FileExistsListener#onOpenExisting(FileLoadingOptions)
     */
    @Override
    public void onOpenExisting(FileLoadingOptions options) {
        /* implementation is not needed */
    }

    /* (non-Javadoc)
     * @see FileExistsAlertDialogFragment.FileExistsListener#onSaveCopy(FileLoadingOptions)
     */
    @Override
    public void onSaveCopy(FileLoadingOptions options) {

        // Same policy gate as the download button: saving runs only when isBiometricEnabled
        // returns true, otherwise a toast is shown.
        if (!accessPolicy.isBiometricEnabled()) {
            Toast.makeText(this, R.string.accessDeniedByAdmin, Toast.LENGTH_LONG).show();
            return;
        }

        // Requests flagged isUriBased skip the storage permission check; file-based ones need it.
        if (!options.isUriBased) {
            if (!PermissionHelper.requestStoragePermission(CTOriginalPictureActivity.this, STORAGE_PERMISSION_REQUEST_CODE)) {
                return;
            }
        }

        AtomicBoolean cancelFlag = new AtomicBoolean(false);
        showProgressDialog(cancelFlag);
        // Reuses the request from the file-exists dialog with the cache turned off and a new
        // cancel flag tied to the new dialog.
        options.fileMessage.setUseCache(false);
        options.fileMessage.setCancelFlag(cancelFlag);
        FileDownloader.getInstance().downloadFile(this, options.fileMessage, downloadCallback);

        this.selectedFile = null;
    }

    /* (non-Javadoc)
     * @see FileExistsAlertDialogFragment.FileExistsListener#onReplace(FileLoadingOptions)
     */
    @Override
    public void onReplace(FileLoadingOptions options) {

        if (!accessPolicy.isBiometricEnabled()) {
            Toast.makeText(this, R.string.accessDeniedByAdmin, Toast.LENGTH_LONG).show();
            return;
        }

        if (!options.isUriBased) {
            if (!PermissionHelper.requestStoragePermission(CTOriginalPictureActivity.this, STORAGE_PERMISSION_REQUEST_CODE)) {
                return;
            }
        }

        AtomicBoolean cancelFlag = new AtomicBoolean(false);
        showProgressDialog(cancelFlag);
        // Replace keeps the cache on and sets replaceExisting before downloading again.
        options.fileMessage.setUseCache(true);
        options.fileMessage.setReplaceExisting(true);
        options.fileMessage.setCancelFlag(cancelFlag);
        FileDownloader.getInstance().downloadFile(this, options.fileMessage, downloadCallback);

        this.selectedFile = null;
    }

    @Override
    public void onBackPressed() {

        // Starts the exit animation, then clears the ImageLoader cache.
        finishWithAnimation(0, R.anim.screen_vertical_disappear);
        ImageLoader.getInstance().clearCache();
    }

    /* (non-Javadoc)
     * @see android.view.View.OnClickListener#onClick(android.view.View)
     */
    @Override
    public void onClick(View v) {
        // Back button, image taps and the download button all come through here; other views have
        // no case.
        switch (v.getId()) {
            case R.id.back:
                onBackPressed();
                break;

            case R.id.imageContainer:
            case R.id.gifImageView:
                // A tap toggles both overlays based on the title's visibility, so the sender
                // container always follows the title.
                if (titleContainer.getVisibility() == View.VISIBLE) {

                    titleContainer.setVisibility(View.INVISIBLE);
                    senderInfoContainer.setVisibility(View.INVISIBLE);

                } else {
                    titleContainer.setVisibility(View.VISIBLE);
                    senderInfoContainer.setVisibility(View.VISIBLE);
                }
                break;

            case R.id.downloadImage:

                // Downloading starts only when the policy's isBiometricEnabled returns true;
                // otherwise the user sees accessDeniedByAdmin.
                if (accessPolicy.isBiometricEnabled()) {
                    startDownload();
                }else{
                    Toast.makeText(this, R.string.accessDeniedByAdmin,Toast.LENGTH_LONG).show();
                }

                break;
        }
    }

    /* (non-Javadoc)
     * @see android.app.Activity#onCreate(Bundle)
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Order matters: views are bound and the policy loaded before the intent is read, because
        // readIntentExtras and loadImage already change view visibility.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_original_picture);

        bindViews();
        setClickListeners();

        // Loaded before any click or file-exists answer can reach the isBiometricEnabled checks.
        accessPolicy= SecurePolicyStateFactory.getInstance().loadPolicy();

        // The spinner stays visible until a load callback or a successful GIF decode hides it.
        progressBar.setVisibility(View.VISIBLE);
        readIntentExtras(getIntent());
        // External images are loaded once here; attachments wait for onResume.
        if (isExternal) {

            downloadButton.setVisibility(View.INVISIBLE);
            loadImage();

            if (externalPath != null) {
                File file = new File(externalPath);
                // The label shows the file name from the path, or "" when the name is empty.
                senderInfoText.setText(!TextUtils.isEmpty(file.getName()) ? file.getName() : "");
            } else {
                senderInfoText.setText(!TextUtils.isEmpty(imageName) ? imageName : "");
            }

        } else {

            // The download button is shown in this branch.
            downloadButton.setVisibility(View.VISIBLE);

            // A placeholder drawable and the senderId timestamp are passed to ImageLoader.display
            // in onResume.
            this.imageRequest = ImageOptions.newBuilder()
                    .setTimestamp(senderId)
                    .setBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.ic_panorama_grey_24dp))
                    .setAnimated(true)
                    .build();

            // Name, phone and date fill the three placeholders of the splittedThreeStringsByComa
            // resource.
            senderInfoText.setText(String.format(getResources().getString(R.string.splittedThreeStringsByComa), senderName, senderPhone, sentDate));
        }

        // Zoom events drive the overlay hiding in onZoomedIn and onZoomedOut.
        imageView.setOnMotionListener(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String permissions[], @NonNull int[] grantResults) {

        // Starts true and becomes false once any entry is denied; an empty result array leaves it
        // true.
        boolean permissionResult = true;

        switch (requestCode) {
            case STORAGE_PERMISSION_REQUEST_CODE:
            case 4567: {

                for (int index = 0; index < permissions.length; index++) {
                    if (grantResults[index] == PackageManager.PERMISSION_GRANTED) {
                        Logger.debug(logTag, "Permission Granted: " + permissions[index]);

                    } else if (grantResults[index] == PackageManager.PERMISSION_DENIED) {
                        // &= false always yields false, which is the same as assigning false.
                        permissionResult &= false;

                        Logger.warn(logTag, "Permission Denied: " + permissions[index]);
                    }
                }
            }
            break;

            // Other request codes go only to super.
            default:
                // Unmatched codes only go to super; neither check below matches them.
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }

        // Code 4567 comes from loadImage. An empty result array is treated as a refusal here by
        // the length check, so the image is loaded only after at least one grant.
        if (requestCode == 4567) {

            if (permissionResult && grantResults.length > 0) {
                loadImage();
            } else {
                showToast(R.string.storagePermissionsDeniedToast);
            }
        }

        // This code comes from downloadFile, onSaveCopy and onReplace; only downloadFile leaves
        // selectedFile set, so only that download is restarted.
        if (requestCode == STORAGE_PERMISSION_REQUEST_CODE) {

            if (permissionResult) {

                if (selectedFile != null) {
                    downloadFile(selectedFile);
                }
            } else {

                showToast(R.string.storagePermissionsDeniedToast);
            }
        }
    }

    /* (non-Javadoc)
     * @see android.app.Activity#onResume()
     */
    @Override
    protected void onResume() {
        // Attachments are loaded again on every resume. External images are left alone because
        // loadImage already ran in onCreate.
        super.onResume();

        if (!isExternal) {
            if (isRemote) {
                // The GIF is fetched as raw bytes using fileKey as the name and the Image
                // attachment type, and handed to gifLoadCallback.
                DownloadRequest request = DownloadRequest.newBuilder()
                        .setConversationId(senderId)
                        .setFileId(fileId)
                        .setFileName(fileKey)
                        .setFileType(AttachmentType.Image)
                        .build();

                FileDownloader.getInstance().loadFileBytes(this, request, gifLoadCallback);

            } else {
                // Static attachments are drawn by fileId with the placeholder options from
                // onCreate.
                ImageLoader.getInstance().display(imageView, fileId, imageRequest, imageLoadCallback);
            }

            senderInfoContainer.setVisibility(View.VISIBLE);
        }

        // Shown on every resume, which undoes any hiding from a tap or zoom.
        titleContainer.setVisibility(View.VISIBLE);
    }

    /**
     * Responses passed here are ignored.
     */
    @Override
    public void onResponse(String apiMethodName, Object requestBody, Object responseBody) throws Exception {

        /* implementation is not needed */
    }
}
