/*
 * Captures a video for an attachment, writing to a file prepared by MediaFile.video(). A
 * preference chooses between the system ACTION_VIDEO_CAPTURE intent and the app's own camera
 * screen. Capture starts as soon as the view is created. onActivityResult shows a thumbnail,
 * stores the MediaFile as the send button's tag and dispatches it, and the send button later
 * dispatches that tag again. The attachment field is shared by the launch, result and cancel
 * paths. While attached, the fragment listens for EVENT_RESET_URGENT_BUTTON and posts a delayed
 * UrgentToggleTask for each event.
 */
package com.dravenex.secureline.ui.view.dravenex.gui.fragment;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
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

import androidx.annotation.Nullable;
import androidx.core.content.FileProvider;

import app.cache.bitmap.MediaFile;
import app.common.util.AppPreferences;
import app.contacts.model2.LogSection;
import app.events.EventBus;
import app.events.UiEventListener;
import app.log.Logger;

import com.dravenex.secureline.ui.controller.manager.ScreenIntents;
import com.dravenex.secureline.ui.view.dravenex.component.ctwidget.SecureTextView;
import com.dravenex.sl2_bb.CTAppExtension;
import com.dravenex.sl2_bb.R;

import java.io.File;

public class TakeVideoFragment extends BaseAttachmentFragment implements View.OnClickListener, UiEventListener {

  public static final String TAG = TakeVideoFragment.class.getSimpleName();


    private LinearLayout header;
    private FrameLayout cancelButton;
    private FrameLayout sendButton;
    private SecureTextView sendText;
    private ImageView thumbnailView;
    private ProgressBar progressBar;

    private static final int CAMERA_SOURCE_MODE = 1;
    /**
     * Both capture paths use this request code, so onActivityResult handles either one in a single
     * branch.
     */
    public static final int REQUEST_VIDEO_CAPTURE = 3;
    private TakeVideoFragment.VideoResetHandler handler = new TakeVideoFragment.VideoResetHandler();
    /**
     * Set just before each launch; it stays null until then, which the cancel checks test for.
     */
    private MediaFile attachment;

    /**
     * The header's buttonCancel replaces the earlier buttonBack binding, so the click listener
     * goes on the header button.
     */
    private void bindViews(View view) {
        thumbnailView = view.findViewById(R.id.photo);
        cancelButton =  view.findViewById(R.id.buttonBack);

        header = view.findViewById(R.id.header);
        sendButton = header.findViewById(R.id.buttonSend);
        cancelButton = header.findViewById(R.id.buttonCancel);
        sendText = header.findViewById(R.id.textButtonSend);
        progressBar = view.findViewById(R.id.progressBar);
    }

    /**
     * Passes a FileProvider content URI for the prepared file as EXTRA_OUTPUT and grants read
     * permission on it. A file that is not ready, a SecurityException, a missing capture app and
     * any other launch failure all end in cancelAttachment; every case except the generic
     * exception also shows a toast.
     */
    private void startVideoCapture() {

        Intent videoCaptureIntent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);

        attachment = MediaFile.video();
        if (attachment.isReady() && attachment.getFile() != null) {
            videoCaptureIntent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(getActivity(), getString(R.string.fileProviderAuthorities), attachment.getFile()));
            videoCaptureIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            try {
                startActivityForResult(videoCaptureIntent, REQUEST_VIDEO_CAPTURE);
            } catch (SecurityException e) {
                Logger.error(TAG, "Camera security Exception=" + e.getMessage());
                cancelAttachment();
                Toast.makeText(CTAppExtension.getAppContext(), R.string.permissionRevoked, Toast.LENGTH_SHORT).show();
            } catch (ActivityNotFoundException e) {
                Logger.error(TAG, "Camera exception. ActivityNotFoundException=" + e.getMessage());
                cancelAttachment();
                Toast.makeText(CTAppExtension.getAppContext(), R.string.takeVideoErrorNoRelatedApp, Toast.LENGTH_SHORT).show();
            } catch (Exception e) {
                Logger.error(TAG, "Camera exception=" + e.getMessage());
                cancelAttachment();
            }
        } else {
            Toast.makeText(getActivity(), attachment.getErrorMessage(), Toast.LENGTH_SHORT).show();
            cancelAttachment();
        }
    }


    /**
     * Opens the in-app camera screen from ScreenIntents with a file URI for the same kind of
     * prepared file and the same request code.
     */
    private void captureWithSl2Camera() {
        Logger.debug(TAG, "Getting video with SL2 camera for Conversation");
        attachment = MediaFile.video();
        if (attachment.isReady() && attachment.getFile() != null) {
            Intent intent = ScreenIntents.cameraIntent(CTAppExtension.getAppContext(), CAMERA_SOURCE_MODE, Uri.fromFile(attachment.getFile()));
            startActivityForResult(intent, REQUEST_VIDEO_CAPTURE);
        } else {
            Toast.makeText(getActivity(), attachment.getErrorMessage(), Toast.LENGTH_SHORT).show();
            cancelAttachment();
        }
    }

    public static TakeVideoFragment newInstance() {
        return new TakeVideoFragment();
    }

    private void setClickListeners() {

        cancelButton.setOnClickListener(this);
        sendButton.setOnClickListener(this);
    }

    @Deprecated
    private void showThumbnailFromPath(String path) {

        File imageFile = new File(path);
        Logger.logDebug(TAG, LogSection.Message, "Path to file = " + sanitizeText(path));
        boolean fileExists = imageFile.exists();
        if(fileExists) {
            Bitmap originalBitmap = ThumbnailUtils.createVideoThumbnail(imageFile.getAbsolutePath(),
                    MediaStore.Video.Thumbnails.MINI_KIND);

            thumbnailView.setImageBitmap(originalBitmap);
        }

        else {
            Logger.logDebug(TAG, LogSection.Message, "File NOT Exists");
            Toast.makeText(this.getActivity(), R.string.fileNotFound, Toast.LENGTH_LONG).show();

            cancelAttachment();
        }
    }

    /**
     * A file that is not ready, or a file that does not exist, leads to a toast and cancellation.
     * Otherwise a MINI_KIND thumbnail is built from file.getName(), so that value has to locate
     * the video. If no thumbnail can be made, createVideoThumbnail returns null and the image is
     * cleared.
     */
    private void showThumbnail(MediaFile file) {
        if(!file.isReady()) {
            Toast.makeText(this.getActivity(), file.getErrorMessage(), Toast.LENGTH_SHORT).show();
            cancelAttachment();
            return;
        }
        Logger.logDebug(TAG, LogSection.Message, "Path to file = " + sanitizeText(file.getName()));
        boolean fileExists = file.exists();
        if(fileExists) {
            Bitmap originalBitmap = ThumbnailUtils.createVideoThumbnail(file.getName(),
                    MediaStore.Video.Thumbnails.MINI_KIND);
            thumbnailView.setImageBitmap(originalBitmap);
        } else {
            Logger.logDebug(TAG, LogSection.Message, "File NOT Exists");
            Toast.makeText(this.getActivity(), R.string.fileNotFound, Toast.LENGTH_LONG).show();

            cancelAttachment();
        }
    }

    /**
     * On RESULT_OK the progress bar is hidden and the thumbnail shown. The tag is set and the file
     * dispatched only if the file is still ready and exists afterwards, because showThumbnail may
     * already have cancelled. Exceptions here are only logged. On any other result, the isValid
     * result for an existing file is logged and the message layout is shown.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == REQUEST_VIDEO_CAPTURE ) {
            if (resultCode== Activity.RESULT_OK) {
                progressBar.setVisibility(View.INVISIBLE);
                try {
                    showThumbnail(attachment);
                    if (!attachment.isReady() || !attachment.exists()) {
                        return;
                    }
                    sendButton.setTag(attachment);
                    // This dispatch happens as soon as capture succeeds and is separate from the
                    // EVENT_ATTACHMENT_CAPTURE_VIDEO that the send button raises.
                    EventBus.getInstance().dispatchEvent("EVENT_ATTACHMENT_TAKE_VIDEO_SELECTED", attachment);
                    applyButtonTheme(sendButton, sendText);
                } catch (Exception e) {
                    Logger.errorWithException(TAG, "File not found", e);
                }
            } else {
                if(attachment != null && attachment.exists()) {
                    boolean success = attachment.isValid();

                    Logger.debug(TAG, "File is deleted on cancel=" + success);
                }
                showMessageLayout();
            }
        }
    }




    /**
     * Send dispatches only when the tag holds a MediaFile, which onActivityResult sets after a
     * successful capture; before that, a tap does nothing.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {

            case R.id.buttonCancel:

                if(attachment != null && attachment.isReady() &&
                        attachment.exists()) {
                    boolean success = attachment.isValid();
                    Logger.debug(TAG, "File is deleted on cancel=" + success);
                }
                cancelAttachment();
                break;
            case R.id.buttonSend:
                if(view.getTag() instanceof MediaFile) {
                    EventBus.getInstance().dispatchEvent("EVENT_ATTACHMENT_CAPTURE_VIDEO", view.getTag());
                }
                break;
        }
    }


    @Override
    public @Nullable
    View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                      @Nullable Bundle savedInstanceState) {
        // Capture is launched from inside onCreateView, so the camera opens as the fragment
        // appears. The progress bar stays visible until a successful result hides it, and
        // readArguments runs after the launch.
        View view = inflater.inflate(R.layout.fragment_attached_menu_make_photo, container, false);
        bindViews(view);

        progressBar.setVisibility(View.VISIBLE);

        setClickListeners();
        if (AppPreferences.isUseCameraxVideo(getActivity())){
            captureWithSl2Camera();
        } else {
            startVideoCapture();
        }
        readArguments();
        return view;
    }

    @Override public void onDetach() {
        super.onDetach();
        EventBus.getInstance().removeListener("EVENT_RESET_URGENT_BUTTON", TakeVideoFragment.this);
    }

    /**
     * arg1 uses the literal 1 as the marker for EVENT_RESET_URGENT_BUTTON, and VideoResetHandler
     * checks for that same literal.
     */
    @Override
    public void handleUIEvent(String event, Object message) {
        Message msg = new Message();
        msg.arg1 = 0;

        switch (event) {
            case "EVENT_RESET_URGENT_BUTTON":
                msg.arg1 = 1;
                msg.obj = message;
                break;
        }

        if (msg.arg1 > 0) {
            handler.handleMessage(msg);
        }
    }

    @Override protected void onAttachContext(Context context) {
        super.onAttachContext(context);
        EventBus.getInstance().addListener("EVENT_RESET_URGENT_BUTTON", this);
    }



    /**
     * postDelayed uses the Thread only as a Runnable and calls its run method on this handler's
     * Looper after 50 ms.
     */
    public class VideoResetHandler extends Handler {
        @Override public void handleMessage(Message msg) {
            if (msg.arg1 == 1) {
                this.postDelayed(new Thread(TakeVideoFragment.this.new UrgentToggleTask(msg.obj)), 50);
            }
            super.handleMessage(msg);
        }
    }
}
