/*
 * Lets the user pick an image, a video or any file through a system content picker and turns the
 * result into a MediaFile attachment. A path that resolves to an existing local file is dispatched
 * at once on the event bus. Any other result hands the URI to loadRemoteFile from the base class,
 * whose PickCallback hides the progress view and either dispatches the copied file or cancels the
 * attachment. Between attach and detach, the fragment also listens for EVENT_RESET_URGENT_BUTTON
 * and turns each event into a delayed UrgentToggleTask.
 */
package com.dravenex.secureline.ui.view.dravenex.gui.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.annotation.Nullable;

import app.cache.bitmap.MediaFile;
import app.common.util.AppPreferences;
import app.contacts.model2.LogSection;
import app.events.EventBus;
import app.events.UiEventListener;
import app.log.Logger;

import com.dravenex.secureline.ui.view.dravenex.component.ctwidget.SecureTextView;
import com.dravenex.secureline.ui.view.dravenex.util.MediaFileUtils;
import com.dravenex.secureline.ui.view.dravenex.util.cache.PickCallback;
import com.dravenex.sl2_bb.CTAppExtension;
import com.dravenex.sl2_bb.R;

public class SendFileFragment extends BaseAttachmentFragment implements View.OnClickListener, UiEventListener {

  public static final String TAG = SendFileFragment.class.getSimpleName();

    /**
     * It is non-zero, so handleUIEvent can use arg1 > 0 to mean that a known event was matched.
     */
    private static final int MSG_RESET_URGENT = 3;
    public static final int REQUEST_PICK_FILE = 4;

    private SecureTextView phoneButton;
    private SecureTextView videoButton;
    private SecureTextView galleryButton;
    private FrameLayout cancelButton;
    private View preparingProgress;

    /**
     * The no-argument Handler constructor ties it to the Looper of the thread that constructs the
     * fragment.
     */
    private FileResetHandler resetHandler = new FileResetHandler();

    /**
     * Remote copies can finish after the fragment is removed, so isAdded stops both branches from
     * touching views or cancelling then. A successful copy is dispatched as
     * EVENT_ATTACHMENT_FILE_REMOVE_AFTER_SENDING, unlike the EVENT_ATTACHMENT_FILE used for local
     * files.
     */
    private PickCallback fileCallback = new PickCallback() {
        @Override public void onPicked(MediaFile file) {
            if (!isAdded()) return;
            onRemoteFileResult(false);
            EventBus.getInstance().dispatchEvent("EVENT_ATTACHMENT_FILE_REMOVE_AFTER_SENDING", file);
        }
        @Override public void onCancelled(MediaFile file) {
            if (!isAdded()) return;
            onRemoteFileResult(false);
        Logger.logWarning(TAG, LogSection.Message, "Remote File: Preparing file is failed (copying from original to temporary)");
            Toast.makeText(CTAppExtension.getAppContext(), R.string.fileNotFound, Toast.LENGTH_LONG).show();
            cancelAttachment();
        }
    };

    private void bindViews(View view) {
        phoneButton = view.findViewById(R.id.buttonPhone);
        videoButton = view.findViewById(R.id.buttonVideo);
        galleryButton = view.findViewById(R.id.buttonGallery);
        cancelButton =  view.findViewById(R.id.buttonCancel);
        preparingProgress = view.findViewById(R.id.preparingFileProgress);
    }

    public static SendFileFragment newInstance() {
        return new SendFileFragment();
    }

    private void setClickListeners() {

        phoneButton.setOnClickListener(this);
        videoButton.setOnClickListener(this);
        galleryButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
    }

    /**
     * Overrides the base-class hook: true shows the preparing indicator and false hides it.
     */
    @Override protected void onRemoteFileResult(boolean inProgress) {
        preparingProgress.setVisibility(inProgress ? View.VISIBLE : View.GONE);
    }


    /**
     * Limits ACTION_GET_CONTENT to one package when one is given. It checks that some activity
     * matches before launching, so a missing app produces a toast instead of an
     * ActivityNotFoundException.
     */
    public void pickFileFromApp(@Nullable String packageName) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        if (packageName != null) intent.setPackage(packageName);
        intent.setType("*/*");
        boolean available = getActivity().getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).size() != 0;
        if (!available) {
            Toast.makeText(getActivity(), "Application not found", Toast.LENGTH_LONG).show();
            return;
        }
        startActivityForResult(intent, REQUEST_PICK_FILE);
    }

    /**
     * Launches the intent from MediaFileUtils without first checking that any activity can handle
     * it.
     */
    public void pickFileOfType(String type) {
        Intent intent = MediaFileUtils.createGetContentIntent(type);
        startActivityForResult(intent, REQUEST_PICK_FILE);
    }

    /**
     * Handles only REQUEST_PICK_FILE. A resolvable path becomes a MediaFile: if it is not ready
     * the error is shown and the attachment cancelled, and if it exists it is dispatched. If the
     * file does not exist, or the path is empty, the URI is loaded remotely. Any exception,
     * including one from a null resultData, cancels with a file-not-found toast, and a non-OK
     * result returns to the message layout.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent resultData) {

        super.onActivityResult(requestCode, resultCode, resultData);

        if (requestCode == REQUEST_PICK_FILE) {
            if (resultCode == Activity.RESULT_OK) {
                try {
                    Uri uri = resultData.getData();
                    String path = MediaFileUtils.getRealPath(getActivity(), uri);
                    if (!TextUtils.isEmpty(path)) {
                        MediaFile file = MediaFile.fromPath(path, MediaFile.StorageAction.GALLERY);
                        if (!file.isReady()) {
                            Toast.makeText(getActivity(), file.getErrorMessage(), Toast.LENGTH_SHORT).show();
                            cancelAttachment();
                        } else {
                            Logger.logDebug(TAG, LogSection.Message, "Path to file = " + sanitizeText(path));
                            boolean fileExists = file.exists();
                            if (fileExists) {
                                EventBus.getInstance().dispatchEvent("EVENT_ATTACHMENT_FILE", file);
                            } else {
                                Logger.logDebug(TAG, LogSection.Message, "File is not exists by real path. Suppose this is remote file");
                                loadRemoteFile(uri, fileCallback, AppPreferences.getCachedTimestamp(getActivity()), TAG);
                            }
                        }
                    } else {
                        loadRemoteFile(uri, fileCallback, AppPreferences.getCachedTimestamp(getActivity()), TAG);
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
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.buttonCancel:
                cancelAttachment();
                break;
            case R.id.buttonGallery:
                pickFileOfType("image/*");
                break;
            case R.id.buttonPhone:
                pickFileOfType("*/*");
                break;
            case R.id.buttonVideo:
                pickFileOfType("video/*");
                break;
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_attached_menu_send_file, container, false);
        bindViews(view);
        setClickListeners();
        readArguments();
        return view;
    }

    @Override public void onDetach() {
        super.onDetach();
        EventBus.getInstance().removeListener("EVENT_RESET_URGENT_BUTTON", SendFileFragment.this);
    }

    /**
     * Only EVENT_RESET_URGENT_BUTTON sets arg1; every other event leaves it at 0, so nothing runs.
     * handleMessage is called directly on the calling thread instead of being queued, and the
     * handler then posts the task 50 ms later.
     */
    @Override public void handleUIEvent(String event, Object message) {
        Message msg = new Message();
        msg.arg1 = 0;

        switch (event) {
            case "EVENT_RESET_URGENT_BUTTON":
                msg.arg1 = MSG_RESET_URGENT;
                msg.obj = message;
                break;
        }

        if (msg.arg1 > 0) {
            this.resetHandler.handleMessage(msg);
        }
    }

    /**
     * This registration pairs with the removeListener call in onDetach, so events are received
     * only while the fragment is attached.
     */
    @Override protected void onAttachContext(Context context) {
        super.onAttachContext(context);
        EventBus.getInstance().addListener("EVENT_RESET_URGENT_BUTTON", this);
    }

    /**
     * The Thread serves only as a Runnable: postDelayed calls its run method on the handler's
     * Looper, which runs the wrapped UrgentToggleTask without starting a new thread.
     */
    public class FileResetHandler extends Handler {
        @Override public void handleMessage(Message msg) {
            if (msg.arg1 == MSG_RESET_URGENT) {
                this.postDelayed(new Thread(SendFileFragment.this.new UrgentToggleTask(msg.obj)), 50);
            }
            super.handleMessage(msg);
        }
    }
}
