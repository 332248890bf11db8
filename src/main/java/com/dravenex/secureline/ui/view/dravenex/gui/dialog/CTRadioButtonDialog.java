/*
 * Shows a titled list of SelectableEnumItem choices as radio buttons in a full-screen transparent
 * dialog, and reports the picked item to the host activity. newInstance stores the items, the
 * current selection and the title resource as parcelables in the arguments. onAttach reads them
 * back and keeps the activity as context. onCreateView sets the title and builds the radio group.
 * Picking a button calls ItemSelectionListener.onItemSelected with the item and title id when the
 * activity implements it, then dismisses the dialog.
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
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.fragment.app.DialogFragment;

import com.dravenex.interfaces.SelectableEnumItem;
import com.dravenex.secureline.ui.view.dravenex.component.ctwidget.SecureTextView;
import com.dravenex.secureline.ui.view.dravenex.util.CTRadioButton;
import com.dravenex.sl2_bb.R;

import java.util.ArrayList;

public class CTRadioButtonDialog extends DialogFragment {
    private static final String ARG_ITEMS = "ITEMS_ARRAY_ARG";
    private static final String ARG_SELECTED_ITEM = "SELECTED_ITEM_ARG";
    private static final String ARG_TITLE_RES_ID = "TITLE_RES_ID_ARG";

    public static final String TAG = CTRadioButtonDialog.class.getSimpleName();

    private ArrayList<SelectableEnumItem> items;
    private SelectableEnumItem selectedItem;
    private int titleResId;
    private Context context;

    /**
     * The title id comes back with the item, so one listener can tell apart results from dialogs
     * opened with different titles.
     */
    public interface ItemSelectionListener {
        void onItemSelected(@NonNull SelectableEnumItem item, @StringRes int titleResId);
    }

    private void addRadioButtons(@NonNull LinearLayout container) {
        RadioGroup radioGroup = new RadioGroup(context);
        // The same dimension pads each button on all four sides and the group on every side except
        // the right.
        int padding = context.getResources().getDimensionPixelSize(R.dimen.padding);
        radioGroup.setPadding(padding, padding, 0, padding);
        for (int i = 0; i < items.size(); i++) {
            RadioButton radioButton = new CTRadioButton(context);
            radioButton.setPadding(padding, padding, padding, padding);
            SelectableEnumItem item = items.get(i);
            radioButton.setText(item.getLabel(getContext()));
            // A matching selection is checked. With no selection the first item is checked
            // instead, and a selection that matches no item leaves every button unchecked.
            if (selectedItem != null && selectedItem.equals(item)) {
                radioButton.setChecked(item.equals(selectedItem));
            } else if (selectedItem == null && i == 0) {
                radioButton.setChecked(true);
            }
            // Ids count up from 100 by position, so the third item gets 102. The id is set before
            // addView so that the group records the checked button under it.
            radioButton.setId(100 + i);
            radioButton.setTag(item);
            radioGroup.addView(radioButton);
        }

        // The listener is registered only after all buttons are added. Checking the preselected
        // button during the build therefore does not fire it and close the dialog at once.
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int id) {
                // The group reports the new button's id; the button is looked up by that id and
                // the item is read from its tag.
                RadioButton selectedButton = radioGroup.findViewById(id);
                if (context instanceof ItemSelectionListener) {
                    ((ItemSelectionListener) context).onItemSelected((SelectableEnumItem) selectedButton.getTag(), titleResId);
                }
                dismiss();
            }
        });

        container.addView(radioGroup);
    }

    public static CTRadioButtonDialog newInstance(ArrayList<SelectableEnumItem> items, @Nullable SelectableEnumItem selectedItem, @StringRes int titleRes) {
        CTRadioButtonDialog lockTypePickerDialog = new CTRadioButtonDialog();
        Bundle args = new Bundle();
        args.putParcelableArrayList(ARG_ITEMS, items);
        args.putParcelable(ARG_SELECTED_ITEM, selectedItem);
        args.putInt(ARG_TITLE_RES_ID, titleRes);
        lockTypePickerDialog.setArguments(args);
        return lockTypePickerDialog;
    }

    /**
     * Method for configuring the dialog window.
     */
    private void configureWindow() {
        WindowManager.LayoutParams lp = getDialog().getWindow().getAttributes();
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
        getDialog().getWindow().setAttributes(lp);
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getDialog().getWindow().setGravity(Gravity.CENTER);
        getDialog().setCancelable(true);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        Bundle bundle = getArguments();
        if (bundle != null) {
            items = bundle.getParcelableArrayList(ARG_ITEMS);
            selectedItem = (SelectableEnumItem) bundle.getParcelable(ARG_SELECTED_ITEM);
            // A missing title reads as 0, which onCreateView treats as no title and hides the
            // title view.
            titleResId = bundle.getInt(ARG_TITLE_RES_ID, 0);
        }

        context = activity;
    }

    /**
     * Life cycle method onCreateView
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        configureWindow();

        View rootView = inflater.inflate(R.layout.radio_button_dialog, null);
        LinearLayout itemsContainer = (LinearLayout) rootView.findViewById(R.id.itemsContainer);
        SecureTextView dialogTitle = (SecureTextView) rootView.findViewById(R.id.dialogTitle);

        if (titleResId != 0) {
            dialogTitle.setText(titleResId);
            dialogTitle.setVisibility(View.VISIBLE);
        } else {
            dialogTitle.setVisibility(View.GONE);
        }

        addRadioButtons(itemsContainer);

        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // References are dropped in both onDestroy and onDetach, whichever runs first.
        items = null;
        selectedItem = null;
        context = null;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        items = null;
        selectedItem = null;
        context = null;
    }
}
