/*
 * Serves as a base for attachment screens and keeps two flags, secure and urgent, that travel
 * between fragments in their argument bundles. readArguments loads both flags from the bundle,
 * toggleUrgent flips urgent and announces the new value on the EventBus, and showMessageLayout
 * writes both flags back into a fresh AttachedMenuFragment that replaces the current one.
 * loadRemoteFile checks a picked file's size, imports it through NativeCacheManager and reports
 * the outcome to subclasses through the onRemoteFileResult hook.
 */
package com.dravenex.secureline.ui.view.dravenex.gui.fragment;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.net.Uri;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import app.contacts.model2.LogSection;
import app.events.EventBus;
import app.log.Logger;

import com.dravenex.secureline.ui.view.dravenex.component.ctwidget.SecureTextView;
import com.dravenex.secureline.ui.view.dravenex.util.AppUtils;
import com.dravenex.secureline.ui.view.dravenex.util.MediaFileUtils;
import com.dravenex.secureline.ui.view.dravenex.util.Preconditions;
import com.dravenex.secureline.ui.view.dravenex.util.cache.NativeCacheManager;
import com.dravenex.secureline.ui.view.dravenex.util.cache.PickCallback;
import com.dravenex.sl2_bb.CTAppExtension;
import com.dravenex.sl2_bb.R;

/**
 * A base attachment fragment class managing attachments and urgent message state
 */

public class BaseAttachmentFragment extends BaseFragment {

    /**
     * Read from IS_SECURE_EXTRA. It picks between the blue and the green resources in
     * applyButtonTheme.
     */
    protected boolean secure;
    /**
     * Read from HAS_URGENT_DRAFT_ARGUMENT and passed on in showMessageLayout, so a draft's urgent
     * state survives the switch between fragments.
     */
    private boolean urgent = false;

    /**
     * run clears the urgent state when it is set; the stored value plays no part in it.
     */
    protected class UrgentToggleTask implements Runnable {
        Object value;

        UrgentToggleTask(Object value) {
            this.value = value;
        }

        @Override
        public void run() {
            if (urgent) {
                toggleUrgent();
            }
        }
    }

    /**
     * Returns true only when the import gives a non-null path. A file over mediaFileSizeLimit
     * returns false straight away, with no toast or hook call here. A null file info or null path
     * shows a toast and returns false without calling the hook. onRemoteFileResult(false) runs
     * only when an exception is caught.
     */
    protected boolean loadRemoteFile(Uri fileUri, final PickCallback callback, final long mediaFileSizeLimit, final String tag) {
        boolean fileExists;
        try {
            MediaFileUtils.FileInfo remoteFileInfo = MediaFileUtils.getFileInfo(getActivity(), fileUri);
            if (remoteFileInfo != null) {
                if (!AppUtils.checkFileSizeAllowed(mediaFileSizeLimit, getActivity(), remoteFileInfo.getSize())) {
                    return false;
                }

                final String remotePath = NativeCacheManager.getInstance().importFile(getActivity(), fileUri, remoteFileInfo.getDisplayName(), callback);
                if(remotePath != null) {
                    fileExists = true;
                    Logger.logDebug(tag, LogSection.Message, "Remote File: Path to remote file = " + remotePath);
                    onRemoteFileResult(true);
                } else {
                    fileExists = false;
                    Logger.logWarning(tag, LogSection.Message, "Remote File: Path to remote file = NULL");
                    Toast.makeText(getActivity(), R.string.fileNotFound, Toast.LENGTH_LONG).show();
                }

            } else {
                fileExists = false;
                Logger.logWarning(tag, LogSection.Message, "Remote File: RemoteFileInfo is NULL");
                Toast.makeText(getActivity(), R.string.fileNotFound, Toast.LENGTH_LONG).show();
            }
        } catch (Exception e) {
            fileExists = false;
            onRemoteFileResult(false);
            Logger.error(tag, "Remote File: Err:" + e.getMessage());
            Toast.makeText(getActivity(), R.string.fileNotFound, Toast.LENGTH_LONG).show();
        }
        return fileExists;
    }

    /**
     * Empty by default. Subclasses override it to react once loadRemoteFile succeeds or throws.
     */
    protected void onRemoteFileResult(boolean success) {
    }

    /**
     * Each call inverts urgent and dispatches EVENT_URGENT carrying the new value. For example,
     * when urgent is true the call sets it to false and sends Boolean.FALSE.
     */
    private void toggleUrgent() {
        if (urgent) {
            urgent = false;
            EventBus.getInstance().dispatchEvent("EVENT_URGENT", Boolean.FALSE);
        } else {
            urgent = true;
            EventBus.getInstance().dispatchEvent("EVENT_URGENT", Boolean.TRUE);
        }
    }

    /**
     * urgent is reset first, so a missing bundle leaves it false. secure is left unchanged in that
     * case. When a bundle is present it must contain IS_SECURE_EXTRA, otherwise the Preconditions
     * check fails. urgent is read before that check runs.
     */
    protected void readArguments() {
        urgent = false;
        Bundle args = getArguments();
        if (args != null) {
            urgent = args.getBoolean("HAS_URGENT_DRAFT_ARGUMENT");
            Preconditions.checkArgument(args.containsKey("IS_SECURE_EXTRA"), "IS_SECURE_EXTRA parameter must be passed.");
            secure = args.getBoolean("IS_SECURE_EXTRA");
        }
    }

    /**
     * Announces the cancel before returning to the message layout.
     */
    protected void cancelAttachment() {
        EventBus.getInstance().dispatchEvent("EVENT_ATTACHMENT_CANCEL", null);
        showMessageLayout();
    }

    /**
     * Uses the same two keys that readArguments reads, so the new fragment starts with this
     * fragment's urgent and secure values.
     */
    protected void showMessageLayout() {
        FragmentTransaction tr = getFragmentManager().beginTransaction();
        Fragment f = AttachedMenuFragment.newDraftInstance();
        Bundle b = new Bundle();
        b.putBoolean("HAS_URGENT_DRAFT_ARGUMENT", urgent);
        b.putBoolean("IS_SECURE_EXTRA", secure);
        f.setArguments(b);
        tr.replace(com.solmetro.gd.R.id.container, f, AttachedMenuFragment.TAG);
        tr.commit();
        // Tells listeners that the send-message layout is showing again, after the replace has
        // been committed.
        EventBus.getInstance().dispatchEvent("EVENT_SEND_MESSAGE_AVAILABLE_LAYOUT", true);
    }

    /**
     * A secure screen gets the blue background and text color. Otherwise both are green.
     */
    protected void applyButtonTheme(ViewGroup layout, SecureTextView button) {
        layout.setBackground(ContextCompat.getDrawable(CTAppExtension.getAppContext(),
                secure ? R.drawable.background_blue_button_send_message : R.drawable.background_green_button_send_message));
        button.setTextColor(ContextCompat.getColor(CTAppExtension.getAppContext(), secure ? R.color.mainBlueColor : R.color.mainGreenColor));
    }
}
