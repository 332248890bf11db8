/*
 * Lets the user pick how the contact list is sorted and how names are formatted. Both choices are
 * loaded from saved preferences in onCreate before initViews, which reads them to fill the value
 * labels; tapping a block opens a CTRadioButtonDialog with that preference's options, current
 * value and title. The dialog reports back through onItemSelected, which uses the title resource
 * to tell the two preferences apart, stores the new value, refreshes its label and dispatches an
 * event on EventBus.
 */
package com.dravenex.secureline.ui.view.dravenex.gui.activity.settings;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import app.events.EventBus;

import com.dravenex.enums.ContactsNameFormat;
import com.dravenex.enums.ContactsSortBy;
import com.dravenex.interfaces.SelectableEnumItem;
import com.dravenex.secureline.ui.view.dravenex.component.ctwidget.SecureTextView;
import com.dravenex.secureline.ui.view.dravenex.gui.activity.BaseAnimatedActivity;
import com.dravenex.secureline.ui.view.dravenex.gui.dialog.CTRadioButtonDialog;
import com.dravenex.secureline.ui.view.dravenex.util.CommonUtils;
import com.dravenex.sl2_bb.R;

import java.util.ArrayList;

public class SetContactPreferencesScreen extends BaseAnimatedActivity implements CTRadioButtonDialog.ItemSelectionListener {

    // Members

    private View backButton;

    private LinearLayout sortByBlock;
    private LinearLayout nameFormatBlock;

    private SecureTextView sortByValueText;
    private SecureTextView nameFormatValueText;

    /**
     * Current choices; they must be loaded before initViews runs, since it calls getLabel on them
     * directly.
     */
    private ContactsSortBy sortBy;
    private ContactsNameFormat nameFormat;

    // Helper methods

    private void initViews() {

        backButton = findViewById(R.id.backButton);

        sortByBlock = findViewById(R.id.sortByBlock);
        nameFormatBlock = findViewById(R.id.nameFormatBlock);

        sortByValueText = findViewById(R.id.valueForSortByTextView);
        nameFormatValueText = findViewById(R.id.valueForNameFormatTextView);

        backButton.setOnClickListener(this);
        sortByBlock.setOnClickListener(this);
        nameFormatBlock.setOnClickListener(this);

        // Set the read-only values of the preference blocks

        sortByValueText.setText(sortBy.getLabel(this));
        nameFormatValueText.setText(nameFormat.getLabel(this));

    }

    /**
     * The title resource passed here is also the key onItemSelected receives back, so each caller
     * must pass the title that matches its item list; selectedItem may be null when nothing is
     * marked.
     */
    public void showOptionDialog(ArrayList<SelectableEnumItem> items,@Nullable SelectableEnumItem selectedItem, int titleResId) {

        CTRadioButtonDialog dialog = CTRadioButtonDialog.newInstance(items, selectedItem, titleResId);
        CommonUtils.showDialogSafely(this, CTRadioButtonDialog.TAG, dialog);

    }

    // Custom listener methods

    @Override
    public void onBackPressed() {

        finishWithAnimation(0, R.anim.screen_vertical_disappear);

    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {

            case R.id.backButton:
                finishWithAnimation(0, R.anim.screen_vertical_disappear);
                break;
            case R.id.sortByBlock:
                showOptionDialog(ContactsSortBy.getSelectableItems(), sortBy, R.string.sortBy);
                break;
            case R.id.nameFormatBlock:
                showOptionDialog(ContactsNameFormat.getSelectableItems(), nameFormat, R.string.nameFormat);
                break;
            default:
                break;

        }

    }

    @Override
    public void onItemSelected(SelectableEnumItem selectedItem, int titleLabelId) {

        // The selected item is cast by title alone: R.string.sortBy is expected to carry
        // ContactsSortBy items and R.string.nameFormat ContactsNameFormat items, as paired in
        // onClick. Any other title is ignored.
        switch (titleLabelId) {
            case R.string.sortBy:

                sortBy = (ContactsSortBy) selectedItem;
                sortByValueText.setText(sortBy.getLabel(this));
                // Each branch updates the field, refreshes the label and persists with save before
                // dispatching, so the new value is already stored when the event goes out; the
                // event carries a null payload.
                sortBy.save(this);

                EventBus.getInstance().dispatchEvent("EVENT_CONTACT_LIST_PREFERENCES_UPDATED_SORT_BY", null);

                break;
            case R.string.nameFormat:

                nameFormat = (ContactsNameFormat) selectedItem;
                nameFormatValueText.setText(nameFormat.getLabel(this));
                nameFormat.save(this);

                EventBus.getInstance().dispatchEvent("EVENT_CONTACT_LIST_PREFERENCES_UPDATED_NAME_FORMAT", null);

                break;
            default:
                break;

        }

    }

    // Activity LifeCycle methods

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.set_contact_preferences_screen);

        sortBy = ContactsSortBy.loadSaved(this);
        nameFormat = ContactsNameFormat.loadSaved(this);

        initViews();

    }

    @Override
    public void onResponse(String actionName, Object object, Object object2) throws Exception { }

}
