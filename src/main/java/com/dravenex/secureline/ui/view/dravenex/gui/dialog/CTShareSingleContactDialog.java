/*
 * Lets the user choose which of one contact's numbers to share, and publishes the choice on the
 * event bus. The contact arrives as a Serializable argument, and onAttach takes its records.
 * onCreateView seeds the selection from the contact's tags, adds a name header and adds one
 * checkbox row per record. Row taps toggle a value in selectedNumbers, the select-all button fills
 * or empties it, and updateSelectAllButton keeps its label in step. Apply writes the selection
 * back as the contact's tags, dispatches EVENT_SHARE_CONTACTS_DIALOG_PICK_NUMBERS with the
 * contact, and dismisses.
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
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import app.contacts.model2.ContactBean;
import app.contacts.model3.ContactRecord;
import app.events.EventBus;
import app.events.UiEventListener;

import com.dravenex.enums.ContactsNameFormat;
import com.dravenex.enums.ImageSize;
import com.dravenex.secureline.ui.view.dravenex.component.ctwidget.SecureTextView;
import com.dravenex.secureline.ui.view.dravenex.util.ContactUtils;
import com.dravenex.secureline.ui.view.dravenex.util.TextFormatUtils;
import com.dravenex.secureline.ui.view.dravenex.util.avatar.AvatarManager;
import com.dravenex.sl2_bb.R;

import java.util.ArrayList;

public class CTShareSingleContactDialog extends DialogFragment implements UiEventListener {

    public static final String TAG = CTShareSingleContactDialog.class.getSimpleName();
    private static final String ARG_CONTACT = "CONTACT_ARG";

    /**
     * The contact's records, or an empty list when the argument holds no contact; the row loop
     * also accepts null here.
     */
    private ArrayList<ContactRecord> contactRecords;
    private ContactBean groupMember;
    private Context context;
    private LinearLayout itemsContainer;
    private Button selectAllButton;
    private Button applyButton;
    /**
     * The working selection, held as record values (phone numbers as formatted in onCreateView);
     * on apply it becomes the contact's tags.
     */
    private ArrayList<String> selectedNumbers;

    public static CTShareSingleContactDialog newInstance(ContactBean groupMember) {
        CTShareSingleContactDialog fragment = new CTShareSingleContactDialog();

        Bundle args = new Bundle();
        args.putSerializable(ARG_CONTACT, groupMember);
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Back press and outside taps can dismiss this dialog, which drops the selection, since only
     * apply writes it back.
     */
    private void configureWindow() {
        final WindowManager.LayoutParams params = getDialog().getWindow().getAttributes();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.MATCH_PARENT;
        getDialog().getWindow().setAttributes(params);
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getDialog().getWindow().setGravity(Gravity.CENTER);
        getDialog().setCancelable(true);
    }

    @Override
    public void onAttach(Activity context) {
        super.onAttach(context);

        // Read here so groupMember and contactRecords are set before onCreateView builds the rows.
        Bundle extras = getArguments();
        if (extras != null) {
            groupMember = (ContactBean) extras.getSerializable(ARG_CONTACT);
            if (groupMember != null) {
                contactRecords = groupMember.getContactNumbers();
            } else {
                contactRecords = new ArrayList<>();
            }
        }
        this.context = context;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        configureWindow();

        // Copied, so row toggles change only this list until apply writes it back.
        selectedNumbers = new ArrayList<>(groupMember.getTags());

        final View dialogPickLayout = inflater.inflate(R.layout.dialog_share_single_contact_layout, null);
        itemsContainer = dialogPickLayout.findViewById(R.id.itemsContainer);

        // Creating Header
        {
            View headerView = inflater.inflate(R.layout.dialog_header, null);
            TextView headerTitle = (SecureTextView) headerView.findViewById(R.id.headerTitle);
            // Uses the display name when the saved format is first-last, and the alternate display
            // name otherwise.
            if (ContactsNameFormat.loadSaved(context).equals(ContactsNameFormat.FIRST_LAST)) {
                headerTitle.setText(groupMember.getDisplayName());
            } else {
                headerTitle.setText(groupMember.getDisplayNameAltValue());
            }
            itemsContainer.addView(headerView);
        }

        // Creating list content
        if (contactRecords != null && !contactRecords.isEmpty()) {
            for (ContactRecord item : contactRecords) {
                View itemView = inflater.inflate(R.layout.dialog_share_contact_item, null);
                LinearLayout clickableArea = itemView.findViewById(R.id.clickableArea);
                ImageView avatar = itemView.findViewById(R.id.itemAvatar);
                TextView title = (SecureTextView) itemView.findViewById(R.id.itemTitle);
                TextView subText = (SecureTextView) itemView.findViewById(R.id.subText);

                String subTextLabel = "";
                // Only phone records get formatting and a label; records on other channels show
                // their value unchanged with an empty subtext.
                if (item.getChannel().equals(ContactRecord.Channel.Phone)) {
                    String formattedPhoneNumber = TextFormatUtils.formatPhoneNumber(item.getValue());

                    // The formatted string replaces the record's value, so the checkbox check
                    // below and every later toggle compare formatted numbers; a tag stored
                    // unformatted leaves its row unchecked.
                    item.setValue(formattedPhoneNumber);

                    String rawLabel = item.getLabel();
                    subTextLabel = ContactUtils.getPhoneLabel(context, rawLabel);
                }

                // Every row shows the contact's own avatar, not one per record.
                AvatarManager.getInstance().showUserAvatar(avatar, groupMember.getRowId(), groupMember.getThumbnail(),
                        groupMember.getFirstName(), groupMember.getLastName(), false, ImageSize.CONTACT_ITEM);
                title.setText(item.getValue());
                subText.setText(subTextLabel);

                CheckBox checkBox = clickableArea.findViewById(R.id.checkBox);
                checkBox.setChecked(selectedNumbers.contains(item.getValue()));

                itemsContainer.addView(itemView);
                // The record is kept as the row's tag so the click listener can read its value.
                clickableArea.setTag(item);
                clickableArea.setOnClickListener(onClickListener);
            }
        }

        applyButton = dialogPickLayout.findViewById(R.id.applySelectedPhones);
        selectAllButton = dialogPickLayout.findViewById(R.id.selectAll);

        applyButton.setOnClickListener(onClickListener);
        selectAllButton.setOnClickListener(onClickListener);

        updateSelectAllButton();

        return dialogPickLayout;
    }

    /**
     * One listener serves rows, select-all and apply, split by view id; rows all share
     * R.id.clickableArea and are told apart by their ContactRecord tag.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.clickableArea:
                    if (v.getTag() instanceof ContactRecord) {
                        ContactRecord selectedItem = (ContactRecord) v.getTag();
                        CheckBox checkBox = v.findViewById(R.id.checkBox);

                        // Membership decides the toggle: a value already present is removed (its
                        // first occurrence), an absent one is added, and the checkbox follows.
                        if (selectedNumbers.contains(selectedItem.getValue())) {
                            checkBox.setChecked(false);
                            selectedNumbers.remove(selectedItem.getValue());
                        } else {
                            checkBox.setChecked(true);
                            selectedNumbers.add(selectedItem.getValue());
                        }
                    }
                    updateSelectAllButton();
                    break;

                case R.id.selectAll:
                    boolean isChecked;
                    // Any selection turns this button into clear-all; only an empty selection
                    // selects every record. Example: with 3 numbers and 1 chosen, a tap clears all
                    // three, and a second tap selects all three.
                    if (selectedNumbers.isEmpty()) {
                        isChecked = true;
                        if (groupMember.getContactNumbers() != null) {
                            for (ContactRecord contact : groupMember.getContactNumbers()) {
                                selectedNumbers.add(contact.getValue());
                            }
                        }
                    } else {
                        isChecked = false;
                        selectedNumbers.clear();
                    }
                    // The header row has no checkbox, so findViewById returns null there and that
                    // row is skipped.
                    for (int i = 0; i < itemsContainer.getChildCount(); i++) {
                        View view = itemsContainer.getChildAt(i);
                        CheckBox checkBox = view.findViewById(R.id.checkBox);
                        if (checkBox != null) {
                            checkBox.setChecked(isChecked);
                        }
                    }
                    updateSelectAllButton();
                    break;

                case R.id.applySelectedPhones:
                    // The selection list itself becomes the tags before the contact is sent on the
                    // bus.
                    groupMember.setTags(selectedNumbers);
                    EventBus.getInstance().dispatchEvent(
                            "EVENT_SHARE_CONTACTS_DIALOG_PICK_NUMBERS", groupMember);
                    dismiss();
                    break;
            }
        }
    };

    /**
     * The label shows select-all only when nothing is selected, the same test the select-all
     * branch uses.
     */
    private void updateSelectAllButton() {
        if (selectedNumbers.isEmpty()) {
            selectAllButton.setText(R.string.shareContactSelectAll);
        } else {
            selectAllButton.setText(R.string.shareContactDeselectAll);
        }
    }

    @Override
    public void handleUIEvent(String event, Object data) {

    }

    /**
     * The context is cleared here and in onDetach, so the dialog holds no activity reference after
     * either step.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        context = null;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        context = null;
    }
}
