/*
 * Shows the attachment menu of a conversation screen as a set of buttons, and routes each tap to
 * one of several targets: a camera, gallery, video, file, push-to-talk or emoticon fragment
 * swapped into the host's container, a quick-response dialog, a share-contact screen, a location
 * event, or the urgent flag. The factories put the conversation id and secure flag into the
 * arguments, and onAttachContext reads them back. buildArguments forwards the urgent and secure
 * state to the fragment being opened. Camera, gallery, video and file actions first pass a device
 * policy check and then a runtime permission request. When that request does not allow an
 * immediate open, onRequestPermissionsResult finishes the same route. toggleUrgent flips the
 * urgent flag and announces it on the event bus; while the fragment is started, a reset event
 * clears the flag through a short delayed handler task.
 */
package com.dravenex.secureline.ui.view.dravenex.gui.fragment;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.annotation.DrawableRes;
import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.annotation.StringRes;
import androidx.core.content.ContextCompat;

import app.auth.policy.SecurePolicy;
import app.auth.policy.SecurePolicyStateFactory;
import app.common.util.AppPreferences;
import app.events.EventBus;
import app.events.UiEventListener;
import app.log.Logger;

import com.dravenex.secureline.core.api.interfaces.PermissionHelper;
import com.dravenex.secureline.ui.controller.manager.ScreenIntents;
import com.dravenex.secureline.ui.view.dravenex.component.ctwidget.SecureTextView;
import com.dravenex.secureline.ui.view.dravenex.gui.activity.messaging.BaseConversationActivity;
import com.dravenex.secureline.ui.view.dravenex.gui.dialog.PermissionsWarningDialog;
import com.dravenex.secureline.ui.view.dravenex.gui.dialog.QuickResponseAlertDialog;
import com.dravenex.secureline.ui.view.dravenex.util.CommonUtils;
import com.dravenex.sl2_bb.CTAppExtension;
import com.dravenex.sl2_bb.R;

/**
 * Acts as the click listener for every menu button, and as an event-bus listener for the urgent
 * reset event.
 */
public class AttachedMenuFragment extends BaseFragment implements UiEventListener, View.OnClickListener {
    public static final String TAG = AttachedMenuFragment.class.getSimpleName();

    /**
     * Only the factories write this key, and onAttachContext reads it; the bundles built for
     * opened fragments do not carry it.
     */
    private static final String CONVERSATION_ID_KEY = "CONVERSATION_ID_EXTRA";
    /**
     * buildArguments writes this key for the fragment being opened, and onCreateView reads it from
     * this fragment's own arguments to restore the urgent look.
     */
    public static final String URGENT_DRAFT_KEY = "HAS_URGENT_DRAFT_ARGUMENT";
    public static final String SECURE_EXTRA_KEY = "IS_SECURE_EXTRA";

    private ImageView urgentImage;
    private SecureTextView urgentText;

    private long conversationId;
    /**
     * Mirrors the urgent button's look: true means the red icon and red label color, false means
     * the disabled icon.
     */
    private boolean urgent = false;
    /**
     * Stays false until onAttachContext finds arguments; when the arguments lack the key,
     * onAttachContext uses true instead.
     */
    private boolean secure;

    /**
     * This is static, so every instance shares the last value written by either factory: 101 after
     * newDraftInstance, 100 after newInstance. Each instance also keeps its own value in
     * ownShareMode, which share-contact reads; hosts replace the arguments, so it is not kept there.
     */
    private static int shareMode;
    /**
     * Zero, the field default, means neither factory set it, and the share-contact click then
     * falls back to the static value.
     */
    private int ownShareMode;

    /**
     * These codes go out with the permission requests, and come back to pick the page in
     * openRequestedPage and the denial text in showPermissionDenied.
     */
    private static final int REQUEST_CAMERA_PHOTO = 7001;
    private static final int REQUEST_GALLERY = 7002;
    private static final int REQUEST_CAMERA_VIDEO = 7003;
    private static final int REQUEST_FILE = 7004;
    public static final int REQUEST_PUSH_TO_TALK = 7005;
    /**
     * onRequestPermissionsResult keeps its flag at this value while no permission is denied, and
     * sets it to 0 otherwise.
     */
    private static final int PROCEED_FLAG = 1;

    /**
     * The no-argument Handler binds to the looper of the thread that constructs this fragment, so
     * posted urgent resets run on that thread.
     */
    private Handler eventHandler = new MenuEventHandler();

    /**
     * Loaded once when the instance is constructed, and every later click checks this same policy
     * object.
     */
    SecurePolicy devicePolicy = SecurePolicyStateFactory.getInstance().loadPolicy();

    /**
     * Each constant ties a button's layout id to the icon and label that bindButtons puts on it.
     */
    private enum AttachedMenuButton {
        TakePhoto(R.id.buttonTakePhoto, R.drawable.ic_camera_alt_grey_24dp, R.string.textTakePhoto),
        ImageGallery(R.id.buttonGallery, R.drawable.ic_panorama_grey_24dp, R.string.textGallery),
        TakeVideo(R.id.buttonTakeVideo, R.drawable.ct_video_call_disabled, R.string.textTakeVideo),
        SendFile(R.id.buttonSendFile, R.drawable.ct_chat_icon_attachment, R.string.textSendFile),
        QuickResponse(R.id.buttonQuickResponse, R.drawable.quick_response , R.string.textQuickResponse),
        Urgent(R.id.buttonUrgent, R.drawable.urgent_dis, R.string.textUrgent),
        PushToTalk(R.id.buttonPushToTalk, R.drawable.chatbar_mic_grey , R.string.textPushToTalk),
        ShareContact(R.id.buttonShareContact, R.drawable.ct_contacts_grey, R.string.textShareContact),
        Location(R.id.buttonLocation, R.drawable.location_grey, R.string.textLocation),
        Emoticons(R.id.buttonEmoticons, R.drawable.emojis_22, R.string.textEmoticons);

        @IdRes
        int buttonId;
        @DrawableRes
        int iconRes;
        @StringRes
        int labelRes;

        AttachedMenuButton(@IdRes int menuButtonId, @DrawableRes int resId, @StringRes int textId) {
            buttonId = menuButtonId;
            iconRes = resId;
            labelRes = textId;
        }
    }


    /**
     * Every constant must have its id in the inflated layout, and each such view must hold
     * buttonImage and buttonText children; otherwise the lookups return null and the setters
     * throw.
     */
    private void bindButtons(@NonNull final View containerLayout) {
        for (AttachedMenuButton button : AttachedMenuButton.values()) {
            View buttonView = containerLayout.findViewById(button.buttonId);
            ImageView imageView = buttonView.findViewById(R.id.buttonImage);
            imageView.setImageResource(button.iconRes);
            SecureTextView secureTextView = buttonView.findViewById(R.id.buttonText);
            secureTextView.setText(button.labelRes);
            // All buttons share this fragment as listener, and onClick tells them apart by view
            // id.
            buttonView.setOnClickListener(this);
        }
    }

    /**
     * Builds a fresh bundle on each call. For example, with urgent true and secure false the
     * opened fragment gets HAS_URGENT_DRAFT_ARGUMENT=true and IS_SECURE_EXTRA=false; the
     * conversation id is not passed on.
     */
    private Bundle buildArguments() {
        Bundle args = new Bundle();
        args.putBoolean(URGENT_DRAFT_KEY, urgent);
        args.putBoolean(SECURE_EXTRA_KEY, secure);
        return args;
    }

    private void initState() {
    }

    /**
     * Called after a page opens from a permission result; it hides the host's progress layout, or
     * only logs when the host is another activity type.
     */
    private void notifyConversationActivity() {
        if (getActivity() instanceof BaseConversationActivity) {
            ((BaseConversationActivity) getActivity()).hideProgressLayout();
        } else {
            Logger.debug(TAG, "Error. activity is not BaseConversationActivity");
        }
    }

    /**
     * Draft variant: conversation id 0, secure true, share mode 101, and no urgent key, so
     * onCreateView starts it non-urgent.
     */
    public static AttachedMenuFragment newDraftInstance() {
        AttachedMenuFragment fragment = new AttachedMenuFragment();

        Bundle args = new Bundle();
        args.putLong(CONVERSATION_ID_KEY, 0L);
        args.putBoolean(SECURE_EXTRA_KEY, true);
        fragment.setArguments(args);
        shareMode = 101;
        fragment.ownShareMode = 101;
        return fragment;
    }


    /**
     * Regular variant for an existing conversation, with share mode 100; as with the draft
     * variant, the urgent key is absent, so onCreateView shows it non-urgent.
     */
    public static AttachedMenuFragment newInstance(long conversationId, boolean secure) {
        AttachedMenuFragment fragment = new AttachedMenuFragment();

        Bundle bundle = new Bundle();
        bundle.putLong(CONVERSATION_ID_KEY, conversationId);
        bundle.putBoolean(SECURE_EXTRA_KEY, secure);
        fragment.setArguments(bundle);
        shareMode = 100;
        fragment.ownShareMode = 100;
        return fragment;
    }

    /**
     * Picks the denial text from the request code. For example, 7004 gives the storage text and
     * 7001 gives the camera text; any code not listed keeps the camera text it starts with.
     */
    private void showPermissionDenied(int requestCode) {
        int resText = R.string.cameraPermissionsDeniedToast;
        switch (requestCode) {
            case REQUEST_CAMERA_PHOTO: {
                resText = R.string.cameraPermissionsDeniedToast;
                break;
            }
            case REQUEST_CAMERA_VIDEO: {
                resText = R.string.cameraPermissionsDeniedToast;
                break;
            }
            case REQUEST_FILE: {
                resText = R.string.storagePermissionsDeniedToast;
                break;
            }
            case REQUEST_PUSH_TO_TALK: {
                resText = R.string.storagePermissionsDeniedToast;
                break;
            }
            case REQUEST_GALLERY: {
                resText = R.string.storagePermissionsDeniedToast;
                break;
            }
        }

        // The dialog goes through showDialogSafely under the dialog's own tag, not through a
        // direct show call.
        PermissionsWarningDialog dialog = PermissionsWarningDialog.newInstance(getActivity(), resText);
        CommonUtils.showDialogSafely(getActivity(), PermissionsWarningDialog.TAG, dialog);
    }

    /**
     * The parameter carries a permission request code. Codes outside the five cases open nothing,
     * and push-to-talk opens without the forwarded arguments.
     */
    private void openRequestedPage(int resultCode) {
        switch (resultCode) {
            case REQUEST_CAMERA_PHOTO: {
                openCameraFragment(buildArguments());
                break;
            }
            case REQUEST_GALLERY: {
                openGalleryFragment(buildArguments());
                break;
            }
            case REQUEST_CAMERA_VIDEO: {
                openVideoFragment(buildArguments());
                break;
            }
            case REQUEST_FILE: {
                openFileFragment(buildArguments());
                break;
            }
            case REQUEST_PUSH_TO_TALK: {
                openPushToTalkFragment();
                break;
            }
        }
    }

    /**
     * Swaps the emoticons fragment into the host container under its tag; like the other open
     * methods, it commits without adding to the back stack.
     */
    private void openMainMenu() {
        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

        fragmentTransaction.replace(com.solmetro.gd.R.id.container, EmoticonsFragment.newInstance(), EmoticonsFragment.TAG);
        fragmentTransaction.commit();
    }

    /**
     * The passed bundle becomes the gallery fragment's arguments, so it receives the urgent and
     * secure state captured at call time.
     */
    private void openGalleryFragment(Bundle bundle) {
        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

        Fragment cameraFragment = GalleryAttachmentFragment.newInstance();
        cameraFragment.setArguments(bundle);
        fragmentTransaction.replace(com.solmetro.gd.R.id.container, cameraFragment, GalleryAttachmentFragment.TAG);
        fragmentTransaction.commit();
    }

    /**
     * Same pattern as the gallery: a new camera fragment carrying the bundle replaces whatever
     * fills the container.
     */
    private void openCameraFragment(Bundle bundle) {
        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

        Fragment cameraFragment = CameraAttachmentFragment.newInstance();
        cameraFragment.setArguments(bundle);
        fragmentTransaction.replace(com.solmetro.gd.R.id.container, cameraFragment, CameraAttachmentFragment.TAG);
        fragmentTransaction.commit();
    }

    /**
     * Opens the video fragment with the forwarded urgent and secure state.
     */
    private void openVideoFragment(Bundle bundle) {
        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

        Fragment videoFragment = TakeVideoFragment.newInstance();
        videoFragment.setArguments(bundle);
        fragmentTransaction.replace(com.solmetro.gd.R.id.container, videoFragment, TakeVideoFragment.TAG);
        fragmentTransaction.commit();
    }

    /**
     * Opens push-to-talk with no arguments, so that fragment receives neither the urgent nor the
     * secure state.
     */
    private void openPushToTalkFragment() {
        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(com.solmetro.gd.R.id.container, PushToTalkFragment.newInstance(), PushToTalkFragment.TAG);
        fragmentTransaction.commit();
    }

    /**
     * Builds the quick-response dialog with the cached timestamp read from preferences for the
     * current activity.
     */
    private void showQuickResponseDialog() {
        QuickResponseAlertDialog quickResponseAlertDialog = QuickResponseAlertDialog.newInstance(QuickResponseAlertDialog.QuickResponseType.QUICK_RESPONSE, AppPreferences.getCachedTimestamp(getActivity()));
        CommonUtils.showDialogSafely(getActivity(), QuickResponseAlertDialog.TAG, quickResponseAlertDialog);
    }

    private void openRespondByFragment() {
        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(com.solmetro.gd.R.id.container, RespondByFragment.newInstance(), RespondByFragment.TAG);
        fragmentTransaction.commit();
    }

    /**
     * Opens the send-file fragment with the forwarded urgent and secure state.
     */
    private void openFileFragment(Bundle bundle) {
        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

        Fragment sendFileFragment = SendFileFragment.newInstance();
        sendFileFragment.setArguments(bundle);
        fragmentTransaction.replace(com.solmetro.gd.R.id.container, sendFileFragment, SendFileFragment.TAG);
        fragmentTransaction.commit();
    }

    /**
     * Uses the application context, so showing the toast does not depend on getActivity returning
     * an attached activity.
     */
    private void showAccessDenied() {
        Toast.makeText(CTAppExtension.getAppContext(), R.string.accessDeniedByAdmin, Toast.LENGTH_LONG).show();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initState();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.buttonTakePhoto: {
                // The photo button is gated by isOfflineAccessEnabled; when that is false the user
                // only gets the access-denied toast.
                if (devicePolicy.isOfflineAccessEnabled()) {
                    // On API 19 or lower, the camera is also refused unless isBiometricEnabled is
                    // true, and a camera-specific toast is shown instead.
                    if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT && !devicePolicy.isBiometricEnabled()) {
                        Toast.makeText(CTAppExtension.getAppContext(), R.string.accessDeniedByAdminCameraKitKat, Toast.LENGTH_LONG).show();
                    } else if (PermissionHelper.requestCameraPermissionFromFragment(this, getContext(), REQUEST_CAMERA_PHOTO)) {
                        // Tells listeners, with false, before the camera fragment replaces the
                        // menu; the permission-result route opens the page without this event.
                        EventBus.getInstance().dispatchEvent("EVENT_SEND_MESSAGE_AVAILABLE_LAYOUT", false);
                        openCameraFragment(buildArguments());
                    }
                } else {
                    showAccessDenied();
                }
                break;
            }
            case R.id.buttonGallery: {
                // The gallery button is gated by isBiometricEnabled, not by the offline-access
                // check that the photo button uses.
                if (devicePolicy.isBiometricEnabled()) {
                    if (PermissionHelper.requestStoragePermissionFromFragment(this, getContext(), REQUEST_GALLERY)) {
                        EventBus.getInstance().dispatchEvent("EVENT_SEND_MESSAGE_AVAILABLE_LAYOUT", false);
                        openGalleryFragment(buildArguments());
                    }
                } else {
                    showAccessDenied();
                }
                break;
            }
            case R.id.buttonTakeVideo: {
                // The video button is gated by isSessionTimeoutEnabled, and it repeats the same
                // API 19 camera restriction as the photo button.
                if (devicePolicy.isSessionTimeoutEnabled()) {
                    if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT && !devicePolicy.isBiometricEnabled()) {
                        Toast.makeText(CTAppExtension.getAppContext(), R.string.accessDeniedByAdminCameraKitKat, Toast.LENGTH_LONG).show();
                    } else if (PermissionHelper.requestCameraPermissionFromFragment(this, getContext(), REQUEST_CAMERA_VIDEO)) {
                        EventBus.getInstance().dispatchEvent("EVENT_SEND_MESSAGE_AVAILABLE_LAYOUT", false);
                        openVideoFragment(buildArguments());
                    }
                } else {
                    showAccessDenied();
                }
                break;
            }
            case R.id.buttonSendFile: {
                // Send-file uses the same gate as the gallery but sends no layout event before
                // opening.
                if (devicePolicy.isBiometricEnabled()) {
                    if (PermissionHelper.requestStoragePermissionFromFragment(this, getContext(), REQUEST_FILE)) {
                        openFileFragment(buildArguments());
                    }
                } else {
                    showAccessDenied();
                }
                break;
            }
            case R.id.buttonQuickResponse: {
                showQuickResponseDialog();
                break;
            }
            case R.id.buttonUrgent: {
                toggleUrgent();
                break;
            }
            case R.id.buttonShareContact: {
                // The mode comes from this instance, falling back to the static value for an
                // instance the system recreated.
                int mode = ownShareMode != 0 ? ownShareMode : shareMode;
                // For a draft instance, conversationId is 0, and the share screen tells drafts
                // from conversations by the mode value.
                Intent intent = ScreenIntents.shareContactsIntent(CTAppExtension.getAppContext(), conversationId, mode);
                startActivity(intent);
                break;
            }
            case R.id.buttonPushToTalk: {
                // This request uses the activity, not the fragment, and onRequestPermissionsResult
                // here acts only on the camera, gallery, video and file codes, so a false result
                // ends push-to-talk at this point.
                if (PermissionHelper.requestRecordAudioPermission(getActivity(), REQUEST_PUSH_TO_TALK)) {
                    openPushToTalkFragment();
                }
                break;
            }
            case R.id.buttonLocation: {
                // Only announces the request with a null payload; this fragment opens no location
                // screen itself.
                EventBus.getInstance().dispatchEvent("EVENT_CONVERSATION_SEND_LOCATION", null);
                break;
            }
            case R.id.buttonEmoticons: {
                openMainMenu();
                break;
            }
            default:
                break;
        }
    }

    /**
     * Needs onCreateView to have run first, since it writes to urgentImage and urgentText. For
     * example, with urgent false a call sets it true, shows the red icon and label, and dispatches
     * EVENT_URGENT with true.
     */
    public void toggleUrgent() {
        if (urgent) {
            urgent = false;
            urgentImage.setImageResource(R.drawable.urgent_dis);
            urgentText.setTextColor(ContextCompat.getColor(getActivity(), R.color.textAttachedMenuColor));
            EventBus.getInstance().dispatchEvent("EVENT_URGENT", false);
        } else {
            urgent = true;
            urgentImage.setImageResource(R.drawable.urgent);
            urgentText.setTextColor(ContextCompat.getColor(getActivity(), R.color.holo_red_light));
            EventBus.getInstance().dispatchEvent("EVENT_URGENT", true);
        }
    }

    /**
     * Callback for user answer handling
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Handles only the camera, gallery, video and file codes; push-to-talk and unknown codes
        // fall through both switches untouched.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        int requestFlag = PROCEED_FLAG;
        switch (requestCode) {
            case REQUEST_CAMERA_PHOTO:
            case REQUEST_GALLERY:
            case REQUEST_CAMERA_VIDEO:
            case REQUEST_FILE: {
                // Stops at the first denied permission. With empty arrays the loop never runs, the
                // flag stays PROCEED_FLAG and the page opens; a result that is neither granted nor
                // denied also leaves the flag unchanged.
                for (int i = 0; i < permissions.length; i++) {
                    if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                        Logger.debug(TAG, "Permission Granted: " + permissions[i]);
                    } else if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                        Logger.warn(TAG, "Permission Denied: " + permissions[i]);
                        requestFlag = 0;
                        break;
                    }
                }
            }
        }

        // For example, code 7002 with results [DENIED] leaves the flag at 0, and
        // showPermissionDenied(7002) then shows the storage text.
        switch (requestCode) {
            case REQUEST_CAMERA_PHOTO:
            case REQUEST_GALLERY:
            case REQUEST_CAMERA_VIDEO:
            case REQUEST_FILE: {
                if (requestFlag == PROCEED_FLAG) {
                    openRequestedPage(requestCode);
                    // The progress layout is hidden only after the requested page has been
                    // committed.
                    notifyConversationActivity();
                } else {
                    showPermissionDenied(requestCode);
                }
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // Paired with onStop, so reset events reach this fragment only between start and stop.
        EventBus.getInstance().addListener("EVENT_RESET_URGENT_BUTTON", this);
    }

    @Override
    public void onStop() {
        super.onStop();

        EventBus.getInstance().removeListener("EVENT_RESET_URGENT_BUTTON", this);
    }

    @Override
    public void handleUIEvent(final String id, final Object obj) {
        Message msg = new Message();
        msg.arg1 = 0;
        switch (id) {
            // Each reset event clears urgent through toggleUrgent only when it is set at the
            // moment the posted task runs.
            case "EVENT_RESET_URGENT_BUTTON":
                msg.arg1 = 1;
                msg.obj = obj;
                break;
        }

        if (msg.arg1 > 0) {
            eventHandler.handleMessage(msg);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Buttons are bound before the urgent state is applied, so the urgent icon set below
        // replaces the default one from the enum.
        View view = inflater.inflate(R.layout.fragment_main_attached_menu, container, false);

        bindButtons(view);

        // Keeps references to the urgent button's icon and label for toggleUrgent and for the
        // reset task.
        LinearLayout urgentButton = view.findViewById(R.id.buttonUrgent);
        urgentImage = urgentButton.findViewById(R.id.buttonImage);
        urgentText = urgentButton.findViewById(R.id.buttonText);

        // Without arguments, urgent keeps its current field value, and the button keeps the
        // disabled icon applied by bindButtons.
        if (getArguments() != null) {
            // getBoolean returns false when the key is absent, which is the case for both
            // factories; only bundles built by buildArguments carry the key.
            final Boolean hasUrgentDraft = getArguments().getBoolean(URGENT_DRAFT_KEY);
            if (hasUrgentDraft) {
                urgent = true;
                urgentImage.setImageResource(R.drawable.urgent);
                urgentText.setTextColor(ContextCompat.getColor(getActivity(), R.color.holo_red_light));
            } else {
                urgent = false;
                urgentImage.setImageResource(R.drawable.urgent_dis);
                urgentText.setText(R.string.textUrgent);
            }
        }

        return view;
    }

    @Override
    protected void onAttachContext(Context context) {
        // With no arguments, conversationId stays 0 and secure stays false; with arguments that
        // lack the keys, the defaults are 0 and true.
        super.onAttachContext(context);

        Bundle bundle = getArguments();
        if (bundle != null) {
            conversationId = bundle.getLong(CONVERSATION_ID_KEY, 0);
            secure = bundle.getBoolean(SECURE_EXTRA_KEY, true);
        }
    }

    /**
     * Turns a reset message into a delayed toggle task; messages with any other arg1 only reach
     * the base handler.
     */
    public class MenuEventHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            if (msg.arg1 == 1) {
                UrgentToggleTask urgentTask = new UrgentToggleTask(msg.obj);
                // The Thread is never started; postDelayed runs its run(), which calls the task's
                // run(), on the handler's looper after 50 ms.
                postDelayed(new Thread(urgentTask), 50L);
            }
            super.handleMessage(msg);
        }
    }

    /**
     * Defers the urgent reset, and checks the flag only when it actually runs.
     */
    class UrgentToggleTask implements Runnable {

        Object data;

        UrgentToggleTask(Object data) {
            this.data = data;
        }

        @Override
        public void run() {
            // Checking at run time keeps repeated resets from flipping the flag back on. For
            // example, two resets posted within 50 ms: the first clears urgent, and the second
            // sees false and does nothing.
            if (urgent) {
                toggleUrgent();
            }
        }
    }
}
