/*
 * An EditText that opts out of autofill and takes its text classifier from a settings object each
 * time the classifier is read. Its input connection is wrapped by a shared hook manager.
 * Selection, visibility, drag, touch, context-menu and long-click handling are routed through a
 * helper that every constructor builds via initHelper: the helper is created first, then the view
 * is registered with the hook manager, and only then is the helper initialized.
 */
package com.solmetro.gd.widget;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.DragEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewStructure;
import android.view.autofill.AutofillValue;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.textclassifier.TextClassifier;
import android.widget.EditText;

import com.solmetro.gd.content_Impl.ContentSettings;

public class GDEditText extends EditText {

    /**
     * Stays null until initHelper runs after the superclass constructor returns, so overrides
     * invoked before then fall back to plain behaviour.
     */
    private TextEditHelper editHelper = null;

    public GDEditText(Context context) {
        super(context);
        initHelper();
    }

    public GDEditText(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        initHelper();
    }

    public GDEditText(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        initHelper();
    }

    public GDEditText(Context context, AttributeSet attributeSet, int defStyleAttr, int defStyleRes) {
        super(context, attributeSet, defStyleAttr, defStyleRes);
        initHelper();
    }

    @Override
    @TargetApi(Build.VERSION_CODES.O)
    public final int getAutofillType() {
        // Reporting no autofill type tells the framework this view has no value to fill or save;
        // the autofill overrides below match this by ignoring values and returning null.
        return View.AUTOFILL_TYPE_NONE;
    }

    @Override
    public final void autofill(AutofillValue value) {
        // Do not support autofill
    }

    @Override
    public final AutofillValue getAutofillValue() {
        // Do not support autofill
        return null;
    }

    @Override
    @TargetApi(Build.VERSION_CODES.O)
    public final int getImportantForAutofill() {
        // Excludes this view and any descendants from the structure handed to autofill services.
        return View.IMPORTANT_FOR_AUTOFILL_NO_EXCLUDE_DESCENDANTS;
    }

    @Override
    public final void autofill(SparseArray<AutofillValue> values) {
        // Do not support autofill
    }

    @Override
    @TargetApi(Build.VERSION_CODES.O)
    public final TextClassifier getTextClassifier() {

        // Settings are read on every call, so a changed setting applies the next time the
        // classifier is requested.
        ContentSettings configuration = ContentSettings.getInstance(this.getContext());

        if (configuration.isTextClassifierDisabled()) {
            this.setTextClassifier(TextClassifier.NO_OP);
        } else {
            // Passing null makes TextView fall back to the platform's default classifier.
            this.setTextClassifier(null);
        }

        return super.getTextClassifier();
    }

    @TargetApi(Build.VERSION_CODES.O)
    @Override
    public final void setTextClassifier(TextClassifier classifier) {
        super.setTextClassifier(classifier);
    }

    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
        InputConnection currentInput = super.onCreateInputConnection(outAttrs);
        // The input method receives the wrapped connection rather than the one TextView built.
        return ViewHookManager.getInstance().wrapInputConnection(currentInput, this.getContext());
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);

        if (editHelper != null) {
            editHelper.onVisibilityChanged(visibility);
        }
    }

    @Override
    protected void onSelectionChanged(int selectionStart, int selectionEnd) {
        super.onSelectionChanged(selectionStart, selectionEnd);

        if (editHelper != null) {
            editHelper.onSelectionChanged(selectionStart, selectionEnd);
        }
    }

    @Override
    public boolean onDragEvent(DragEvent event) {
        if (editHelper != null) {
            // The helper's verdict decides whether TextView's own drag handling runs or a fixed
            // result is reported.
            TextEditHelper.DragEventResponseAction action = editHelper.handleDragEvent(event);
            switch (action) {
                case CALL_SUPER: {
                    return super.onDragEvent(event);
                }
                case RETURN_FALSE: {
                    return false;
                }
                case RETURN_TRUE: {
                    return true;
                }
            }
        }

        // Reached when there is no helper yet.
        return super.onDragEvent(event);
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public boolean onTouchEvent(MotionEvent event) {
        TextEditHelper.TouchEventResponseAction action = editHelper.handleTouchEvent(event);
        switch (action) {
            case CALL_SUPER: {
                return super.onTouchEvent(event);
            }
            case RETURN_FALSE: {
                return false;
            }
            case RETURN_TRUE: {
                return true;
            }
        }
        // Fallback when the action matches none of the listed cases.
        return super.onTouchEvent(event);
    }

    @Override
    public boolean onTextContextMenuItem(int itemId) {
        if (editHelper != null) {
            // The helper's result is returned as is, and TextView's own cut, copy and paste
            // handling is never invoked from here. With no helper, every menu item reports as
            // unhandled.
            return editHelper.onTextContextMenuItem(itemId);
        }

        return false;
    }

    public void setEditActionEnabled(EditAction action, boolean enabled) {
        if (editHelper != null) {
            editHelper.setEditActionEnabled(action, enabled);
        }
    }

    private void initHelper() {
        editHelper = new TextEditHelper(this, new TextEditHelper.LongClickCallback() {
            @Override
            public void applyLongClickListener(View.OnLongClickListener listener) {
                // GDEditText.super skips this class's setOnLongClickListener override, which would
                // otherwise hand the listener straight back to the helper.
                GDEditText.super.setOnLongClickListener(listener);
            }
        });
        // Registration happens before initialize, so the hook manager already knows the view
        // during the helper's setup.
        ViewHookManager.getInstance().registerView(this);
        editHelper.initialize();
    }

    @Override
    public void setOnLongClickListener(OnLongClickListener l) {
        // The listener goes to the helper rather than the view; the helper installs whatever it
        // chooses through the callback passed in initHelper.
        if (editHelper != null) {
            editHelper.setOnLongClickListener(l);
        }
    }

    @Override
    public void onProvideAutofillStructure(ViewStructure structure, int flags) {
        super.onProvideAutofillStructure(structure, flags);
    }
}
