/*
 * Full-screen, centred long-press menu for one scheduled-message item. newInstance() puts a
 * Serializable MenuConfig into the arguments, onAttach() reads it back, and onCreateView() adds
 * one row for each action that the config's flags allow. Each row is tagged with an action string
 * that onClick() passes to dispatchAction(). dispatchAction() then calls the matching
 * ActionListener method on the host activity with the config id. Any click on a row dismisses the
 * dialog.
 */
package com.dravenex.secureline.ui.view.dravenex.gui.dialog.scheduled_msg;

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
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.fragment.app.DialogFragment;

import com.dravenex.secureline.ui.view.dravenex.component.ctwidget.SecureTextView;
import com.dravenex.sl2_bb.R;

import java.io.Serializable;

public class ScheduledMessageListLongPressDialog extends DialogFragment implements View.OnClickListener {

    public static final String TAG = ScheduledMessageListLongPressDialog.class.getName();
    private static final String ARG_CONFIG = "CONFIG_ARG";

    /**
     * These strings are compile-time constants, so dispatchAction() can use them as switch labels;
     * each must match the tag that addItem() puts on its row.
     */
    private final String deleteAction = "DELETE_ACTION";
    private final String editAction = "EDIT_ACTION";
    private final String disableAction = "DISABLE_ACTION";
    private final String enableAction = "ENABLE_ACTION";
    private final String cloneAction = "CLONE_ACTION";

    private MenuConfig config;


    /**
     * Inflates one menu row, shows the title on it, tags its clickable area with the action and
     * sends its clicks to this dialog's onClick(). Rows appear in the order they are added.
     */
    private void addItem(LayoutInflater inflater, @StringRes int title, String action, LinearLayout layout) {
        View itemView = inflater.inflate(R.layout.dialog_pick_item_content_center, null);
        View clickableArea = itemView.findViewById(R.id.clickableArea);
        SecureTextView itemTitle = itemView.findViewById(R.id.itemTitle);
        clickableArea.setTag(action);
        clickableArea.setOnClickListener(this);
        itemTitle.setText(title);
        layout.addView(clickableArea);
    }

    public static ScheduledMessageListLongPressDialog newInstance(@NonNull MenuConfig config) {
        ScheduledMessageListLongPressDialog fragment = new ScheduledMessageListLongPressDialog();
        Bundle args = new Bundle();

        // The config goes into the arguments so that onAttach() can restore it, including after
        // the fragment is re-created.
        args.putSerializable(ARG_CONFIG, config);
        fragment.setArguments(args);
        return fragment;
    }

    private void dispatchAction(String action) {
        // A host activity that does not implement ActionListener gets nothing, and an unknown
        // action string matches no case; in both cases onClick() still dismisses.
        if (getActivity() instanceof ActionListener) {
            switch (action) {
                case deleteAction:
                    ((ActionListener) getActivity()).onDelete(config.id);
                    break;
                case editAction:
                    ((ActionListener) getActivity()).onEdit(config.id);
                    break;
                case disableAction:
                    ((ActionListener) getActivity()).onDisable(config.id);
                    break;
                case enableAction:
                    ((ActionListener) getActivity()).onEnable(config.id);
                    break;
                case cloneAction:
                    ((ActionListener) getActivity()).onClone(config.id);
                    break;
            }
        }
    }

    private void configureWindow() {
        // Makes the window fill the screen in both directions, with a transparent background and
        // centred content.
        WindowManager.LayoutParams params = getDialog().getWindow().getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        getDialog().getWindow().setAttributes(params);
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getDialog().getWindow().setGravity(Gravity.CENTER);
        // A back press cancels this menu without calling any listener.
        getDialog().setCancelable(true);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Bundle args = getArguments();
        if (args != null) {
            // Only newInstance() sets these arguments, and onCreateView() reads config without a
            // null check, so the fragment must be created through it.
            this.config = (MenuConfig) args.getSerializable(ARG_CONFIG);
        }
    }

    @Override
    public void onClick(View v) {
        // Only views tagged with a String reach dispatchAction(); the dialog is dismissed after
        // every click, handled or not.
        if (v.getId() == R.id.clickableArea && v.getTag() instanceof String) {
            dispatchAction((String) v.getTag());
        }


        dismiss();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        configureWindow();
        View root = inflater.inflate(R.layout.dialog_pick_layout, null);
        LinearLayout linearLayout = root.findViewById(R.id.itemsContainer);
        // Delete is always offered. For example, editable true, cloneable false, manageable true
        // and enabled true give Delete, Edit, Disable.
        addItem(inflater, R.string.delete, deleteAction, linearLayout);
        if (config.isEditable()) {
            addItem(inflater, R.string.edit, editAction, linearLayout);
        }

        if (config.isCloneable()) {
            addItem(inflater, R.string.clone, cloneAction, linearLayout);
        }

        // Enable and Disable never appear together: a manageable item shows the one that flips its
        // current state, and an item that is not manageable shows neither.
        if (config.isManageable()) {
            if (config.isEnabled()) {
                addItem(inflater, R.string.disable, disableAction, linearLayout);
            } else {
                addItem(inflater, R.string.enable, enableAction, linearLayout);
            }
        }


        return root;
    }

    public interface ActionListener {
        /**
         * Each callback receives MenuConfig.id, the value the caller set with setId().
         */
        void onDelete(long conversationId);

        void onEdit(long conversationId);

        void onEnable(long conversationId);

        void onDisable(long conversationId);

        void onClone(long conversationId);
    }

    /**
     * Flags that choose which menu rows appear, plus the id passed to every ActionListener
     * callback. Editable and cloneable default to false, and manageable and enabled take Java's
     * default of false.
     */
    public static class MenuConfig implements Serializable {
        long id;
        boolean manageable;
        boolean enabled;
        boolean editable = false;
        boolean cloneable = false;

        public long getId() {
            return id;
        }

        public boolean isManageable() {
            return manageable;
        }

        public boolean isCloneable() {
            return cloneable;
        }

        public boolean isEditable() {
            return editable;
        }

        public boolean isEnabled() {
            return enabled;
        }

        public void setManageable(boolean manageable) {
            this.manageable = manageable;
        }

        public void setCloneable(boolean cloneable) {
            this.cloneable = cloneable;
        }

        public void setEditable(boolean editable) {
            this.editable = editable;
        }

        public void setEnabled(boolean enabled) {
            this.enabled = enabled;
        }

        public void setId(long id) {
            this.id = id;
        }
    }
}
