// Stands in for the container SDK's text edit helper: cut, copy, paste and select-all go through the container clipboard within the container's copy policy.
package com.solmetro.gd.widget;

import android.content.ClipData;
import android.text.Editable;
import android.text.Selection;
import android.view.DragEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.solmetro.gd.content.ClipboardManager;
import com.solmetro.gd.content_Impl.ContentSettings;

import java.util.EnumSet;

public class TextEditHelper {

    public enum DragEventResponseAction { CALL_SUPER, RETURN_FALSE, RETURN_TRUE }

    public enum TouchEventResponseAction { CALL_SUPER, RETURN_FALSE, RETURN_TRUE }

    public interface LongClickCallback {
        void applyLongClickListener(View.OnLongClickListener listener);
    }

    private final EditText view;
    private final LongClickCallback longClickCallback;
    private final EnumSet<EditAction> disabled = EnumSet.noneOf(EditAction.class);

    public TextEditHelper(EditText view, LongClickCallback longClickCallback) {
        this.view = view;
        this.longClickCallback = longClickCallback;
    }

    public void initialize() {
    }

    public void setOnLongClickListener(View.OnLongClickListener listener) {
        longClickCallback.applyLongClickListener(listener);
    }

    public void setEditActionEnabled(EditAction action, boolean enabled) {
        if (enabled) disabled.remove(action); else disabled.add(action);
    }

    public DragEventResponseAction handleDragEvent(DragEvent event) {
        return DragEventResponseAction.CALL_SUPER;
    }

    public TouchEventResponseAction handleTouchEvent(MotionEvent event) {
        return TouchEventResponseAction.CALL_SUPER;
    }

    public void onVisibilityChanged(int visibility) {
    }

    public void onSelectionChanged(int selectionStart, int selectionEnd) {
    }

    /** Handles select-all, cut, copy and paste itself; a blocked action is consumed without effect. */
    public boolean onTextContextMenuItem(int itemId) {
        EditAction action = itemId == android.R.id.selectAll ? EditAction.SELECT_ALL
                : itemId == android.R.id.cut ? EditAction.CUT
                : itemId == android.R.id.copy ? EditAction.COPY
                : itemId == android.R.id.paste || itemId == android.R.id.pasteAsPlainText ? EditAction.PASTE : null;
        if (action == null) return false;
        if (disabled.contains(action)) return true;
        Editable text = view.getText();
        int start = Math.max(0, Math.min(view.getSelectionStart(), view.getSelectionEnd()));
        int end = Math.max(0, Math.max(view.getSelectionStart(), view.getSelectionEnd()));
        if (action == EditAction.SELECT_ALL) {
            Selection.selectAll(text);
        } else if (action == EditAction.PASTE) {
            android.content.ClipboardManager clipboard = (android.content.ClipboardManager)
                    view.getContext().getSystemService(android.content.Context.CLIPBOARD_SERVICE);
            ClipData clip = clipboard.getPrimaryClip();
            if (clip != null && clip.getItemCount() > 0) {
                text.replace(start, end, clip.getItemAt(0).coerceToText(view.getContext()));
            }
        } else if (ContentSettings.getInstance(view.getContext()).isCopyAllowed()) {
            ClipboardManager.getInstance(view.getContext())
                    .setPrimaryClip(ClipData.newPlainText(null, text.subSequence(start, end)));
            if (action == EditAction.CUT) text.delete(start, end);
        }
        return true;
    }
}
