/*
 * Shows a logout confirmation with a disclaimer and a toggle for deleting data, and hands both
 * button clicks to the host activity. onAttach keeps the activity as context. onCreateView
 * configures the window, inflates the layout, tags the buttons and sets the shared click listener,
 * and onDestroy and onDetach drop the context. The host must implement View.OnClickListener, can
 * tell the buttons apart by OK_BUTTON_TAG and CANCEL_BUTTON_TAG, and can read isDeleteDataChecked
 * during that callback.
 */
package com.dravenex.secureline.ui.view.dravenex.gui.dialog;

import android.app.Activity;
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
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.dravenex.secureline.ui.view.dravenex.component.ToggleButtonRelativeLayout;
import com.dravenex.secureline.ui.view.dravenex.component.ctwidget.SecureTextView;
import com.dravenex.sl2_bb.R;

public class LogoutWarningDialog extends DialogFragment {

    public static final String TAG = LogoutWarningDialog.class.getSimpleName();
    public static final String OK_BUTTON_TAG = "OK_BUTTON_TAG";
    public static final String CANCEL_BUTTON_TAG = "CANCEL_BUTTON_TAG";

    private Button okButton;
    private Button cancelButton;
    private SecureTextView disclaimerText;
    private ToggleButtonRelativeLayout deleteDataToggle;
    private SecureTextView deleteDataText;

    private Context context;

    public static LogoutWarningDialog newInstance() {
        return new LogoutWarningDialog();
    }

    /**
     * Forwards the click to the host before dismissing, so the host's handler still sees the
     * dialog's views, for instance the toggle state through isDeleteDataChecked. A host that is
     * not a View.OnClickListener causes ClassCastException here.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            ((View.OnClickListener) context).onClick(view);
            LogoutWarningDialog.this.dismiss();
        }
    };

    private void setTexts() {
        disclaimerText.setText(R.string.logoutDisclaimerText);
        deleteDataText.setText(R.string.logoutDeleteDataText);
    }

    /**
     * Window.requestFeature must run before the dialog's content is set, which DialogFragment does
     * after onCreateView returns, so this runs at the start of onCreateView. The transparent
     * background lets the inflated layout draw its own shape.
     */
    private void configureWindow() {
        WindowManager.LayoutParams params = getDialog().getWindow().getAttributes();
        params.width = LinearLayout.LayoutParams.WRAP_CONTENT;
        params.height = LinearLayout.LayoutParams.WRAP_CONTENT;
        getDialog().getWindow().setAttributes(params);
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getDialog().getWindow().setGravity(Gravity.CENTER);
        getDialog().setCancelable(true);
    }

    /**
     * Valid only after onCreateView has bound the toggle; before that the field is null.
     */
    public boolean isDeleteDataChecked(){
        return deleteDataToggle.isTurnedOn();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        context = activity;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        configureWindow();

        View view = inflater.inflate(R.layout.dialog_logout_warning, null);

        // The tags let the host's single onClick tell OK from cancel.
        okButton = (Button) view.findViewById(R.id.okButtonLogoutDialog);
        okButton.setTag(OK_BUTTON_TAG);
        okButton.setOnClickListener(clickListener);

        cancelButton = (Button) view.findViewById(R.id.cancelButtonLogoutDialog);
        cancelButton.setTag(CANCEL_BUTTON_TAG);
        cancelButton.setOnClickListener(clickListener);

        disclaimerText = (SecureTextView) view.findViewById(R.id.disclaimerText);
        deleteDataToggle = (ToggleButtonRelativeLayout) view.findViewById(R.id.deleteDataToggleButton);
        deleteDataText = (SecureTextView) view.findViewById(R.id.deleteDataText);

        setTexts();

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        context = null;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        context = null;
    }

}
