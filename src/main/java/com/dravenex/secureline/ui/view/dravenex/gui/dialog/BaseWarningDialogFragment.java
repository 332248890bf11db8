package com.dravenex.secureline.ui.view.dravenex.gui.dialog;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.StringRes;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;

import com.dravenex.secureline.ui.view.dravenex.component.ctwidget.SecureTextView;
import com.dravenex.sl2_bb.R;

/**
 * This base class implementation presents text
 * and up to 3 buttons for interaction.
 */
public abstract class BaseWarningDialogFragment extends DialogFragment implements View.OnClickListener {

    /**
     * Shared Bundle key under which subclasses pass their message or message parameter.
     */
    protected final static String MESSAGE_KEY = "MESSAGE_DIALOG_EXTRA";

    private View containerView;
    private SecureTextView messageView;
    private SecureTextView firstButton;
    private SecureTextView secondButton;
    private SecureTextView thirdButton;

    private Context hostContext;

    private void bindViews(View sourceView) {
        containerView = sourceView.findViewById(R.id.dialogViewContainer);
        // The message id comes from com.solmetro.gd.R, not the app R; the layout must use that id.
        messageView = sourceView.findViewById(com.solmetro.gd.R.id.message);
        firstButton = sourceView.findViewById(R.id.buttonFirst);
        secondButton = sourceView.findViewById(R.id.buttonSecond);
        thirdButton = sourceView.findViewById(R.id.buttonThird);
    }

    private void applyColors() {
        containerView.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.warningDialogDarkBackground));
        messageView.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
    }

    /**
     * Full screen and never cancelable: back and outside touches do nothing, so only a button or
     * code closes it.
     */
    private void configureWindow() {
        WindowManager.LayoutParams params = getDialog().getWindow().getAttributes();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.MATCH_PARENT;
        getDialog().getWindow().setAttributes(params);

        // requestFeature must precede setting content, so subclasses must call setupView from
        // onCreateView before returning the view.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        getDialog().getWindow().setGravity(Gravity.CENTER);
        setCancelable(false);
        getDialog().setCanceledOnTouchOutside(false);
    }

    /**
     * @return The host or hosting activity
     */
    protected Context getHostContext() {
        return hostContext;
    }

    /**
     * Hides the first button
     */
    protected void hideFirstButton() {
        // setupView must run first, or firstButton is still null.
        this.firstButton.setVisibility(View.GONE);
    }

    /**
     * Sets up the views for this dialog
     * @param dialogView the dialog layout view
     */
    protected void setupView(View dialogView) {
        // Second and third buttons start hidden. The first keeps its layout visibility but has no
        // click listener until setFirstButton.
        configureWindow();
        bindViews(dialogView);
        applyColors();
        secondButton.setVisibility(View.GONE);
        thirdButton.setVisibility(View.GONE);
    }

    /**
     * Sets up the message for this dialog
     * @param message Text to be displayed in the dialog
     */
    protected final void setMessage(String message) {
        // setupView must have bound the views first.
        messageView.setText(message);
    }

    /**
     * Sets the first button's text and shows it
     * @param stringResId the string res id of this button
     */
    protected final void setFirstButton(@StringRes int stringResId) {
        firstButton.setText(stringResId);
        // Clicks route through onClick by view id, so the layout ids must match the cases there.
        firstButton.setOnClickListener(this);
        firstButton.setVisibility(View.VISIBLE);
    }

    /**
     * Sets the second button's text and shows it
     * @param stringResId the string res id of this button
     */
    protected final void setSecondButton(@StringRes int stringResId) {
        secondButton.setText(stringResId);
        secondButton.setOnClickListener(this);
        secondButton.setVisibility(View.VISIBLE);
    }

    /**
     * Sets the third button's text and shows it
     * @param stringResId the string res id of this button
     */
    protected final void setThirdButton(@StringRes int stringResId) {
        thirdButton.setText(stringResId);
        thirdButton.setOnClickListener(this);
        thirdButton.setVisibility(View.VISIBLE);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        hostContext = context;
    }

    @Override
    public void onClick(View v) {
        // The callback runs before dismiss, so it still sees the attached activity and host
        // context.
        switch (v.getId()) {
            case R.id.buttonFirst:
                onFirstButton();
                dismiss();
                break;
            case R.id.buttonSecond:
                onSecondButton();
                dismiss();
                break;
            case R.id.buttonThird:
                onThirdButton();
                dismiss();
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        hostContext = null;
    }

    /**
     * Cleared in both onDestroy and onDetach; getHostContext returns null after either.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        hostContext = null;
    }

    /**
     * Called when the first button is clicked
     */
    protected abstract void onFirstButton();

    /**
     * Called when the second button is clicked. Does nothing by default.
     */
    protected void onSecondButton() {}

    /**
     * Called when the third button is clicked. Does nothing by default.
     */
    protected void onThirdButton() {}
}
