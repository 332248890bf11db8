/*
 * Drives one conversation screen: the message list, the input bar with its send button and
 * attachment menu, and the header with title, call and profile buttons. onCreate reads the intent
 * extras, binds views and runs LoadConversationTask on TaskExecutor. Its result is posted back
 * through handler to onConversationLoaded, which configures the adapter, title, draft and blocked
 * state, then starts LoadMessagesTask. Outgoing text and files follow the same two steps:
 * createMessage inserts a local row on a background thread, then a handler-posted runnable builds
 * the request for TaskDispatcher and dispatches EVENT_MESSAGE_SENDING. Event bus callbacks enter
 * through handleUIEvent, which maps each event name to an arg1 code; MessageHandler turns each
 * code into a delayed task on the main looper. The fields conversation, urgentDraft, messageSender
 * and the two progress dialogs are the state these paths share.
 */
package com.dravenex.secureline.ui.view.dravenex.gui.activity.messaging;

import android.Manifest;
import android.animation.Animator;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.inputmethod.EditorInfo;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.UiThread;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.tests.vcard.TaskExecutor;
import app.data.DateUtils2;
import app.log.Logger;
import app.data.manager.ContactManager;
import app.data.manager.ConversationManager;
import app.data.manager.MessageRepository;
import app.data.manager.ResultCallback;
import app.contacts.model2.ChatMessage2;
import app.contacts.model2.ContactBean;
import app.contacts.model2.LogSection;
import app.contacts.model2.MessageType;
import app.member.model.UserProfile;
import app.file.SendFileResponse;
import app.messages.response.AttachedFile;
import app.messages.response.MessageDataFacade;
import app.messages.response.MessageSendResponseHandler;
import app.messages.response.ReceiptResponse;
import app.calllog.data.BaseDao;
import app.contacts.model3.MbnInfo3;
import app.contacts.adapter.MessageListAdapter;
import app.events.ConversationDeletingManager;
import app.events.EventBus;
import app.events.UiEventListener;
import app.chat.member.model.AttachmentDraft;
import app.chat.member.model.ConversationItem;
import app.chat.member.model.Conversation;
import b.a.a.a.a.f.enums.ConversationType;
import b.a.a.a.a.f.enums.GroupState;
import app.chat.request.DeleteMessageRequest;
import app.chat.request.GetStandardContactProfileRequest;
import app.chat.request.SendFileRequest;
import app.chat.request.SendMessageRequest;
import app.chat.request.UpdateIpMessageStatusRequest;
import app.common.util.AppPreferences;
import app.common.util.NetworkUtil;
import app.cache.store.MemberStore;
import app.messaging.tasks.SyncResult;
import app.messaging.tasks.TaskDispatcher;
import app.media.audio.AudioPlayer;
import app.media.audio.AudioPlayerFactory;
import app.cache.bitmap.FileInfo;
import app.cache.bitmap.MediaFile;

import com.dravenex.enums.ContactsNameFormat;
import com.dravenex.secureline.core.api.interfaces.PermissionHelper;
import com.dravenex.secureline.core.api.interfaces.VoiceFacade;
import com.dravenex.secureline.shim.android.system.linkify.SecureLinkifyActionChooser;
import com.dravenex.secureline.ui.controller.manager.ScreenIntents;
import com.dravenex.secureline.ui.controller.manager.alert.ActiveNotifications;
import com.dravenex.secureline.ui.view.dravenex.component.PlayAudioWidget;
import com.dravenex.secureline.ui.view.dravenex.component.ScrollDirectionListener;
import com.dravenex.secureline.ui.view.dravenex.component.ctwidget.SecureEditTextContentListener;
import com.dravenex.secureline.ui.view.dravenex.component.ctwidget.SecureTextView;
import com.dravenex.secureline.ui.view.dravenex.gui.activity.MainScreenTabHolderActivity;
import com.dravenex.secureline.ui.view.dravenex.gui.activity.ScreenActivity;
import com.dravenex.secureline.ui.view.dravenex.gui.activity.file.CTExoPlayerActivity;
import com.dravenex.secureline.ui.view.dravenex.gui.dialog.AlertDialogConfig;
import com.dravenex.secureline.ui.view.dravenex.gui.dialog.AlertDialogHelper;
import com.dravenex.secureline.ui.view.dravenex.gui.dialog.BaseRemoveAlertDialog;
import com.dravenex.secureline.ui.view.dravenex.gui.dialog.CTAddStandardContactFromVcfDialog;
import com.dravenex.secureline.ui.view.dravenex.gui.dialog.CTMessageOptionsDialog;
import com.dravenex.secureline.ui.view.dravenex.gui.dialog.EnableLocationSettingsDialogFragment;
import com.dravenex.secureline.ui.view.dravenex.gui.dialog.FileExistsAlertDialogFragment;
import com.dravenex.secureline.ui.view.dravenex.gui.dialog.ProgressDialog2;
import com.dravenex.secureline.ui.view.dravenex.gui.dialog.ProgressDialogConfig;
import com.dravenex.secureline.ui.view.dravenex.gui.dialog.QuickResponseAlertDialog;
import com.dravenex.secureline.ui.view.dravenex.gui.dialog.RemoveAlertDialogFragment;
import com.dravenex.secureline.ui.view.dravenex.gui.fragment.AttachedMenuFragment;
import com.dravenex.secureline.ui.view.dravenex.gui.fragment.EmoticonsFragment;
import com.dravenex.secureline.ui.view.dravenex.util.VoiceCallUtils;
import com.dravenex.secureline.ui.view.dravenex.util.CommonUtils;
import com.dravenex.secureline.ui.view.dravenex.util.AppUtils;
import com.dravenex.secureline.ui.view.dravenex.util.ClipboardUtils;
import com.dravenex.secureline.ui.view.dravenex.util.LocationHelper;
import com.dravenex.secureline.ui.view.dravenex.util.MediaFileUtils;
import com.dravenex.secureline.ui.view.dravenex.util.MimeTypes;
import com.dravenex.secureline.ui.view.dravenex.util.TextFormatUtils;
import com.dravenex.secureline.ui.view.dravenex.util.cache.LoadCallback;
import com.dravenex.secureline.ui.view.dravenex.util.cache.NativeCacheManager;
import com.dravenex.secureline.ui.view.dravenex.util.cache.PickCallback;
import com.dravenex.secureline.ui.view.dravenex.util.download.DownloadRequest;
import com.dravenex.secureline.ui.view.dravenex.util.download.FileDownloadCallback;
import com.dravenex.secureline.ui.view.dravenex.util.download.FileDownloader;
import com.dravenex.secureline.ui.view.dravenex.util.cache2.CacheFileUtils;
import com.dravenex.secureline.ui.view.dravenex.util.cache2.ImageLoader;
import com.dravenex.sl2_bb.CTAppExtension;
import com.dravenex.sl2_bb.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Acts as the callback target for the message adapter, the event bus, the click listener and
 * several dialogs and fragments, so most user and network actions end up in one of the methods
 * below.
 */
public class CTConversationActivity extends BaseConversationActivity implements MessageListAdapter.MessageListener,
        UiEventListener, View.OnClickListener,
        CTMessageOptionsDialog.MessageOptionsActions, EmoticonsFragment.EmoticonInsertListener,
        QuickResponseAlertDialog.QuickResponseListener,
        RemoveAlertDialogFragment.RemoveAlertListener, EnableLocationSettingsDialogFragment.SettingsListener,
        FileExistsAlertDialogFragment.FileExistsListener {

    public static final String TAG = CTConversationActivity.class.getSimpleName();

    /**
     * Read with a default of 0 in onCreate. onNewIntent compares it with the current
     * conversationId to decide whether to relaunch.
     */
    public static final String EXTRA_CONVERSATION_ID = "conversation_id_extra";
    /**
     * Defaults to true when the extra is absent. leaveConversation and onRemoveConfirmed use it to
     * choose between a plain finish and also opening the messages tab.
     */
    public static final String EXTRA_OPEN_FROM_LIST = "open_from_messages_list_extra";
    public static final String EXTRA_OPEN_FROM_NOTIFICATIONS = "OPEN_FROM_NOTIFICATIONS";
    /**
     * A non-zero value makes onCreate switch the active member before currentMemberId is read.
     */
    public static final String EXTRA_MEMBER_ID_TO_SWITCH = "MEMBER_ID_TO_SWITCH";
    /**
     * When present, this text is put into the input in place of the saved draft, and onResume
     * re-applies it if a later intent carries different text.
     */
    public static final String EXTRA_TEXT_TO_SHARE = "TEXT_TO_SHARE_EXTRA";

    /**
     * These three request codes are the ones onRequestPermissionsResult handles itself; any other
     * code falls through to the superclass.
     */
    public static final int REQUEST_CODE_STORAGE = 8000;
    public static final int REQUEST_CODE_FILE_DOWNLOAD = 8001;
    public static final int REQUEST_CODE_LOCATION = 8002;

    /**
     * Used only by requestStoragePermission. Its result is not one of the cases in
     * onRequestPermissionsResult, so it goes to the superclass handler.
     */
    private static final int REQUEST_CODE_STORAGE_PERMISSIONS = 1;

    /**
     * The MSG_ codes travel in Message.arg1, not in what. handleUIEvent leaves arg1 at 0 for
     * unknown event names and sends only positive codes, so every code here must stay above 0.
     */
    private static final int MSG_URGENT = 1;
    private static final int MSG_ATTACHMENT_CANCEL = 2;
    private static final int MSG_ATTACHMENT_FILE = 3;
    private static final int MSG_ATTACHMENT_VOICE_MEMO = 4;
    private static final int MSG_ATTACHMENT_PHOTO = 5;
    private static final int MSG_ATTACHMENT_RESPOND_BY = 6;
    private static final int MSG_ATTACHMENT_CAPTURE_VIDEO = 7;
    private static final int MSG_SENT = 8;
    private static final int MSG_DELIVERED = 9;
    private static final int MSG_OPENED = 10;
    private static final int MSG_LIST_REFRESHED = 11;
    private static final int MSG_ATTACHMENT_SENT_SUCCESS = 12;
    private static final int MSG_ATTACHMENT_SENT_FAILURE = 13;
    private static final int MSG_CONVERSATION_LEAVE = 14;
    private static final int MSG_CONVERSATION_STATUS = 15;
    private static final int MSG_ATTACHMENT_SENT_PUSH = 16;
    private static final int MSG_CONVERSATION_DETAILS = 17;
    private static final int MSG_SENDING = 18;
    private static final int MSG_CONVERSATION_REMOVED = 19;
    private static final int MSG_SEND_LAYOUT = 20;
    private static final int MSG_PARTICIPANTS_UPDATED = 21;
    private static final int MSG_MESSAGE_DELETED = 22;
    private static final int MSG_STANDARD_PROFILE = 23;
    private static final int MSG_CONTACT_PROFILE = 24;
    private static final int MSG_SEND_LOCATION = 25;
    private static final int MSG_ATTACHMENT_TAKE_PHOTO = 26;
    private static final int MSG_DELETED_MESSAGES = 27;
    private static final int MSG_ATTACHMENT_FILE_REMOVE = 28;
    private static final int MSG_ATTACHMENT_PHOTO_REMOVE = 29;

    /**
     * Static, so it is shared by all instances. It is reset to 0 in onCreate and onDestroy and set
     * to the adapter's item count after each batch of additions or removals.
     */
    public static int messageCount = 0;

    private static String[] STORAGE_PERMISSIONS = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    /**
     * Identifier of current conversation.
     */
    private long conversationId;


    /**
     * Set in onCreate from AppPreferences.getCachedTimestamp, after the optional member switch. It
     * is used as the member id in every request built here.
     */
    private long currentMemberId;
    /**
     * Refreshed in onCreate and onConfigurationChanged. The header hides on scroll only when this
     * equals ORIENTATION_LANDSCAPE.
     */
    private int orientation;

    /**
     * Current conversation data
     */
    Conversation draftMessage;
    /**
     * Null until LoadConversationTask finishes. It is replaced by loadConversationRunnable,
     * refreshStateRunnable and reloadTitle, so methods that may run earlier check it for null
     * first.
     */
    private app.contacts.model2.Conversation conversation;

    /**
     * Written only by layoutListener. It decides whether focus loss and opening the attachment
     * menu must hide the soft keyboard.
     */
    private boolean keyboardVisible;
    private RecyclerView messagesList;
    private MessageListAdapter messagesAdapter;
    private LinearLayoutManager layoutManager;
    private LinearLayout blockedLayout;
    /**
     * True from onCreate until onDestroy. The download callbacks, MessageStatusTask and
     * MessageFailedTask skip their work once it is false.
     */
    private boolean isActive;
    private AudioPlayer audioPlayer;
    private SecureTextView blockedReasonView;
    private boolean openedFromList;
    private boolean openedFromNotifications;
    @Nullable
    private String textToShare;
    /**
     * isClosed, hasLeft and isRemoved are set by refreshConversationState. requestInputFocus and
     * showMessageOptions read them to decide about focus and forwarding.
     */
    boolean isClosed = false;
    boolean hasLeft = false;
    boolean isRemoved = false;

    /**
     * Shared between sendTextMessage, its background runnables and saveDraftOrClear. The runnables
     * read the field when they run, not a copy taken at send time.
     */
    private String draftText;
    /**
     * Holds the media type, caption and compressed flag of the next outgoing item. createMessage
     * receives isCompressed() as the urgent value, and setUrgentMode keeps it equal to the urgent
     * state.
     */
    private AttachmentDraft messageSender;
    /**
     * Remembered while a storage permission request is pending, so that the
     * REQUEST_CODE_FILE_DOWNLOAD result can rerun the download. It is cleared after each download
     * start.
     */
    private AttachedFile pendingAttachment;
    /**
     * loadingDialog shows download and cache progress, and its dismissal sets the cancel flag.
     * preparingDialog covers importing keyboard content.
     */
    private ProgressDialog2 loadingDialog;
    private ProgressDialog2 preparingDialog;
    /**
     * Set by onDelete and read by onRemoveConfirmed once the user confirms the deletion.
     */
    private Conversation pendingMessage;
    private RelativeLayout headerLayout;
    private SecureTextView chatNameView;
    private RelativeLayout mainContainer;
    private ScrollDirectionListener headerAnimator;
    private ImageButton backButton;
    /**
     * Taken from getFragmentManager in onCreate. showAttachmentFragment uses it to add the
     * attachment menu only once.
     */
    public FragmentManager fragmentManager;
    private ImageButton groupProfileButton;
    private ImageButton callButton;
    private ImageButton chatInfoButton;
    private FrameLayout openMenuButton;
    private FrameLayout sendButton;
    private FrameLayout messageInputLayout;
    private FrameLayout fragmentContainer;
    private ImageView menuIcon;
    private SecureEditTextContentListener messageInput;
    private SecureTextView sendTextView;
    private SecureTextView messageDataView;
    private SwipeRefreshLayout refreshLayout;
    private SecureTextView smsLengthView;
    private SecureTextView smsCounterView;
    /**
     * Toggled by toggleAttachmentMenu and cleared by hideAttachmentMenu and by input focus.
     * onBackPressed closes the menu instead of leaving while it is true.
     */
    private boolean attachmentMenuOpen = false;
    /**
     * Page size for both the initial load and each pull-to-refresh load of older messages.
     */
    private final int maxPageSize = 20;
    /**
     * Urgent state of the next message. It is set by UrgentChangedTask and loadDraft, copied into
     * send requests, and cleared back to FALSE after each send.
     */
    private Boolean urgentDraft = Boolean.FALSE;
    private SecureTextView participantCountView;
    private ImageView secureStatusIcon;
    private SecureTextView secureStatusText;
    /**
     * Becomes true after the first page is handed to the adapter, even when that page is empty. It
     * gates the status update in MessageStatusTask, MessageSentTask's adapter update and the
     * refresh in onResume.
     */
    private boolean messagesLoaded = false;
    /**
     * True while preparingDialog is up for a keyboard content import. The import callback drops
     * its result when the flag has been cleared by the user's cancel or by dismissPreparingDialog.
     */
    private boolean preparingFile;

    /**
     * The no-argument Handler constructor binds to the looper of the thread creating the activity,
     * which is the main thread, so everything posted here runs on the UI thread.
     */
    private MessageHandler handler = new MessageHandler();

    // Treats a large difference between root and container height as an open soft keyboard
    private ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            // Subtracts the container height from the root view height. If dpToPx returns 600 for
            // 200 dp, a root of 1920 and a container of 1100 give 820, which counts as an open
            // keyboard; a gap of 300 does not.
            int heightDiff = mainContainer.getRootView().getHeight() - mainContainer.getHeight();

            if (heightDiff > CommonUtils.dpToPx(200.0F, CTConversationActivity.this)) {
                keyboardVisible = true;
            } else {
                keyboardVisible = false;
            }

        }
    };

    /**
     * Returns true only when a showing dialog was actually dismissed. Callers use that to tell a
     * normal finish from a user cancel, because a cancelled dialog is already gone.
     */
    private boolean dismissLoadingDialog() {

        if (loadingDialog != null && loadingDialog.isShowing()) {

            // The listener is removed before dismissing, so that a dismissal made in code does not
            // set the download cancel flag or show the canceled toast that showLoadingDialog
            // attached.
            loadingDialog.setOnDismissListener(null);
            loadingDialog.dismiss();
            loadingDialog = null;

            return true;
        }

        return false;
    }

    /**
     * Clears preparingFile even when no dialog is showing, so any import still running is treated
     * as cancelled. The listener is removed first so the user-cancel toast is not shown.
     */
    private boolean dismissPreparingDialog() {
        boolean dismissed = false;
        preparingFile = false;
        if (preparingDialog != null && preparingDialog.isShowing()) {
            preparingDialog.setOnDismissListener(null);
            preparingDialog.dismiss();
            preparingDialog = null;
            dismissed = true;
        }
        return dismissed;
    }

    /**
     * Receives the results of FileDownloader.downloadFile for both DOWNLOAD and
     * SAVE_TO_BB_CONTAINER requests. Each callback first dismisses the loading dialog.
     */
    private FileDownloadCallback fileActionListener = new FileDownloadCallback() {

        @Override
        public void onError(@Nullable String dataUrl) {

            // The error text is shown only if the dialog was still up. After a user cancel the
            // dialog is already dismissed, so no error appears, and an empty dataUrl is never
            // shown.
            if (dismissLoadingDialog() && !TextUtils.isEmpty(dataUrl)) {
                ScreenActivity.showMessage(dataUrl, CTConversationActivity.this);
            }

        }

        @Override
        public void onDownloaded(File file, DownloadRequest action, String dataUrl) {

            dismissLoadingDialog();

            // DOWNLOAD reports the saved file and refreshes media rows. SAVE_TO_BB_CONTAINER hands
            // the path to the action chooser. Other actions do nothing.
            switch (action.getAction()) {

                case DOWNLOAD:
                    if (isActive) {

                        // With a file URL, showFileLoadedToast reports the file. Only image or
                        // video types continue to refresh the adapter row; every other type stops
                        // at the break below.
                        if (action.getFileUrl() != null && file != null) {

                            showFileLoadedToast(file, action.getFileUrl());

                            if (!MimeTypes.isImage(action.getFileUrl()) && !MimeTypes.isVideo(action.getFileUrl())) {
                                break;
                            }

                            // The row is looked up with action.getFileSize() as the message id and
                            // redrawn, so a thumbnail can reflect the newly downloaded file.
                            Conversation message = MessageRepository.getInstance().getMessageById(action.getFileSize());
                            if (message != null) {
                                messagesAdapter.updateMessage(message);
                            }
                            break;

                        }

                        // Without a file URL but with a file, only a generic toast with the file
                        // name is shown.
                        if (file != null) {

                            Toast.makeText(CTConversationActivity.this, getString(R.string.fileLoadedWithName, file.getName()),
                                    Toast.LENGTH_SHORT).show();

                        }
                    }
                    break;

                // This branch does not check isActive. The chooser is started from the application
                // context, which is why FLAG_ACTIVITY_NEW_TASK is added, as Android requires for a
                // non-activity context.
                case SAVE_TO_BB_CONTAINER: {
                    ArrayList<String> filePathList = new ArrayList<>();
                    filePathList.add(dataUrl);
                    Intent intent = new Intent(CTConversationActivity.this, SecureLinkifyActionChooser.class);
                    intent.setType("plain/text");
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra(Intent.EXTRA_STREAM, filePathList);
                    intent.setData(Uri.parse("sendFiles:"));
                    CTAppExtension.getAppContext().startActivity(intent);
                    break;
                }

                default:
                    break;

            }
        }

        @Override
        public void onProgress(Integer percent) {

            // Progress is applied only while the dialog is showing, so late callbacks after a
            // cancel are ignored.
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.setProgress(percent);
            }

        }

        // Called when the target file already exists. The dialog's choice comes back through
        // onOpenExisting, onReplace or onSaveCopy.
        @Override
        public void onSaved(File file, DownloadRequest action, String dataUrl) {

            dismissLoadingDialog();
            FileExistsAlertDialogFragment fileExistsAlertDialogFragment =
                    FileExistsAlertDialogFragment.newInstance(new FileExistsAlertDialogFragment.FileLoadingOptions(file, action, dataUrl), true);

            CommonUtils.showDialogSafely(CTConversationActivity.this, FileExistsAlertDialogFragment.TAG, fileExistsAlertDialogFragment);

        }

        // Variant of the chooser hand-off for the path-based result. Unlike the
        // SAVE_TO_BB_CONTAINER case in onDownloaded, it runs only while the screen is active.
        @Override
        @TargetApi(Build.VERSION_CODES.Q)
        public void onSavedPath(String dataUrl, DownloadRequest action) {

            dismissLoadingDialog();

            if (isActive && action.getAction() == CTMessageOptionsDialog.MessageOption.SAVE_TO_BB_CONTAINER) {

                ArrayList<String> filePathList = new ArrayList<>();
                filePathList.add(dataUrl);
                Intent intent = new Intent(CTConversationActivity.this, SecureLinkifyActionChooser.class);
                intent.setType("plain/text");
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra(Intent.EXTRA_STREAM, filePathList);
                intent.setData(Uri.parse("sendFiles:"));
                CTAppExtension.getAppContext().startActivity(intent);

            }

        }

        // Counterpart of onSaved for results described by a FileInfo rather than a File. It builds
        // the URI-based form of FileLoadingOptions for the same dialog.
        @Override
        @TargetApi(Build.VERSION_CODES.Q)
        public void onScopedSaved(FileInfo fileInfo, DownloadRequest action) {

            dismissLoadingDialog();

            FileExistsAlertDialogFragment fileExistsAlertDialogFragment =
                    FileExistsAlertDialogFragment.newInstance(new FileExistsAlertDialogFragment.FileLoadingOptions(fileInfo, action), true);

            CommonUtils.showDialogSafely(CTConversationActivity.this, FileExistsAlertDialogFragment.TAG, fileExistsAlertDialogFragment);

        }

        // Mirrors the DOWNLOAD branch of onDownloaded, but takes the display name and toast data
        // from the FileInfo.
        @Override
        @TargetApi(Build.VERSION_CODES.Q)
        public void onScopedReplaced(FileInfo fileInfo, DownloadRequest action) {

            dismissLoadingDialog();
            if (isActive && action.getAction() == CTMessageOptionsDialog.MessageOption.DOWNLOAD) {

                if (action.getFileUrl() != null && fileInfo != null) {

                    showLoadedFileToast(fileInfo, action.getFileUrl());

                    if (MimeTypes.isImage(action.getFileUrl()) || MimeTypes.isVideo(action.getFileUrl())) {

                        Conversation message = MessageRepository.getInstance().getMessageById(action.getFileSize());
                        if (message != null) {
                            messagesAdapter.updateMessage(message);
                        }

                    }

                } else if (fileInfo != null) {

                    Toast.makeText(CTConversationActivity.this, getString(R.string.fileLoadedWithName, fileInfo.getDisplayName()),
                            Toast.LENGTH_SHORT).show();

                }

            }

        }

    };

    /**
     * Receives NativeCacheManager.load results for making a file available offline. The success
     * toast appears only if the dialog was still showing, that is, the user did not cancel.
     */
    private LoadCallback uploadListener = new LoadCallback() {

        @Override
        public void onFailure() {

            dismissLoadingDialog();

        }

        @Override
        public void onSuccess(@Nullable String path) {

            if (dismissLoadingDialog()) {
                Toast.makeText(CTConversationActivity.this, R.string.fileLoaded, Toast.LENGTH_SHORT).show();
            }

        }

    };

    /**
     * Updates messageDataView with the first visible message's getLongName while the list scrolls.
     */
    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {

        private boolean scrolling = false;
        private final int threshold = 10;

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);

            final int firstVisiblePosition = layoutManager.findFirstVisibleItemPosition();
            // findFirstVisibleItemPosition returns RecyclerView.NO_POSITION, which is -1, when
            // nothing is shown, so an empty list is skipped.
            if (firstVisiblePosition >= 0) {
                final Conversation message = messagesAdapter.getItem(firstVisiblePosition);
                messageDataView.setText(String.valueOf(message.getLongName(CTConversationActivity.this)));
            }
        }

    };

    /**
     * Posted for EVENT_CONVERSATION_REMOVED. It reloads the conversation synchronously on the main
     * thread and closes the screen when no record comes back.
     */
    final Runnable loadConversationRunnable = new Runnable() {
        @Override
        public void run() {

            conversation = ConversationManager.getInstance().getCurrentMember(conversationId);
            if (conversation == null) {

                finish();

            } else {

                refreshConversationState();

            }

        }
    };

    /**
     * Posted for EVENT_CONVERSATION_DETAILS_UPDATED; reloadTitle refetches the conversation before
     * rewriting the header name.
     */
    final Runnable refreshTitleRunnable = new Runnable() {
        @Override
        public void run() {

            reloadTitle();

        }
    };

    /**
     * Posted for EVENT_CONVERSATION_STATUS_UPDATED. It refetches asynchronously and ignores a null
     * result or a finishing activity, so conversation is never replaced by null here.
     */
    final Runnable refreshStateRunnable = new Runnable() {
        @Override
        public void run() {

            ConversationManager.getInstance().getCurrentMemberAsync(conversationId, result -> {
                if (!isFinishing() && result != null) {
                    conversation = result;
                    refreshConversationState();
                }
            });

        }
    };

    /**
     * Runs on every edit. Text spread over more than one line shows the length counter, and a
     * single line hides both counters. The send button style then follows.
     */
    TextWatcher draftWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

            String message = messageInput.getText().toString();

            // For example, a 120-character text wrapped over three lines shows smsLength with 120,
            // while "hello" on one line hides both views.
            if (messageInput.getLineCount() > 1) {
                smsLengthView.setVisibility(View.VISIBLE);
                smsLengthView.setText(getString(R.string.smsLength, Integer.valueOf(message.length())));
            } else {
                smsLengthView.setVisibility(View.GONE);
                smsCounterView.setVisibility(View.GONE);
            }

            updateSendBackground(message);
        }

        @Override
        public void afterTextChanged(Editable s) { }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
    };

    /**
     * Called by pull-to-refresh on the main thread. It queries up to maxPageSize messages older
     * than the adapter's first message time, passing the conversation's secure flag through.
     */
    private void loadMessagesPage(boolean secure) {

        ArrayList<Conversation> messages = MessageRepository.getInstance().getMessagesWithDetails(conversationId,
                messagesAdapter.findFirstMessageTime(), maxPageSize, secure);
        if (!messages.isEmpty()) {

            final ChatMessage2 chatMessage = messagesAdapter.findFirstMessage();
            boolean needLoading = true;

            // Duplicate guard: when the adapter's first message equals the first fetched row, the
            // page is taken as already present and nothing is added. The server message id is
            // compared when the adapter message has one, otherwise the local id.
            if (chatMessage != null) {

                if (chatMessage.getMessageId() != null) {
                    // For example, an adapter first message with id "m7" and a fetched first row
                    // with id "m7" gives needLoading false; "m7" against "m3" gives true and the
                    // rows are added.
                    needLoading = !chatMessage.getMessageId().equals(messages.get(0).getMessageId());
                } else if (chatMessage.getId() == messages.get(0).getId()) {
                    needLoading = false;
                }

            }

            if (needLoading) {
                messagesAdapter.onItemsAdded(messages);
                messageCount = messagesAdapter.getItemCount();
            }

        }

    }

    /**
     * Handles content committed by the keyboard, as wired in setClickListeners. After the checks
     * it imports the URI into the native cache behind the preparing dialog, and a ready result
     * re-enters the send path as an event.
     */
    private void handleKeyboardContent(@Nullable Uri uri) {

        if (uri == null) {

            Logger.error(TAG, "Keyboard content: Content uri is null.");
            return;

        }

        // Stops when the activity is finishing, before any dialog is created.
        if (isFinishing()) {
            return;
        }

        try {

            final MediaFileUtils.FileInfo remoteFileInfo = MediaFileUtils.getFileInfo(this, uri);
            if (remoteFileInfo == null) {

                Logger.warnLocalized(TAG,
                        LogSection.Message,
                        "Remote File: RemoteFileInfo is NULL");
                Toast.makeText(this, R.string.fileNotFound, Toast.LENGTH_LONG).show();
                return;
            }

            // Imports over the member's size policy stop here without the preparing dialog.
            if (!AppUtils.checkFileSizeAllowed(currentMemberId, this, remoteFileInfo.getSize())) {
                return;
            }

            showPreparingDialog();

            // The returned path only reports whether the import started; the file itself arrives
            // later in the PickCallback. A null path is handled as not found below.
            final String path = NativeCacheManager.getInstance().importFile(this,
                    uri,
                    remoteFileInfo.getDisplayName(),
                    new PickCallback() {
                        @Override
                        public void onPicked(MediaFile result) {
                            // A result arriving after the activity started finishing is dropped;
                            // the only action is a log line about the temporary file.
                            if (isFinishing()) {
                                if (result.isReady() && result.exists()) {
                                    Logger.debug(TAG, "Delete temporary file. Canceled by isFinished() Activity state. Result=" +
                                            result.isValid());
                                }

                                return;
                            }

                            Logger.debug(TAG, "isKeyboardContentRequested=" + preparingFile);

                            // preparingFile is false when the user dismissed the preparing dialog,
                            // so the finished import is discarded.
                            if (!preparingFile) {
                                if (result.isReady() && result.exists()) {
                                    Logger.debug(TAG, "Delete temporary file. Canceled by Cancel Preparing. Result=" +
                                            result.isValid());
                                }
                                dismissPreparingDialog();
                                return;
                            }

                            dismissPreparingDialog();

                            // A result without a file is dropped silently, after the dialog has
                            // already been dismissed.
                            if (result.getFile() == null) { return; }

                            if (!result.isReady()) {
                                Toast.makeText(CTAppExtension.getAppContext(), result.getErrorMessage(), Toast.LENGTH_LONG).show();
                                if (result.exists()) {
                                    Logger.debug(TAG, "Delete temporary file. Action is not allowed. Result=" +
                                            result.isValid());
                                }
                                return;
                            }

                            // The event goes back through handleUIEvent as
                            // MSG_ATTACHMENT_PHOTO_REMOVE and reaches SendFileTask with
                            // removeAfterSend set to true.
                            EventBus.getInstance().dispatchEvent("EVENT_ATTACHMENT_PHOTO_REMOVE_AFTER_SENDING", result);

                        }

                        // Reports a failed copy. The dialog is touched only while the activity is
                        // not finishing, but the toast uses the application context and always
                        // shows.
                        @Override
                        public void onCancelled(MediaFile error) {
                            if (!isFinishing()) {
                                dismissPreparingDialog();
                            }

                            Logger.warnLocalized(TAG,
                                    LogSection.Message,
                                    "Remote File: Preparing file is failed (copying from original to temporary)");

                            Toast.makeText(CTAppExtension.getAppContext(), R.string.fileNotFound, Toast.LENGTH_LONG).show();
                        }

                    });

            if (path != null) {

                Logger.infoLocalized(TAG,
                        LogSection.Message,
                        "Remote File: Path to remote file = " + path);

            } else {

                Logger.warnLocalized(TAG,
                        LogSection.Message,
                        "Remote File: Path to remote file = NULL");

                Toast.makeText(this, R.string.fileNotFound, Toast.LENGTH_LONG).show();
                dismissPreparingDialog();

            }

        } catch (Exception ex) {

            Logger.error(TAG, "Remote File: Err:" + ex.getMessage());
            Toast.makeText(this, R.string.fileNotFound, Toast.LENGTH_LONG).show();
            dismissPreparingDialog();

        }

        // Reached after the try block, including its failure paths, but not after the early
        // returns above.
        messageInput.clearFocus();

    }

    /**
     * Checks asynchronously whether the current member is an admin of the group conversation, then
     * opens the options dialog with forwarding enabled or disabled.
     */
    private void showMessageOptions(final Conversation message) {

        ConversationManager.getInstance().isMemberGroupConversationAdminAsync(conversationId, currentMemberId, new ResultCallback<Boolean>() {
            @Override
            public void onResult(@Nullable Boolean deleted) {

                if (isFinishing()) {
                    return;
                }

                // Nullify possible null
                Boolean deletedValue = deleted == null ? Boolean.FALSE : deleted;

                // Forwarding availability is decided by the message from the removed and left
                // flags and the conversation's secure flag, type and owner.
                final boolean isForwardAvailable = message.isMatching(isRemoved,
                        hasLeft,
                        conversation.getSecure(),
                        conversation.getType(),
                        conversation.getOwnerId(),
                        deletedValue);

                final CTMessageOptionsDialog fragment =
                        CTMessageOptionsDialog.newInstance(message, isRemoved, isForwardAvailable);
                CommonUtils.showDialogSafely(CTConversationActivity.this,
                        CTMessageOptionsDialog.TAG,
                        fragment);
            }
        });

    }

    private void callConversation() {

        if (conversation == null) {
            return;
        }
        VoiceFacade.CallResult result;

        // One-to-one calls go through placeConversationCall. Every other type is a group call
        // started with the current member as caller.
        if (conversation.getType() == ConversationType.OneToOne.ordinal()) {
            result = VoiceCallUtils.placeConversationCall(this, conversation);
        } else {
            result = VoiceCallUtils.placeExtensionCall(currentMemberId, conversation.getOwnerId(), conversation.getId(), true);

        }

        // A successful call replaces this screen, so it finishes with the vertical appear
        // animation. Any other result is shown through showVoiceCallError using the application
        // context.
        if (result == VoiceFacade.CallResult.VOICE_SUCCESS) {
            overridePendingTransition(R.anim.screen_vertical_appear, 0);
            finish();
        } else {
            VoiceCallUtils.showVoiceCallError(getApplicationContext(), result);
        }

    }

    /**
     * Opens the same conversation profile screen as the chat info button in onClick.
     */
    private void openProfile(long conversationId) {
        startActivity(ScreenIntents.conversationProfileIntent(this, conversationId));
    }

    /**
     * Stores the text as an IP-type ChatMessage2 with its urgent flag, saved asynchronously
     * according to conversation type. Nothing is saved before the conversation has loaded.
     */
    private void saveDraft(@NonNull String message, boolean isUrgent) {

        if (conversation == null) {
            return;
        }

        final ChatMessage2 draft = new ChatMessage2();
        draft.setConversationId(conversationId);
        draft.setType(MessageType.IP.ordinal());
        draft.setBody(message);
        draft.setUrgent(isUrgent);
        draft.setCurrentMemberId(currentMemberId);

        MessageRepository.getInstance().saveConversationPartAsync(conversation.getType(), draft);

    }

    /**
     * Retries a failed message in place, reusing its local id as the tracking id, unlike
     * forwardAttachment, which creates a new message.
     */
    private void resendMessage(final Conversation message) {

        if (!NetworkUtil.isNetworkAvailable(this)) {
            checkSyncResult(SyncResult.NO_INTERNET_CONNECTION);
            return;
        }

        final String trackingId = String.valueOf(message.getId());
        // A file message needs its original file on disk. A null original path does nothing, and a
        // missing file only shows the deleted-or-moved toast.
        if (message.getConversationType().equals(MessageType.FILE)) {

            if (message.getPathToOriginalFile() != null) {

                File file = new File(message.getPathToOriginalFile());
                if (file.exists()) {

                    // The failed flag is cleared in the adapter and in the database before
                    // dispatch, so the row shows as sending again.
                    message.setFailed(false);

                    this.messagesAdapter.updateMessage(message);
                    MessageRepository.getInstance().setMessageFailedAsync(message.getId(), false);

                    final SendFileRequest req = new SendFileRequest();
                    req.setMemberId(currentMemberId);
                    req.setFile(file);
                    req.setConversationId(conversationId);
                    req.setTrackingId(trackingId);
                    req.setSentTime(DateUtils2.currentTimeMillis());
                    req.setUrgent(message.isUrgent());
                    req.setPending(false);

                    checkSyncResult(TaskDispatcher.getInstance().sendFile(this, req));

                } else {
                    Toast.makeText(this, R.string.fileDeletedOrMoved, Toast.LENGTH_SHORT).show();
                }

            }

        } else {

            message.setFailed(false);

            this.messagesAdapter.updateMessage(message);
            MessageRepository.getInstance().setMessageFailedAsync(message.getId(), false);

            final SendMessageRequest msg = new SendMessageRequest();
            msg.setConversationId(conversationId);
            msg.setUrgent(message.isUrgent());
            msg.setTrackingId(trackingId);
            msg.setBody(message.getBody());
            msg.setTimestamp(DateUtils2.currentTimeMillis());
            msg.setMemberId(currentMemberId);
            TaskDispatcher.getInstance().sendMessage(this, msg);

        }

    }

    /**
     * Inserts an outgoing row synchronously and returns its local id, which callers use as the
     * tracking id. Every caller shown runs it on TaskExecutor before posting the request to
     * handler.
     */
    private long createMessage(final String body, final MessageType type,
                               @Nullable final String path, @Nullable final String originalPath, final boolean urgent) {

        // The sender participant id is taken from AppPreferences.getCachedTimestamp, the same
        // source used for currentMemberId.
        long senderId = AppPreferences.getCachedTimestamp(this);

        final ChatMessage2 message = new ChatMessage2();
        message.setConversationId(conversationId);
        message.setType(type.ordinal());
        message.setBody(body);
        message.setUrgent(urgent);
        message.setSenderParticipantId(senderId);
        // path is stored as the temporary image thumb and originalPath as the path to the original
        // file; resendMessage and forwardAttachment later need the latter.
        message.setTempImageThumb(path);
        message.setPathToOriginalFile(originalPath);

        return MessageRepository.getInstance().insertOutgoingMessage(message);

    }

    /**
     * Sends a picked or captured file. Row creation runs on TaskExecutor, and the request, event
     * and UI reset run on the main thread through handler.
     */
    private void sendFileMessage(final MediaFile result, final boolean removeAfterSend) {

        if (!NetworkUtil.isNetworkAvailable(this)) {
            checkSyncResult(SyncResult.NO_INTERNET_CONNECTION);
            return;
        }

        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {

                boolean isCorrupted = false;
                long messageId;

                // A row is created only for FILE media with a file. Otherwise tid is -1 and the
                // request below still goes out with tracking id -1.
                if (messageSender.getMediaType() == MessageType.FILE && result.getFile() != null) {
                    boolean isImage = CacheFileUtils.isImageFile(result.getFileName());

                    String sourcePath;
                    // Images need a cache path for their thumbnail. A null path marks the file as
                    // corrupted, but the message is still created and sent.
                    if (isImage) {
                        sourcePath = NativeCacheManager.getInstance().getPathFor(result.getFile());
                        if (sourcePath == null) {
                            isCorrupted = true;
                        }
                    } else {
                        sourcePath = null;
                    }

                    // The original path is recorded only when the file is kept. With
                    // removeAfterSend true it stays null, so resendMessage and forwardAttachment
                    // will not find a file for this message.
                    String thumbPath = !removeAfterSend ? result.getName() : null;

                    messageId = createMessage(result.getFileName(),
                            MessageType.FILE,
                            sourcePath,
                            thumbPath,
                            messageSender.isCompressed());
                } else {
                    messageId = -1L;
                }

                final long tid = messageId;
                final boolean isCorruptedFinal = isCorrupted;
                handler.post(new Runnable() {
                    @Override
                    public void run() {

                        final SendFileRequest req = new SendFileRequest();
                        req.setMemberId(currentMemberId);
                        req.setFile(result.getFile());
                        req.setConversationId(conversation.getConversationId());
                        req.setTrackingId(String.valueOf(tid));
                        req.setSentTime(DateUtils2.currentTimeMillis());
                        req.setUrgent(urgentDraft);
                        req.setFinished(removeAfterSend);
                        // The pending flag is taken from the MediaFile's isSecure value.
                        req.setPending(result.isSecure());

                        checkSyncResult(TaskDispatcher.getInstance().sendFile(CTAppExtension.getAppContext(), req));


                        // The request is dispatched even when the activity is finishing; only the
                        // event and the input reset are skipped.
                        if (!isFinishing()) {

                            EventBus.getInstance().dispatchEvent("EVENT_MESSAGE_SENDING", tid);

                            if (isCorruptedFinal) {
                                Toast.makeText(CTAppExtension.getAppContext(), R.string.fileIsCorrupted,
                                        Toast.LENGTH_SHORT).show();
                            }

                            // Reset message send base
                            messageInput.setText("");
                            messageSender.clear();

                            hideAttachmentMenu();

                            // urgentDraft is cleared after this block, as in resetUrgentState.
                            if (urgentDraft) {
                                setUrgentMode(false);
                                EventBus.getInstance().dispatchEvent("EVENT_RESET_URGENT_BUTTON", null);
                            }
                            urgentDraft = Boolean.FALSE;

                        }

                    }
                });

            }
        });

    }

    /**
     * Once messages have been loaded from the database - add them to the ListAdapter.
     *
     * @param messages The messages from the database
     */
    private void onMessagesLoaded(ArrayList<Conversation> messages) {
        if (!messages.isEmpty()) {
            messagesAdapter.onItemsAdded(messages);
            messageCount = messagesAdapter.getItemCount();
            refreshMessageList();
        }

        requestInputFocus();
        messagesLoaded = true;
    }

    /**
     * Sends the trimmed input text; "  hi  " is sent as "hi", and text that is empty after
     * trimming is ignored.
     */
    private void sendTextMessage() {

        draftText = messageInput.getText().toString().trim();
        if (!TextUtils.isEmpty(draftText)) {

            TaskExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {

                    // The urgent flag for the row comes from messageSender.isCompressed, and the
                    // request below uses urgentDraft.
                    final long messageId = createMessage(draftText,
                            MessageType.IP,
                            null,
                            null,
                            messageSender.isCompressed());

                    handler.post(new Runnable() {
                        @Override
                        public void run() {

                            final SendMessageRequest req = new SendMessageRequest();
                            req.setConversationId(conversationId);
                            req.setUrgent(urgentDraft);
                            req.setTrackingId(String.valueOf(messageId));
                            req.setBody(draftText);
                            req.setTimestamp(DateUtils2.currentTimeMillis());
                            // The member id is read from AppPreferences when the runnable runs,
                            // not from currentMemberId.
                            req.setMemberId(AppPreferences.getCachedTimestamp(CTAppExtension.getAppContext()));

                            checkSyncResult(TaskDispatcher
                                    .getInstance().sendMessage(CTAppExtension.getAppContext(), req));

                            if (!isFinishing()) {

                                EventBus.getInstance().dispatchEvent("EVENT_MESSAGE_SENDING", messageId);

                                // Reset message send base
                                messageInput.setText("");
                                messageSender.clear();

                                // Clears urgent mode and tells the attachment menu to reset its
                                // urgent button.
                                resetUrgentState();

                            }

                        }
                    });

                }
            });

        }
    }

    @Deprecated
    private long getMemberId(long conversationId) {
        ContactBean owner = ConversationManager.getInstance().getConversation(conversationId, false);
        if (owner != null) {
            return owner.getMemberId();
        }
        return 0L;
    }

    /**
     * Negative standard contact ids are ignored. Only an explicit false from fetchHasLink triggers
     * a profile refresh; a null answer does nothing.
     */
    private void requestMemberSync(final long standardContactId, final long memberId) {
        if (standardContactId < 0L) {
            return;
        }

        ContactManager.getInstance().fetchHasLink(standardContactId, memberId, new ResultCallback<Boolean>() {
            @Override
            public void onResult(@Nullable Boolean hasLink) {
                if (hasLink != null && !hasLink) {
                    if (isFinishing()) {
                        return;
                    }

                    final GetStandardContactProfileRequest req = new GetStandardContactProfileRequest();
                    req.setMemberId(memberId);
                    req.setStandardContactId(standardContactId);

                    TaskDispatcher.getInstance().refreshContactStandardProfile(CTAppExtension.getAppContext(), req);
                }
            }
        });
    }

    /**
     * Send attachment again - file or text message.
     */
    private void forwardAttachment(final Conversation message) {

        if (!NetworkUtil.isNetworkAvailable(this)) {
            checkSyncResult(SyncResult.NO_INTERNET_CONNECTION);
            return;
        }

        if (message.getConversationType().equals(MessageType.FILE)) {

            if (message.getPathToOriginalFile() != null) {

                TaskExecutor.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {

                        // The file check runs on the background thread. For a present file, the
                        // cache path becomes the thumbnail and the absolute path becomes the
                        // original path, so the copy can itself be resent.
                        final File file = new File(message.getPathToOriginalFile());
                        if (file.exists()) {

                            final String path = NativeCacheManager.getInstance().getPathFor(file);
                            final long messageId = createMessage(file.getName(), MessageType.FILE, path,
                                    file.getAbsolutePath(), message.isUrgent());

                            handler.post(new Runnable() {
                                @Override
                                public void run() {

                                    if (!isFinishing()) {
                                        EventBus.getInstance().dispatchEvent("EVENT_MESSAGE_SENDING", messageId);
                                    }

                                    final SendFileRequest req = new SendFileRequest();
                                    req.setMemberId(currentMemberId);
                                    req.setFile(file);
                                    req.setConversationId(conversationId);
                                    req.setTrackingId(String.valueOf(messageId));
                                    req.setSentTime(DateUtils2.currentTimeMillis());
                                    req.setUrgent(message.isUrgent());
                                    req.setPending(false);

                                    checkSyncResult(TaskDispatcher.getInstance().sendFile(CTAppExtension.getAppContext(), req));

                                }
                            });

                        } else {

                            // The missing-file toast is posted back to the main thread and skipped
                            // if the activity is finishing.
                            handler.post(new Runnable() {
                                @Override
                                public void run() {

                                    if (isFinishing()) {
                                        return;
                                    }

                                    Toast.makeText(CTAppExtension.getAppContext(), R.string.fileDeletedOrMoved, Toast.LENGTH_SHORT).show();

                                }
                            });

                        }

                    }
                });


            }

        } else {

            TaskExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {

                    final long messageId = createMessage(message.getBody(),
                            MessageType.IP,
                            null,
                            null,
                            message.isUrgent());

                    handler.post(new Runnable() {
                        @Override
                        public void run() {

                            if (!isFinishing()) {
                                EventBus.getInstance().dispatchEvent("EVENT_MESSAGE_SENDING", messageId);
                            }

                            final SendMessageRequest req = new SendMessageRequest();

                            req.setConversationId(conversationId);
                            req.setUrgent(message.isUrgent());
                            req.setTrackingId(String.valueOf(messageId));
                            req.setBody(message.getBody());
                            req.setTimestamp(DateUtils2.currentTimeMillis());
                            req.setMemberId(AppPreferences.getCachedTimestamp(CTAppExtension.getAppContext()));

                            TaskDispatcher.getInstance().sendMessage(CTAppExtension.getAppContext(), req);

                        }
                    });

                }
            });

        }

    }

    /**
     * Focuses the input only for an empty conversation that is neither closed nor left.
     */
    private void requestInputFocus() {
        if (messagesAdapter.getItemCount() == 0 && !isClosed && !hasLeft) {
            messageInput.requestFocus();
        }
    }

    /**
     * Mark unread messages as already read.
     */
    private void markMessagesRead(final boolean force) {

        // Check for unread messages
        ConversationManager.getInstance().getUnreadCountAsync(currentMemberId, conversationId, new ResultCallback<Integer>() {
            @Override
            public void onResult(@Nullable Integer integer) {

                if (integer != null && integer.intValue() == 0 && !force) {
                    return;
                }

                // Despite the name, this holds the adapter's getLatestMessageTime() value. 0 means the
                // adapter has nothing to offer.
                long latestMessageId = messagesAdapter.getLatestMessageTime();

                // When the adapter has no latest time, the repository's last incoming message id
                // is used, but only while the conversation is visible.
                if (latestMessageId == 0L && CommonUtils.isConversationVisible) {

                    Long lastIncomingMessageId = MessageRepository.getInstance().getLastIncomingMessageId(currentMemberId, conversationId);
                    if (lastIncomingMessageId != null) {
                        latestMessageId = lastIncomingMessageId;
                    }
                }

                // For example, with latestMessageId 0 and no incoming message, nothing is sent.
                // With a value of 5120, the unread count is zeroed, the notification is cancelled,
                // and a status update up to 5120 is dispatched.
                if (latestMessageId != 0L && CommonUtils.isConversationVisible) {
                    ConversationManager.getInstance().setUnreadCountAsync(conversationId, 0, new ResultCallback<Boolean>() {
                        @Override
                        public void onResult(@Nullable Boolean aBoolean) {

                            ActiveNotifications.getInstance().cancelNotificationAsync(conversationId);

                        }
                    });

                    final UpdateIpMessageStatusRequest req = new UpdateIpMessageStatusRequest()
                            .setConversationId(conversationId)
                            .setLastMessageId(latestMessageId);
                    req.setMemberId(currentMemberId);

                    TaskDispatcher.getInstance().updateMessageStatus(CTConversationActivity.this, req);

                }

            }
        });

    }

    /**
     * Must run before setClickListeners, setupRecyclerView and setupInputListeners, which use the
     * views it looks up. The header buttons are found inside headerLayout.
     */
    private void bindViews() {
        mainContainer = findViewById(R.id.mainContainer);
        messagesList = findViewById(R.id.messagesList);
        headerLayout = findViewById(R.id.messagesListHeader);
        chatNameView = findViewById(R.id.chatName);
        backButton = headerLayout.findViewById(R.id.backToChatButton);
        groupProfileButton = headerLayout.findViewById(R.id.groupConversationProfileButton);
        callButton = headerLayout.findViewById(R.id.callButton);
        chatInfoButton = headerLayout.findViewById(R.id.chatInfoButton);
        openMenuButton = findViewById(R.id.buttonOpenMenu);
        sendButton = findViewById(R.id.buttonSendMessage);
        menuIcon = findViewById(R.id.iconButtonOpenMenu);
        messageInput = findViewById(R.id.messageFromUser);
        sendTextView = findViewById(R.id.textButtonSend);
        fragmentContainer = findViewById(com.solmetro.gd.R.id.container);
        messageInputLayout = findViewById(R.id.fieldEnterMessage);
        refreshLayout = findViewById(R.id.swipeToRefreshMessages);
        progressLayout = findViewById(R.id.sendMessageAvailableLayout);
        blockedLayout = findViewById(R.id.sendMessageBlockedLayout);
        blockedReasonView = findViewById(R.id.reasonForBlocking);
        smsLengthView = findViewById(R.id.smsLength);
        smsCounterView = findViewById(R.id.smsCounter);
        messageDataView = findViewById(R.id.chatMsgData);
        participantCountView = findViewById(R.id.chatParticipantCount);
        secureStatusText = findViewById(R.id.msgSecureStatusTxt);
        secureStatusIcon = findViewById(R.id.msgSecureStatusIcon);
    }

    private void setupRecyclerView(){
        layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        // stackFromEnd fills the list from the bottom, so a short conversation sits next to the
        // input bar.
        layoutManager.setStackFromEnd(true);

        messagesList.setLayoutManager(layoutManager);
        messagesAdapter = new MessageListAdapter(this, this);
        messagesList.setAdapter(messagesAdapter);
    }

    /**
     * Builds the scroll listener that slides the header away and back. It acts only in landscape,
     * and onStart and onStop add and remove it.
     */
    private void setupKeyboardListener() {
        headerAnimator = new ScrollDirectionListener() {
            @Override
            public void onHide() {
                if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    hideHeader();
                }
            }

            @Override
            public void onShow() {
                if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    showHeader();
                }
            }
        };
        headerAnimator.setReversed(false);
    }

    private void openMessagesTab() {

        Intent intent = ScreenIntents.mainScreenIntent(this, MainScreenTabHolderActivity.TabPosition.CT_MESSAGES, 0L);
        startActivity(intent);
        overridePendingTransition(R.anim.screen_vertical_appear, 0);

    }

    /**
     * Back and header-back end here. An owner of a conversation for which isConversationHaveAnyMessages returns
     * false gets the leave-empty-conversation prompt instead of closing.
     */
    private void leaveConversation() {

        // openOnlyOnCreation holds the isConversationHaveAnyMessages result. Ownership is a match
        // between the owner record's member id and currentMemberId.
        boolean openOnlyOnCreation = ConversationManager.getInstance().isConversationHaveAnyMessages(currentMemberId, conversationId);
        boolean isConversationOwner = false;

        final ContactBean owner = ConversationManager.getInstance().getConversation(conversationId, false);
        if (owner != null) {
            isConversationOwner = owner.getMemberId() == currentMemberId;
        }

        // When the prompt is shown the screen stays open and no draft is saved. The prompt's
        // confirm path is onRemoveConfirmed.
        if (!openOnlyOnCreation && isConversationOwner) {
            RemoveAlertDialogFragment fragment = RemoveAlertDialogFragment.newInstance(
                    BaseRemoveAlertDialog.RemoveType.LEAVE_EMPTY_CONVERSATION, false);
            CommonUtils.showDialogSafely(this, RemoveAlertDialogFragment.TAG, fragment);
        } else {

            // Leaving from a notification, or from outside the messages list, also opens the
            // messages tab. Leaving from the list with shared text finishes the task as well, and
            // any other case just finishes.
            ImageLoader.getInstance().clearCache();
            if (openedFromNotifications) {
                finishWithAnimation(0, R.anim.screen_vertical_disappear);
                openMessagesTab();
            } else if (!openedFromList) {
                finishWithAnimation(0, R.anim.screen_vertical_disappear);
                openMessagesTab();
            } else if (textToShare != null) {
                finishWithAnimationAndTask(0, R.anim.screen_vertical_disappear, true);
            } else {
                finishWithAnimation(0, R.anim.screen_vertical_disappear);
            }

            // finish only schedules destruction, so the input text is still readable when the
            // draft is saved or deleted.
            saveDraftOrClear();
        }
    }

    /**
     * Urgent mode uses red text and an urgent hint; normal mode uses grey text and the secure or
     * standard hint. It requires conversation to be loaded and keeps messageSender's compressed
     * flag equal to urgent.
     */
    private void setUrgentMode(boolean urgent) {

        if (urgent) {
            messageInput.setTextColor(ContextCompat.getColor(this, R.color.holo_red_dark));
            if (conversation.getSecure()) {
                messageInput.setHint(R.string.textTypeUrgent);
            } else {
                messageInput.setHint(R.string.textTypeUrgentStandard);
            }
            messageInput.setHintTextColor(ContextCompat.getColor(this, R.color.holo_red_dark));
        } else {
            messageInput.setTextColor(ContextCompat.getColor(this, R.color.soft_grey));
            if (conversation.getSecure()) {
                messageInput.setHint(R.string.textTypeSecure);
            } else {
                messageInput.setHint(R.string.textTypeStandard);
            }
            messageInput.setHintTextColor(ContextCompat.getColor(this, R.color.hintColorAttachedMenu));
        }

        messageSender.setCompressed(urgent);

    }

    private void setupInputListeners() {
        messageInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Focusing the input closes the attachment menu. Losing focus hides the keyboard
                // only while the conversation is visible and the keyboard is open.
                if (hasFocus) {
                    attachmentMenuOpen = false;
                    menuIcon.setImageResource(R.drawable.ct_icon_plus);
                    fragmentContainer.setVisibility(View.GONE);
                } else if (CommonUtils.isConversationVisible && keyboardVisible) {
                    CommonUtils.hideKeyboard(CTConversationActivity.this);
                }
            }
        });

        messageInput.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                hideAttachmentMenu();
                // Returning false lets the EditText go on handling the touch after the menu
                // closes.
                return false;
            }
        });

        messageInput.setOnEditorActionListener(new TextView.OnEditorActionListener()
        {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
            {
                // The IME Done action sends like the send button, then clears focus from the
                // input.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    sendTextMessage();

                    View focusedView = getCurrentFocus();
                    if (focusedView != null && focusedView.getId() == R.id.messageFromUser) {
                        focusedView.clearFocus();
                    }

                    return true;
                }
                return false;
            }
        });

        // Clears the image memory cache when this screen is set up in onCreate.
        ImageLoader.getInstance().clearCache();
        smsCounterView.setVisibility(View.GONE);
        smsLengthView.setText(getString(R.string.smsLength, Integer.valueOf(0)));
    }

    /**
     * Only Group conversations have their call button disabled here.
     */
    private void disableCallButton() {
        if (conversation.getType() == ConversationType.Group.ordinal()){
            callButton.setEnabled(false);
            callButton.setImageResource(R.drawable.ct_phone_disabled);
        }

    }

    private void updateContactStatus() {
        // Only secure one-to-one conversations with a member id show the contact's presence text,
        // and only when it is not empty.
        if (conversation.getSecure() && conversation.getType() == ConversationType.OneToOne.ordinal()
                && conversation.getMemberId() != null) {
            ContactManager.getInstance().fetchContactById(conversation.getMemberId(), new ResultCallback<ContactBean>() {
                @Override
                public void onResult(@Nullable ContactBean contactBean) {
                    if (contactBean != null) {
                        String presence = contactBean.getPresenceText(CTConversationActivity.this);
                        if (!TextUtils.isEmpty(presence)) {
                            participantCountView.setVisibility(View.VISIBLE);
                            participantCountView.setText(presence);
                        }
                    }
                }
            });
        }
    }

    @UiThread
    private void onConversationLoaded(@Nullable app.contacts.model2.Conversation result) {

        if (result == null) {

            Logger.warn(TAG,
                    "Conversation retrieved from DB is NULL: {" +
                            "ConversationId=" + conversationId + "," +
                            "CurrentMemberId=" + currentMemberId +
                            "}");

            Toast.makeText(this, "Can't retrieve conversation data. Please, report " +
                    "about this problem", Toast.LENGTH_LONG).show();

            finish();
            return;
        }

        // The field is assigned before the finishing check, so later callbacks see the loaded
        // record even if setup stops here.
        conversation = result;
        if (isFinishing()) {
            return;
        }

        updateTitle();
        updateContactStatus();

        messagesAdapter.setSecureMode(this.conversation.getSecure());
        messagesAdapter.setImageKey(this.conversation.getId());
        // Sender names are shown when BaseDao.isPositive reports true for the conversation type.
        messagesAdapter.setShowSenderName(BaseDao.isPositive(this.conversation.getType()));

        updateParticipantCount();
        applySecureStatus(this, secureStatusText, secureStatusIcon, this.conversation.getSecure());
        updateHint(this.conversation.getSecure());

        // Bind text that expects to share - is present
        if (textToShare != null) {
            applyShareText();
        } else {
            loadDraft();
        }

        refreshConversationState();

        // Load messages
        TaskExecutor.getInstance().execute(new LoadMessagesTask(this.conversation.getSecure()));

        // Pull-to-refresh loads the older page synchronously and stops the spinner right away.
        refreshLayout.setOnRefreshListener(() -> {
            loadMessagesPage(this.conversation.getSecure());
            refreshLayout.setRefreshing(false);
        });

    }

    class LoadConversationTask implements Runnable {

        @Override
        public void run() {
            // The field is written from the TaskExecutor thread, then the result is handed to
            // onConversationLoaded on the main thread.
            conversation = ConversationManager.getInstance().getCurrentMember(conversationId);
            handler.post(new Runnable() {
                @Override
                public void run() {

                    onConversationLoaded(conversation);

                }
            });

        }

    }

    /**
     * Fetches the first page on TaskExecutor. The starting time comes from the adapter when the
     * task runs, and the rows go to onMessagesLoaded on the main thread.
     */
    class LoadMessagesTask implements Runnable {

        private boolean secure;

        public LoadMessagesTask(boolean secure) {
            this.secure = secure;
        }

        @Override
        public void run() {

            final ArrayList<Conversation> dbMessages = MessageRepository.getInstance()
                    .getMessagesWithDetails(conversationId, messagesAdapter.findFirstMessageTime(), maxPageSize, secure);

            handler.post(new Runnable() {
                @Override
                public void run() {
                    onMessagesLoaded(dbMessages);
                }
            });

        }

    }

    /**
     * Initial loads and setup of the activity upon creation.
     *
     * @param savedInstanceState The Bundle containing the active instance parameters
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);
        // If ensureLaunched fails, setup stops here and no views, adapter or listeners are
        // created.
        if (!ensureLaunched()) {
            return;
        }
        fragmentManager = getFragmentManager();

        // Reset per instance because messageCount is static and may hold a count left from another
        // conversation screen.
        messageCount = 0;
        preparingFile = false;
        isActive = true;

        orientation = getResources().getConfiguration().orientation;
        final Intent intent = getIntent();
        conversationId = intent.getLongExtra(EXTRA_CONVERSATION_ID, 0L);
        openedFromList = intent.getBooleanExtra(EXTRA_OPEN_FROM_LIST, true);
        openedFromNotifications = intent.getBooleanExtra(EXTRA_OPEN_FROM_NOTIFICATIONS, false);
        textToShare = intent.getStringExtra(EXTRA_TEXT_TO_SHARE);

        final long memberId = getIntent().getLongExtra(EXTRA_MEMBER_ID_TO_SWITCH, 0L);
        // Switching member updates the stored member id, the MessageDataFacade entry and bus
        // listeners, all before currentMemberId is read below.
        if (memberId != 0L) {
            AppPreferences.setMemberId(memberId, this);
            MessageDataFacade.getInstance().putTriple(AppUtils.getOwnLoginEmail(), AppUtils.getSignedInDomainUrl(this), MemberStore.getInstance().getGlobalIdById(memberId));
            EventBus.getInstance().dispatchEvent("EVENT_MEMBER_ID_SWITCHED", CommonUtils.buildRecordById(memberId));
        }

        currentMemberId = AppPreferences.getCachedTimestamp(CTAppExtension.getAppContext());
        // Clears the conversation's urgent marker when the screen opens.
        ConversationManager.getInstance().setConversationUrgentAsync(conversationId, false);

        bindViews();

        setClickListeners();
        setupRecyclerView();

        // Created before LoadConversationTask is started, because loadDraft and setUrgentMode
        // write to it.
        messageSender = new AttachmentDraft();
        audioPlayer = AudioPlayerFactory.createPlayer();

        TaskExecutor.getInstance().execute(new LoadConversationTask());
        setupKeyboardListener();
        setupInputListeners();

        mainContainer.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Leaving landscape shows the header again, since only landscape scrolling can hide it.
        orientation = getResources().getConfiguration().orientation;
        if (orientation != Configuration.ORIENTATION_LANDSCAPE) {
            showHeader();
        }
        super.onConfigurationChanged(newConfig);
    }

    /**
     * The dialog shows determinate progress and can be cancelled by the user. When a cancel flag
     * is given, dismissing the dialog sets it, which the download or load reads to stop.
     */
    private void showLoadingDialog(@Nullable final AtomicBoolean cancelFlag) {
        if (isFinishing()) {
            return;
        }

        ProgressDialogConfig config = ProgressDialogConfig.builder()
                .setTitle(R.string.loadingProgressTitle)
                .setCanceledOnTouchOutside(false)
                .setCancelable(true)
                .setIndeterminate(false)
                .build();
        loadingDialog = new ProgressDialog2(this, config);

        if (cancelFlag != null) {
            loadingDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {

                    cancelFlag.set(true);
                    Toast.makeText(CTAppExtension.getAppContext(),
                            R.string.loadingProgressCanceled,
                            Toast.LENGTH_SHORT).show();

                }
            });
        }

        loadingDialog.show();
    }

    /**
     * Sets preparingFile to true. A user dismissal clears it, which makes the pending import
     * result be discarded.
     */
    private void showPreparingDialog() {
        if (isFinishing()) {
            return;
        }

        preparingFile = true;

        ProgressDialogConfig config = ProgressDialogConfig.builder()
                .setTitle(R.string.preparingFileProgressTitle)
                .setCanceledOnTouchOutside(false)
                .setCancelable(true)
                .setIndeterminate(true)
                .build();
        preparingDialog = new ProgressDialog2(this, config);
        preparingDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {

                preparingFile = false;
                Logger.debug(TAG, "Preparing file canceled by user");
                Toast.makeText(CTAppExtension.getAppContext(),
                        R.string.preparingFileProgressCanceled, Toast.LENGTH_SHORT).show();

            }
        });

        preparingDialog.show();
    }

    /**
     * Offers three actions when the offline cache is full. Positive loads into the cache if there
     * is network and the manager is ready, neutral downloads the file instead, and negative does
     * nothing.
     */
    private void showCacheOverflowDialog(final Conversation message) {
        String alertMessage = String.format(getResources().getString(R.string.documentCacheOverflowAlertMessage),
                NativeCacheManager.getInstance().getDirectory());
        AlertDialogConfig config = AlertDialogConfig.builder()
                .setMessage(alertMessage)
                .setPositiveRes(R.string.ok)
                .setNegativeRes(R.string.cancel)
                .setNeutralRes(R.string.documentCacheOverflowAlertOptionSave)
                .build();
        new AlertDialogHelper(this, config, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The neutral branch needs network and an attached file. It reuses
                // onMessageOptionSelected with DOWNLOAD and announces that the file will be in
                // downloads.
                if (which != DialogInterface.BUTTON_NEUTRAL) {
                    if (which == DialogInterface.BUTTON_POSITIVE && NetworkUtil.isNetworkAvailable(CTConversationActivity.this)) {
                        if (NativeCacheManager.getInstance().isReady()) {
                            AtomicBoolean cancelFlag = new AtomicBoolean(false);
                            showLoadingDialog(cancelFlag);
                            NativeCacheManager.getInstance().load(CTConversationActivity.this, message.getMessageId(),
                                    uploadListener, cancelFlag);
                        } else {
                            Toast.makeText(CTConversationActivity.this, R.string.conversationOldFileWasntRemoved,
                                    Toast.LENGTH_SHORT).show();
                        }
                    }
                } else if (NetworkUtil.isNetworkAvailable(CTConversationActivity.this)) {
                    AttachedFile attachedFile = app.data.manager.MessageManager.getInstance().getFileForMessage(message.getMessageId());
                    if (attachedFile != null) {
                        onMessageOptionSelected(attachedFile, CTMessageOptionsDialog.MessageOption.DOWNLOAD);
                        Toast.makeText(CTConversationActivity.this, R.string.conversationFileWillBeInDownloads,
                                Toast.LENGTH_LONG).show();
                    }
                }
            }
        }).show();
    }

    /**
     * Sends a picked photo. Only MediaFile results whose file exists and that pass the size policy are sent,
     * and invalid results show their error message.
     */
    class SendFileTask implements Runnable {

        Object data;
        boolean removeAfterSend;

        SendFileTask(Object data) {
            this.data = data;
            this.removeAfterSend = false;
        }

        SendFileTask(Object data, boolean removeAfterSend) {
            this.data = data;
            this.removeAfterSend = removeAfterSend;
        }

        @Override
        public void run() {

            // Data of any other type is ignored. Invalid results show their error message and are
            // not sent.
            if (data instanceof MediaFile) {
                final MediaFile result = (MediaFile) data;
                if (!result.isReady()) {
                    Toast.makeText(CTConversationActivity.this, result.getErrorMessage(), Toast.LENGTH_SHORT).show();
                    return;
                }

                Logger.infoLocalized(TAG,
                        LogSection.Message,
                        "Path to file = " + result.getFileName());

                // A permitted result whose file is missing is dropped silently.
                if (result.exists()
                        && AppUtils.checkFileSizeAllowed(currentMemberId, CTConversationActivity.this, result.getTimestamp())) {

                    messageSender.setMediaType(MessageType.FILE);
                    sendFileMessage(result, removeAfterSend);

                }

            }

        }

    }

    /**
     * Sends a picked file. Unlike SendFileTask, the result need not exist yet, and the
     * attachment menu closes first.
     */
    class AttachAndSendTask implements Runnable {

        Object data;
        boolean removeAfterSend;

        AttachAndSendTask(Object data) {
            this.data = data;
            this.removeAfterSend = false;
        }

        AttachAndSendTask(Object data, boolean removeAfterSend) {
            this.data = data;
            this.removeAfterSend = removeAfterSend;
        }

        @Override
        public void run() {

            hideAttachmentMenu();
            if (data instanceof MediaFile) {
                final MediaFile result = (MediaFile) data;
                if (!result.isReady()) {
                    Toast.makeText(CTConversationActivity.this, result.getErrorMessage(), Toast.LENGTH_SHORT).show();
                    return;
                }

                Logger.infoLocalized(TAG,
                        LogSection.Message,
                        "Path to file = " + result.getFileName());

                if (AppUtils.checkFileSizeAllowed(currentMemberId, CTConversationActivity.this, result.getTimestamp())) {

                    messageSender.setMediaType(MessageType.FILE);
                    sendFileMessage(result, removeAfterSend);

                }

            }

        }

    }

    /**
     * Sends a captured video: valid results within the size policy are sent and then removed, with
     * no check that the file exists.
     */
    class AttachFileTask implements Runnable {

        Object data;

        AttachFileTask(Object data) {
            this.data = data;
        }

        @Override
        public void run() {

            hideAttachmentMenu();
            if (data instanceof MediaFile) {
                final MediaFile result = (MediaFile) data;
                if (!result.isReady()) {
                    Toast.makeText(CTConversationActivity.this, result.getErrorMessage(), Toast.LENGTH_SHORT).show();
                    return;
                }

                Logger.infoLocalized(TAG,
                        LogSection.Message,
                            "Path to file = " + result.getFileName());

                if (AppUtils.checkFileSizeAllowed(currentMemberId, CTConversationActivity.this, result.getTimestamp())) {

                    messageSender.setMediaType(MessageType.FILE);
                    sendFileMessage(result, true);

                }

            }

        }

    }

    /**
     * If location permission is already held, the location is shared now. Otherwise the grant
     * arrives in onRequestPermissionsResult under REQUEST_CODE_LOCATION.
     */
    class SendLocationTask implements Runnable {
        @Override
        public void run() {
            if (PermissionHelper.requestLocationPermission(CTConversationActivity.this,
                    CTConversationActivity.REQUEST_CODE_LOCATION)) {
                shareLocation();
            }
        }
    }

    class ParticipantsUpdatedTask implements Runnable {

        ArrayList<Long> ids;

        ParticipantsUpdatedTask(Object data) {

            if (data != null) {
                try {
                    // The cast only checks for ArrayList because generic types are erased. A list
                    // holding other element types passes, and its contains check below never
                    // matches a Long.
                    ids = (ArrayList<Long>) data;
                } catch (ClassCastException ex) {
                    Logger.warn(
                            TAG,
                            "EVENT_CONVERSATION_PARTICIPANTS_UPDATED event contains not casted data type. Message=" +
                            ex.getMessage());
                    ids = null;
                }
            }

        }

        @Override
        public void run() {

            // contains boxes conversationId to a Long, so only a Long element with the same value
            // matches.
            if (ids != null && !ids.isEmpty() && ids.contains(conversationId)) {

                updateParticipantCount();
                refreshConversationState();

                // Multi-party conversations re-query their secure flag and update the status,
                // adapter, send style and hint with it.
                if (conversation.getType() != ConversationType.OneToOne.ordinal()) {

                    ConversationManager.getInstance().isConversationSecureAsync(currentMemberId, conversationId,
                            new ResultCallback<Boolean>() {
                                @Override
                                public void onResult(@Nullable Boolean secure) {

                                    if (secure == null || isFinishing()) {
                                        return;
                                    }

                                    conversation.setSecure(secure);

                                    applySecureStatus(CTConversationActivity.this, secureStatusText, secureStatusIcon, secure);
                                    messagesAdapter.updateSecureMode(secure);
                                    updateSendBackground(messageInput.getText().toString());
                                    updateHint(secure);

                                }
                            });

                }

            }

        }

    }

    class UrgentChangedTask implements Runnable {

        Object data;

        UrgentChangedTask(Object data) {
            this.data = data;
        }

        @Override
        public void run() {
            // The event data must be a Boolean; it becomes urgentDraft and the input styling
            // follows it.
            urgentDraft = (Boolean) data;
            setUrgentMode(urgentDraft);
        }

    }

    class ClearDraftTask implements Runnable {

        Object data;

        ClearDraftTask(Object data) {
            this.data = data;
        }

        /**
         * Reverts the next item to plain IP text with no caption; the event data is not used.
         */
        @Override
        public void run() {
            messageSender.setMediaType(MessageType.IP);
            messageSender.setCaption(null);
        }

    }

    /**
     * MSG_ATTACHMENT_RESPOND_BY posts this task; its run does nothing.
     */
    class NoOpTask implements Runnable {

        Object data;

        NoOpTask(Object data) {
            this.data = data;
        }

        @Override
        public void run() {
        }

    }

    class NoOpAltTask implements Runnable {

        Object data;

        NoOpAltTask(Object data) {
            this.data = data;
        }

        @Override
        public void run() {
        }

    }

    /**
     * Sends a just-taken photo: only existing results that pass the size policy, deleted after
     * sending.
     */
    class OpenFileTask implements Runnable {

        Object data;

        OpenFileTask(Object data) {
            this.data = data;
        }

        @Override
        public void run() {

            if (data instanceof MediaFile) {

                MediaFile result = (MediaFile) data;
                if (!result.isReady()) {
                    Toast.makeText(CTConversationActivity.this, result.getErrorMessage(), Toast.LENGTH_SHORT).show();
                    return;
                }

                Logger.infoLocalized(TAG,
                        LogSection.Message,
                            "Path to file = " + result.getFileName());

                if (result.exists()
                        && AppUtils.checkFileSizeAllowed(currentMemberId, CTConversationActivity.this, result.getTimestamp())) {

                    messageSender.setMediaType(MessageType.FILE);
                    sendFileMessage(result, true);

                }

            }

        }

    }

    /**
     * The voice memo arrives as a file path string. It is sent as a file, and removed after
     * sending, only if the file exists and checkFileAllowed accepts it.
     */
    class OpenDownloadTask implements Runnable {

        Object data;

        OpenDownloadTask(Object data) {
            this.data = data;
        }

        @Override
        public void run() {

            hideAttachmentMenu();
            if (data instanceof String) {

                // The path string is wrapped as a GALLERY MediaFile so it follows the same send
                // path as other attachments.
                File file = new File((String) data);
                if (file.exists() && AppUtils.checkFileAllowed(CTConversationActivity.this, file)) {
                    messageSender.setMediaType(MessageType.FILE);
                    sendFileMessage(MediaFile.fromPath(file.getAbsolutePath(), MediaFile.StorageAction.GALLERY), true);
                }

            }

        }

    }

    /**
     * Runs for EVENT_MESSAGE_SENDING. The send methods here dispatch a single long id, which
     * arrives boxed as a Long; a list of ids takes the first branch instead.
     */
    class MessagesReloadTask implements Runnable {

        Object data;

        MessagesReloadTask(Object data) {
            this.data = data;
        }

        @Override
        public void run() {

            if (data instanceof ArrayList && !((ArrayList) data).isEmpty()) {

                // The fetched rows are handed to messagesAdapter.onItemsRemoved, and the count is
                // refreshed from the adapter.
                MessageRepository.getInstance().fetchMessagesByIds(
                        conversationId,
                        (ArrayList) data,
                        conversation.getSecure(),
                        new ResultCallback<ArrayList<Conversation>>() {
                            @Override
                            public void onResult(@Nullable ArrayList<Conversation> result) {
                                if (result != null && !result.isEmpty()) {

                                    messagesAdapter.onItemsRemoved(result);
                                    messageCount = messagesAdapter.getItemCount();
                                    refreshLayout.setRefreshing(false);

                                }
                            }
                        });

            }

            if (data instanceof Long) {

                MessageRepository.getInstance().fetchMessageById((Long) data, new ResultCallback<Conversation>() {
                    @Override
                    public void onResult(@Nullable Conversation message) {
                        // Rows from other conversations are ignored, since the bus delivers events
                        // for all conversations.
                        if (message != null && message.getConversationId() == conversationId) {

                            messagesAdapter.updateMessage(message);
                            messageCount = messagesAdapter.getItemCount();
                            refreshLayout.setRefreshing(false);

                        }
                    }
                });

            }

        }

    }

    /**
     * Same as MessagesReloadTask plus marking read with force. refreshMessageList dispatches this
     * event with null data, which matches neither branch, so no refresh loop starts.
     */
    class MessagesRefreshTask implements Runnable {

        Object data;

        MessagesRefreshTask(Object data) {
            this.data = data;
        }

        @Override
        public void run() {

            if (data instanceof ArrayList && !((ArrayList) data).isEmpty() && conversation != null) {

                MessageRepository.getInstance().fetchMessagesByIds(
                        conversationId,
                        (ArrayList) data,
                        conversation.getSecure(),
                        new ResultCallback<ArrayList<Conversation>>() {
                            @Override
                            public void onResult(@Nullable ArrayList<Conversation> result) {
                                if (result != null && !result.isEmpty() && messagesAdapter != null) {

                                    messagesAdapter.onItemsRemoved(result);
                                    messageCount = messagesAdapter.getItemCount();
                                    refreshLayout.setRefreshing(false);

                                    markMessagesRead(true);

                                }
                            }
                        });

            }

            if (data instanceof Long) {

                MessageRepository.getInstance().fetchMessageById((Long) data, new ResultCallback<Conversation>() {
                    @Override
                    public void onResult(@Nullable Conversation message) {
                        if (message != null && message.getConversationId() == conversationId) {

                            messagesAdapter.updateMessage(message);
                            messageCount = messagesAdapter.getItemCount();
                            refreshLayout.setRefreshing(false);

                            markMessagesRead(true);

                        }
                    }
                });

            }

        }

    }

    /**
     * Handles MSG_OPENED. Only the first message's conversation id is checked before the whole
     * list is passed to the adapter.
     */
    class MessagesArrivedTask implements Runnable {
        Object data;
        MessagesArrivedTask(Object data) {
            this.data = data;
        }
        @Override
        public void run() {
            if (data instanceof ArrayList) {
                ArrayList<Conversation> messages = (ArrayList<Conversation>) data;
                // Is this message meant for me?
                if (messages != null && messages.size() > 0 && messages.get(0).getConversationId() == conversationId) {
                    messagesAdapter.onItemsRemoved(messages);
                    messageCount = messagesAdapter.getItemCount();
                }
            }
        }
    }

    /**
     * Handles MSG_DELIVERED with the same first-item conversation check as MessagesArrivedTask.
     */
    class MessagesDeliveredTask implements Runnable {
        Object data;
        MessagesDeliveredTask(Object data) {
            this.data = data;
        }
        @Override
        public void run() {
            if (data instanceof ArrayList) {
                ArrayList<Conversation> messages = (ArrayList<Conversation>) data;
                // Is this message meant for me?
                if (messages != null && messages.size() > 0 && messages.get(0).getConversationId() == conversationId) {
                    messagesAdapter.onItemsRemoved(messages);
                    messageCount = messagesAdapter.getItemCount();
                }
            }
        }
    }

    class MessageStatusTask implements Runnable {

        Object data;

        MessageStatusTask(Object data) {
            this.data = data;
        }

        /**
         * Status results are ignored after onDestroy and before the first page is loaded, because
         * there would be no rows to update.
         */
        @Override
        public void run() {

            if (!isActive) {
                return;
            }

            if (!messagesLoaded) {
                return;
            }

            if (data instanceof MessageSendResponseHandler) {

                final MessageSendResponseHandler result = (MessageSendResponseHandler) data;
                // getSendId is compared with conversationId to keep results for this conversation.
                if (result.getSendId() == conversationId) {

                    if (result.isSuccess()) {

                        // A success is matched by the server message id. A failure is matched by
                        // the tracking id, which is the local row id, parsed with new Long, which
                        // throws NumberFormatException for non-numeric text.
                        MessageRepository.getInstance().fetchMessageByMessageId(result.getMessageId(), message -> {
                            if (!isFinishing() && message != null) {
                                messagesAdapter.updateMessage(message);
                            }
                        });

                    } else {

                        MessageRepository.getInstance().fetchMessageById(new Long(result.getTrackingId()), message -> {
                            if (!isFinishing() && message != null) {
                                messagesAdapter.updateMessage(message);
                            }
                        });

                        Toast.makeText(CTConversationActivity.this,
                                result.getErrorMessage(),
                                Toast.LENGTH_SHORT).show();


                    }

                    // A failed result shows its failure reason, or its error message when the
                    // reason is empty.
                    if (result.isFailed()) {
                        if (TextUtils.isEmpty(result.getFailureReason())) {
                            Toast.makeText(CTConversationActivity.this,
                                    result.getErrorMessage(),
                                    Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(CTConversationActivity.this,
                                    result.getFailureReason(),
                                    Toast.LENGTH_SHORT).show();
                        }
                    }

                }
            }

        }

    }

    /**
     * Handles successful attachment sends. The row is looked up synchronously on the main thread,
     * and the adapter is updated only after the first page is loaded.
     */
    class MessageSentTask implements Runnable {

        Object data;

        MessageSentTask(Object data) {
            this.data = data;
        }

        @Override
        public void run() {

            hideAttachmentMenu();
            if (data instanceof SendFileResponse) {

                final SendFileResponse result = (SendFileResponse) data;
                Conversation message = MessageRepository.getInstance().getMessageByMessageId(result.getMessageId());
                if (message != null && message.getConversationId() == conversationId) {

                    if (messagesLoaded) {
                        messagesAdapter.updateMessage(message);
                    }

                    // Both dialogs are dismissed only when the response belongs to this
                    // conversation.
                    dismissLoadingDialog();

                    if (result.isFailed() && !TextUtils.isEmpty(result.getFailureReason())) {
                        Toast.makeText(CTConversationActivity.this,
                                result.getFailureReason(),
                                Toast.LENGTH_SHORT).show();
                    }

                    dismissPreparingDialog();

                }

            }

        }

    }

    class MessageResultTask implements Runnable {

        Object data;

        MessageResultTask(Object data) {
            this.data = data;
        }

        @Override
        public void run() {

            // Push results carry the local message id as a Long; other data is ignored.
            if (data instanceof Long) {

                Conversation message = MessageRepository.getInstance().getMessageById(((Long) data).longValue());
                if (message != null && message.getConversationId() == conversationId) {
                    messagesAdapter.updateMessage(message);
                }

            }

        }

    }

    class MessageFailedTask implements Runnable {

        Object data;

        MessageFailedTask(Object data) {
            this.data = data;
        }

        @Override
        public void run() {

            if (!isActive) {
                return;
            }

            hideAttachmentMenu();
            if (data instanceof SendFileResponse) {

                final SendFileResponse result = (SendFileResponse) data;
                // The tracking id is the local row id used by the send methods, parsed back to a
                // Long. The dialogs are dismissed whether or not the row is found.
                Conversation message = MessageRepository.getInstance().getMessageById(new Long(result.getTrackingId()));
                if (message != null) {
                    messagesAdapter.updateMessage(message);
                }

                dismissLoadingDialog();
                dismissPreparingDialog();

                if (!TextUtils.isEmpty(result.getErrorMessage())) {
                    Toast.makeText(CTConversationActivity.this,
                            result.getErrorMessage(),
                            Toast.LENGTH_SHORT).show();
                }

            }

        }

    }

    /**
     * The payload maps conversation ids to lists of removed message ids. containsKey boxes
     * conversationId to a Long, so the keys must be Longs to match.
     */
    class DeletedMessagesTask implements Runnable {

        Object data;

        DeletedMessagesTask(Object data) {
            this.data = data;
        }

        @Override
        public void run() {

            if (data instanceof HashMap) {

                final HashMap result = (HashMap) data;
                if (result.containsKey(conversationId)) {

                    try {

                        for (Long message : (ArrayList<Long>) result.get(conversationId)) {

                            messagesAdapter.removeMessage(message, false);

                        }

                    } catch (Exception ignore) {
                        // malformed payload is ignored
                    }

                }

            }

        }

    }

    class MessageDeletedTask implements Runnable {

        Object data;

        MessageDeletedTask(Object data) {
            this.data = data;
        }

        @Override
        public void run() {

            if (data instanceof ReceiptResponse) {

                final ReceiptResponse result = (ReceiptResponse) data;
                if (result.getReceiptRecord().getConversationId() == conversationId) {

                    if (result.isSuccess()) {
                        // The local row is removed only here, after the receipt.
                        // onRemoveConfirmed only sends the request.
                        messagesAdapter.removeMessage(result.getReceiptRecord().getMessageId(), false);
                    } else {
                        Toast.makeText(CTConversationActivity.this, result.getErrorMessage(), Toast.LENGTH_SHORT).show();
                    }

                }

            }

        }

    }

    class ContactUpdateTask implements Runnable {

        Object data;

        ContactUpdateTask(Object data) {
            this.data = data;
        }

        @Override
        public void run() {

            if (data instanceof UserProfile) {
                UserProfile updated = (UserProfile) data;
                // Continues only when updated.getUpdateTime() equals currentMemberId. It then
                // resolves the participant's conversation synchronously and reloads the title if
                // it is this one.
                if (updated.getUpdateTime() == currentMemberId) {

                    Long updatedConversationId = ConversationManager.getInstance()
                            .findConversationIdForParticipant(currentMemberId, updated.getUserId());
                    if (updatedConversationId != null && updatedConversationId.longValue() == conversationId) {
                        reloadTitle();
                    }

                }
            }

        }

    }

    class ContactProfileTask implements Runnable {

        Object data;

        ContactProfileTask(Object data) {
            this.data = data;
        }

        @Override
        public void run() {

            // The event data is cast to MbnInfo3 without a type check. Status is refreshed only
            // when both the current member and the conversation's member match.
            MbnInfo3 memberInfo = (MbnInfo3) data;
            if (conversation != null && memberInfo.getCurrentMemberId() == currentMemberId
                    && conversation.getMemberId() != null
                    && memberInfo.getMemberId() == conversation.getMemberId().longValue()) {

                updateContactStatus();

            }

            Logger.debug(TAG, "ContactProfileReceived runnable: ");

        }

    }

    class LeftConversationTask implements Runnable {

        Object data;

        LeftConversationTask(Object data) {
            this.data = data;
        }

        @Override
        public void run() {

            // Shows the blocked bar and disables group calls. Unlike refreshConversationState, it
            // does not set hasLeft or the reason text.
            if (!isFinishing()) {

                progressLayout.setVisibility(View.GONE);
                blockedLayout.setVisibility(View.VISIBLE);
                disableCallButton();

            }

        }

    }

    @Override
    public void onResponse(String message, Object sender, Object data) throws Exception { }

    @Override
    public void onSendAgain(Conversation message) {
        forwardAttachment(message);
    }

    @Override
    public void onResend(Conversation message) {
        resendMessage(message);
    }

    @Override
    public void onDelete(Conversation message) {
        // Kept until the user confirms; onRemoveConfirmed reads it.
        pendingMessage = message;

        RemoveAlertDialogFragment fragment = RemoveAlertDialogFragment.newInstance(
                BaseRemoveAlertDialog.RemoveType.DELETE_MESSAGE, false);
        CommonUtils.showDialogSafely(this, RemoveAlertDialogFragment.TAG, fragment);
    }

    @Override
    public void onDetails(Conversation message) {

        Toast.makeText(this, getString(R.string.popupOptionsMenuFavourite), Toast.LENGTH_SHORT).show();

    }

    /**
     * Needs network. The first attachment, taken as the vCard, opens the add-contact dialog; a
     * message without attachments only logs.
     */
    @Override
    public void onAddToContacts(Conversation message) {

        if (!NetworkUtil.isNetworkAvailable(this)) {
            Toast.makeText(CTConversationActivity.this, getString(R.string.noNetworkConnection), Toast.LENGTH_SHORT).show();
            return;
        }

        AttachedFile attachedFile = null;
        if (message.getAttachments() != null && !message.getAttachments().isEmpty()) {
            attachedFile = message.getAttachments().get(0);
        }

        if (attachedFile != null) {

            CTAddStandardContactFromVcfDialog addStandardContactFromVcfDialog = CTAddStandardContactFromVcfDialog.
                    newInstance(message.getConversationId(), attachedFile.getFileId(), attachedFile.getFileName());
            CommonUtils.showDialogSafely(this,
                    CTAddStandardContactFromVcfDialog.TAG,
                    addStandardContactFromVcfDialog);

        } else {
            Logger.debug(TAG, "onSaveAsContact(): Can not get AttachedFile - collection is NULL or empty.");
        }

    }

    @Override
    public void onDownloadRequested(Conversation message) {
        onDownload(message, CTMessageOptionsDialog.MessageOption.DOWNLOAD);
    }

    @Override
    public void onDownload(Conversation message, CTMessageOptionsDialog.MessageOption option) {
        // SAVE_TO_BB_CONTAINER needs a sendFiles provider. Offline, the download goes ahead only
        // when a cached copy of the file exists.
        if (option.equals(CTMessageOptionsDialog.MessageOption.SAVE_TO_BB_CONTAINER)
                && !SecureLinkifyActionChooser.hasServiceProvider("sendFiles")) {
            Toast.makeText(this, R.string.serviceProviderUnavailable, Toast.LENGTH_SHORT).show();
            return;
        }

        AttachedFile cachedFile = app.data.manager.MessageManager.getInstance().getFileForMessage(message.getMessageId());
        if (!NetworkUtil.isNetworkAvailable(this) && (cachedFile == null || !cachedFile.hasCachedPath())) {
            Toast.makeText(this, getString(R.string.noNetworkConnection), Toast.LENGTH_SHORT).show();
        } else {
            AttachedFile attachedFile = app.data.manager.MessageManager.getInstance().getFileForMessage(message.getMessageId());
            if (attachedFile != null) {
                onMessageOptionSelected(attachedFile, option);
            } else {
                Toast.makeText(this, getString(R.string.fileLoadingError), Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onShare(Conversation message) {

        Toast.makeText(this, getString(R.string.popupOptionsMenuForward), Toast.LENGTH_SHORT).show();

    }

    @Override
    public void onMessageOptionSelected(AttachedFile file, CTMessageOptionsDialog.MessageOption option) {
        // Stored before the permission check, so the REQUEST_CODE_FILE_DOWNLOAD result can retry
        // with DOWNLOAD. The early return below leaves it set for that retry.
        pendingAttachment = file;

        // Below Android Q, every option except SAVE_TO_BB_CONTAINER needs storage permission. If
        // it has to be requested, this call stops and the grant restarts it.
        if (!option.equals(CTMessageOptionsDialog.MessageOption.SAVE_TO_BB_CONTAINER)
                && Build.VERSION.SDK_INT < Build.VERSION_CODES.Q
                && !PermissionHelper.requestStoragePermission(this, CTConversationActivity.REQUEST_CODE_FILE_DOWNLOAD)) {
            return;
        }

        AtomicBoolean cancelFlag = new AtomicBoolean(false);

        DownloadRequest fileAction = DownloadRequest.newBuilder()
                .setConversationId(conversation.getId())
                .setFileId(file.getFileId())
                .setFileUrl(file.getContentType())
                .setFileName(file.getFileName())
                .setFileType(file.getFileTypeEnum())
                .setCancelFlag(cancelFlag)
                .setAction(option)
                .setUseCache(true)
                .build();

        showLoadingDialog(cancelFlag);
        FileDownloader.getInstance().downloadFile(this, fileAction, fileActionListener);

        pendingAttachment = null;
    }

    @Override
    @TargetApi(Build.VERSION_CODES.Q)
    public void onFileSaveRequested(FileInfo fileInfo, String dataUrl) {

        if (fileInfo != null) {
            openLoadedFileWithChooser(fileInfo, dataUrl);
        } else {
            Toast.makeText(this, R.string.fileNotFound, Toast.LENGTH_SHORT).show();
        }

    }

    @Override
    public void onRemoveFromOffline(Conversation message) {
        // The toast reports which way isDeleted answered for the message's file.
        if (NativeCacheManager.getInstance().isDeleted(message.getMessageId())) {
            Toast.makeText(this, getString(R.string.conversationFileRemoved), Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(this, getString(R.string.conversationFileWasntRemoved), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onMakeAvailableOffline(Conversation message) {

        if (!NetworkUtil.isNetworkConnected(this)) {
            Toast.makeText(this, R.string.noNetworkConnection, Toast.LENGTH_SHORT).show();
            return;
        }

        // The file is loaded only when both isSaved and isLocked answer true. isSaved false shows
        // the big-file toast with 10, and isLocked false opens the overflow dialog.
        boolean fitSize = NativeCacheManager.getInstance().isSaved(message.getMessageId());
        if (fitSize) {

            boolean fitSpace = NativeCacheManager.getInstance().isLocked(message.getMessageId());
            if (fitSpace) {

                AtomicBoolean cancelFlag = new AtomicBoolean(false);
                showLoadingDialog(cancelFlag);

                NativeCacheManager.getInstance().load(this, message.getMessageId(), uploadListener, cancelFlag);

            } else {

                showCacheOverflowDialog(message);

            }

        } else {
            Toast.makeText(this, getString(R.string.conversationBigFileToUploadCache,
                    Integer.valueOf(10)), Toast.LENGTH_LONG).show();
        }

    }

    @Override
    public void onCopy(Conversation message) {

        if (message.getBody() != null) {
            ClipboardUtils.copyText(this, message.getBody());
            Toast.makeText(this, getString(R.string.textCopiedToClipboard), Toast.LENGTH_SHORT).show();
        }

    }

    @Override
    public void onStatus(Conversation message) {

        // Without a server message id there is no info screen; a failed flag picks the not-sent
        // toast, otherwise the in-progress toast.
        if (message.getMessageId() == null) {

            if (message.isFailed()) {
                Toast.makeText(this, R.string.messageInfoMessageHaveNotSent, Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(this, R.string.messageInfoMessageInSendingProgress, Toast.LENGTH_SHORT).show();
            }

        } else {

            Intent intent = ScreenIntents.messageInfoIntent(this,
                    message,
                    conversation.getType() != ConversationType.OneToOne.ordinal(),
                    conversation.getSecure().booleanValue());
            startActivity(intent);
            overridePendingTransition(R.anim.screen_vertical_appear, 0);

        }

    }

    @Override
    public void onMediaClicked(Conversation message) {
        ImageLoader.getInstance().clearCache();

        startActivity(ScreenIntents.originalFileIntent(this, new ConversationItem(this, message)));
        overridePendingTransition(R.anim.screen_vertical_appear, 0);

    }

    @Override
    public void onAudioPlayRequested(PlayAudioWidget widget, AttachedFile file) {

        // The same file toggles play and pause. A different file stops the current one first, so
        // an unresolved path leaves nothing playing.
        if (audioPlayer.getFileId() == file.getFileId()) {
            audioPlayer.togglePlayback();
        } else {

            // Below Q, storage permission is requested, but playback goes on without waiting for
            // the answer.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                requestStoragePermission(this);
            }

            audioPlayer.stop();

            String path;

            // From Q on, the cached file is played by content URI; earlier versions use a file
            // path from FileDownloader.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                FileInfo fileInfo = FileDownloader.getAudioCachedFile(widget.getContext(), file);
                if (fileInfo != null) {
                    path = fileInfo.getUri().toString();
                } else {
                    path = null;
                }
            } else {
                path = FileDownloader.getAudioPath(file);
            }

            if (path != null) {
                audioPlayer.play(path, file.getFileId());
                audioPlayer.attach(widget.getSeekBar(), widget.getPlayPauseButton(), file.getFileId());
            }

        }

    }

    @Override
    public void onAudioSeekRequested(AttachedFile file, int progress) {

        if (audioPlayer.getFileId() == file.getFileId()) {
            audioPlayer.seekTo(progress);
        }

    }

    @Override
    public void onAudioStateChanged(PlayAudioWidget widget, AttachedFile file) {

        if (audioPlayer.getFileId() == file.getFileId()) {
            // Rebinds the player to a recycled widget only when it shows the file currently
            // loaded.
            audioPlayer.attach(widget.getSeekBar(), widget.getPlayPauseButton(), file.getFileId());
        }

    }

    @Override
    public void onPlayVideoRequested(Conversation message) {

        CTExoPlayerActivity.VideoSource source = null;

        // From Q on, the first attachment's cached URI is required, and without it nothing opens.
        // Earlier versions build the source from the message itself.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {

            if (message.getAttachments() != null && !message.getAttachments().isEmpty()) {

                FileInfo fileInfo = FileDownloader.getVideoCachedFile(this, message.getAttachments().get(0));
                if (fileInfo != null) {
                    source = new CTExoPlayerActivity.VideoSource(this, fileInfo.getUri().toString());
                }

            }

        } else {
            source = new CTExoPlayerActivity.VideoSource(this, message, null);
        }

        if (source == null) {
            return;
        }

        startActivity(ScreenIntents.videoPlayerIntent(this, source));
        overridePendingTransition(R.anim.screen_vertical_appear, 0);

    }

    @Override
    public void onLinkSelected(String url, String original) {
        // Only permitted files that exist are opened. Anything else is reported as not found.
        MediaFile result = MediaFile.fromPath(url, MediaFile.StorageAction.GALLERY);
        if (result.isReady() && result.exists()) {
            openFile(result.getFile(), original);
        } else {
            Toast.makeText(this, R.string.fileNotFound, Toast.LENGTH_SHORT).show();
        }

    }

    @Override
    public void onScrollRequested(int position) {

        if (position >= 0) {
            messagesList.smoothScrollToPosition(position);
        }

    }

    @Override
    public void onLoadMoreRequested() {
        // Only requests storage permission; a denial under REQUEST_CODE_STORAGE shows a toast.
        PermissionHelper.requestStoragePermission(this, CTConversationActivity.REQUEST_CODE_STORAGE);
    }

    @Override
    public void onMessageLongPressed(Conversation message) {
        // Messages without a body get no options dialog.
        if (message.getBody() != null) {
            showMessageOptions(message);
        }
    }

    @Override
    public void onBackPressed() {

        if (attachmentMenuOpen) {
            hideAttachmentMenu();
        } else {
            leaveConversation();
        }
    }

    @Override
    public void onClick(View v) {
        // chatInfoButton and groupConversationProfileButton open the same profile screen;
        // updateTitle shows only one of them for each conversation type.
        switch (v.getId()) {
            case R.id.backToChatButton:
                leaveConversation();
                break;
            case R.id.buttonOpenMenu:
                toggleAttachmentMenu();
                break;
            case R.id.buttonSendMessage:
                sendTextMessage();
                break;
            case R.id.callButton:
                callConversation();
                break;
            case R.id.chatInfoButton:
                startActivity(ScreenIntents.conversationProfileIntent(this, conversationId));
                break;
            case R.id.groupConversationProfileButton:
                openProfile(conversationId);
                break;
            default:
                break;
        }
    }

    private void updateParticipantCount() {
        if (conversation == null) {
            return;
        }

        // Hidden for a Dispatch conversation with a secure owner that is another member, and for
        // one-to-one conversations. Other types fetch the participant count asynchronously.
        if (conversation.getType() == ConversationType.Dispatch.ordinal()
                && conversation.isOwnerSecure() && conversation.getOwnerId() != null
                && conversation.getOwnerId().longValue() != currentMemberId) {

            participantCountView.setVisibility(View.GONE);

        } else if (conversation.getType() == ConversationType.OneToOne.ordinal()) {

            participantCountView.setVisibility(View.GONE);

        } else {

            ConversationManager.getInstance().getParticipantsQuantityAsync(conversationId, new ResultCallback<Integer>() {
                @Override
                public void onResult(@Nullable Integer integer) {
                    if (integer != null && !isFinishing()) {
                        participantCountView.setText(getString(R.string.chatParticipants, integer));
                    }
                }
            });

        }
    }

    /**
     * Empty text gets the plain background and grey send button. Otherwise the secure flag chooses
     * blue or green; before the conversation loads, non-empty text leaves the style unchanged.
     */
    private void updateSendBackground(String text) {
        if (TextUtils.isEmpty(text)) {
            messageInputLayout.setBackground(ContextCompat.getDrawable(this, R.drawable.background_enter_message));

            // Default color
            applyDisabledSendStyle();

        } else if (conversation != null) {
            if (conversation.getSecure()) {
                messageInputLayout.setBackground(ContextCompat.getDrawable(this, R.drawable.background_enter_message_secure_selected));
                applySecureSendStyle();
            } else {
                messageInputLayout.setBackground(ContextCompat.getDrawable(this, R.drawable.background_enter_message_unsecure_selected));
                applyStandardSendStyle();
            }
        }
    }

    private void updateTitle() {
        // Types above the OneToOne ordinal are treated as multi-party: subject as the title, a
        // profile button with the group or broadcast icon, and no call or info button.
        if (conversation.getType() > ConversationType.OneToOne.ordinal()) {
            callButton.setVisibility(View.GONE);
            chatNameView.setText(conversation.getSubject());
            groupProfileButton.setVisibility(View.VISIBLE);
            // set broadcast/group icon
            if (conversation.getType() == ConversationType.Group.ordinal()){
                groupProfileButton.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ct_groups));
            }
            if (conversation.getType() == ConversationType.Dispatch.ordinal()) {
                groupProfileButton.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.msg_broadcast));
            }
            chatInfoButton.setVisibility(View.GONE);
        } else { // OneToOne conversation
            ContactsNameFormat format = ContactsNameFormat.loadSaved(this);
            if (conversation.getSecure()) {
                // Secure contacts use the first name for FIRST_LAST and the last name otherwise.
                // Only an empty first name falls back to the unknown-user text.
                if (!TextUtils.isEmpty(conversation.getFirstName())) {
                    if (format.equals(ContactsNameFormat.FIRST_LAST)) {
                        chatNameView.setText(conversation.getFirstName());
                    } else {
                        chatNameView.setText(conversation.getLastName());
                    }
                } else {
                    chatNameView.setText(getString(R.string.chatUnknownUserName));
                }
            } else if (conversation.getStandardContactId().longValue() != -1L) {
                ResultCallback<String> nameCallback = new ResultCallback<String>() {
                    @Override
                    public void onResult(@Nullable String s) {

                        if (isFinishing() || conversation == null) {
                            return;
                        }

                        if (s != null) {

                            chatNameView.setText(s);

                            if (conversation.getStandardPhoneType() != null) {
                                participantCountView.setVisibility(View.VISIBLE);
                                participantCountView.setText(conversation.getStandardPhoneType().getLabel(CTConversationActivity.this));
                            }

                        } else {
                            // An unresolved standard contact shows the unknown label and asks for
                            // a profile refresh through requestMemberSync.
                            chatNameView.setText(getString(R.string.chatUnknownStandardContact));
                            requestMemberSync(conversation.getStandardContactId(), currentMemberId);
                        }
                    }
                };
                if (format.equals(ContactsNameFormat.FIRST_LAST)) {
                    ContactManager.getInstance().fetchDisplayNameAlt(conversation.getStandardContactId(), nameCallback);
                } else {
                    ContactManager.getInstance().fetchFallbackName(conversation.getStandardContactId(), nameCallback);
                }

            } else {
                chatNameView.setText(conversation.getSubject());
            }
            groupProfileButton.setVisibility(View.GONE);
            chatInfoButton.setVisibility(View.VISIBLE);
            callButton.setVisibility(View.VISIBLE);
            // The call button is disabled when VoiceFacade.isCallable returns false for the
            // current member.
            if (!VoiceFacade.getInstance().isCallable(currentMemberId)) {
                callButton.setImageResource(R.drawable.ct_phone_disabled);
                callButton.setClickable(false);
            }
        }
    }

    private void updateHint(boolean secure) {
        messageInput.setHint(secure ? R.string.textTypeSecure : R.string.textTypeStandard);
    }


    /**
     * Turns each bus event into a handler message. Handler.sendMessage delivers on the main
     * looper, whatever thread the bus calls from.
     */
    @Override
    public void handleUIEvent(String eventName, Object data) {

        Message msg = handler.obtainMessage();
        msg.arg1 = 0;

        switch (eventName) {
            case "EVENT_URGENT":
                msg.arg1 = MSG_URGENT;
                msg.obj = data;
                break;
            case "EVENT_ATTACHMENT_CANCEL":
                msg.arg1 = MSG_ATTACHMENT_CANCEL;
                msg.obj = data;
                break;
            case "EVENT_ATTACHMENT_FILE":
                msg.arg1 = MSG_ATTACHMENT_FILE;
                msg.obj = data;
                break;
            case "EVENT_ATTACHMENT_FILE_REMOVE_AFTER_SENDING":
                msg.arg1 = MSG_ATTACHMENT_FILE_REMOVE;
                msg.obj = data;
                break;
            case "EVENT_ATTACHMENT_VOICE_MEMO":
                msg.arg1 = MSG_ATTACHMENT_VOICE_MEMO;
                msg.obj = data;
                break;
            case "EVENT_ATTACHMENT_PHOTO":
                msg.arg1 = MSG_ATTACHMENT_PHOTO;
                msg.obj = data;
                break;
            case "EVENT_ATTACHMENT_PHOTO_REMOVE_AFTER_SENDING":
                msg.arg1 = MSG_ATTACHMENT_PHOTO_REMOVE;
                msg.obj = data;
                break;
            case "EVENT_ATTACHMENT_TAKE_PHOTO":
                msg.arg1 = MSG_ATTACHMENT_TAKE_PHOTO;
                msg.obj = data;
                break;
            case "EVENT_ATTACHMENT_RESPOND_BY":
                msg.arg1 = MSG_ATTACHMENT_RESPOND_BY;
                msg.obj = data;
                break;
            case "EVENT_ATTACHMENT_CAPTURE_VIDEO":
                msg.arg1 = MSG_ATTACHMENT_CAPTURE_VIDEO;
                msg.obj = data;
                break;
            case "EVENT_MESSAGE_SENDING":
                msg.arg1 = MSG_SENDING;
                msg.obj = data;
                break;
            case "EVENT_MESSAGE_SENT":
                msg.arg1 = MSG_SENT;
                msg.obj = data;
                break;
            case "EVENT_MESSAGE_DELIVERED":
                msg.arg1 = MSG_DELIVERED;
                msg.obj = data;
                break;
            case "EVENT_MESSAGE_OPENED":
                msg.arg1 = MSG_OPENED;
                msg.obj = data;
                break;
            case "EVENT_MESSAGE_LIST_REFRESHED_FOR_CURR_MEMBER":
                msg.arg1 = MSG_LIST_REFRESHED;
                msg.obj = data;
                break;
            case "EVENT_DELETED_MESSAGES_ARRIVED":
                msg.arg1 = MSG_DELETED_MESSAGES;
                msg.obj = data;
                break;
            case "EVENT_ATTACHMENT_SENT_SUCCESSFUL":
                msg.arg1 = MSG_ATTACHMENT_SENT_SUCCESS;
                msg.obj = data;
                break;
            case "EVENT_ATTACHMENT_SENT_FAILURE":
                msg.arg1 = MSG_ATTACHMENT_SENT_FAILURE;
                msg.obj = data;
                break;
            case "EVENT_ATTACHMENT_SENT_PUSH_NOTIFICATION":
                msg.arg1 = MSG_ATTACHMENT_SENT_PUSH;
                msg.obj = data;
                break;
            case "EVENT_CONVERSATION_LEAVE":
                msg.arg1 = MSG_CONVERSATION_LEAVE;
                msg.obj = data;
                break;
            case "EVENT_CONVERSATION_STATUS_UPDATED":
                msg.arg1 = MSG_CONVERSATION_STATUS;
                msg.obj = data;
                break;
            case "EVENT_CONVERSATION_DETAILS_UPDATED":
                msg.arg1 = MSG_CONVERSATION_DETAILS;
                msg.obj = data;
                break;
            case "EVENT_CONVERSATION_REMOVED":
                msg.arg1 = MSG_CONVERSATION_REMOVED;
                msg.obj = data;
                break;
            case "EVENT_SEND_MESSAGE_AVAILABLE_LAYOUT":
                msg.arg1 = MSG_SEND_LAYOUT;
                msg.obj = data;
                break;
            case "EVENT_CONVERSATION_PARTICIPANTS_UPDATED":
                msg.arg1 = MSG_PARTICIPANTS_UPDATED;
                msg.obj = data;
                break;
            case "EVENT_MESSAGE_DELETED":
                msg.arg1 = MSG_MESSAGE_DELETED;
                msg.obj = data;
                break;
            case "EVENT_STANDARD_CONTACT_PROFILE_RECEIVED":
                msg.arg1 = MSG_STANDARD_PROFILE;
                msg.obj = data;
                break;
            case "EVENT_CONTACT_PROFILE_RECEIVED":
                msg.arg1 = MSG_CONTACT_PROFILE;
                msg.obj = data;
                break;
            case "EVENT_CONVERSATION_SEND_LOCATION":
                msg.arg1 = MSG_SEND_LOCATION;
                msg.obj = data;
                break;
            default:
                break;
        }

        if (msg.arg1 > 0) {
            handler.sendMessage(msg);
        }

    }

    @Override
    public void insertText(String text) {
        // After appending, the whole text is replaced by a plain SpannableString built from
        // toString, so any spans that were in the input are dropped.
        messageInput.append(text);
        SpannableString spannable = new SpannableString(messageInput.getText().toString());
        messageInput.setText(spannable);
    }

    @Override
    public void onDismissed() {
        hideAttachmentMenu();
    }

    /**
     * Sends the chosen quick response with urgentDraft as its urgent flag. The typed input is left
     * in place; only the menu and urgent state are reset.
     */
    @Override
    public void onQuickResponseSelected(final String message) {

        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {

                final long messageId = createMessage(message,
                        MessageType.IP,
                        null,
                        null,
                        urgentDraft);

                handler.post(new Runnable() {
                    @Override
                    public void run() {

                        final SendMessageRequest req = new SendMessageRequest();
                        req.setConversationId(conversationId);
                        req.setUrgent(urgentDraft);
                        req.setTrackingId(String.valueOf(messageId));
                        req.setBody(message);
                        req.setTimestamp(DateUtils2.currentTimeMillis());
                        req.setMemberId(AppPreferences.getCachedTimestamp(CTAppExtension.getAppContext()));

                        checkSyncResult(TaskDispatcher.getInstance().sendMessage(CTAppExtension.getAppContext(), req));

                        if (!isFinishing()) {

                            EventBus.getInstance().dispatchEvent("EVENT_MESSAGE_SENDING", messageId);

                            // Reset message send base
                            hideAttachmentMenu();
                            resetUrgentState();

                        }

                    }
                });

            }
        });

    }

    @Override
    public void onOpenExisting(FileExistsAlertDialogFragment.FileLoadingOptions requestOptions) {

        // URI-based options open the FileInfo with the chooser; file-based options open the File,
        // each using the request's file URL.
        if (requestOptions.isUriBased) {
            FileInfo fileInfo = requestOptions.fileAction;
            if (fileInfo != null) {
                openLoadedFileWithChooser(fileInfo, requestOptions.fileMessage.getFileUrl());
            }
        } else {
            File file = requestOptions.file;
            if (file != null) {
                openFile(file, requestOptions.fileMessage.getFileUrl());
            }
        }

    }

    @Override
    public void onReplace(FileExistsAlertDialogFragment.FileLoadingOptions requestOptions) {
        // File-based options need storage permission, and the method stops if it must be
        // requested. The stored request is rerun with replaceExisting set and a new cancel flag.
        if (!requestOptions.isUriBased
                && !PermissionHelper.requestStoragePermission(this, CTConversationActivity.REQUEST_CODE_FILE_DOWNLOAD)) {
            return;
        }

        AtomicBoolean cancelFlag = new AtomicBoolean(false);
        showLoadingDialog(cancelFlag);

        requestOptions.fileMessage.setReplaceExisting(true);
        requestOptions.fileMessage.setCancelFlag(cancelFlag);
        FileDownloader.getInstance().downloadFile(this,
                requestOptions.fileMessage,
                fileActionListener);

        pendingAttachment = null;
    }

    @Override
    public void onSaveCopy(FileExistsAlertDialogFragment.FileLoadingOptions requestOptions) {
        if (!requestOptions.isUriBased
                && !PermissionHelper.requestStoragePermission(this, CTConversationActivity.REQUEST_CODE_FILE_DOWNLOAD)) {
            return;
        }

        AtomicBoolean cancelFlag = new AtomicBoolean(false);
        showLoadingDialog(cancelFlag);

        // Saving a copy turns off the cache for this request so a new file is written next to the
        // existing one.
        requestOptions.fileMessage.setUseCache(false);
        requestOptions.fileMessage.setCancelFlag(cancelFlag);
        FileDownloader.getInstance().downloadFile(this,
                requestOptions.fileMessage,
                fileActionListener);

        pendingAttachment = null;
    }

    @Override
    public void onRemoveConfirmed(BaseRemoveAlertDialog.RemoveType type, @Nullable Long id) {

        switch (type) {
            case DELETE_MESSAGE:

                // Only the delete request is sent here; the row leaves the list in
                // MessageDeletedTask once the receipt succeeds.
                if (pendingMessage != null) {
                    final DeleteMessageRequest req = new DeleteMessageRequest();
                    req.setMessageId(pendingMessage.getMessageId());
                    req.setConversationId(pendingMessage.getConversationId());
                    req.setMemberId(currentMemberId);
                    checkSyncResult(TaskDispatcher.getInstance().deleteMessage(this, req));
                }
                break;
            case LEAVE_EMPTY_CONVERSATION:
                // A screen opened from a notification finishes without animation. Either way the
                // empty conversation is deleted after the finish call.
                ImageLoader.getInstance().clearCache();
                if (openedFromNotifications) {
                    finish();
                } else if (!openedFromList) {
                    finishWithAnimation(0, R.anim.screen_vertical_disappear);
                    openMessagesTab();
                } else {
                    finishWithAnimation(0, R.anim.screen_vertical_disappear);
                }
                ConversationDeletingManager.getInstance().deleteById(conversationId);
                break;
            default:
                break;
        }

    }

    /**
     * Cancelling leaves pendingMessage as it was; the next onDelete overwrites it.
     */
    @Override
    public void onRemoveCancelled(BaseRemoveAlertDialog.RemoveType type) {

    }

    /**
     * Saves the trimmed input as a draft, or deletes the stored draft when the trimmed text is
     * empty.
     */
    private void saveDraftOrClear() {

        draftText = messageInput.getText().toString().trim();
        if (!TextUtils.isEmpty(draftText)) {

            saveDraft(draftText, messageSender.isCompressed());

        } else {

            MessageRepository.getInstance().deleteDraftMessage(conversationId, AppPreferences.getCachedTimestamp(this));

        }

    }

    @Override
    protected void onResume() {
        super.onResume();

        // isConversationVisible is read by markMessagesRead and the input focus listener.
        // lastCheckTime is set to conversationId.
        CommonUtils.isConversationVisible = true;
        CommonUtils.lastCheckTime = conversationId;
        if (messagesLoaded) {
            refreshMessageList();
        }

        // Reads from the current intent, which onNewIntent may have replaced, and applies the text
        // only when it differs from the last applied text.
        final String messageToShare = getIntent().getStringExtra(EXTRA_TEXT_TO_SHARE);
        if (messageToShare != null && !messageToShare.equals(textToShare)) {
            textToShare = messageToShare;
            applyShareText();
        }
    }

    private void requestStoragePermission(Activity activity) {
        // Only WRITE_EXTERNAL_STORAGE is checked, but both storage permissions are requested under
        // REQUEST_CODE_STORAGE_PERMISSIONS.
        int permissionStatus = ContextCompat.checkSelfPermission(activity,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);

        if (permissionStatus != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity, STORAGE_PERMISSIONS, REQUEST_CODE_STORAGE_PERMISSIONS);
        }

    }

    private void toggleAttachmentMenu() {
        if (attachmentMenuOpen) {
            hideAttachmentMenu();
        } else {
            // The keyboard is hidden before the menu opens so the two do not overlap.
            if (keyboardVisible) {
                CommonUtils.hideKeyboard(CTConversationActivity.this);
            }
            attachmentMenuOpen = true;
            menuIcon.setImageResource(R.drawable.ct_cancel);
            fragmentContainer.setVisibility(View.VISIBLE);
            showAttachmentFragment();
        }
    }

    private void hideAttachmentMenu() {
        attachmentMenuOpen = false;
        menuIcon.setImageResource(R.drawable.ct_icon_plus);
        progressLayout.setVisibility(View.VISIBLE);
        fragmentContainer.setVisibility(View.GONE);
    }

    private void showAttachmentFragment() {
        // The fragment is added only when none with its tag exists. Before the conversation loads,
        // the menu is created as secure.
        if (fragmentManager.findFragmentByTag(AttachedMenuFragment.TAG) == null) {
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            boolean secure = true;

            if (conversation != null) {
                secure = conversation.getSecure().booleanValue();
            }
            Fragment fragment = AttachedMenuFragment.newInstance(conversationId, secure);

            if (draftMessage != null) {
                Bundle args = new Bundle();
                args.putBoolean("HAS_URGENT_DRAFT_ARGUMENT", urgentDraft);
                fragment.setArguments(args);
            }

            transaction.replace(com.solmetro.gd.R.id.container, fragment, AttachedMenuFragment.TAG);
            transaction.commit();
        }
    }

    @Override
    protected void onDestroy() {
        // Pending tasks and messages are dropped first, so none of them runs against a destroyed
        // screen.
        handler.removeCallbacksAndMessages(null);
        isActive = false;
        super.onDestroy();

        // These are the registrations onStop leaves in place, so these events still reach the
        // handler while the screen is stopped.
        EventBus.getInstance().removeListener("EVENT_CONVERSATION_LEAVE", this);
        EventBus.getInstance().removeListener("EVENT_CONVERSATION_STATUS_UPDATED", this);
        EventBus.getInstance().removeListener("EVENT_MESSAGE_SENDING", this);
        EventBus.getInstance().removeListener("EVENT_MESSAGE_LIST_REFRESHED_FOR_CURR_MEMBER", this);
        EventBus.getInstance().removeListener("EVENT_MESSAGE_OPENED", this);
        EventBus.getInstance().removeListener("EVENT_MESSAGE_DELIVERED", this);
        EventBus.getInstance().removeListener("EVENT_ATTACHMENT_FILE", this);
        EventBus.getInstance().removeListener("EVENT_ATTACHMENT_FILE_REMOVE_AFTER_SENDING", this);
        EventBus.getInstance().removeListener("EVENT_ATTACHMENT_VOICE_MEMO", this);
        EventBus.getInstance().removeListener("EVENT_CONVERSATION_DETAILS_UPDATED", this);
        EventBus.getInstance().removeListener("EVENT_CONVERSATION_REMOVED", this);
        EventBus.getInstance().removeListener("EVENT_SEND_MESSAGE_AVAILABLE_LAYOUT", this);
        EventBus.getInstance().removeListener("EVENT_CONVERSATION_PARTICIPANTS_UPDATED", this);
        EventBus.getInstance().removeListener("EVENT_MESSAGE_DELETED", this);
        EventBus.getInstance().removeListener("EVENT_DELETED_MESSAGES_ARRIVED", this);
        EventBus.getInstance().removeListener("EVENT_STANDARD_CONTACT_PROFILE_RECEIVED", this);
        EventBus.getInstance().removeListener("EVENT_CONVERSATION_SEND_LOCATION", this);
        EventBus.getInstance().removeListener("EVENT_CONTACT_PROFILE_RECEIVED", this);

        messageCount = 0;
        // Each release is guarded because onCreate may have stopped early before these objects
        // were created.
        if (mainContainer != null) {
            mainContainer.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
        }

        if (audioPlayer != null) {
            audioPlayer.stop();
        }

        if (messageInput != null) {
            messageInput.release();
        }

        dismissLoadingDialog();
        dismissPreparingDialog();

    }

    @Override
    protected void onStart() {
        super.onStart();

        // Both scroll listeners and all bus listeners are registered on each start.
        messagesList.addOnScrollListener(headerAnimator);
        messagesList.addOnScrollListener(scrollListener);

        EventBus.getInstance().addListener("EVENT_URGENT", this);
        EventBus.getInstance().addListener("EVENT_ATTACHMENT_CANCEL", this);
        EventBus.getInstance().addListener("EVENT_ATTACHMENT_FILE", this);
        EventBus.getInstance().addListener("EVENT_ATTACHMENT_FILE_REMOVE_AFTER_SENDING", this);
        EventBus.getInstance().addListener("EVENT_ATTACHMENT_VOICE_MEMO", this);
        EventBus.getInstance().addListener("EVENT_ATTACHMENT_PHOTO", this);
        EventBus.getInstance().addListener("EVENT_ATTACHMENT_PHOTO_REMOVE_AFTER_SENDING", this);
        EventBus.getInstance().addListener("EVENT_ATTACHMENT_TAKE_PHOTO", this);
        EventBus.getInstance().addListener("EVENT_ATTACHMENT_CAPTURE_VIDEO", this);
        EventBus.getInstance().addListener("EVENT_ATTACHMENT_RESPOND_BY", this);
        EventBus.getInstance().addListener("EVENT_MESSAGE_SENDING", this);
        EventBus.getInstance().addListener("EVENT_MESSAGE_SENT", this);
        EventBus.getInstance().addListener("EVENT_MESSAGE_OPENED", this);
        EventBus.getInstance().addListener("EVENT_MESSAGE_DELIVERED", this);
        EventBus.getInstance().addListener("EVENT_MESSAGE_DELETED", this);
        EventBus.getInstance().addListener("EVENT_DELETED_MESSAGES_ARRIVED", this);
        EventBus.getInstance().addListener("EVENT_MESSAGE_LIST_REFRESHED_FOR_CURR_MEMBER", this);
        EventBus.getInstance().addListener("EVENT_ATTACHMENT_SENT_SUCCESSFUL", this);
        EventBus.getInstance().addListener("EVENT_ATTACHMENT_SENT_PUSH_NOTIFICATION", this);
        EventBus.getInstance().addListener("EVENT_ATTACHMENT_SENT_FAILURE", this);
        EventBus.getInstance().addListener("EVENT_CONVERSATION_LEAVE", this);
        EventBus.getInstance().addListener("EVENT_CONVERSATION_STATUS_UPDATED", this);
        EventBus.getInstance().addListener("EVENT_CONVERSATION_DETAILS_UPDATED", this);
        EventBus.getInstance().addListener("EVENT_CONVERSATION_REMOVED", this);
        EventBus.getInstance().addListener("EVENT_SEND_MESSAGE_AVAILABLE_LAYOUT", this);
        EventBus.getInstance().addListener("EVENT_CONVERSATION_PARTICIPANTS_UPDATED", this);
        EventBus.getInstance().addListener("EVENT_STANDARD_CONTACT_PROFILE_RECEIVED", this);
        EventBus.getInstance().addListener("EVENT_CONTACT_PROFILE_RECEIVED", this);
        EventBus.getInstance().addListener("EVENT_CONVERSATION_SEND_LOCATION", this);

    }

    @Override
    protected void onStop() {
        super.onStop();

        // Attachment, urgent, sent and attachment result events stop here. Status, delivery,
        // deletion and conversation events stay registered until onDestroy.
        messagesList.removeOnScrollListener(headerAnimator);
        messagesList.removeOnScrollListener(scrollListener);

        EventBus.getInstance().removeListener("EVENT_URGENT", this);
        EventBus.getInstance().removeListener("EVENT_ATTACHMENT_CANCEL", this);
        EventBus.getInstance().removeListener("EVENT_ATTACHMENT_PHOTO", this);
        EventBus.getInstance().removeListener("EVENT_ATTACHMENT_PHOTO_REMOVE_AFTER_SENDING", this);
        EventBus.getInstance().removeListener("EVENT_ATTACHMENT_TAKE_PHOTO", this);
        EventBus.getInstance().removeListener("EVENT_ATTACHMENT_CAPTURE_VIDEO", this);
        EventBus.getInstance().removeListener("EVENT_ATTACHMENT_RESPOND_BY", this);
        EventBus.getInstance().removeListener("EVENT_MESSAGE_SENT", this);
        EventBus.getInstance().removeListener("EVENT_ATTACHMENT_SENT_SUCCESSFUL", this);
        EventBus.getInstance().removeListener("EVENT_ATTACHMENT_SENT_FAILURE", this);
        EventBus.getInstance().removeListener("EVENT_ATTACHMENT_SENT_PUSH_NOTIFICATION", this);

    }

    @Override
    protected void onNewIntent(Intent newIntent) {

        // A different conversation id restarts the screen with the new intent. For example,
        // showing 42 and receiving 57 relaunches, while receiving 42 only replaces the intent for
        // onResume.
        final long newConversationId = newIntent.getLongExtra(EXTRA_CONVERSATION_ID, 0L);
        if (newConversationId != conversationId) {

            startActivity(newIntent);
            overridePendingTransition(R.anim.screen_vertical_appear, 0);

            finish();
            return;

        }

        setIntent(newIntent);

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Clearing the flag stops markMessagesRead from sending read status while the screen is
        // hidden.
        CommonUtils.isConversationVisible = false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        boolean permissionGranted = true;
        switch (requestCode) {
            case REQUEST_CODE_STORAGE:
            case REQUEST_CODE_FILE_DOWNLOAD:
            case REQUEST_CODE_LOCATION:
                // Only an explicit PERMISSION_DENIED clears the flag. With empty arrays, as when
                // the request is interrupted, the loop does nothing and the flag stays true.
                for (int i = 0; i < permissions.length; i++) {
                    if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                        Logger.debug(TAG, "Permission Granted: " + permissions[i]);
                    } else if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                        permissionGranted = false;
                        Logger.warn(TAG, "Permission Denied: " + permissions[i]);
                    }
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }

        switch (requestCode) {
            case REQUEST_CODE_STORAGE:
                if (!permissionGranted) {
                    showToast(R.string.storagePermissionsDeniedToast);
                }
                break;
            case REQUEST_CODE_FILE_DOWNLOAD:
                // A grant reruns the download for the remembered attachment, using DOWNLOAD
                // whatever option was first chosen.
                if (permissionGranted) {
                    if (pendingAttachment != null) {
                        onMessageOptionSelected(pendingAttachment, CTMessageOptionsDialog.MessageOption.DOWNLOAD);
                    }
                } else {
                    showToast(R.string.storagePermissionsDeniedToast);
                }
                break;
            case REQUEST_CODE_LOCATION:
                if (permissionGranted) {
                    shareLocation();
                } else {
                    Toast.makeText(this, R.string.locationPermissionsDeniedToast, Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Dispatches UI events received from the event bus to their tasks on the main thread.
     */
    public class MessageHandler extends Handler {

        @Override
        public void handleMessage(Message message) {

            int what = message.arg1;
            if (what == MSG_URGENT) {
                // The Thread wrappers are never started. The handler calls Thread.run on the main
                // looper after 50 ms, which runs the wrapped task there, so the tasks may touch
                // views.
                postDelayed(new Thread(new UrgentChangedTask(message.obj)), 50L);
            } else if (what == MSG_ATTACHMENT_CANCEL) {
                postDelayed(new Thread(new ClearDraftTask(message.obj)), 50L);
            } else if (what == MSG_ATTACHMENT_FILE) {
                Thread thread = new Thread(new AttachAndSendTask(message.obj));
                handler.postDelayed(thread, 50L);
            } else if (what == MSG_ATTACHMENT_FILE_REMOVE) {
                Thread thread = new Thread(new AttachAndSendTask(message.obj, true));
                handler.postDelayed(thread, 50L);
            } else if (what == MSG_ATTACHMENT_VOICE_MEMO) {
                Thread thread = new Thread(new OpenDownloadTask(message.obj));
                handler.postDelayed(thread, 50L);
            } else if (what == MSG_ATTACHMENT_PHOTO) {
                Thread thread = new Thread(new SendFileTask(message.obj));
                handler.postDelayed(thread, 50L);
            } else if (what == MSG_ATTACHMENT_PHOTO_REMOVE) {
                Thread thread = new Thread(new SendFileTask(message.obj, true));
                handler.postDelayed(thread, 50L);
            } else if (what == MSG_ATTACHMENT_TAKE_PHOTO) {
                Thread thread = new Thread(new OpenFileTask(message.obj));
                handler.postDelayed(thread, 50L);
            } else if (what == MSG_ATTACHMENT_RESPOND_BY) {
                postDelayed(new Thread(new NoOpTask(message.obj)), 50L);
            } else if (what == MSG_ATTACHMENT_CAPTURE_VIDEO) {
                Thread thread = new Thread(new AttachFileTask(message.obj));
                handler.postDelayed(thread, 50L);
            } else if (what == MSG_SENDING) {
                postDelayed(new Thread(new MessagesReloadTask(message.obj)), 50L);
            } else if (what == MSG_SENT) {
                postDelayed(new Thread(new MessageStatusTask(message.obj)), 50L);
            } else if (what == MSG_DELIVERED) {
                postDelayed(new Thread(new MessagesDeliveredTask(message.obj)), 50L);
            } else if (what == MSG_OPENED) {
                postDelayed(new Thread(new MessagesArrivedTask(message.obj)), 50L);
            } else if (what == MSG_LIST_REFRESHED) {
                postDelayed(new Thread(new MessagesRefreshTask(message.obj)), 50L);
            } else if (what == MSG_ATTACHMENT_SENT_SUCCESS) {
                Thread thread = new Thread(new MessageSentTask(message.obj));
                handler.postDelayed(thread, 50L);
            } else if (what == MSG_ATTACHMENT_SENT_FAILURE) {
                postDelayed(new Thread(new MessageFailedTask(message.obj)), 50L);
            } else if (what == MSG_ATTACHMENT_SENT_PUSH) {
                postDelayed(new Thread(new MessageResultTask(message.obj)), 50L);
            } else if (what == MSG_CONVERSATION_LEAVE) {
                postDelayed(new Thread(new LeftConversationTask(message.obj)), 50L);
            } else if (what == MSG_CONVERSATION_STATUS) {
                postDelayed(refreshStateRunnable, 50L);
            } else if (what == MSG_CONVERSATION_DETAILS) {
                postDelayed(refreshTitleRunnable, 50L);
            } else if (what == MSG_CONVERSATION_REMOVED) {
                postDelayed(loadConversationRunnable, 50L);
            } else if (what == MSG_SEND_LAYOUT) {
                handler.post(CTConversationActivity.this.new VisibilityToggleTask(message.obj));
            } else if (what == MSG_PARTICIPANTS_UPDATED) {
                handler.postDelayed(new ParticipantsUpdatedTask(message.obj), 50L);
            } else if (what == MSG_MESSAGE_DELETED) {
                handler.postDelayed(new MessageDeletedTask(message.obj), 50L);
            } else if (what == MSG_DELETED_MESSAGES) {
                handler.postDelayed(new DeletedMessagesTask(message.obj), 50L);
            } else if (what == MSG_STANDARD_PROFILE) {
                handler.postDelayed(new ContactUpdateTask(message.obj), 50L);
            } else if (what == MSG_CONTACT_PROFILE) {
                handler.postDelayed(new ContactProfileTask(message.obj), 50L);
            } else if (what == MSG_SEND_LOCATION) {
                handler.postDelayed(new SendLocationTask(), 50L);
            }

            // The superclass handleMessage is called after dispatch.
            super.handleMessage(message);
        }
    }

    private void shareLocation(){

        LocationHelper location = new LocationHelper();
        // Location is sent as plain text through sendTextMessage. A failed fetch shows the
        // permission-denied toast, and disabled location opens the settings prompt.
        if (location.isLocationEnabled(this)) {
            if (location.fetchLastLocation(this)) {
                this.messageInput.setText("My Location: \nlat=" + location.getLatitude()
                        + "\nlng=" + location.getLongitude());
                this.sendTextMessage();

            } else {
                Toast.makeText(this,
                        R.string.locationPermissionsDeniedToast,
                        Toast.LENGTH_SHORT).show();
            }
        } else {
            // The dialog calls back onEnableLocationClicked.
            EnableLocationSettingsDialogFragment fragment = EnableLocationSettingsDialogFragment.
                    newInstance(BaseRemoveAlertDialog.RemoveType.ENABLE_LOCATION_FROM_SETTINGS);
            CommonUtils.showDialogSafely(this,
                    EnableLocationSettingsDialogFragment.TAG,
                    fragment);
        }
    }

    @Override
    public void onEnableLocationClicked() {
        // Opens the system location settings.
        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        startActivity(intent);
    }

    private void applyShareText() {
        // Places the shared text in the input with the cursor at its end and focuses the input.
        messageInput.setText(textToShare);
        TextFormatUtils.moveCursorToEnd(messageInput);
        messageInput.requestFocus();
    }

    /**
     * Secure conversations show the blue lock and secure label; standard ones show the white lock
     * and standard label.
     */
    private void applySecureStatus(Context context, SecureTextView text, ImageView status, boolean secure) {
        if (secure) {
            text.setText(R.string.chatSecureType);
            text.setTextColor(ContextCompat.getColor(context, R.color.holo_blue_light));
            status.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.lock_icon_blue));
        } else {
            text.setText(R.string.chatStandardType);
            text.setTextColor(ContextCompat.getColor(context, R.color.white));
            status.setImageDrawable(ContextCompat.getDrawable(context,  R.drawable.lock_icon_white));
        }
    }

    private void applySecureSendStyle() {
        sendButton.setBackground(ContextCompat.getDrawable(this, R.drawable.background_blue_button_send_message));
        sendTextView.setTextColor(ContextCompat.getColor(this, R.color.mainBlueColor));
    }

    private void applyStandardSendStyle() {
        sendButton.setBackground(ContextCompat.getDrawable(this, R.drawable.background_green_button_send_message));
        sendTextView.setTextColor(ContextCompat.getColor(this, R.color.mainGreenColor));
    }

    private void applyDisabledSendStyle() {
        sendButton.setBackground(ContextCompat.getDrawable(this, R.drawable.background_gray_button_send_message));
        sendTextView.setTextColor(ContextCompat.getColor(this, R.color.buttonTextChatActivityColor));
    }

    /**
     * The send button, header buttons and menu button share onClick. The input also gets the draft
     * watcher and the keyboard content listener.
     */
    private void setClickListeners() {
        openMenuButton.setOnClickListener(this);
        sendButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        groupProfileButton.setOnClickListener(this);
        callButton.setOnClickListener(this);
        chatInfoButton.setOnClickListener(this);
        messageInput.addTextChangedListener(draftWatcher);
        messageInput.setContentListener(uri -> handleKeyboardContent(uri));
    }

    private void reloadTitle() {

        // Refetches the conversation before naming the header. A null result keeps the old title.
        // Unlike updateTitle, any type above 0 shows the subject.
        ConversationManager.getInstance().getCurrentMemberAsync(conversationId, new ResultCallback<app.contacts.model2.Conversation>() {
            @Override
            public void onResult(@Nullable final app.contacts.model2.Conversation result) {

                if (result == null) {
                    return;
                }

                conversation = result;
                if (result.getType() > 0) {

                    chatNameView.setText(conversation.getSubject());

                } else {

                    ContactsNameFormat format = ContactsNameFormat.loadSaved(CTConversationActivity.this);
                    if (conversation.getSecure()) {

                        if (format.equals(ContactsNameFormat.FIRST_LAST)) {
                            chatNameView.setText(conversation.getFirstName());
                        } else {
                            chatNameView.setText(conversation.getLastName());
                        }

                    } else if (conversation.getStandardContactId().longValue() != -1L) {

                        ResultCallback<String> nameCallback = new ResultCallback<String>() {
                            @Override
                            public void onResult(@Nullable String s) {

                                if (isFinishing() || conversation == null) {
                                    return;
                                }

                                if (s != null) {

                                    chatNameView.setText(s);

                                    if (conversation.getStandardPhoneType() != null) {
                                        participantCountView.setVisibility(View.VISIBLE);
                                        participantCountView.setText(conversation.getStandardPhoneType().getLabel(CTConversationActivity.this));
                                    }

                                } else {
                                    chatNameView.setText(getString(R.string.chatUnknownStandardContact));
                                }
                            }
                        };

                        if (format.equals(ContactsNameFormat.FIRST_LAST)) {
                            ContactManager.getInstance().fetchDisplayNameAlt(conversation.getStandardContactId(), nameCallback);
                        } else {
                            ContactManager.getInstance().fetchFallbackName(conversation.getStandardContactId(), nameCallback);
                        }

                    } else {

                        chatNameView.setText(conversation.getSubject());

                    }
                }

            }
        });
    }

    private void hideHeader() {
        if (headerLayout == null || isFinishing()) {
            return;
        }
        // Slides the header up by its own height and sets it GONE when the animation ends.
        headerLayout.animate()
                .translationY(-headerLayout.getHeight())
                .setInterpolator(new AccelerateInterpolator(2.0F))
                .setListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        headerLayout.setVisibility(View.GONE);
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {
                    }
                });
    }

    private void showHeader() {
        if (headerLayout == null || isFinishing()) {
            return;
        }

        // Makes the header VISIBLE as the animation starts and slides it back to 0.
        headerLayout.animate()
                .translationY(0.0F)
                .setInterpolator(new DecelerateInterpolator(2.0F))
                .setListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        headerLayout.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {
                    }
                });
    }

    private void refreshMessageList() {

        // Marks read without force, then dispatches the refresh event, which comes back as
        // MessagesRefreshTask with null data and changes nothing.
        markMessagesRead(false);
        EventBus.getInstance().dispatchEvent("EVENT_MESSAGE_LIST_REFRESHED_FOR_CURR_MEMBER", null);

    }

    private void refreshConversationState() {

        if (conversation == null) {
            return;
        }

        // Any status other than GroupState.Open counts as closed. For example, a closed status
        // turns the title red and blocks the input.
        isClosed = conversation.getStatus() != GroupState.Open.ordinal();
        isRemoved = conversation.isDeleted();

        chatNameView.setTextColor(ContextCompat.getColor(this, isClosed ? R.color.holo_red_light : R.color.white));

        ConversationManager.getInstance().hasLeftConversationAsync(conversation.getConversationId(), currentMemberId, new ResultCallback<Boolean>() {
            @Override
            public void onResult(@Nullable Boolean left) {

                if (isFinishing()) {
                    return;
                }

                // Later checks override earlier ones: a left result shows the blocked bar, and
                // removed or closed then block input whatever the left answer was.
                if (left != null && left) {

                    progressLayout.setVisibility(View.GONE);
                    blockedLayout.setVisibility(View.VISIBLE);
                    hasLeft = true;
                    blockedReasonView.setText(R.string.youLeftConversation);
                    disableCallButton();

                } else {
                    messageInput.setShowSoftInputOnFocus(true);
                    progressLayout.setVisibility(View.VISIBLE);
                    blockedLayout.setVisibility(View.GONE);
                }

                if (isRemoved) {

                    CommonUtils.hideKeyboard(CTConversationActivity.this);

                    messageInput.setShowSoftInputOnFocus(false);
                    messageInput.clearFocus();
                    messageInputLayout.requestFocus();

                    progressLayout.setVisibility(View.GONE);
                    blockedLayout.setVisibility(View.VISIBLE);
                    blockedReasonView.setText(R.string.conversationRemoved);
                    disableCallButton();
                }

                if (isClosed) {

                    messageInput.setShowSoftInputOnFocus(false);
                    messageInput.clearFocus();
                    messageInputLayout.requestFocus();

                    progressLayout.setVisibility(View.GONE);
                    blockedLayout.setVisibility(View.VISIBLE);
                    disableCallButton();

                }

            }
        });

        // The closed reason comes from a separate owner lookup, which tells closed by this member
        // from closed by the owner.
        if (isClosed) {
            ConversationManager.getInstance().getConversationAsync(conversationId, false, new ResultCallback<ContactBean>() {
                @Override
                public void onResult(@Nullable ContactBean owner) {
                    if (owner != null && !isFinishing()) {
                        if (owner.getMemberId() == currentMemberId) {
                            blockedReasonView.setText(R.string.conversationClosedByUser);
                        } else {
                            blockedReasonView.setText(R.string.conversationClosedByOwner);
                        }
                    }
                }
            });
        }

    }

    @Deprecated
    private void restoreState() {

        if (conversation == null) {
            return;
        }

        final ArrayList<ContentValues> rawRows = ConversationManager.getInstance().getRawRows(conversationId);

        isClosed = conversation.getStatus() != GroupState.Open.ordinal();
        isRemoved = conversation.isDeleted();

        if (rawRows != null && rawRows.size() > 0) {

            messageInput.setShowSoftInputOnFocus(true);
            progressLayout.setVisibility(View.VISIBLE);
            blockedLayout.setVisibility(View.GONE);

        } else {

            progressLayout.setVisibility(View.GONE);
            blockedLayout.setVisibility(View.VISIBLE);
            hasLeft = true;
            blockedReasonView.setText(R.string.youLeftConversation);

        }

        if (isClosed) {

            messageInput.setShowSoftInputOnFocus(false);
            messageInput.clearFocus();
            messageInputLayout.requestFocus();

            progressLayout.setVisibility(View.GONE);
            blockedLayout.setVisibility(View.VISIBLE);

            if (getMemberId(conversationId) == AppPreferences.getCachedTimestamp(this)) {
                blockedReasonView.setText(R.string.conversationClosedByUser);
            } else {
                blockedReasonView.setText(R.string.conversationClosedByOwner);
            }

        }

        if (isRemoved) {

            CommonUtils.hideKeyboard(this);

            messageInput.setShowSoftInputOnFocus(false);
            messageInput.clearFocus();
            messageInputLayout.requestFocus();

            progressLayout.setVisibility(View.GONE);
            blockedLayout.setVisibility(View.VISIBLE);
            blockedReasonView.setText(R.string.conversationRemoved);

        }

    }

    /**
     * Clears urgent mode and tells the attachment menu to reset its urgent button only when urgent
     * was on, then sets urgentDraft back to FALSE.
     */
    private void resetUrgentState() {
        if (urgentDraft) {
            setUrgentMode(false);
            EventBus.getInstance().dispatchEvent("EVENT_RESET_URGENT_BUTTON", null);
        }
        this.urgentDraft = Boolean.FALSE;
    }

    private void loadDraft() {

        // Restores the last saved draft with its urgent styling. A null draft leaves the input as
        // it is but still sets draftMessage to null.
        MessageRepository.getInstance().fetchLastDraft(currentMemberId, conversationId, new ResultCallback<Conversation>() {
            @Override
            public void onResult(@Nullable Conversation message) {
                if (isFinishing()) {
                    return;
                }

                draftMessage = message;
                if (message != null) {
                    messageInput.setText(draftMessage.getBody());
                    TextFormatUtils.moveCursorToEnd(messageInput);

                    messageInput.requestFocus();

                    if (draftMessage.isUrgent()) {
                        messageInput.setTextColor(ContextCompat.getColor(CTConversationActivity.this, R.color.holo_red_dark));
                    } else {
                        messageInput.setTextColor(ContextCompat.getColor(CTConversationActivity.this, R.color.soft_grey));
                    }

                    messageSender.setCompressed(draftMessage.isUrgent());
                    urgentDraft = draftMessage.isUrgent();
                }
            }
        });
    }

}
