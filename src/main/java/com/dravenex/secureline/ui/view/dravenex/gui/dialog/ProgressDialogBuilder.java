package com.dravenex.secureline.ui.view.dravenex.gui.dialog;

import androidx.annotation.StringRes;

/**
 * Chained settings of a ProgressDialog2 in the form the file screens use; build() gives the
 * finished settings.
 */
public class ProgressDialogBuilder {

    final ProgressDialogConfig config = new ProgressDialogConfig();

    public static ProgressDialogBuilder newBuilder() {
        return new ProgressDialogBuilder();
    }

    public static ProgressDialogBuilder getInstance() {
        return new ProgressDialogBuilder();
    }

    public static ProgressDialogBuilder builder() {
        return new ProgressDialogBuilder();
    }

    public ProgressDialogBuilder setTitle(@StringRes int titleRes) {
        config.titleRes = titleRes;
        return this;
    }

    public ProgressDialogBuilder setTitleResId(@StringRes int titleRes) {
        return setTitle(titleRes);
    }

    public ProgressDialogBuilder setMessageRes(@StringRes int messageRes) {
        config.messageRes = messageRes;
        return this;
    }

    public ProgressDialogBuilder setCancelable(boolean cancelable) {
        config.cancelable = cancelable;
        return this;
    }

    public ProgressDialogBuilder setIndeterminate(boolean indeterminate) {
        config.indeterminate = indeterminate;
        return this;
    }

    public ProgressDialogBuilder setShowProgress(boolean showProgress) {
        config.showProgress = showProgress;
        return this;
    }

    /** Has no effect: each ProgressDialog2 is built for one use. */
    public ProgressDialogBuilder setUseCache(boolean useCache) {
        return this;
    }

    public ProgressDialogBuilder build() {
        return this;
    }
}
