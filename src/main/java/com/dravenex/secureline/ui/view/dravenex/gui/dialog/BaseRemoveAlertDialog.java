/*
 * Provides the base for full-screen confirmation dialogs whose message is chosen from a RemoveType
 * and a singular/plural flag, with four buttons that subclasses wire up. In onAttach, the
 * arguments go to the subclass's readArguments, which is where removeType, cancelable and the
 * plural flag get set. attachListener then binds the host activity, and a ClassCastException is
 * rethrown with the activity's name. onCreateView configures the window, inflates and binds the
 * layout, sets the message from getMessageText, and hands the buttons to setupButtons. onDestroy
 * and onDetach both clear hostContext and call onCleanup.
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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;

import com.dravenex.secureline.ui.view.dravenex.component.ctwidget.SecureTextView;
import com.dravenex.sl2_bb.R;

public abstract class BaseRemoveAlertDialog extends DialogFragment {

    public enum RemoveType {
        /**
         * Every value has a case in getMessageText; a value added without a case would show the
         * empty default message.
         */
        RECENT_CALLS, GROUPS, DELETE_CONTACTS, GROUP_CONTACT, GROUP_LAST_CONTACT, CONVERSATION_CONTACT, VOICE_MAIL, DELETE_CONVERSATION, REMOVE_CONVERSATION, LEAVE_CONVERSATION, CLOSE_CONVERSATION, OPEN_CONVERSATION, DELETE_MESSAGE, LEAVE_EMPTY_CONVERSATION, ENABLE_LOCATION_FROM_SETTINGS, DELETE_SCHEDULED_MESSAGE, LEAVE_SCHEDULED_MESSAGE
    }

    /**
     * Written by putPlural into the caller's arguments and read back by readPluralExtra.
     */
    private static final String IS_PLURAL_KEY = "IS_PLURAL_ITEMS_BOOL_EXTRA";

    /**
     * Read in configureWindow during onCreateView, so a subclass must set it earlier, for example
     * in readArguments.
     */
    protected boolean cancelable = false;
    protected Context hostContext;
    /**
     * Stays false, and so singular, unless the subclass calls readPluralExtra.
     */
    private boolean plural;

    protected RemoveType removeType;

    private SecureTextView messageView;
    private SecureTextView firstButton;
    private SecureTextView secondButton;
    private SecureTextView thirdButton;
    private SecureTextView fourthButton;

    private View containerView; 

    private void bindViews(View sourceView) {
        containerView = sourceView.findViewById(R.id.dialogViewContainer);
        // The message id comes from com.solmetro.gd.R, not the app R, so the layout must use that id.
        messageView = sourceView.findViewById(com.solmetro.gd.R.id.message);
        firstButton = sourceView.findViewById(R.id.buttonFirst);
        secondButton = sourceView.findViewById(R.id.buttonSecond);
        thirdButton = sourceView.findViewById(R.id.buttonThird);
        fourthButton = sourceView.findViewById(R.id.buttonFourth);
    }

    /**
     * Static method that places the plural info in a Bundle
     */
    protected static void putPlural(Bundle bundle, boolean plural) {
        bundle.putBoolean(IS_PLURAL_KEY, plural);
    }

    /**
     * Called from onAttach only when arguments exist, and before hostContext is assigned, so
     * implementations cannot use hostContext here. It must leave removeType non-null, because
     * switching on a null enum throws a NullPointerException.
     */
    protected abstract void readArguments(@NonNull Bundle arguments);

    private void applyColors() {
        containerView.setBackgroundColor(ContextCompat.getColor(this.getContext(), R.color.warningDialogDarkBackground));
        messageView.setTextColor(ContextCompat.getColor(this.getContext(), R.color.white));
    }

    private void configureWindow() {
        // Runs before the layout is inflated, so requestFeature comes before any content is set.
        // The window fills the screen with a transparent background, so only the layout's
        // container is visible. Outside touches never cancel the dialog, while cancelable decides
        // whether it can be cancelled at all.
        WindowManager.LayoutParams params = getDialog().getWindow().getAttributes();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.MATCH_PARENT;
        getDialog().getWindow().setAttributes(params);

        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        getDialog().getWindow().setGravity(Gravity.CENTER);
        setCancelable(cancelable);
        getDialog().setCanceledOnTouchOutside(false);
    }

    /**
     * A method which is called upon creating the dialog view and determines the alert dialog message
     * @return The message string
     */
    protected String getMessageText(){
        // Stays empty only if removeType has no matching case.
        String message = "";
        switch (removeType) {
            case RECENT_CALLS:
                // Passing quantity 1 or 2 selects the singular or plural resource form in
                // languages such as English. For example, plural true gives 2 and the plural
                // wording.
                message = getResources().getQuantityString(R.plurals.removeCallLogItemsAlert, plural ? 2 : 1);
                break;
            case DELETE_CONTACTS:
                message = getResources().getQuantityString(R.plurals.removeContactAlert, plural ? 2 : 1);
                break;
            case GROUP_CONTACT:
                message = getResources().getQuantityString(R.plurals.removeGroupContactAlert, plural ? 2 : 1);
                break;
            case GROUP_LAST_CONTACT:
                message = getString(R.string.removeGroupLastContactAlert);
                break;
            case GROUPS:
                message = getResources().getQuantityString(R.plurals.removeGroupAlert, plural ? 2 : 1);
                break;
            case CONVERSATION_CONTACT:
                message = getResources().getQuantityString(R.plurals.removeConversaionContactAlert, plural ? 2 : 1);
                break;
            case DELETE_CONVERSATION:
                message = getResources().getQuantityString(R.plurals.deleteConversationsAlert, plural ? 2 : 1);
                break;
            case REMOVE_CONVERSATION:
                message = getResources().getQuantityString(R.plurals.removeConversationsAlert, plural ? 2 : 1);
                break;
            case LEAVE_CONVERSATION:
                message = getString(R.string.leaveConversationsAlert);
                break;
            case CLOSE_CONVERSATION:
                message = getString(R.string.closeConversationAlert);
                break;
            case OPEN_CONVERSATION:
                message = getString(R.string.openConversationAlert);
                break;
            case LEAVE_EMPTY_CONVERSATION:
                message = getString(R.string.leaveEmptyConversationAlert);
                break;
            case VOICE_MAIL:
                // Voice mail reuses the conversation-removal plurals rather than a resource of its
                // own.
                message = getResources().getQuantityString(R.plurals.removeConversationsAlert, plural ? 2 : 1);
                break;
            case DELETE_MESSAGE:
                message = getResources().getQuantityString(R.plurals.removeMessageAlert, plural ? 2 : 1);
                break;
            case ENABLE_LOCATION_FROM_SETTINGS:
                message = getString(R.string.locationDisabledAlert);
                break;
            case DELETE_SCHEDULED_MESSAGE:
                message = getString(R.string.removeScheduledMessageAlert);
                break;
            case LEAVE_SCHEDULED_MESSAGE:
                message = getString(R.string.cancelSchedMessage);
                break;
        }
        return message;
    }

    /**
     * Called from onAttach to attach any listener provided by the host activity.
     */
    protected abstract void attachListener(Activity activity) throws ClassCastException;

    /**
     * Called to cleanup any listener as the associated host activity or dialog
     * fragment is ready to destroy itself.
     */
    protected abstract void onCleanup();

    protected void readPluralExtra(Bundle arguments) {
        // A missing key yields false, so the message stays singular.
        plural = arguments.getBoolean(IS_PLURAL_KEY);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        final Bundle arguments = getArguments();
        if (arguments != null) {
            // Runs before hostContext and the listener are set, so subclasses read arguments with
            // no host access yet.
            readArguments(arguments);
        }

        this.hostContext = activity;
        try {
            attachListener(activity);
        } catch (ClassCastException cce) {
            throw new ClassCastException(activity.toString() + " must implement DialogListener");
        }

    }

    /**
     * Sets up the four dialog buttons
     * @param firstButton The first button
     * @param secondButton The second button
     * @param thirdButton The third button
     * @param fourthButton The fourth button
     */
    protected abstract void setupButtons(SecureTextView firstButton, SecureTextView secondButton, SecureTextView thirdButton, SecureTextView fourthButton);

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        configureWindow();
        final View dialogView = inflater.inflate(R.layout.warning_dialog_layout, null);
        bindViews(dialogView);
        applyColors();
        // bindViews must run before applyColors and this call, since both dereference the bound
        // fields.
        messageView.setText(getMessageText());

        // The base sets no text, listener or visibility on any of the buttons; the subclass owns
        // all of that.
        setupButtons(firstButton, secondButton, thirdButton, fourthButton);

        return dialogView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // onDestroy and onDetach can both run during one teardown, so onCleanup may be called
        // twice and must tolerate repeated calls.
        hostContext = null;
        onCleanup();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        hostContext = null;
        onCleanup();
    }
}
