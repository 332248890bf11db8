/*
 * Shows a full-screen dialog with a title and a text field prefilled from the arguments; on OK it
 * passes the trimmed text to the host activity if that activity implements SubjectListener, then
 * closes. newInstance stores both strings, onAttach reads them back and onCreateView binds them to
 * the views, so the arguments must be set before the dialog is attached. Cancel closes it without
 * a callback.
 */
package com.dravenex.secureline.ui.view.dravenex.gui.dialog;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.dravenex.secureline.ui.view.dravenex.component.ctwidget.SecureEditText;
import com.dravenex.secureline.ui.view.dravenex.component.ctwidget.SecureTextView;
import com.dravenex.sl2_bb.R;

public class CTChangeSubjectDialog extends DialogFragment {

    public static final String TAG = CTChangeSubjectDialog.class.getSimpleName();

    private static final String ARG_OLD_TEXT = "OLD_TEXT";
    private static final String ARG_DIALOG_TITLE = "DIALOG_TITLE";

    private SecureEditText editField;

    /**
     * Both stay null when no arguments are set.
     */
    private String oldText;
    private String dialogTitle;

    public static CTChangeSubjectDialog newInstance(String oldText, String dialogTitle) {
        CTChangeSubjectDialog fragment = new CTChangeSubjectDialog();
        Bundle args = new Bundle();
        args.putString(ARG_OLD_TEXT, oldText);
        args.putString(ARG_DIALOG_TITLE, dialogTitle);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Called from onCreateView before the content is installed, as requestFeature requires; it
     * expands the window to full screen with a transparent background.
     */
    private void configureWindow() {
        WindowManager.LayoutParams params = getDialog().getWindow().getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;

        getDialog().getWindow().setAttributes(params);
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getDialog().getWindow().setGravity(Gravity.CENTER);
        getDialog().setCancelable(true);
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        Bundle args = getArguments();
        if (args != null) {
            oldText = args.getString(ARG_OLD_TEXT);
            dialogTitle = args.getString(ARG_DIALOG_TITLE);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        configureWindow();

        View rootView = inflater.inflate(R.layout.dialog_change_subject, null);
        editField = rootView.findViewById(R.id.editField);
        editField.setText(oldText);
        SecureTextView titleText = rootView.findViewById(R.id.dialogTitle);
        titleText.setText(dialogTitle);
        // The host is checked at click time, so a host without the interface only gets the dialog
        // closed. An entry of only spaces is still delivered, as an empty string after trimming.
        rootView.findViewById(R.id.okBtn).setOnClickListener((View v) -> {
            if (getActivity() instanceof SubjectListener) {
                ((SubjectListener) getActivity()).onSubjectEntered(editField.getText().toString().trim());
            }
            dismiss();
        });
        rootView.findViewById(R.id.cancelBtn).setOnClickListener((View v) -> dismiss());
        return rootView;
    }

    /**
     * The text arrives already trimmed of leading and trailing whitespace.
     */
    public interface SubjectListener {
        void onSubjectEntered(@NonNull String newSubject);
    }
}
