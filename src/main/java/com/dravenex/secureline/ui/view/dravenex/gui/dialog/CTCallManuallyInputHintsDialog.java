/*
 * Shows a full-screen pick list of contact entries for a call. newInstance stores the list in the
 * arguments as a Serializable, and onAttach reads it back and keeps the host activity.
 * onCreateView then sizes the window, inflates the scrollable container and adds one row per
 * entry. Tapping a row forwards the click to the host activity, which must implement
 * View.OnClickListener. It then publishes EVENT_CALL_HINT_SELECTED with the tapped entry and
 * dismisses the dialog.
 */
package com.dravenex.secureline.ui.view.dravenex.gui.dialog;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import app.contacts.model2.ContactKind.PhoneKind;
import app.events.EventBus;

import com.dravenex.enums.ContactsNameFormat;
import com.dravenex.secureline.ui.view.dravenex.util.ContactEntry;
import com.dravenex.secureline.ui.view.dravenex.util.TextFormatUtils;
import com.dravenex.sl2_bb.R;

import java.util.ArrayList;

public class CTCallManuallyInputHintsDialog extends DialogFragment {
    private static final String HINTS_LIST_KEY = "HINTS_LIST";
    public static final String TAG = CTCallManuallyInputHintsDialog.class.getSimpleName();

    /**
     * Stays null when no arguments were set, and populateHints then adds no rows.
     */
    ArrayList<ContactEntry> hints;

    private Context context;
    private LinearLayout hintsContainer;

    /**
     * The host is notified first, then the event is published, then the dialog closes; the cast
     * fails if the host activity does not implement View.OnClickListener.
     */
    private View.OnClickListener hintClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            ((View.OnClickListener) context).onClick(view);
            onHintSelected(view.getTag());
            dismiss();
        }
    };


    // region populateHints
    private void populateHints(LayoutInflater inflater, LinearLayout containerLayout) {
        if (hints == null || hints.isEmpty()) {
            return;
        }

        // Loaded once before the loop so every row uses the same name order.
        ContactsNameFormat contactsNameFormat = ContactsNameFormat.loadSaved(context);

        for (ContactEntry hint : hints) {
            // Stays null when the entry has no phone kind, which leaves the number without a label
            // suffix.
            String contactPhoneLabel = null;
            PhoneKind contactPhoneType = hint.getPhoneKind();
            if (contactPhoneType != null) {
                contactPhoneLabel = contactPhoneType.getLabel(this.context);
            }

            // Inflated without a parent, so the row layout's root parameters are not applied;
            // addView gives it default ones.
            View hintItemView = inflater.inflate(R.layout.dialog_pick_item, null);
            View hintClickableArea = hintItemView.findViewById(R.id.clickableArea);

            // get views from row layout
            ImageView hintAvatar = hintItemView.findViewById(R.id.itemAvatar);
            TextView hintTitle = hintItemView.findViewById(R.id.itemTitle);
            TextView hintSubText = hintItemView.findViewById(R.id.subText);
            // getDimension returns pixels, so the size is applied in COMPLEX_UNIT_PX to avoid
            // scaling it a second time.
            hintSubText.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.getResources().getDimension(R.dimen.textSizeSmall));
            View hintCountIndicator = hintItemView.findViewById(R.id.countIndicator);

            // hide unused elements
            hintCountIndicator.setVisibility(View.GONE);

            // set hint avatar
            hintAvatar.setImageDrawable((
                    hint.getSecurityLevel().equals(ContactEntry.SecurityLevel.SECURE) ?
                            this.getResources().getDrawable(R.drawable.lock_icon_blue) :
                            this.getResources().getDrawable(R.drawable.unlock_icon_green))
            );

            // set hint title
            if (contactsNameFormat.equals(ContactsNameFormat.FIRST_LAST)) {
                // FIRST_LAST shows the display name; any other format uses the alternate display
                // name.
                hintTitle.setText(hint.getDisplayName());
            } else {
                hintTitle.setText(hint.getDisplayNameAlt());
            }

            // set phone number and label
            StringBuilder phoneNumberSb = new StringBuilder(TextFormatUtils.formatPhoneNumber(hint.getPhoneNumber()));
            // With a label such as "Work", the subtext becomes the formatted number followed by "
            // (Work)".
            if (contactPhoneLabel != null) {
                phoneNumberSb.append(" (").append(contactPhoneLabel).append(")");
            }
            hintSubText.setText(phoneNumberSb.toString());
            hintSubText.setVisibility(View.VISIBLE);

            containerLayout.addView(hintItemView);

            // onHintSelected receives this tag and only posts the event when it is a ContactEntry.
            hintClickableArea.setTag(hint);
            // One shared listener serves every row; the tag set above tells it which entry was
            // tapped.
            hintClickableArea.setOnClickListener(hintClickListener);

        }
    }

    // endregion populateHints

    // region Static constructor
    public static CTCallManuallyInputHintsDialog newInstance(ArrayList<ContactEntry> hints) {
        // The list goes into the arguments rather than a field, so it is restored if the fragment
        // is recreated.
        CTCallManuallyInputHintsDialog dialog = new CTCallManuallyInputHintsDialog();
        Bundle args = new Bundle();
        // Passed as Serializable, so ContactEntry elements must be serializable when the arguments
        // are saved.
        args.putSerializable(HINTS_LIST_KEY, hints);
        dialog.setArguments(args);
        return dialog;
    }
    // endregion

    // region Hint selection
    private void onHintSelected(Object extra) {
        // publish the selected hint
        if (extra instanceof ContactEntry) {
            // Entries are checked with instanceof, so a click on a view whose tag is not a
            // ContactEntry publishes nothing.
            EventBus.getInstance().dispatchEvent("EVENT_CALL_HINT_SELECTED", extra);
        }
    }
    // endregion Hint selection

    private void configureWindow() {
        // scale dialog window to full screen
        WindowManager.LayoutParams lp = getDialog().getWindow().getAttributes();
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.height = ViewGroup.LayoutParams.MATCH_PARENT;

        getDialog().getWindow().setAttributes(lp);

        getDialog().setCancelable(true);
        // onCreateView runs before the dialog's content is set, which is the point at which
        // requestFeature still takes effect.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        // remove window border and white background from dialog
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        getDialog().getWindow().setGravity(Gravity.CENTER);
    }

    // region LifeCycle
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        Bundle arguments = this.getArguments();
        if (arguments != null) {
            // This cast is unchecked; anything other than a list of ContactEntry stored under this
            // key would fail only when the elements are used.
            hints = (ArrayList<ContactEntry>) arguments.getSerializable(HINTS_LIST_KEY);
        }

        context = activity;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // configure Dialog Window
        configureWindow();

        // Inflate this layout
        View rootView = inflater.inflate(R.layout.dialog_pick_layout_with_scroll, null);

        // setup hints container
        hintsContainer = rootView.findViewById(R.id.itemsContainer);

        // populate hints
        if (hintsContainer != null) {
            // The container is emptied before rows are added so that each hint appears exactly
            // once.
            hintsContainer.removeAllViews();
            populateHints(inflater, hintsContainer);
        }

        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Both references are released so the destroyed fragment keeps no hold on the activity or
        // its views.
        context = null;
        hintsContainer = null;
    }

    // endregion LifeCycle
}
