package com.dravenex.secureline.ui.view.dravenex.gui.dialog;

import androidx.annotation.StringRes;

/**
 * Settings of a ProgressDialog2: title or message text, cancel behaviour and whether the progress
 * is indeterminate.
 */
public class ProgressDialogConfig {

    @StringRes
    int titleRes;
    @StringRes
    int messageRes;
    boolean cancelable = true;
    boolean canceledOnTouchOutside = false;
    boolean indeterminate = true;
    boolean showProgress = true;

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        private final ProgressDialogConfig config = new ProgressDialogConfig();

        public Builder setTitle(@StringRes int titleRes) {
            config.titleRes = titleRes;
            return this;
        }

        public Builder setMessage(@StringRes int messageRes) {
            config.messageRes = messageRes;
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            config.cancelable = cancelable;
            return this;
        }

        public Builder setCanceledOnTouchOutside(boolean canceledOnTouchOutside) {
            config.canceledOnTouchOutside = canceledOnTouchOutside;
            return this;
        }

        public Builder setIndeterminate(boolean indeterminate) {
            config.indeterminate = indeterminate;
            return this;
        }

        public ProgressDialogConfig build() {
            return config;
        }
    }
}
