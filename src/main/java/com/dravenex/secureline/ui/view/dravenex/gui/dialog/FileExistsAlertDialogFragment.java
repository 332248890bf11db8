/*
 * Asks the user what to do when a file being downloaded or saved already exists: save a copy,
 * replace it, open the existing one, or cancel. newInstance packs a FileLoadingOptions and a flag
 * into the arguments, and readArguments restores them. setupButtons wires each choice to the
 * matching FileExistsListener callback on the host activity, followed by dismiss. The listener
 * comes from attachListener casting the activity and is cleared in onCleanup, so the buttons rely
 * on it being set between those two calls. The message, and whether the open choice appears, both
 * depend on the request's action.
 */
package com.dravenex.secureline.ui.view.dravenex.gui.dialog;

import android.annotation.TargetApi;
import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;

import app.cache.bitmap.FileInfo;

import com.dravenex.secureline.ui.view.dravenex.component.ctwidget.SecureTextView;
import com.dravenex.secureline.ui.view.dravenex.util.download.DownloadRequest;
import com.dravenex.sl2_bb.R;

import java.io.File;
import java.io.Serializable;

public class FileExistsAlertDialogFragment extends BaseRemoveAlertDialog {

    public static final String TAG = FileExistsAlertDialogFragment.class.getSimpleName();

    private static final String LOADING_OPTIONS_KEY = "FILE_LOADING_OPTIONS_EXTRA";
    private static final String SHOW_OPEN_OPTION_KEY = "SHOW_OPEN_OPTION_EXTRA";

    /**
     * Implemented by the host activity. attachListener casts the activity to this type, so a host
     * without it fails with ClassCastException. Each callback receives the same options object the
     * dialog was created with.
     */
    public interface FileExistsListener {
        void onSaveCopy(FileLoadingOptions options);
        void onReplace(FileLoadingOptions options);
        void onOpenExisting(FileLoadingOptions options);
    }
    /**
     * Describes the pending file in one of two forms: a File plus a copy name, or a FileInfo.
     * isUriBased tells which constructor filled it, and the fields of the other form stay null.
     */
    public static class FileLoadingOptions implements Serializable {
        public File file;
        public FileInfo fileAction;
        public DownloadRequest fileMessage;
        public String fileName;
        public boolean isUriBased;

        private FileLoadingOptions() {}

        public FileLoadingOptions(File file, DownloadRequest msg, String generatedCopyFileName) {
            this.file = file;
            this.fileMessage = msg;
            this.fileName = generatedCopyFileName;
            isUriBased = false;
        }

        /**
         * Sets only fileAction and the request, leaving file and fileName null, and marks the
         * options as URI based.
         */
        @TargetApi(29)
        public FileLoadingOptions(FileInfo fileAction, DownloadRequest msg) {
            this.fileAction = fileAction;
            this.fileMessage = msg;
            isUriBased = true;
        }
    }

    FileLoadingOptions options;
    FileExistsListener listener;
    private boolean showOpenOption;


    public FileExistsAlertDialogFragment() {
    }

    public static FileExistsAlertDialogFragment newInstance(FileLoadingOptions options, boolean isExistingPdf) {
        FileExistsAlertDialogFragment instance = new FileExistsAlertDialogFragment();

        Bundle args = new Bundle();
        args.putSerializable(LOADING_OPTIONS_KEY, options);
        args.putBoolean(SHOW_OPEN_OPTION_KEY, isExistingPdf);

        instance.setArguments(args);
        return instance;
    }

    @Override
    protected void readArguments(@NonNull Bundle arguments) {
        options = (FileLoadingOptions) arguments.getSerializable(LOADING_OPTIONS_KEY);
        // A missing flag defaults to true, so the open option then depends only on the request's
        // action.
        showOpenOption = arguments.getBoolean(SHOW_OPEN_OPTION_KEY, true);
    }

    @Override
    protected String getMessageText() {
        // Requests whose action is SAVE_TO_BB_CONTAINER get the already-saved text; every other
        // action gets the already-downloaded text.
        if (options.fileMessage.getAction().equals(CTMessageOptionsDialog.MessageOption.SAVE_TO_BB_CONTAINER) ) {
            return this.getString(R.string.fileAlreadySaved);
        }
        else {
            return this.getString(R.string.fileAlreadyDownloaded);
        }
    }

    @Override
    protected void onCleanup() {
        listener = null;
    }

    @Override
    protected void setupButtons(SecureTextView saveCopyButton, SecureTextView replaceButton, SecureTextView openButton, SecureTextView cancelButton) {
        saveCopyButton.setText(R.string.saveAsCopyOption);
        replaceButton.setText(R.string.replaceOption);
        openButton.setText(R.string.openExistedOption);

        saveCopyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onSaveCopy(options);
                FileExistsAlertDialogFragment.this.dismiss();
            }
        });
        replaceButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onReplace(options);
                FileExistsAlertDialogFragment.this.dismiss();
            }
        });
        // The open choice appears only when the flag is set and the action is DOWNLOAD. For
        // example, a SAVE_TO_BB_CONTAINER request never offers it, even with the flag true.
        if (showOpenOption && options.fileMessage.getAction().equals(CTMessageOptionsDialog.MessageOption.DOWNLOAD)) {
            openButton.setVisibility(View.VISIBLE);
            openButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onOpenExisting(options);
                    FileExistsAlertDialogFragment.this.dismiss();
                }
            });
        } else {
            openButton.setVisibility(View.GONE);
        }

        // Cancel only closes the dialog; no listener callback reports it.
        cancelButton.setVisibility(View.VISIBLE);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FileExistsAlertDialogFragment.this.dismiss();
            }
        });
    }

    @Override
    protected void attachListener(Activity activity) throws ClassCastException {
        listener = (FileExistsListener) activity;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        cancelable = true;
    }
}
