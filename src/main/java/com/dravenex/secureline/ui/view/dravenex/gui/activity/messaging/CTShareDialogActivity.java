/*
 * Presents a two-choice share sheet, new conversation or existing conversation, and builds the
 * ShareParcel that is handed on to the chosen screen. The parcel comes from the SHARE_PARCEL_EXTRA
 * serializable extra or, when that is absent, from a standard ACTION_SEND or ACTION_SEND_MULTIPLE
 * intent, whose text and ClipData entries become ShareItems. Files reachable only through a
 * content uri are imported into the cache. Each import raises pendingLoads and shows a counter,
 * the PickCallback methods lower it again, and taps are refused until it reaches zero. Back or a
 * tap on the background raises a leave confirmation, and only onLeave finishes the screen.
 */
package com.dravenex.secureline.ui.view.dravenex.gui.activity.messaging;

import android.content.ClipData;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.cache.bitmap.MediaFile;
import app.file.stream.FileHandle;
import app.log.Logger;
import app.common.util.AppPreferences;

import com.dravenex.secureline.core.api.interfaces.PermissionHelper;
import com.dravenex.secureline.shim.container.good.launcher.SecureLauncherActivity;
import com.dravenex.secureline.ui.controller.manager.ScreenIntents;
import com.dravenex.secureline.ui.view.dravenex.component.ctwidget.SecureTextView;
import com.dravenex.secureline.ui.view.dravenex.gui.activity.BaseAnimatedActivity;
import com.dravenex.secureline.ui.view.dravenex.gui.dialog.ShareLeaveAlertDialogFragment;
import com.dravenex.secureline.ui.view.dravenex.util.AppUtils;
import com.dravenex.secureline.ui.view.dravenex.util.CommonUtils;
import com.dravenex.secureline.ui.view.dravenex.util.MediaFileUtils;
import com.dravenex.secureline.ui.view.dravenex.util.cache.NativeCacheManager;
import com.dravenex.secureline.ui.view.dravenex.util.cache.PickCallback;
import com.dravenex.sl2_bb.MainAppManager;
import com.dravenex.sl2_bb.R;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Show beautiful dialog for sharing functionality
 */
public class CTShareDialogActivity extends BaseAnimatedActivity
        implements ShareLeaveAlertDialogFragment.LeaveListener, PickCallback {
    /**
     * Key of the serializable ShareParcel extra read in readShareParcel; when it is missing, the
     * incoming intent is treated as a share from another app.
     */
    public static final String EXTRA_SHARE_PARCEL = "SHARE_PARCEL_EXTRA";

    /**
     * Request codes passed to the storage-permission request and matched again in
     * onRequestPermissionsResult to resume the option the user chose.
     */
    public static final int REQUEST_CODE_NEW_CONVERSATION = 10000 + 1;
    public static final int REQUEST_CODE_EXISTING_CONVERSATION = 10000 + 2;

    private ShareParcel shareParcel;
    /**
     * Set true in readShareParcel, then set false by handleIntent for a plain text share or a
     * multi-share without ClipData; storage permission is requested before opening a conversation
     * only while it is true.
     */
    private boolean fromParcel;
    /**
     * Count of imports started by createShareItemFromUri that have not yet reported back through
     * onPicked or onCancelled; it is created in readShareParcel, so that call must run before
     * anything that counts.
     */
    private AtomicInteger pendingLoads;

    private View loadingContainer;
    private SecureTextView loadingText;

    /**
     * Value from AppPreferences.getCachedTimestamp, passed as the first argument of each
     * AppUtils.checkFileSizeAllowed call.
     */
    private long memberId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before any content is added, which is why this runs
        // ahead of super.onCreate and setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        super.onCreate(savedInstanceState);

        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        setContentView(R.layout.activity_share_dialog_layout);

        // The loading views are found before the parcel is read, because importing a file calls
        // onFileLoading, which updates them.
        loadingContainer = findViewById(R.id.loadingFileContainer);
        loadingText = findViewById(R.id.loadingFileText);
        memberId = AppPreferences.getCachedTimestamp(this);

        // Besides reading the extra, this resets pendingLoads and sets fromParcel to true, which
        // handleIntent may later clear.
        readShareParcel(getIntent());
        if (shareParcel == null) {
            // Shared from another app (ACTION_SEND / ACTION_SEND_MULTIPLE)
            handleIntent(getIntent());
        }
        // Runs after the parcel is built so that both option rows carry it as their tag.
        setupShareOptions();

        // The readiness check comes after setup, so a share that arrives before bootstrap, login
        // or main-app start only shows a toast, and the screen finishes without opening a
        // conversation.
        if (!isAppReady()) {
            Toast.makeText(this, R.string.shareNotLoggedInAlert, Toast.LENGTH_LONG).show();
            finishWithAnimation(0, 0);
            return;
        }
    }

    /**
     * Both rows use the same item layout, so each row's icon and label are looked up inside its
     * own container; the activity is the click listener for the two rows and for the background.
     */
    private void setupShareOptions() {
        View newConversationContainer = findViewById(R.id.new_conversation_to_share_item);
        ImageView newConversationIcon = newConversationContainer.findViewById(R.id.itemIcon);
        SecureTextView newConversationName = newConversationContainer.findViewById(R.id.itemName);

        newConversationContainer.setTag(shareParcel);
        newConversationContainer.setOnClickListener(this);
        newConversationIcon.setImageResource(R.drawable.edit_icon);
        newConversationName.setText(R.string.shareOptionCreateConversation);

        View existingConversationContainer = findViewById(R.id.existing_conversation_to_share_item);
        ImageView existingConversationIcon = existingConversationContainer.findViewById(R.id.itemIcon);
        SecureTextView existingConversationName = existingConversationContainer.findViewById(R.id.itemName);

        existingConversationContainer.setTag(shareParcel);
        existingConversationContainer.setOnClickListener(this);
        existingConversationIcon.setImageResource(R.drawable.msg_menu_list);
        existingConversationName.setText(R.string.shareOptionUseExistedConversation);

        findViewById(R.id.rootLayout).setOnClickListener(this);
    }

    /**
     * Returns true only when the launcher is bootstrapped, the user is logged in and the main app
     * is ready; the checks run in that order and the first failure returns false.
     */
    private boolean isAppReady() {
        if (!SecureLauncherActivity.isBootstrapped()) {
            return false;
        }
        if (!AppPreferences.isUserLoggedIn(this)) {
            return false;
        }
        if (!MainAppManager.isMainAppReady()) {
            return false;
        }
        return true;
    }

    @Override
    public void onClick(View v) {
        // With two imports still running, pendingLoads is 2, so every tap, including one on the
        // background, only shows the loading toast.
        if (pendingLoads.get() > 0) {
            // Protecting from opening selection dialog while files are still loading
            Toast.makeText(this, R.string.shareLoadingFileToast, Toast.LENGTH_LONG).show();
            return;
        }
        switch (v.getId()) {
            // A tap on the background behaves like Back and asks for confirmation instead of
            // closing.
            case R.id.rootLayout:
                onBackPressed();
                break;
            case R.id.new_conversation_to_share_item:
                if (fromParcel) {
                    // The conversation opens here only when the call returns true; otherwise the
                    // same request code brings the flow back through onRequestPermissionsResult.
                    if (PermissionHelper.requestStoragePermission(this, REQUEST_CODE_NEW_CONVERSATION)) {
                        openConversation(true);
                    }
                } else {
                    // Shares with no files open the conversation without a storage permission
                    // request.
                    openConversation(true);
                }
                break;
            case R.id.existing_conversation_to_share_item:
                if (fromParcel) {
                    if (PermissionHelper.requestStoragePermission(this, REQUEST_CODE_EXISTING_CONVERSATION)) {
                        openConversation(false);
                    }
                } else {
                    openConversation(false);
                }
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Back never finishes the screen directly; the leave dialog calls onLeave when the user
        // confirms.
        showLeaveAlert(this);
    }

    /**
     * Passes the parcel to the conversation screen, where newConversation chooses between creating
     * a conversation and picking one, then finishes this screen without a transition.
     */
    private void openConversation(boolean newConversation) {
        startActivity(ScreenIntents.shareIntent(this, shareParcel, newConversation));
        overridePendingTransition(0, 0);
        finishWithAnimation(0, 0);
    }

    /**
     * Static so that the contact and group share screens can raise the same confirmation, shown
     * through CommonUtils.showDialogSafely under LEAVE_ALERT_TAG.
     */
    public static void showLeaveAlert(Context context) {
        ShareLeaveAlertDialogFragment leaveAlertDialog = ShareLeaveAlertDialogFragment.newInstance();
        CommonUtils.showDialogSafely(context, ShareLeaveAlertDialogFragment.LEAVE_ALERT_TAG, leaveAlertDialog);
    }

    @Override
    public void onDismiss() {
    }

    @Override
    public void onLeave() {
        // The only place where a confirmed leave ends the share flow.
        finishWithAnimation(0, 0);
    }

    /**
     * Counterpart of onFileLoading: it lowers the count, refreshes the label and hides the loading
     * row once nothing is pending. Example: with three imports the label reads 3, then 2, then 1,
     * and the row disappears when the third callback takes the count to 0.
     */
    private void onFileLoaded() {
        pendingLoads.decrementAndGet();
        loadingText.setText(getString(R.string.shareLoadingFile, pendingLoads.get()));
        if (pendingLoads.get() <= 0) {
            loadingContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Builds a fresh parcel from a share intent sent by another app; a null item from
     * createShareItem is dropped by addItem.
     */
    private void handleIntent(Intent intent) {
        String textToShare;
        shareParcel = new ShareParcel();

        // A report-problems intent only shows a toast and adds nothing, so the empty-parcel check
        // at the end finishes the screen.
        if (intent.getExtras() != null && intent.getExtras().getBoolean("REPORT_PROBLEMS_FROM_APP_EXTRA")) {
            // Toast has appeared only when received intent from "Report problems"
            Toast.makeText(this, R.string.receivedIntentFromReportProblemOnSharing, Toast.LENGTH_LONG).show();
        } else {
            Logger.debug(CTShareDialogActivity.class.getSimpleName(), "Share Intent=" + intent.toString());
            if (intent.getAction() != null && intent.getAction().equals(Intent.ACTION_SEND_MULTIPLE)) {
                // Several files or texts were shared: files are taken from the ClipData
                textToShare = intent.getStringExtra(Intent.EXTRA_TEXT);
                if (!TextUtils.isEmpty(textToShare)) {
                    ShareItem item = new ShareItem();
                    item.setFile(false);
                    item.setText(textToShare);
                    shareParcel.addItem(item);
                }

                ClipData cd = intent.getClipData();
                if (cd != null && cd.getItemCount() > 0) {
                    for (int i = 0; i < cd.getItemCount(); i++) {
                        // createShareItem returns null for a rejected file; addItem ignores null,
                        // so such entries are simply left out.
                        shareParcel.addItem(createShareItem(cd.getItemAt(i)));
                    }
                } else {
                    // No ClipData: no files to add
                    fromParcel = false;
                }


            } else {
                textToShare = intent.getStringExtra(Intent.EXTRA_TEXT);
                // Plain text with an EXTRA_TEXT becomes one text item and needs no storage
                // permission; any other single share takes only the first ClipData entry.
                if (intent.getType() != null && intent.getType().equals("text/plain") && textToShare != null) {
                    fromParcel = false;
                    ShareItem item = new ShareItem();
                    item.setFile(false);
                    item.setText(textToShare);
                    shareParcel.addItem(item);
                } else {
                    ClipData cd = intent.getClipData();
                    if (cd != null && cd.getItemCount() > 0) {
                        shareParcel.addItem(createShareItem(cd.getItemAt(0)));
                    }
                }
            }
        }
        // Finishes when nothing usable was collected, for example a single shared file that was
        // over the size limit or inside the app data directory.
        if (shareParcel != null && shareParcel.getItemCount() <= 0) {
            finishWithAnimation(0, 0);
        }
    }

    @Nullable
    private ShareItem createShareItem(ClipData.Item clipItem) {
        ShareItem item;
        Uri fileUri = clipItem.getUri();
        String path = MediaFileUtils.getRealPath(this, fileUri);
        if (isInAppDataDir(path)
                || (fileUri != null && ContentResolver.SCHEME_FILE.equals(fileUri.getScheme())
                && isInAppDataDir(fileUri.getPath()))) {
            Toast.makeText(this, R.string.shareErrorGettingPathToFile, Toast.LENGTH_LONG).show();
            return null;
        }
        if (path == null || path.isEmpty()) {
            // No real path: import the file from the uri
            item = createShareItemFromUri(fileUri);
        } else {
            item = new ShareItem();
            item.setFile(true);
            item.setText(path);
            File file = new File(path);
            // A path that resolves but does not exist on disk is imported from the uri, the same
            // as when there is no path.
            if (file.exists()) {
                if (!AppUtils.checkFileSizeAllowed(memberId, this, file.length())) {
                    item = null;
                }
            } else {
                item = createShareItemFromUri(fileUri);
            }
        }
        return item;
    }

    /**
     * Both paths are made canonical, which resolves '..' segments and symbolic links, before they
     * are compared. Example: with dataDir /data/user/0/pkg, /data/user/0/pkg/files/a starts with
     * /data/user/0/pkg/ and gives true, while /data/user/0/pkg2/a gives false. Null or empty gives
     * false, and a path that cannot be made canonical gives true, so it is treated as inside.
     */
    private boolean isInAppDataDir(@Nullable String path) {
        if (path == null || path.isEmpty()) {
            return false;
        }
        try {
            String dataDir = new File(getApplicationInfo().dataDir).getCanonicalPath();
            String filePath = new File(path).getCanonicalPath();
            // Appending the separator stops a sibling directory whose name merely begins with the
            // data directory's name from matching.
            return filePath.equals(dataDir) || filePath.startsWith(dataDir + File.separator);
        } catch (IOException e) {
            return true;
        }
    }

    // First check the file size, then import the file
    private ShareItem createShareItemFromUri(Uri fileUri) {
        ShareItem item = null;
        try {
            MediaFileUtils.FileInfo fileInfo = MediaFileUtils.getFileInfo(this, fileUri);
            if (fileInfo != null) {
                // An oversized file returns null before any copy is made, and no error toast is
                // shown for it here.
                if (!AppUtils.checkFileSizeAllowed(memberId, this, fileInfo.getSize())) {
                    return null;
                }
                // The activity is passed as the PickCallback, so the import later reports through
                // onPicked or onCancelled; the returned path names the copy and is stored as the
                // item text.
                String copiedFilePath = NativeCacheManager.getInstance().importFile(this, fileUri, fileInfo.getDisplayName(), this);
                if (copiedFilePath != null) {
                    item = new ShareItem();
                    item.setFile(true);
                    item.setText(copiedFilePath);
                    // The file is a copy made by the import
                    item.setCopied(true);
                    // Counted only once the import has returned a path.
                    onFileLoading();
                }
            } else {
                Toast.makeText(this, R.string.shareErrorGettingPathToFile, Toast.LENGTH_LONG).show();
            }
        } catch (Exception e) {
            Logger.error(CTShareDialogActivity.class.getSimpleName(), "Err:" + e.getMessage());
            Toast.makeText(this, R.string.shareErrorGettingPathToFile, Toast.LENGTH_LONG).show();
        }
        // Reached with no item when fileInfo was null, the import returned no path or an exception
        // was thrown; the early return for an oversized file skips it.
        if (item == null) {
            Toast.makeText(this, R.string.shareErrorGettingPathToFile, Toast.LENGTH_LONG).show();
        }
        return item;
    }

    private void readShareParcel(Intent intent) {
        pendingLoads = new AtomicInteger(0);
        fromParcel = true;
        // Any app may start this screen with a parcel: only a ShareParcel is read, and a file it names
        // by its own path is held to the same app-data check as a file shared by intent
        shareParcel = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
                ? intent.getSerializableExtra(EXTRA_SHARE_PARCEL, ShareParcel.class)
                : (ShareParcel) intent.getSerializableExtra(EXTRA_SHARE_PARCEL);
        if (shareParcel != null) {
            // Iterates over a copy because items are removed from the parcel's own list inside the
            // loop.
            for (ShareItem item : new ArrayList<>(shareParcel.getItems())) {
                // Only file items that are neither temporary nor copied are checked, since getFile
                // resolves those two kinds through FileHandle instead of as plain paths; text
                // items are never checked.
                if (item.isFile() && !item.isTemporary() && !item.isCopied() && isInAppDataDir(item.getText())) {
                    Toast.makeText(this, R.string.shareErrorGettingPathToFile, Toast.LENGTH_LONG).show();
                    shareParcel.getItems().remove(item);
                }
            }
        }
    }

    /**
     * Raises the count and shows the loading row with the new number; onFileLoaded undoes one
     * step.
     */
    private void onFileLoading() {
        pendingLoads.incrementAndGet();
        loadingContainer.setVisibility(View.VISIBLE);
        loadingText.setText(getString(R.string.shareLoadingFile, pendingLoads.get()));
    }

    @Override
    public void onResponse(String cName, Object params, Object opaque) throws Exception {
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, @NonNull final String[] permissions, @NonNull final int[] grantResults) {
        boolean allGranted = true;
        switch (requestCode) {
            case REQUEST_CODE_NEW_CONVERSATION:
            case REQUEST_CODE_EXISTING_CONVERSATION:
                // Starts from whether any results arrived, so an empty grant array, as after an
                // interrupted request, counts as denied.
                allGranted = grantResults.length > 0;
                for (int i = 0; i < permissions.length; i++) {
                    if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                        Logger.debug(CTShareDialogActivity.class.getSimpleName(), "Permission Granted: " + permissions[i]);
                    } else if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                        // Each denied entry clears the flag; a result that is neither granted nor
                        // denied leaves it as it is.
                        allGranted &= false;
                        Logger.warn(CTShareDialogActivity.class.getSimpleName(), "Permission Denied: " + permissions[i]);
                    }
                }
                break;
            default:
                allGranted = true;
                // Other request codes go to the base class, and the second switch ignores them.
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
        switch (requestCode) {
            case REQUEST_CODE_NEW_CONVERSATION:
                // Resumes the option chosen before the permission prompt.
                if (allGranted) {
                    openConversation(true);
                } else {
                    Toast.makeText(this, R.string.storagePermissionsDeniedToast, Toast.LENGTH_SHORT).show();
                }
                break;
            case REQUEST_CODE_EXISTING_CONVERSATION:
                if (allGranted) {
                    openConversation(false);
                } else {
                    Toast.makeText(this, R.string.storagePermissionsDeniedToast, Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onPicked(MediaFile mediaFile) {
        // A finished import only lowers the pending count; its item is already in the parcel.
        onFileLoaded();
    }

    @Override
    public void onCancelled(MediaFile mediaFile) {
        // The file was not loaded: drop its item
        onFileLoaded();
        // Removes the first item whose text equals the media file's name, then returns at once so
        // that the for-each does not continue over the list it just changed.
        if (shareParcel != null) {
            for (ShareItem item : shareParcel.getItems()) {
                if (item.getText() != null && item.getText().equals(mediaFile.getName())) {
                    shareParcel.getItems().remove(item);
                    return;
                }
            }
        }

    }

    /**
     * Serializable so that it can travel as an intent extra between the share screens. getItems
     * returns the live list, so a caller that removes from it changes the parcel.
     */
    public static class ShareParcel implements Serializable {
        private List<ShareItem> items = new ArrayList<>();

        /**
         * Null is refused and reported with false, which lets callers pass createShareItem results
         * straight in.
         */
        public boolean addItem(ShareItem item) {
            if (item != null) {
                items.add(item);
                return true;
            } else {
                return false;
            }
        }

        public int getItemCount() {
            return items.size();
        }

        public ShareItem getItem(int i) {
            return items.get(i);
        }

        public List<ShareItem> getItems() {
            return items;
        }

        /**
         * With exactly one item, this shows the file name when the file exists, or else the text
         * string. With any other count it counts file and text items. Example: two files and one
         * text give the files-and-text string with 2, and three files give the multiple-files
         * string with 3.
         */
        public String getDescription(Context context) {
            if (items.size() == 1) {
                boolean isFile = items.get(0).isFile();
                String fileName = null;
                String text = null;
                if (isFile) {
                    File file = items.get(0).getFile();
                    if (file != null && file.exists()) {
                        fileName = file.getName();
                    }
                } else {
                    text = items.get(0).getText();
                }
                return fileName != null ? context.getString(R.string.youAreSharingFile, fileName) :
                        context.getString(R.string.youAreSharingText, text);
            } else {
                int filesNum = 0;
                int textsNum = 0;
                for (ShareItem item : items) {
                    // Reads the field directly; it is the same value isFile returns.
                    if (item.fileFlag) {
                        ++filesNum;
                    } else {
                        ++textsNum;
                    }
                }
                return (filesNum > 0 && textsNum > 0)
                        ? context.getString(R.string.youAreSharingMultiplyFilesAndText, filesNum) :
                        context.getString(R.string.youAreSharingMultiplyFiles, filesNum);
            }
        }

        /**
         * Replaces the list reference itself rather than copying the elements.
         */
        public void setItems(List<ShareItem> items) {
            this.items = items;
        }
    }

    /**
     * text holds either message text or a file path, as fileFlag chooses. copied and temporary
     * decide how getFile resolves the path, and the contact share screen maps them to
     * removeAfterSend and urgent.
     */
    public static class ShareItem implements Serializable {
        boolean fileFlag;
        String text;
        boolean copied = false;
        boolean temporary;

        /**
         * Returns null for a text item or when no path is set.
         */
        @Nullable
        public File getFile() {
            File file = null;
            if (fileFlag && text != null) {
                // the container's files and the copies imported into it live in its storage; a file another app shares stays at its path
                file = temporary || copied ? new FileHandle(text).file : new File(text);
            }
            return file;
        }

        @Nullable
        public String getText() {
            return text;
        }

        /**
         * A null text yields the four-character string "null", never null.
         */
        @NonNull
        public String getTextOrNullString() {
            return (text == null) ? "null" : text;
        }

        public boolean isFile() {
            return fileFlag;
        }

        public boolean isCopied() {
            return copied;
        }

        public boolean isTemporary() {
            return temporary;
        }

        public void setText(String text) {
            this.text = text;
        }

        public void setFile(boolean fileFlag) {
            this.fileFlag = fileFlag;
        }

        public void setCopied(boolean copied) {
            this.copied = copied;
        }

        public void setTemporary(boolean temporary) {
            this.temporary = temporary;
        }
    }
}
