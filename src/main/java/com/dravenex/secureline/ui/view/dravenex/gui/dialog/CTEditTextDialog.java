/*
 * Shows a full-screen dialog with one titled text field seeded from oldText, and hands its OK and
 * Cancel clicks to the hosting activity, which must implement View.OnClickListener. Arguments are
 * read in onAttach and used when onCreateView builds the item. The text watcher keeps currentText
 * in step with the field so the host can read it back through getText. OK is refused with a toast
 * when the input is empty and with a network error when offline; Cancel always goes through and
 * dismisses.
 */
package com.dravenex.secureline.ui.view.dravenex.gui.dialog;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import app.common.util.NetworkUtil;

import com.dravenex.secureline.ui.view.dravenex.component.ctwidget.SecureEditText;
import com.dravenex.secureline.ui.view.dravenex.component.ctwidget.SecureTextView;
import com.dravenex.sl2_bb.R;

@Deprecated
public class CTEditTextDialog extends DialogFragment {
    public static final String TAG = CTEditTextDialog.class.getSimpleName();
    private static final String KEY_OLD_TEXT = "OLD_TEXT";
    private static final String KEY_DIALOG_TITLE = "DIALOG_TITLE";
    /**
     * Set as view tags on the buttons so that the host's click handler can tell them apart.
     */
    public static final String KEY_CANCEL_BUTTON_TAG = "CANCEL_BUTTON_TAG";
    public static final String KEY_OK_BUTTON_TAG = "OK_BUTTON_TAG";
    SecureEditText inputField;
    private Context host;
    private String oldText;
    private String currentText;
    private String dialogTitle;

    public static CTEditTextDialog newInstance(String oldText, String dialogTitle) {
        CTEditTextDialog fragment = new CTEditTextDialog();
        Bundle args = new Bundle();
        args.putString(KEY_OLD_TEXT, oldText);
        args.putString(KEY_DIALOG_TITLE, dialogTitle);

        fragment.setArguments(args);
        return fragment;
    }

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

    /**
     * Returns oldText until the first edit, and after that the field's latest content.
     */
    public String getText() {
        return currentText;
    }

    /**
     * host serves both as the Context for toasts and network checks and, through a cast, as the
     * click receiver. It is cleared on detach and on destroy.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        Bundle args = getArguments();
        if (args != null) {
            oldText = args.getString(KEY_OLD_TEXT);
            dialogTitle = args.getString(KEY_DIALOG_TITLE);
        }

        host = activity;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        host = null;
    }

    @Override
    public void onDetach() {
        super.onDetach();

        host = null;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        configureWindow();

        final View fragmentRoot = inflater.inflate(R.layout.dialog_edit_layout, null);

        LinearLayout container_items = (LinearLayout) fragmentRoot.findViewById(R.id.itemsContainer);

        View view = inflater.inflate(R.layout.dialog_edit_item, null);

        ((SecureTextView) view.findViewById(R.id.itemTitle)).setText(dialogTitle);

        inputField = (SecureEditText) view.findViewById(R.id.editItem);
        inputField.setText(oldText);

        // Seeded before the watcher is attached, so getText returns oldText if the user never
        // types.
        currentText = oldText;
        inputField.addTextChangedListener(textWatcher);

        final Button okButton = (Button) view.findViewById(R.id.okButton);
        okButton.setTag(KEY_OK_BUTTON_TAG);
        okButton.setOnClickListener(buttonListener);

        final Button cancelButton = (Button) view.findViewById(R.id.cancelButton);
        cancelButton.setTag(KEY_CANCEL_BUTTON_TAG);
        cancelButton.setOnClickListener(buttonListener);

        container_items.addView(view);

        return fragmentRoot;
    }

    private View.OnClickListener buttonListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            final boolean isNetworkAvailable = NetworkUtil.isNetworkAvailable(host);

            // Empty input blocks only OK; Cancel passes with any content. The toast path returns
            // before dismiss, which leaves the dialog open.
            if (v.getId() != R.id.cancelButton && inputField.getText().toString().isEmpty()) {
                Toast.makeText(host, R.string.editChatSubjectEmptyName, Toast.LENGTH_SHORT).show();
                return;
            }

            if (v.getId() == R.id.cancelButton) {
                ((View.OnClickListener) host).onClick(v);
                dismiss();
            } else {
                // When offline, the error is shown and the dialog stays open so the user can try
                // again.
                if (isNetworkAvailable) {
                    ((View.OnClickListener) host).onClick(v);
                    dismiss();
                } else {
                    NetworkUtil.showNetworkError(host);
                }
            }
        }
    };

    TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Reads the whole field again instead of using s, so currentText mirrors the field
            // after every change.
            currentText = inputField.getText().toString();
        }

        @Override
        public void afterTextChanged(Editable s) {
        }


    };

}
