package com.dravenex.secureline.ui.view.dravenex.gui.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import app.cache.bitmap.MediaFile;
import app.common.util.AppPreferences;
import app.contacts.model2.LogSection;
import app.events.EventBus;
import app.events.UiEventListener;
import app.log.Logger;

import com.dravenex.secureline.ui.view.dravenex.component.DebouncedClickListener;
import com.dravenex.secureline.ui.view.dravenex.component.ctwidget.SecureTextView;
import com.dravenex.secureline.ui.view.dravenex.util.AppUtils;
import com.dravenex.secureline.ui.view.dravenex.util.BitmapUtils;
import com.dravenex.secureline.ui.view.dravenex.util.MediaFileUtils;
import com.dravenex.secureline.ui.view.dravenex.util.cache.PickCallback;
import com.dravenex.sl2_bb.CTAppExtension;
import com.dravenex.sl2_bb.R;

import java.io.File;

public class GalleryAttachmentFragment extends BaseAttachmentFragment implements View.OnClickListener, UiEventListener {
    public static final String TAG = GalleryAttachmentFragment.class.getSimpleName();
    private ImageView photoView;
    private ImageView brokenPhotoView;
    private FrameLayout cancelButton;
    private FrameLayout sendButton;
    private ProgressBar progressBar;
    private boolean fileReadable;
    /**
     * True when the last preview decode returned null. It greys out the send button and makes a
     * send tap show only a toast.
     */
    private boolean fileCorrupted;
    private LinearLayout headerLayout;
    private SecureTextView sendButtonText;
    private View preparingProgress;
    /**
     * True between onAttachContext and onDetach. attachmentCallback checks it because a remote
     * load can finish after the fragment has been detached.
     */
    private boolean attached;
    /**
     * Copied from showAttachment's remove flag. It is true only for files delivered through
     * attachmentCallback and false for files that already existed locally.
     */
    private boolean removeAfterSending = false;

    private void bindViews(View view) {
        photoView = view.findViewById(R.id.photo);
        brokenPhotoView = view.findViewById(R.id.photoBroken);
        headerLayout = view.findViewById(R.id.header);
        sendButton = headerLayout.findViewById(R.id.buttonSend);
        cancelButton = headerLayout.findViewById(R.id.buttonCancel);
        sendButtonText = headerLayout.findViewById(R.id.textButtonSend);
        progressBar = view.findViewById(R.id.progressBar);
        preparingProgress = view.findViewById(R.id.preparingFileProgress);
    }

    private void onSendResult(boolean success) {
        progressBar.setVisibility(View.GONE);
        if (success) {
            Toast.makeText(getActivity(), R.string.sentFileSuccessToast, Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(getActivity(), R.string.sentFileFailureToast, Toast.LENGTH_SHORT).show();
        }
    }

    public static GalleryAttachmentFragment newInstance() {
        return new GalleryAttachmentFragment();
    }

    /**
     * The remove flag chooses which selection event is sent. For a broken image, it also sends a
     * ready, existing file to isValid(), and the result is logged.
     */
    private void showAttachment(MediaFile mediaFile, boolean remove) {
        loadAttachment(mediaFile);
        sendButton.setTag(mediaFile);
        if (remove) {
            EventBus.getInstance().dispatchEvent("EVENT_ATTACHMENT_SELECTED_REMOVE_AFTER_SENDING", mediaFile);
        }
        else {
            EventBus.getInstance().dispatchEvent("EVENT_ATTACHMENT_SELECTED", mediaFile);
        }
        // loadAttachment has just set fileCorrupted when it decoded the file. A broken image gets
        // the gray drawable and text colour instead of the theme.
        if (fileCorrupted) {
            sendButton.setBackground(ContextCompat.getDrawable(CTAppExtension.getAppContext(), R.drawable.background_gray_button_send_message));
            sendButtonText.setTextColor(ContextCompat.getColor(CTAppExtension.getAppContext(), R.color.buttonTextChatActivityColor));
            if (remove && mediaFile.isReady() && mediaFile.exists()) {
                boolean result = mediaFile.isValid();
                Logger.debug(TAG, "Delete temporary file on File Broken. Result=" + result);
            }
        } else {
            applyButtonTheme(sendButton, sendButtonText);
        }
        // Stored last, so that onClick and sendClickListener see the mode of the file now on the
        // send button.
        removeAfterSending = remove;
    }

    private void setListeners() {
        cancelButton.setOnClickListener(this);
        sendButton.setOnClickListener(sendClickListener);
    }

    /**
     * Decodes with decodeRotatedFile and shows the broken-image view when the bitmap is null.
     * Unlike loadAttachment, it leaves fileCorrupted unchanged.
     */
    @Deprecated
    private void showPhotoFromPath(String path) {
        File file = new File(path);
        Logger.logDebug(TAG, LogSection.Message, "Path to file = " + sanitizeText(path));

        if (file.exists()) {
            fileReadable = AppUtils.checkFileAllowed(getActivity(), file);

            Bitmap bitmap = BitmapUtils.decodeRotatedFile(file.getAbsolutePath(), 600, 300);
            if (bitmap != null) {
                photoView.setVisibility(View.VISIBLE);
                brokenPhotoView.setVisibility(View.INVISIBLE);
                photoView.setImageBitmap(bitmap);
            } else {
                brokenPhotoView.setVisibility(View.VISIBLE);
                photoView.setVisibility(View.INVISIBLE);
            }
        } else {
            Logger.logDebug(TAG, LogSection.Message, "File NOT Exists");
            Toast.makeText(getActivity(), R.string.fileNotFound, Toast.LENGTH_LONG).show();
            cancelAttachment();
        }
    }

    private void loadAttachment(MediaFile mediaFile) {
        // A MediaFile that is not ready only has its error toasted. fileCorrupted and the views
        // keep their previous state.
        if (!mediaFile.isReady()) {
            Toast.makeText(getActivity(), mediaFile.getErrorMessage(), Toast.LENGTH_SHORT).show();
            return;
        }
        Logger.logDebug(TAG, LogSection.Message, "Path to file = " + sanitizeText(mediaFile.getName()));
        if (mediaFile.exists()) {
            // Here readability comes from AppUtils.checkFileSizeAllowed, given the file length and
            // the cached timestamp preference, rather than from the permission check used in
            // showPhotoFromPath.
            fileReadable = AppUtils.checkFileSizeAllowed(AppPreferences.getCachedTimestamp(CTAppExtension.getAppContext()), CTAppExtension.getAppContext(), mediaFile.getFile().length());

            Bitmap bitmap = BitmapUtils.loadCenterCropBitmap(mediaFile, 600, 300);

            // A null bitmap is how an undecodable image is detected. fileCorrupted is set either
            // way, so each new preview replaces the previous verdict.
            if (bitmap != null) {
                fileCorrupted = false;
                photoView.setVisibility(View.VISIBLE);
                brokenPhotoView.setVisibility(View.INVISIBLE);
                photoView.setImageBitmap(bitmap);
            } else {
                fileCorrupted = true;
                brokenPhotoView.setVisibility(View.VISIBLE);
                photoView.setVisibility(View.INVISIBLE);
                Toast.makeText(CTAppExtension.getAppContext(), R.string.fileIsCorrupted, Toast.LENGTH_SHORT).show();
            }
        } else {
            Logger.logDebug(TAG, LogSection.Message, "File NOT Exists");
            Toast.makeText(getActivity(), R.string.fileNotFound, Toast.LENGTH_LONG).show();
            cancelAttachment();
        }
    }

    private void showProgressIfReady() {
        if (fileReadable) {
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Toggles the preparing indicator. attachmentCallback calls this with false once a remote load
     * ends, whether it succeeded or failed.
     */
    @Override
    protected void onRemoteFileResult(boolean started) {
        preparingProgress.setVisibility(started ? View.VISIBLE : View.GONE);
    }

    public void launchGalleryPicker() {
        // Request code 2 is the only code that onActivityResult handles.
        startActivityForResult(MediaFileUtils.createGetContentIntent("image/*"), 2);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 2) {
            if (resultCode == Activity.RESULT_OK) {
                progressBar.setVisibility(View.INVISIBLE);
                // Any exception from here on, such as an unresolvable Uri, ends in a
                // file-not-found toast and cancellation.
                try {
                    Uri uri = data.getData();
                    String path = MediaFileUtils.getRealPath(getActivity(), uri);
                    // A non-empty path is tried as a local file first. An empty path goes straight
                    // to the remote load.
                    if (!TextUtils.isEmpty(path)) {
                        // Built with StorageAction.GALLERY. A result that is not ready cancels the
                        // attachment with its error message.
                        MediaFile mediaFile = MediaFile.fromPath(path, MediaFile.StorageAction.GALLERY);
                        if (!mediaFile.isReady()) {
                            Toast.makeText(CTAppExtension.getAppContext(), mediaFile.getErrorMessage(), Toast.LENGTH_SHORT).show();
                            cancelAttachment();
                            return;
                        }
                        Logger.logDebug(TAG, LogSection.Message, "Real path to file = " + sanitizeText(path));

                        if (mediaFile.exists()) {
                            // Local files are shown with remove false, so isValid() is never
                            // called on them on cancel or for a broken preview.
                            showAttachment(mediaFile, false);
                        } else if (!loadRemoteFile(uri, attachmentCallback,
                                AppPreferences.getCachedTimestamp(CTAppExtension.getAppContext()), TAG)) {
                            // When the path points to nothing, the Uri goes to loadRemoteFile. A
                            // false return shows the message layout.
                            showMessageLayout();
                        }
                    } else {
                        // Path is empty. Try to load the uri as a remote file.
                        if (!loadRemoteFile(uri, attachmentCallback, AppPreferences.getCachedTimestamp(CTAppExtension.getAppContext()), TAG)) {
                            showMessageLayout();
                        }
                    }
                } catch (Exception e) {
                    Logger.errorWithException(TAG, "File not found", e);
                    Toast.makeText(CTAppExtension.getAppContext(), R.string.fileNotFound, Toast.LENGTH_LONG).show();
                    cancelAttachment();
                }
            } else {
                showMessageLayout();
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.buttonCancel) {
            // Only a file delivered by the remote load (removeAfterSending) that is ready and
            // exists is passed to isValid() before cancelling. Local gallery files are left alone.
            if (removeAfterSending && sendButton.getTag() instanceof MediaFile) {
                MediaFile mediaFile = (MediaFile) sendButton.getTag();
                if (mediaFile.isReady() && mediaFile.exists()) {
                    boolean result = mediaFile.isValid();
                    Logger.debug(TAG, "Delete temporary file on CANCEL action by user. Result=" + result);
                }
            }
            cancelAttachment();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_attached_menu_make_photo, container, false);
        bindViews(view);
        progressBar.setVisibility(View.VISIBLE);
        setListeners();
        launchGalleryPicker();
        // Both flags are reset after the picker starts. loadAttachment overwrites them once a file
        // is previewed.
        fileReadable = true;
        fileCorrupted = false;

        readArguments();

        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        EventBus.getInstance().removeListener("EVENT_ATTACHMENT_SENT_FAILURE", this);
        EventBus.getInstance().removeListener("EVENT_ATTACHMENT_SENT_SUCCESSFUL", this);
        EventBus.getInstance().removeListener("EVENT_RESET_URGENT_BUTTON", this);
        // Cleared so that a late attachmentCallback result takes its detached branch.
        attached = false;
    }

    /**
     * Uses the Looper of the thread that constructs the fragment, as a no-argument Handler does.
     */
    private GalleryAttachmentHandler handler = new GalleryAttachmentHandler();

    @Override
    public void handleUIEvent(String event, Object payload) {
        // Event codes are 1 for success, 2 for failure and 3 for urgent reset. Unknown events keep
        // 0 and are ignored.
        Message message = new Message();
        message.arg1 = 0;

        switch (event) {
            case "EVENT_ATTACHMENT_SENT_SUCCESSFUL":
                message.arg1 = 1;
                message.obj = payload;
                break;
            case "EVENT_ATTACHMENT_SENT_FAILURE":
                message.arg1 = 2;
                message.obj = payload;
                break;
            case "EVENT_RESET_URGENT_BUTTON":
                message.arg1 = 3;
                message.obj = payload;
                break;
        }

        if (message.arg1 > 0) {
            // Called directly rather than queued. Only the posted runnables are deferred.
            handler.handleMessage(message);
        }
    }

    /**
     * Runs 50 ms after a success event and toasts only while the fragment is still added.
     */
    class GallerySuccessNotifier implements Runnable {
        Object payload;

        GallerySuccessNotifier(Object payload) {
            this.payload = payload;
        }

        @Override
        public void run() {
            if (isAdded()) {
                onSendResult(true);
            }
        }
    }

    /**
     * The failure counterpart of GallerySuccessNotifier, with the same isAdded() guard.
     */
    class GalleryFailureNotifier implements Runnable {
        Object payload;

        GalleryFailureNotifier(Object payload) {
            this.payload = payload;
        }

        @Override
        public void run() {
            if (isAdded()) {
                onSendResult(false);
            }
        }
    }

    @Override
    protected void onAttachContext(Context context) {
        super.onAttachContext(context);
        EventBus.getInstance().addListener("EVENT_ATTACHMENT_SENT_FAILURE", this);
        EventBus.getInstance().addListener("EVENT_ATTACHMENT_SENT_SUCCESSFUL", this);
        EventBus.getInstance().addListener("EVENT_RESET_URGENT_BUTTON", this);
        // Paired with onDetach, which removes these listeners and clears attached.
        attached = true;
    }

    private DebouncedClickListener sendClickListener = new DebouncedClickListener() {
        @Override
        public void onDebouncedClick(View view) {
            if (view.getId() == R.id.buttonSend) {
                // A corrupted preview makes send show only the corrupted toast again. Otherwise
                // the tagged MediaFile is dispatched, using the remove-after-sending event for
                // files delivered by the remote load.
                if (fileCorrupted) {
                    Toast.makeText(getActivity(), R.string.fileIsCorrupted, Toast.LENGTH_SHORT).show();
                } else if (view.getTag() instanceof MediaFile) {
                    showProgressIfReady();
                    if (removeAfterSending) {
                        EventBus.getInstance().dispatchEvent("EVENT_ATTACHMENT_PHOTO_REMOVE_AFTER_SENDING", view.getTag());
                    }
                    else {
                        EventBus.getInstance().dispatchEvent("EVENT_ATTACHMENT_PHOTO", view.getTag());
                    }
                }
            }
        }
    };

    /**
     * Receives the outcome of loadRemoteFile started in onActivityResult.
     */
    private PickCallback attachmentCallback = new PickCallback() {

        @Override
        public void onPicked(MediaFile mediaFile) {
            // If the fragment was detached while the file was being prepared, a ready, existing
            // file is passed to isValid(), the result is logged and nothing is shown.
            if (!attached ) {
                if (mediaFile.isReady() && mediaFile.exists()) {
                    boolean result = mediaFile.isValid();
                    Logger.debug(TAG, "Delete temporary file. Cancel was called by user before. Result=" + result);
                }
                return;
            }

            onRemoteFileResult(false);
            // remove true selects the remove-after-sending events and makes cancel and a broken
            // preview call isValid() on this file.
            showAttachment(mediaFile, true);
        }

        @Override
        public void onCancelled(MediaFile mediaFile) {
            // After detach a failed load is ignored. Otherwise the indicator is hidden, the
            // failure is logged and toasted, and the attachment is cancelled.
            if (!attached ) {
                return;
            }

            onRemoteFileResult(false);
            Logger.logWarning(TAG, LogSection.Message, "Remote File: Preparing file is failed (copying from original to temporary)");
            Toast.makeText(CTAppExtension.getAppContext(), R.string.fileNotFound, Toast.LENGTH_LONG).show();
            cancelAttachment();
        }
    };

    /**
     * Posts the notifier for codes 1 and 2, or an UrgentToggleTask for code 3, after 50 ms.
     * Posting a Thread object only runs its run() on this handler's looper; no thread is started.
     */
    public class GalleryAttachmentHandler extends Handler {
        @Override
        public void handleMessage(Message message) {
            switch (message.arg1) {
                case 1:
                    postDelayed(new Thread(new GallerySuccessNotifier(message.obj)), 50);
                    break;
                case 2:
                    postDelayed(new Thread(new GalleryFailureNotifier(message.obj)), 50);
            }
            switch (message.arg1) {
                case 3:
                    postDelayed(new Thread(new UrgentToggleTask(message.obj)), 50);
                    break;
            }
            super.handleMessage(message);
        }
    }
}
