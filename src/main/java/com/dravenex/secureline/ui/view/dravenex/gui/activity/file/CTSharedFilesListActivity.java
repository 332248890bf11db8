/*
 * Shows the files attached to one conversation, or exchanged with one related user, as a
 * four-column grid, and lets the user open or download them. onCreate reads the intent extras and
 * runs LoadFilesTask on a background executor. That task fetches the list and posts back through
 * uiHandler to build the adapter or show the empty text. Message-list refresh events from the
 * event bus go through UiHandler to RefreshCheckTask, which reloads the list when the stored count
 * is larger than the grid. Downloads go through FileDownloader and report to
 * fileOperationListener, which closes the progress dialog and then shows a toast or the
 * file-exists dialog, or rebinds a grid item.
 */
package com.dravenex.secureline.ui.view.dravenex.gui.activity.file;

import android.annotation.TargetApi;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageButton;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.cache.bitmap.FileInfo;
import app.auth.policy.SecurePolicy;
import app.auth.policy.SecurePolicyStateFactory;
import app.common.util.AppPreferences;
import app.common.util.NetworkUtil;
import app.tests.vcard.TaskExecutor;
import app.contacts.model2.ContactBean;
import app.log.Logger;
import app.data.manager.ContactManager;
import app.data.manager.MessageManager;
import app.data.manager.MessageRepository;
import app.messages.response.AttachedFile;
import app.contacts.adapter.SharedFileAdapter;
import app.chat.member.model.Conversation;
import app.chat.member.model.ConversationItem;
import app.events.EventBus;
import app.events.UiEventListener;
import com.dravenex.secureline.core.api.interfaces.PermissionHelper;
import com.dravenex.secureline.ui.controller.manager.ScreenIntents;
import com.dravenex.secureline.ui.view.dravenex.util.CommonUtils;
import com.dravenex.secureline.ui.view.dravenex.component.ctwidget.SecureTextView;
import com.dravenex.secureline.ui.view.dravenex.gui.activity.ScreenActivity;
import com.dravenex.secureline.ui.view.dravenex.gui.activity.messaging.BaseConversationActivity;
import com.dravenex.secureline.ui.view.dravenex.gui.dialog.CTAddStandardContactFromVcfDialog;
import com.dravenex.secureline.ui.view.dravenex.gui.dialog.CTMessageOptionsDialog;
import com.dravenex.secureline.ui.view.dravenex.gui.dialog.FileExistsAlertDialogFragment;
import com.dravenex.secureline.ui.view.dravenex.gui.dialog.ProgressDialog2;
import com.dravenex.secureline.ui.view.dravenex.gui.dialog.ProgressDialogBuilder;
import com.dravenex.secureline.ui.view.dravenex.util.MimeTypes;
import com.dravenex.secureline.ui.view.dravenex.util.download.FileDownloadCallback;
import com.dravenex.secureline.ui.view.dravenex.util.download.FileDownloader;
import com.dravenex.secureline.ui.view.dravenex.util.download.DownloadRequest;
import com.dravenex.sl2_bb.CTAppExtension;
import com.dravenex.sl2_bb.R;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Acts as the listener for the grid adapter, the event bus and the file-exists dialog, so all of
 * their callbacks land on this activity.
 */
public class CTSharedFilesListActivity extends BaseConversationActivity implements SharedFileAdapter.SharedFileListener, UiEventListener, FileExistsAlertDialogFragment.FileExistsListener {

    /**
     * Intent extra keys read by readIntentExtras. When a related user id is present, it takes
     * priority over the conversation id in both LoadFilesTask and RefreshCheckTask.
     */
    public final static String EXTRA_CONVERSATION_ID = "CONVERSATION_ID";
    public final static String EXTRA_RELATED_USER_ID = "RELATED_USER_ID";
    public final static String EXTRA_IS_SECURE_USER = "IS_SECURE_USER";

    private final static String TAG = CTSharedFilesListActivity.class.getSimpleName();
    /**
     * Matched in onRequestPermissionsResult. Any other request code is passed to the superclass.
     */
    private final static int PERMISSION_REQUEST_CODE = 6001;
    private final static int PERMISSION_GRANTED = 1;
    /**
     * Number of grid columns used when LoadFilesTask builds the layout manager.
     */
    private static final int SPAN_COUNT = 4;

    /**
     * Read in onRequestPermissionsResult only when no pending options are set, and cleared at the
     * end of every downloadFile call.
     */
    private AttachedFile pendingFile;
    /**
     * Saved when onReplace or onSaveCopy has to wait for storage permission. pendingReplace
     * records which of the two to resume once permission arrives.
     */
    private FileExistsAlertDialogFragment.FileLoadingOptions pendingOptions;
    private boolean pendingReplace;
    /**
     * The dialog currently shown, or null. dismissProgressDialog resets it, and its return value
     * tells the callbacks whether a dialog was showing.
     */
    private ProgressDialog2 progressDialog;
    /**
     * Loaded in onCreate. onReplace and onSaveCopy stop with a policy message when its
     * isBiometricEnabled check returns false.
     */
    SecurePolicy policyChecker;
    /**
     * relatedUserId is null when its extra was absent, and that null selects the per-conversation
     * queries.
     */
    private Long conversationId, relatedUserId;
    private boolean isSecureUser;
    /**
     * Taken from AppPreferences.getCachedTimestamp and passed as the first argument of the range
     * and count queries for a related user.
     */
    private long userId;
    /**
     * Written by LoadFilesTask on the executor thread, then read by the runnable it posts to the
     * UI thread.
     */
    private ArrayList<AttachedFile> files;
    private ImageButton backButton;
    private RecyclerView sharedFilesList;
    private SharedFileAdapter adapter;
    private SecureTextView noFilesText;
    private UiHandler uiHandler = new UiHandler();
    /**
     * Set in onCreate after the launch check passes and cleared first in onDestroy. The success
     * callbacks only show toasts or refresh the grid while it is true.
     */
    private boolean isActive;

    /**
     * A single callback object shared by every download started here, whether from downloadFile,
     * onReplace or onSaveCopy.
     */
    private FileDownloadCallback fileOperationListener = new FileDownloadCallback() {

        @Override
        public void onError(@Nullable String message) {
            // If NO Loading Progress Dialog was displayed, do NOT show anything
            if (dismissProgressDialog()) {
                // A null or blank message falls back to the generic loading-error string.
                if (message != null && !message.trim().isEmpty()) {
                    Toast.makeText(CTSharedFilesListActivity.this, message, Toast.LENGTH_SHORT).show();

                } else {
                    Toast.makeText(CTSharedFilesListActivity.this, R.string.fileLoadingError, Toast.LENGTH_SHORT).show();
                }
            }
        }

        @Override
        public void onDownloaded(File file, DownloadRequest request, String toastMessage) {
            // The dialog is closed before the isActive check, so it never stays open after a late
            // callback.
            dismissProgressDialog();

            if (isActive) {

                // With both a URL and a file, a toast names the file. For images and videos, the
                // matching grid item is also rebound by file id.
                if (request.getFileUrl() != null && file != null) {

                    showFileLoadedToast(file, request.getFileUrl());

                    if (MimeTypes.isImage(request.getFileUrl()) || MimeTypes.isVideo(request.getFileUrl())) {

                        if (adapter != null)
                            adapter.refreshItem(request.getFileId());
                    }

                } else if (file != null) {

                    // Without a URL, the toast reports only the downloaded file's name.
                    Toast.makeText(CTSharedFilesListActivity.this, getString(R.string.fileLoadedWithName, file.getName()), Toast.LENGTH_SHORT).show();
                }
            }
        }

        @Override
        public void onProgress(Integer num) {

            // After dismissProgressDialog has nulled the field, any late progress updates are
            // dropped.
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.updateProgress(num);
            }
        }

        @Override
        public void onSaved(File file, DownloadRequest request, String displayName) {
            dismissProgressDialog();
            // Opens the file-exists dialog instead of a toast. The user's choice comes back
            // through onOpenExisting, onReplace or onSaveCopy on this activity.
            FileExistsAlertDialogFragment existsAlertDialogFragment = FileExistsAlertDialogFragment.newInstance(
                    new FileExistsAlertDialogFragment.FileLoadingOptions(file, request, displayName), true);
            CommonUtils.showDialogSafely(CTSharedFilesListActivity.this, FileExistsAlertDialogFragment.TAG, existsAlertDialogFragment);
        }

        @TargetApi(Build.VERSION_CODES.Q)
        @Override
        public void onSavedPath(String inputFilePath, DownloadRequest request) {
            dismissProgressDialog();

            if (isActive) {

                if (inputFilePath != null) {
                    // The toast uses the name from the request rather than the returned path, and
                    // appears only when a path came back.
                    Toast.makeText(CTSharedFilesListActivity.this, getString(R.string.fileLoadedWithName, request.getFileName()), Toast.LENGTH_SHORT).show();
                }
            }
        }

        @TargetApi(Build.VERSION_CODES.Q)
        @Override
        public void onScopedSaved(FileInfo fileData, DownloadRequest request) {
            dismissProgressDialog();
            // Same flow as onSaved, but the options are built from a FileInfo instead of a File.
            FileExistsAlertDialogFragment existsAlertDialogFragment = FileExistsAlertDialogFragment.newInstance(
                    new FileExistsAlertDialogFragment.FileLoadingOptions(fileData, request), true);
            CommonUtils.showDialogSafely(CTSharedFilesListActivity.this, FileExistsAlertDialogFragment.TAG, existsAlertDialogFragment);
        }

        @TargetApi(Build.VERSION_CODES.Q)
        @Override
        public void onScopedReplaced(FileInfo fileData, DownloadRequest request) {
            // Mirrors onDownloaded for FileInfo results, using the display name when no URL is
            // available.
            dismissProgressDialog();

            if (isActive) {

                if (request.getFileUrl() != null && fileData != null) {

                    showLoadedFileToast(fileData, request.getFileUrl());

                    if (MimeTypes.isImage(request.getFileUrl()) || MimeTypes.isVideo(request.getFileUrl())) {

                        if (adapter != null)
                            adapter.refreshItem(request.getFileId());
                    }

                } else if (fileData != null) {

                    Toast.makeText(CTSharedFilesListActivity.this, getString(R.string.fileLoadedWithName, fileData.getDisplayName()), Toast.LENGTH_SHORT).show();
                }
            }
        }
    };

    private void registerEventListener() {
        // The event name must match the one removed in unregisterEventListener and the one handled
        // in handleUIEvent.
        EventBus.getInstance().addListener("EVENT_MESSAGE_LIST_REFRESHED_FOR_CURR_MEMBER", this);
    }

    private void bindViews() {

        backButton = findViewById(R.id.backButton);
        sharedFilesList = findViewById(R.id.sharedFilesList);
        noFilesText = findViewById(R.id.textNoFiles);
    }

    /**
     * Returns true only when a dialog was actually showing. The dismiss listener is cleared first
     * so that closing from code neither sets the download's cancel flag nor shows the canceled
     * toast that showProgressDialog attached.
     */
    private boolean dismissProgressDialog() {

        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.setOnDismissListener(null);
            progressDialog.dismiss();
            progressDialog = null;
            return true;
        }

        return false;
    }

    private void readIntentExtras() {

        userId = AppPreferences.getCachedTimestamp(this);
        // Defaults to 0 when the extra is missing.
        conversationId = getIntent().getLongExtra(EXTRA_CONVERSATION_ID, 0);
        // -1 is the "no related user" marker. It is turned into null just below.
        relatedUserId = getIntent().getLongExtra(EXTRA_RELATED_USER_ID, -1);

        if (relatedUserId == -1)
            relatedUserId = null;

        // Defaults to true when the extra is absent.
        isSecureUser = getIntent().getBooleanExtra(EXTRA_IS_SECURE_USER, true);
    }

    @Override
    protected void onDestroy() {

        // isActive is cleared first so that callbacks arriving afterwards skip their toasts.
        // Removing the handler's callbacks drops any pending grid update from LoadFilesTask and
        // any scheduled refresh check.
        isActive = false;
        unregisterEventListener();
        uiHandler.removeCallbacksAndMessages(null);
        dismissProgressDialog();
        super.onDestroy();
    }

    private void unregisterEventListener() {
        EventBus.getInstance().removeListener("EVENT_MESSAGE_LIST_REFRESHED_FOR_CURR_MEMBER", this);
    }

    private void setListeners() {

        backButton.setOnClickListener(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_shared_files_list);

        // If the launch check fails, the method returns with isActive false, no views bound, no
        // load started and no event listener registered.
        if (!ensureLaunched()) {

            return;
        }

        isActive = true;
        policyChecker = SecurePolicyStateFactory.getInstance().loadPolicy();

        bindViews();
        setListeners();
        readIntentExtras();
        // The query runs off the main thread. All view work happens later in the runnable that
        // LoadFilesTask posts to uiHandler.
        TaskExecutor.getInstance().execute(new LoadFilesTask());
        registerEventListener();
    }

    @Override
    public void onClick(View view) {

        // Only the back button is handled here. Clicks on any other view are ignored.
        switch (view.getId()) {

            case R.id.backButton:
                onBackPressed();
                break;
        }
    }

    @Override
    public void onResponse(String token, Object response, Object error) throws Exception {
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

        switch (requestCode) {

            case PERMISSION_REQUEST_CODE:
                // A result that is neither granted nor denied leaves the flag unchanged. With an
                // empty permissions array the flag stays true, so the pending action resumes.
                boolean permissionsGranted = true;

                for (int i = 0; i < permissions.length; i += 1) {

                    if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                        Logger.debug(TAG, "Permission Granted: " + permissions[i]);

                    } else if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                        permissionsGranted = false;
                        Logger.warn(TAG, "Permission Denied: " + permissions[i]);
                    }
                }

                // Continue download process only if all permissions are granted
                if (permissionsGranted) {
                    // pendingOptions is cleared before resuming because onReplace or onSaveCopy
                    // may store it again if permission is still missing.
                    if (pendingOptions != null) {
                        FileExistsAlertDialogFragment.FileLoadingOptions options = pendingOptions;
                        pendingOptions = null;
                        if (pendingReplace) {
                            onReplace(options);
                        } else {
                            onSaveCopy(options);
                        }
                    } else if (pendingFile != null) {
                        // Reached only when no pending options exist and a file is still waiting.
                        downloadFile(pendingFile);
                    }

                } else {
                    showToast(R.string.storagePermissionsDeniedToast);
                }

                break;

            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    @Override
    public void handleUIEvent(String uiEvent, Object eventData) {

        // arg1 acts as a flag: it is set to 1 only for the refresh event. For any other event it
        // stays 0 and the message is not sent.
        Message message = uiHandler.obtainMessage();
        message.arg1 = 0;

        switch (uiEvent) {

            case "EVENT_MESSAGE_LIST_REFRESHED_FOR_CURR_MEMBER":
                message.arg1 = 1;
                message.obj = eventData;
                break;
        }

        if (message.arg1 > 0) {
            uiHandler.sendMessage(message);
        }
    }

    @Override
    public void openFile(AttachedFile file) {

        // The message is looked up by the file's message id. The Image case does nothing if no
        // message is found.
        Conversation conversation = MessageRepository.getInstance().getMessageByMessageId(file.getMessageId());

        switch (file.getFileTypeEnum()) {

            case Image:

                if (conversation != null) {

                    // For an incoming message, the subject and preview are filled from the sender's
                    // contact. The lookup tries the contact id first, then the standard id, and
                    // leaves the conversation unchanged if neither matches.
                    if (!conversation.isOutgoing()) {

                        ContactBean recipient = ContactManager.getInstance().getContactById(conversation.getSenderParticipantId());

                        if (recipient == null) {
                            recipient = ContactManager.getInstance().getContactByStandardId(conversation.getSenderParticipantId());
                        }

                        if (recipient != null) {
                            conversation.setSubject(recipient.getDisplayName());
                            conversation.setPreview(recipient.getDisplayNameAltValue());
                        }
                    }

                    // The conversation passed on carries the sender's name if the lookup above
                    // found a contact, and is otherwise unchanged.
                    startActivity(ScreenIntents.originalFileIntent(this, new ConversationItem(this, conversation)));
                    overridePendingTransition(R.anim.screen_vertical_appear, 0);
                }
                break;

            case Document:

                // Only documents whose isAudio check returns true open the vcf contact dialog, and
                // only while the network is available. Every other file type does nothing here.
                if (file.isAudio()) {

                    if (NetworkUtil.isNetworkAvailable(this)) {
                        CTAddStandardContactFromVcfDialog dialog = CTAddStandardContactFromVcfDialog.newInstance(file.getConversationId(), file.getFileId(), file.getFileName());
                        CommonUtils.showDialogSafely(this, CTAddStandardContactFromVcfDialog.TAG, dialog);

                    } else {
                        Toast.makeText(this, R.string.noNetworkConnection, Toast.LENGTH_SHORT).show();
                    }
                }
                break;
        }
    }

    /**
     * Builds a DOWNLOAD request with caching enabled and a fresh cancel flag, and shares that flag
     * with the progress dialog. The dialog is shown before the download starts so that early
     * progress and result callbacks find it.
     */
    public void downloadFile(AttachedFile file) {

        CTMessageOptionsDialog.MessageOption option = CTMessageOptionsDialog.MessageOption.DOWNLOAD;
        AtomicBoolean cancel = new AtomicBoolean(false);

        DownloadRequest request = DownloadRequest.newBuilder()
                .setConversationId(file.getConversationId())
                .setFileId(file.getFileId())
                .setFileName(file.getFileName())
                .setFileType(file.getFileTypeEnum())
                .setFileUrl(file.getContentType())
                .setCancelFlag(cancel)
                .setAction(option)
                .setUseCache(true)
                .build();

        showProgressDialog(cancel);
        FileDownloader.getInstance().downloadFile(CTSharedFilesListActivity.this, request, fileOperationListener);
        // Cleared after the download starts, so a later permission result will not repeat the same
        // download.
        pendingFile = null;
    }

    /**
     * Does nothing while the activity is finishing, which leaves progressDialog as it was. When a
     * cancel flag is given, dismissing the dialog other than through dismissProgressDialog sets
     * the flag and shows a toast using the application context.
     */
    private void showProgressDialog(@Nullable AtomicBoolean cancel) {

        if (isFinishing()) {
            return;
        }

        // The dialog is not cancelable and shows determinate progress, which onProgress feeds
        // through updateProgress.
        ProgressDialogBuilder builder = ProgressDialogBuilder.newBuilder()
                .setTitle(R.string.loadingProgressTitle)
                .setCancelable(false)
                .setIndeterminate(false)
                .setUseCache(true)
                .build();

        progressDialog = new ProgressDialog2(this, builder);

        if (cancel != null) {

            progressDialog.setOnDismissListener((dialog) -> {
                cancel.set(true);
                Toast.makeText(CTAppExtension.getAppContext(), R.string.loadingProgressCanceled, Toast.LENGTH_SHORT).show();
            });
        }

        progressDialog.show();
    }

    @Override
    public void onBackPressed() {
        finishWithAnimation(0, R.anim.screen_vertical_disappear);
    }

    @Override
    public void onOpenExisting(FileExistsAlertDialogFragment.FileLoadingOptions options) {

        // URI-based options are opened with a chooser using fileAction, and file-based ones are
        // opened from the File. Both use the request's URL to pick the type. If the needed target
        // is null, nothing happens.
        if (options.isUriBased) {

            if (options.fileAction != null)
                openLoadedFileWithChooser(options.fileAction, options.fileMessage.getFileUrl());

        } else {

            if (options.file != null)
                openFile(options.file, options.fileMessage.getFileUrl());
        }
    }

    @Override
    public void onReplace(FileExistsAlertDialogFragment.FileLoadingOptions options) {

        // The policy check comes before any permission request. A refused policy shows a message
        // and does not store pending options.
        if(!policyChecker.isBiometricEnabled()) {
            ScreenActivity.showMessage(getString(R.string.notAllowedByPolicy), CTAppExtension.getAppContext());
            return;
        }

        // Storage permission is requested only for file-based options. A false result means the
        // request is pending, so the options are stored and resumed from
        // onRequestPermissionsResult.
        if (!options.isUriBased && !PermissionHelper.requestStoragePermission(this, PERMISSION_REQUEST_CODE)) {
            pendingOptions = options;
            pendingReplace = true;
            return;
        }

        showProgressDialog(new AtomicBoolean(false));
        // Replace marks the original request to overwrite the existing file before downloading
        // again.
        options.fileMessage.setReplaceExisting(true);
        FileDownloader.getInstance().downloadFile(this, options.fileMessage, fileOperationListener);
    }

    @Override
    public void onSaveCopy(FileExistsAlertDialogFragment.FileLoadingOptions options) {

        if(!policyChecker.isBiometricEnabled()) {
            ScreenActivity.showMessage(getString(R.string.notAllowedByPolicy), CTAppExtension.getAppContext());
            return;
        }

        if (!options.isUriBased && !PermissionHelper.requestStoragePermission(this, PERMISSION_REQUEST_CODE)) {
            pendingOptions = options;
            pendingReplace = false;
            return;
        }

        showProgressDialog(new AtomicBoolean(false));
        // Save-copy instead turns off the cache on the same request before downloading again.
        options.fileMessage.setUseCache(false);
        FileDownloader.getInstance().downloadFile(this, options.fileMessage, fileOperationListener);
    }

    /**
     * Picks the range query for a related user, or otherwise the per-conversation query. The grid
     * is then built on the UI thread 250 ms later, and not at all if the activity is finishing.
     * Each run creates a new layout manager and adapter from the fetched list.
     */
    private class LoadFilesTask implements Runnable {

        @Override
        public void run() {

            if (relatedUserId != null) {
                files = MessageManager.getInstance().getMessagesInRange(userId, relatedUserId, isSecureUser);

            } else {
                files = MessageManager.getInstance().getMessagesByThread(conversationId);
            }

            uiHandler.postDelayed(() -> {
                if (isFinishing()) {
                    return;
                }

                if (noFilesText != null) {

                    // A null or empty result only makes the empty text visible. An adapter from an
                    // earlier run stays attached.
                    if (files != null && !files.isEmpty()) {

                        noFilesText.setVisibility(View.GONE);

                        RecyclerView.LayoutManager gridManager = new GridLayoutManager(CTSharedFilesListActivity.this, SPAN_COUNT);
                        sharedFilesList.setLayoutManager(gridManager);
                        adapter = new SharedFileAdapter(files, CTSharedFilesListActivity.this);
                        sharedFilesList.setAdapter(adapter);

                    } else {
                        noFilesText.setVisibility(View.VISIBLE);
                    }
                }
            }, 250L);
        }
    }

    /**
     * Counts the stored rows asynchronously and reloads only when the count exceeds the adapter
     * size. For example, 12 items with a count of 13 starts LoadFilesTask, while a count of 12 or
     * 11 does nothing. The check is skipped until the first load has created the adapter.
     */
    private class RefreshCheckTask implements Runnable {

        @Override
        public void run() {

            if (relatedUserId != null) {

                MessageManager.getInstance().countRowsAsync(userId, relatedUserId, isSecureUser, (num) -> {
                    if (isFinishing()) {
                        return;
                    }

                    if (adapter != null && num != null) {

                        if (adapter.getItemCount() < num) {
                            TaskExecutor.getInstance().execute(new LoadFilesTask());
                        }
                    }
                });

            } else {

                MessageManager.getInstance().countMessagesAsync(conversationId, (num) -> {
                    if (isFinishing()) {
                        return;
                    }

                    if (adapter != null && num != null) {

                        if (adapter.getItemCount() < num) {
                            TaskExecutor.getInstance().execute(new LoadFilesTask());
                        }
                    }
                });
            }
        }
    }

    /**
     * Created with the no-argument Handler constructor during field initialization, so it uses the
     * looper of the thread that constructs the activity.
     */
    private class UiHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {

            if (msg.arg1 == 1) {
                // The Thread object is only used as a Runnable and is never started. The handler
                // calls its run method, which executes RefreshCheckTask on this handler's thread
                // after 50 ms.
                postDelayed(new Thread(new RefreshCheckTask()), 50L);
            }

            super.handleMessage(msg);
        }
    }
}
