/*
 * Lets the user take a photo, previews it and passes it on to the rest of the app through EventBus
 * events. onCreateView launches either the external camera, through a FileProvider Uri, or the
 * in-app camera, chosen by a preference. Both write into photoFile and come back through
 * onActivityResult with request code 1. A successful result previews the image, stores photoFile
 * as the send button's tag and dispatches a selection event; tapping send then dispatches the
 * take-photo event. Send outcome events reach handleUIEvent, which turns them into message codes
 * for CameraAttachmentHandler; it posts delayed runnables that toast the result.
 */
package com.dravenex.secureline.ui.view.dravenex.gui.fragment;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import app.cache.bitmap.MediaFile;
import app.common.util.AppPreferences;
import app.contacts.model2.LogSection;
import app.events.EventBus;
import app.events.UiEventListener;
import app.log.Logger;

import com.dravenex.secureline.ui.controller.manager.ScreenIntents;
import com.dravenex.secureline.ui.view.dravenex.component.DebouncedClickListener;
import com.dravenex.secureline.ui.view.dravenex.component.ctwidget.SecureTextView;
import com.dravenex.secureline.ui.view.dravenex.util.AppUtils;
import com.dravenex.secureline.ui.view.dravenex.util.BitmapUtils;
import com.dravenex.sl2_bb.CTAppExtension;
import com.dravenex.sl2_bb.R;

import java.io.File;

public class CameraAttachmentFragment extends BaseAttachmentFragment implements View.OnClickListener, UiEventListener {
    public static final String TAG = CameraAttachmentFragment.class.getSimpleName();
    private ImageView photoView;
    private FrameLayout cancelButton;
    private FrameLayout sendButton;
    private ProgressBar progressBar;
    /**
     * Decides whether showProgressIfReady shows the send spinner. It is set true in onCreateView,
     * then replaced by the permission check in showAttachment.
     */
    private boolean fileReadable;
    private LinearLayout headerLayout;
    private SecureTextView sendButtonText;
    /**
     * The capture target shared by both launch methods and read back in onActivityResult and
     * onClick. It stays null until a launch method runs.
     */
    private MediaFile photoFile;

    private void bindViews(View view) {
        photoView = view.findViewById(R.id.photo);
        cancelButton = view.findViewById(R.id.buttonBack);
        headerLayout = view.findViewById(R.id.header);
        sendButton = headerLayout.findViewById(R.id.buttonSend);
        // This header lookup replaces the buttonBack view assigned above. The listener set in
        // setListeners and the id test in onClick therefore both concern the header's
        // buttonCancel.
        cancelButton = headerLayout.findViewById(R.id.buttonCancel);
        sendButtonText = headerLayout.findViewById(R.id.textButtonSend);
        progressBar = view.findViewById(R.id.progressBar);
    }

    /**
     * Called only from the delayed notifiers. It hides the spinner that showProgressIfReady may
     * have shown, then toasts the outcome.
     */
    private void onSendResult(boolean success) {
        progressBar.setVisibility(View.GONE);
        if (success) {
            Toast.makeText(getActivity(), R.string.sentFileSuccessToast, Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(getActivity(), R.string.sentFileFailureToast, Toast.LENGTH_SHORT).show();
        }
    }

    public static CameraAttachmentFragment newInstance() {
        return new CameraAttachmentFragment();
    }

    /**
     * Cancel goes through this fragment's onClick. Send goes through sendClickListener, which only
     * reacts once the button carries a MediaFile tag.
     */
    private void setListeners() {
        cancelButton.setOnClickListener(this);
        sendButton.setOnClickListener(sendClickListener);
    }

    @Deprecated
    private void showPhotoFromPath(String path) {
        // Takes a raw filesystem path, unlike showAttachment, and decodes a sampled bitmap bounded
        // by 600 by 300 instead of a center crop.
        Logger.logDebug(TAG, LogSection.Message, "Path to file = " + sanitizeText(path));
        File file = new File(path);
        if (file.exists()) {
            fileReadable = AppUtils.checkFileAllowed(getActivity(), file);
            Bitmap bitmap = BitmapUtils.decodeSampledBitmap(path, 600, 300);

            photoView.setImageBitmap(bitmap);
        } else {
            Logger.logDebug(TAG, LogSection.Message, "File NOT Exists");
            Toast.makeText(getActivity(), R.string.fileNotFound, Toast.LENGTH_LONG).show();
            cancelAttachment();
        }
    }

    private void showAttachment(MediaFile mediaFile) {
        // A MediaFile that is not ready only has its error toasted. Unlike the missing-file branch
        // below, the attachment is not cancelled.
        if (!mediaFile.isReady()) {
            Toast.makeText(getActivity(), mediaFile.getErrorMessage(), Toast.LENGTH_SHORT).show();
            return;
        }

        Logger.logDebug(TAG, LogSection.Message, "Path to file = " + sanitizeText(mediaFile.getName()));
        if (mediaFile.exists()) {
            // The permission check result is kept so that a later send shows the spinner only for
            // an allowed file.
            fileReadable = AppUtils.checkFileAllowed(getActivity(), mediaFile.getFile());
            // Decodes a center-cropped preview bounded by 600 by 300 rather than the full-size
            // image.
            Bitmap bitmap = BitmapUtils.loadCenterCropBitmap(mediaFile, 600, 300);

            photoView.setImageBitmap(bitmap);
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

    public void launchCamera() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // In a case of external camera, a file is being created.
        photoFile = MediaFile.forImageCapture();
        // Both checks must pass before the Uri is built, because FileProvider needs a real File. A
        // MediaFile that is not ready or has no file aborts with its error message and cancels.
        if (!photoFile.isReady() || photoFile.getFile() == null) {
            Toast.makeText(getActivity(), photoFile.getErrorMessage(), Toast.LENGTH_SHORT).show();
            cancelAttachment();
            return;
        }

        // A content Uri from the app's FileProvider authority lets the external camera app write
        // into the app's file. The flag grants the receiving app read permission on that Uri.
        Uri attachmentUri = FileProvider.getUriForFile(getActivity(), getString(R.string.fileProviderAuthorities), photoFile.getFile());
        intent.putExtra(MediaStore.EXTRA_OUTPUT, attachmentUri);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // A revoked permission and a missing camera app get separate toasts. Any other exception
        // is only logged. All three paths cancel the attachment.
        try {
            startActivityForResult(intent, 1);
        } catch (SecurityException se) {
            Logger.error(TAG, "Camera security Exception=" + se.getMessage());
            cancelAttachment();
            Toast.makeText(CTAppExtension.getAppContext(), R.string.permissionRevoked, Toast.LENGTH_SHORT).show();
        } catch (ActivityNotFoundException ae) {
            Logger.error(TAG, "Camera exception. ActivityNotFoundException=" + ae.getMessage());
            Toast.makeText(CTAppExtension.getAppContext(), R.string.takePhotoErrorNoRelatedApp, Toast.LENGTH_SHORT).show();
            cancelAttachment();
        } catch (Exception e) {
            Logger.error(TAG, "Camera exception=" + e.getMessage());
            cancelAttachment();
        }
    }

    /**
     * Uses the same capture-file setup as launchCamera, but targets the app's own camera screen.
     * It passes a plain file Uri instead of a FileProvider one, and no try block wraps the start.
     */
    public void launchInAppCamera() {
        Logger.debug(TAG, "Getting photo with SL2 camera for Conversation");
        photoFile = MediaFile.forImageCapture();
        if (!photoFile.isReady() || photoFile.getFile() == null) {
            Toast.makeText(getActivity(), photoFile.getErrorMessage(), Toast.LENGTH_SHORT).show();
            cancelAttachment();
            return;
        }

        Intent intent = ScreenIntents.cameraIntent(
                CTAppExtension.getAppContext(),
                0,
                Uri.fromFile(photoFile.getFile())
        );
        startActivityForResult(intent, 1);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request code 1 is shared by both launch methods, so results from either camera land
        // here.
        if (requestCode == 1) {
            if (resultCode == Activity.RESULT_OK) {
                progressBar.setVisibility(View.INVISIBLE);
                showAttachment(photoFile);
                // Tagging the send button with photoFile is what arms sendClickListener, which
                // ignores clicks while the tag is not a MediaFile.
                sendButton.setTag(photoFile);
                EventBus.getInstance().dispatchEvent("EVENT_ATTACHMENT_TAKE_PHOTO_SELECTED", photoFile);
                applyButtonTheme(sendButton, sendButtonText);
            }
            else {
                // Any non-OK result, such as the user backing out of the camera, shows the message
                // layout instead of a preview.
                showMessageLayout();
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.buttonCancel) {
            // Only a ready, existing capture file is checked with isValid(), and the result is
            // logged. cancelAttachment runs whatever state the file is in.
            if (photoFile != null && photoFile.isReady() && photoFile.exists()) {
                boolean result = photoFile.isValid();
                Logger.debug(TAG, "File is deleted on cancel=" + result);
            }
            cancelAttachment();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_attached_menu_make_photo, container, false);
        bindViews(view);
        // The spinner stays visible while the camera is open. onActivityResult switches it to
        // INVISIBLE on success.
        progressBar.setVisibility(View.VISIBLE);
        setListeners();

        if (AppPreferences.isUseCameraxImage(getActivity())) {
            launchInAppCamera();
        } else {
            launchCamera();
        }
        // Set after launching. showAttachment later overwrites it with the permission check once a
        // photo comes back.
        fileReadable = true;

        readArguments();

        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Removes the same three events that onAttachContext registered, so the bus stops calling
        // into a detached fragment.
        EventBus.getInstance().removeListener("EVENT_ATTACHMENT_SENT_FAILURE", this);
        EventBus.getInstance().removeListener("EVENT_ATTACHMENT_SENT_SUCCESSFUL", this);
        EventBus.getInstance().removeListener("EVENT_RESET_URGENT_BUTTON", this);
    }

    /**
     * Built with the no-argument Handler constructor, so it uses the Looper of the thread that
     * constructs the fragment. The delayed runnables run on that thread.
     */
    private CameraAttachmentHandler handler = new CameraAttachmentHandler();

    @Override
    public void handleUIEvent(String event, Object payload) {
        // arg1 carries the event code: 1 for sent successful, 2 for sent failure, 3 for reset
        // urgent button. Any other event keeps 0 and is dropped below.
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
            // handleMessage is called directly on the dispatching thread. Only the postDelayed
            // calls inside it go through the handler's queue.
            handler.handleMessage(message);
        }
    }

    /**
     * Posted 50 ms after a success event. isAdded() skips the toast if the fragment has left its
     * activity in the meantime.
     */
    class CameraSuccessNotifier implements Runnable {
        Object payload;

        CameraSuccessNotifier(Object payload) {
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
     * The failure counterpart of CameraSuccessNotifier, with the same isAdded() guard.
     */
    class CameraFailureNotifier implements Runnable {
        Object payload;

        CameraFailureNotifier(Object payload) {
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
        // Paired with the removals in onDetach, so events are received only between attach and
        // detach.
        EventBus.getInstance().addListener("EVENT_ATTACHMENT_SENT_FAILURE", this);
        EventBus.getInstance().addListener("EVENT_ATTACHMENT_SENT_SUCCESSFUL", this);
        EventBus.getInstance().addListener("EVENT_RESET_URGENT_BUTTON", this);
    }

    private DebouncedClickListener sendClickListener = new DebouncedClickListener() {
        @Override
        public void onDebouncedClick(View view) {
            // Dispatches the tagged MediaFile as EVENT_ATTACHMENT_TAKE_PHOTO. Before a successful
            // capture the tag is not a MediaFile, so the click does nothing.
            if (view.getId() == R.id.buttonSend) {
                if (view.getTag() instanceof MediaFile) {
                    showProgressIfReady();
                    EventBus.getInstance().dispatchEvent("EVENT_ATTACHMENT_TAKE_PHOTO", view.getTag());
                }
            }
        }
    };

    /**
     * Codes 1 and 2 post the matching notifier after 50 ms, and code 3 posts an UrgentToggleTask
     * with the payload. Each Runnable is wrapped in a Thread object, but posting only calls its
     * run() on the handler's looper; no new thread is started.
     */
    public class CameraAttachmentHandler extends Handler {
        @Override
        public void handleMessage(Message message) {
            switch (message.arg1) {
                case 1:
                    postDelayed(new Thread(new CameraSuccessNotifier(message.obj)), 50);
                    break;
                case 2:
                    postDelayed(new Thread(new CameraFailureNotifier(message.obj)), 50);
            }
            // Code 3 has its own switch. Codes 1 and 2 match no case here, so each code posts
            // exactly one runnable.
            switch (message.arg1) {
                case 3:
                    postDelayed(new Thread(new UrgentToggleTask(message.obj)), 50);
                    break;
            }
            super.handleMessage(message);
        }
    }
}
