/*
 * Lets the user pick one of the device's SIM numbers or type a phone number, checks it, and hands
 * the stripped number to the host activity. onAttach reads the member id, the SimInfo and an
 * optional current number from the arguments. onCreateView binds the views and registers two text
 * watchers, then fills up to three slot cards from SimInfo, seeds the input and starts loading the
 * member's mobile numbers. Typing reformats the input and highlights the slot whose number
 * matches, and tapping a slot copies its number into the input. OK validates the input and, on
 * success, calls onNumberSelected; Cancel calls onCancelled; back press and outside taps cannot
 * close the dialog.
 */
package com.dravenex.secureline.ui.view.dravenex.gui.dialog;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.telephony.PhoneNumberFormattingTextWatcher;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RadioButton;

import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;

import app.contacts.model2.MobileNumber;
import app.data.manager.ContactManager;
import app.data.manager.ResultCallback;
import app.core.base.feature.data.manager.SyncManager;
import device.identity.SimInfo;

import com.dravenex.secureline.ui.view.dravenex.component.ctwidget.SecureEditText;
import com.dravenex.secureline.ui.view.dravenex.component.ctwidget.SecureTextView;
import com.dravenex.secureline.ui.view.dravenex.util.TextFormatUtils;
import com.dravenex.sl2_bb.R;

import java.util.ArrayList;

/**
 * Dialog to select/enter a sim number (phone number)
 */
public class CTSelectSimNumberDialog extends DialogFragment implements View.OnClickListener {
    public static final String TAG = CTSelectSimNumberDialog.class.getSimpleName();

    /**
     * Keys written by newInstance and read in onAttach; the current number is stored only when it
     * is non-null, so otherwise it reads back as null.
     */
    private static final String ARG_CURRENT_SIM_NUMBER = "CURRENT_SIM_NUMBER_EXTRA";
    private static final String ARG_SIM_INFO = "SIM_SLOT_HELPER_EXTRA";
    private static final String ARG_MEMBER_ID = "MEMBER_ID_EXTRA";

    /**
     * Set from the arguments in onAttach; memberId is the key for both the mobile-number fetch and
     * the owner-number fallback.
     */
    private long memberId;
    private SimInfo simInfo;
    private String currentSimNumber;
    /**
     * The member's existing mobile numbers, which validateAndSubmit checks so the chosen number is
     * not one of them. It starts empty and is replaced when the fetch callback delivers a non-null
     * list.
     */
    private ArrayList<MobileNumber> mobileNumbers;

    private Button cancelButton;
    private Button okButton;

    private View simSlotsContainer;
    /**
     * Three fixed slot cards. bindSlot and setSlotChecked both map index 1 and 2 to the second and
     * third card, and 0 or any other value to the first.
     */
    private View slotView1;
    private View slotView2;
    private View slotView3;
    private int slotCount;
    /**
     * Set by setupSlots; while it is false the highlighting watcher does nothing.
     */
    private boolean hasSimSlots;

    private SecureEditText phoneNumberInput;
    /**
     * Formats the input as it changes; bindViews registers it before numberTextWatcher.
     */
    private PhoneNumberFormattingTextWatcher phoneNumberWatcher = new PhoneNumberFormattingTextWatcher();

    private TextWatcher numberTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Runs after every edit, including those made by setText in setupSlots and onClick, so
            // a number set by code also lights its slot.
            if (hasSimSlots) {
                // check whether the number matches a phone slot
                String strippedNumber = TextFormatUtils.stripPhoneChars(s.toString().trim());
                // Shorter stripped input cannot match a slot. For example, a 6-character entry
                // clears all three cards, while a 12-character one is looked up in simInfo.
                if (strippedNumber.length() >= 8) {
                    // An index outside 0..2 leaves every slot unchecked.
                    int slot = simInfo.getSlotIndexForNumber(strippedNumber);
                    highlightSlot(slot);
                } else {
                    highlightSlot(-1);
                }
            }
        }
    };

    /**
     * The watchers are added here, before setupSlots writes the first text, so that value is also
     * formatted and highlighted; onDestroyView removes both.
     */
    private void bindViews(View view) {
        cancelButton = view.findViewById(R.id.cancel);
        okButton = view.findViewById(R.id.ok);
        phoneNumberInput = view.findViewById(R.id.numberInput);

        simSlotsContainer = view.findViewById(R.id.simSlotsContainer);
        slotView1 = view.findViewById(R.id.simSlot1);
        slotView2 = view.findViewById(R.id.simSlot2);
        slotView3 = view.findViewById(R.id.simSlot3);

        phoneNumberInput.addTextChangedListener(phoneNumberWatcher);
        phoneNumberInput.addTextChangedListener(numberTextWatcher);
    }

    /**
     * Like selectNumber, this tells the host only if it implements SimNumberListener, and
     * dismisses in either case.
     */
    private void cancel() {
        if (getActivity() instanceof SimNumberListener)
            ((SimNumberListener) getActivity()).onCancelled();
        dismiss();
    }

    private void selectNumber(String number) {
        if (getActivity() instanceof SimNumberListener)
            ((SimNumberListener) getActivity()).onNumberSelected(number);
        dismiss();
    }

    /**
     * Resets both flags first so no state carries over from an earlier view. firstPhoneNumber
     * comes from the first entry in the list, whatever that slot's index is. hasSimSlots must be
     * set before setText runs, because the watcher reads it.
     */
    private void setupSlots() {
        slotCount = 0;
        hasSimSlots = false;
        String firstPhoneNumber = "";
        if (simInfo.getSlots() != null && simInfo.getSlots().size() > 0) {
            // at least one sim was detected by the info
            hasSimSlots = true;
            slotCount = simInfo.getSlots().size();
            firstPhoneNumber = simInfo.getSlots().get(0).number;
            boolean showIndex = simInfo.getSlots().size() > 1;
            for (SimInfo.SimSlot slot : simInfo.getSlots()) {
                // we have sim slot info, try and bind it to one of the slots
                bindSlot(slot, showIndex);
            }

        } else {
            // no slot list, fall back to the default slot
            SimInfo.SimSlot slot = simInfo.getDefaultSlot();
            if (slot != null) {
                bindSlot(slot, false);
                slotCount = 1;
                hasSimSlots = true;
                firstPhoneNumber = slot.number;
            } else {
                // no sim info
                simSlotsContainer.setVisibility(View.GONE);
            }
        }

        if (currentSimNumber != null) {
            // this sim number was selected already, so we must set it again
            phoneNumberInput.setText(currentSimNumber);

        } else if (hasSimSlots) {
            // in the case where at least one sim slot was discovered, we
            // set the first number of the first sim to the input
            // we enter the number like this to get text formatting
            // and to change the slot color
            phoneNumberInput.setText(firstPhoneNumber);

        } else {
            // fall back to the value stored for the member
            String secureIdentifier = SyncManager.getInstance().getOwnerPhoneNumber(memberId);
            if (secureIdentifier != null && !secureIdentifier.isEmpty())
                phoneNumberInput.setText(secureIdentifier);
        }
    }

    /**
     * Chooses the card by slotInfo.index, not by list position. With more than one SIM the card
     * shows index + 1, so index 1 shows "2". The SimSlot is stored as the tag so onClick can read
     * its number back.
     */
    private void bindSlot(SimInfo.SimSlot slotInfo, boolean hasMoreThanOneSim) {
        View slotView;
        switch (slotInfo.index) {
            case 1:
                slotView = slotView2;
                break;
            case 2:
                slotView = slotView3;
                break;
            case 0:
            default:
                slotView = slotView1;
                break;
        }

        if (hasMoreThanOneSim)
            ((SecureTextView) slotView.findViewById(R.id.slotIndex)).setText(String.valueOf(slotInfo.index + 1));

        ((SecureTextView) slotView.findViewById(R.id.slotNumber)).setText(TextFormatUtils.formatPhoneNumber(slotInfo.number));

        // Carrier text is set only when a carrier is present; otherwise the layout's own text
        // stays.
        if (!TextUtils.isEmpty(slotInfo.carrier))
            ((SecureTextView) slotView.findViewById(R.id.slotCarrier)).setText("(" + slotInfo.carrier + ")");

        slotView.setTag(slotInfo);
        slotView.setOnClickListener(this);

        slotView.setVisibility(View.VISIBLE);
    }

    /**
     * Loads the list of mobile numbers
     */
    private void loadMobileNumbers() {
        // Reset before the fetch so validateAndSubmit never loops over null; a null result keeps
        // the empty list.
        mobileNumbers = new ArrayList<>();
        ContactManager.getInstance().fetchRoutes(memberId, new ResultCallback<ArrayList<MobileNumber>>() {
            @Override
            public void onResult(@Nullable ArrayList<MobileNumber> result) {
                if (result != null)
                    mobileNumbers = result;
            }
        });
    }

    /**
     * For index 0, 1 or 2 exactly one card is checked; every other card goes back to white and
     * unchecked.
     */
    private void highlightSlot(int index) {
        // highlight selected slot
        for (int i = 0; i < 3; i++)
            setSlotChecked(i, (index == i));
    }

    /**
     * SimInfo is passed as a Serializable argument; the current number is optional and left out
     * when it is null.
     */
    public static CTSelectSimNumberDialog newInstance(long memberId, SimInfo simInfo, @Nullable String currentSimNumber) {
        CTSelectSimNumberDialog fragment = new CTSelectSimNumberDialog();

        Bundle args = new Bundle();
        args.putLong(ARG_MEMBER_ID, memberId);
        args.putSerializable(ARG_SIM_INFO, simInfo);
        if (currentSimNumber != null)
            args.putString(ARG_CURRENT_SIM_NUMBER, currentSimNumber);
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Checks in order that the input is not empty, that it starts with '+' after stripping, that
     * TextFormatUtils.isValidPhoneNumber accepts it, and that it matches none of the member's
     * mobile numbers. The first failed check sets an error on the input and focuses it. Only the
     * stripped form goes to selectNumber, not the formatted text on screen.
     */
    private void validateAndSubmit() {
        String input = phoneNumberInput.getText().toString();
        if (TextUtils.isEmpty(input)) {
            phoneNumberInput.setError(getString(R.string.phoneNumberIsRequired));
            phoneNumberInput.requestFocus();

        } else {
            // the number must be in international format
            String strippedNumber = TextFormatUtils.stripPhoneChars(input);
            if (!strippedNumber.startsWith("+")) {
                phoneNumberInput.setError(getString(R.string.phoneNumberNotValidManuallyAdding));
                phoneNumberInput.requestFocus();

            } else if (!TextFormatUtils.isValidPhoneNumber(strippedNumber)) {
                phoneNumberInput.setError(getString(R.string.phoneNumberNotValidManuallyAdding));
                phoneNumberInput.requestFocus();

            } else {
                // check if this number isn't the same as one of the member's mobile numbers
                boolean foundTheSameNumber = false;

                // Compares the stripped input with each getMbn by exact string equality; until the
                // fetch callback has delivered a list, the list is empty and nothing matches.
                for (MobileNumber mbn : mobileNumbers) {
                    if (strippedNumber.equals(mbn.getMbn())) {
                        foundTheSameNumber = true;
                        break;
                    }
                }

                if (foundTheSameNumber) {
                    phoneNumberInput.setError(getString(R.string.simNumberTheSameAsMbn));
                    phoneNumberInput.requestFocus();

                } else {
                    selectNumber(strippedNumber);
                }
            }
        }
    }

    /**
     * The same full-screen transparent window as the other dialogs, but back press and outside
     * taps cannot close it, so Cancel is the only way out without a valid number.
     */
    private void configureWindow() {
        final WindowManager.LayoutParams params = getDialog().getWindow().getAttributes();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.MATCH_PARENT;
        getDialog().getWindow().setAttributes(params);
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getDialog().getWindow().setGravity(Gravity.CENTER);
        setCancelable(false);
        getDialog().setCanceledOnTouchOutside(false);
    }

    private void setClickListeners() {
        cancelButton.setOnClickListener(this);
        okButton.setOnClickListener(this);
    }

    /**
     * Sets the card colour and the radio button together so both always show the same state.
     */
    private void setSlotChecked(int slot, boolean checked) {
        View slotView;
        switch (slot) {
            case 1:
                slotView = slotView2;
                break;
            case 2:
                slotView = slotView3;
                break;
            case 0:
            default:
                slotView = slotView1;
                break;
        }

        ((CardView) slotView.findViewById(R.id.slotCardView)).setCardBackgroundColor(ContextCompat.getColor(getActivity(), checked ? R.color.holoBlueDarkNoTransparent : R.color.white));
        ((RadioButton) slotView.findViewById(R.id.radioButton)).setChecked(checked);
    }

    /**
     * Read here so simInfo and memberId exist before onCreateView calls setupSlots and
     * loadMobileNumbers.
     */
    @Override
    public void onAttach(Activity context) {
        super.onAttach(context);
        Bundle extras = getArguments();
        if (extras != null) {
            memberId = extras.getLong(ARG_MEMBER_ID);
            simInfo = (SimInfo) extras.getSerializable(ARG_SIM_INFO);
            currentSimNumber = extras.getString(ARG_CURRENT_SIM_NUMBER);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.cancel:
                cancel();
                break;

            case R.id.ok:
                validateAndSubmit();
                break;

            case R.id.simSlot1:
            case R.id.simSlot2:
            case R.id.simSlot3:
                // clear
                phoneNumberInput.setText(null);
                // The number comes from the SimSlot tag set in bindSlot. Writing it fires both
                // watchers, which format it and highlight its card.
                phoneNumberInput.setText(((SimInfo.SimSlot) view.getTag()).number);
                break;
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Order matters: views must be bound before the listeners and slot setup use them, and the
        // watchers must be in place before setupSlots seeds the text.
        configureWindow();
        final View rootView = inflater.inflate(R.layout.select_sim_number_dialog, null);
        bindViews(rootView);
        setClickListeners();
        setupSlots();
        loadMobileNumbers();
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        // Removes the watchers while the view still exists, so they stop acting on it.
        phoneNumberInput.removeTextChangedListener(phoneNumberWatcher);
        phoneNumberInput.removeTextChangedListener(numberTextWatcher);
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * Implemented by the host activity; onNumberSelected receives the stripped, validated number.
     */
    public interface SimNumberListener {
        void onNumberSelected(String number);

        void onCancelled();
    }
}
