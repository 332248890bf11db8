/*
 * Holds the settings for an alert dialog: the message as text or a string resource, up to three
 * button label resources, a theme and whether it can be cancelled. Instances come only from
 * builder(); each Builder setter writes straight into one config object, and build() returns that
 * same object. The positive label defaults to R.string.ok, the theme to Dark and cancelable to
 * false.
 */
package com.dravenex.secureline.ui.view.dravenex.gui.dialog;

import android.text.TextUtils;

import androidx.annotation.StringRes;

import app.log.Logger;

import com.dravenex.sl2_bb.R;

public class AlertDialogConfig {
    public static final String TAG = DialogStyle.class.getSimpleName();

    /**
     * Boxed Integer, so null means no button of this kind was set; only the positive label starts
     * non-null.
     */
    private @StringRes Integer neutralRes;
    private @StringRes Integer negativeRes;
    private @StringRes Integer positiveRes = R.string.ok;
    /**
     * Zero means no resource was set; build() relies on this to tell whether a message source
     * exists.
     */
    private @StringRes int messageRes;
    private String message;
    private DialogStyle.Theme theme = DialogStyle.Theme.Dark;
    private boolean cancelable = false;
    private AlertDialogConfig() {
    }

    public static Builder builder() {
        // Inner-class creation: the Builder keeps a reference to this new config, so all its
        // setters fill that one object.
        return new AlertDialogConfig().new Builder();
    }

    public DialogStyle.Theme getTheme() {
        return theme;
    }

    public @StringRes int getMessageRes() {
        return messageRes;
    }

    public String getMessage() {
        return message;
    }

    public @StringRes Integer getNegativeRes() {
        return negativeRes;
    }

    public @StringRes Integer getNeutralRes() {
        return neutralRes;
    }

    public @StringRes Integer getPositiveRes() {
        return positiveRes;
    }

    public boolean isCancelable() {
        return cancelable;
    }

    public class Builder {

        private Builder() {
        }

        public AlertDialogConfig build() {
            try {
                // At least one message source is required: a non-zero resource id or non-empty
                // text. With messageRes 0 and message null or "", this check fails.
                if (messageRes == 0 && TextUtils.isEmpty(AlertDialogConfig.this.message)) {
                    throw new Exception("Message is required");
                }

                return AlertDialogConfig.this;
            } catch (Exception e) {
                // A missing message is logged and build() returns null instead of throwing, so
                // callers must check the result.
                Logger.errorWithException(TAG, "Fields required", e);
                return null;
            }
        }

        public Builder setCancelable(boolean cancelable) {
            AlertDialogConfig.this.cancelable = cancelable;
            return this;
        }

        public Builder setMessageRes(@StringRes int messageRes) {
            AlertDialogConfig.this.messageRes = messageRes;
            return this;
        }

        public Builder setMessage(String message) {
            AlertDialogConfig.this.message = message;
            return this;
        }

        public Builder setNegativeRes(@StringRes int negativeRes) {
            AlertDialogConfig.this.negativeRes = negativeRes;
            return this;
        }

        public Builder setNeutralRes(@StringRes int neutralRes) {
            AlertDialogConfig.this.neutralRes = neutralRes;
            return this;
        }

        public Builder setPositiveRes(@StringRes int positiveRes) {
            AlertDialogConfig.this.positiveRes = positiveRes;
            return this;
        }

        public Builder setTheme(DialogStyle.Theme theme) {
            AlertDialogConfig.this.theme = theme;
            return this;
        }
    }
}
