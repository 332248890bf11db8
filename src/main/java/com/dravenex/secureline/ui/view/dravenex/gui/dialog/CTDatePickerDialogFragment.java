/*
 * Shows a full-screen date picker whose earliest selectable day is minDate, opening on the
 * previously selected date when one is given. Arguments are read in onAttach so that onCreateView
 * can seed the picker from them, and the host Context becomes the listener if it implements
 * OnDatePickedListener. Each outcome (a picked day, today, or a cleared selection) goes to that
 * listener when one is attached and otherwise to the target fragment through onActivityResult; the
 * dialog then dismisses itself. The isBinding flag and workingDate are shared between onCreateView
 * and onDateChanged so that setup changes and year-only scrolling do not close the dialog.
 */
package com.dravenex.secureline.ui.view.dravenex.gui.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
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
import android.widget.DatePicker;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import app.chat.member.model.CalendarDate;
import app.log.Logger;

import com.dravenex.sl2_bb.R;

public class CTDatePickerDialogFragment extends DialogFragment implements DatePicker.OnDateChangedListener, View.OnClickListener {
    public static final String TAG = CTDatePickerDialogFragment.class.getSimpleName();
    public static final String KEY_MIN_DATE_ARG = "MIN_DATE_BUNDLE_ARG";
    public static final String KEY_PREV_SELECTED_DATE_ARG = "PREV_SELECTED_DATE_BUNDLE_ARG";
    public static final String KEY_SELECTED_FROM_OR_TO_ARG = "SELECTED_FROM_OR_TO_ARG";
    public  static final String KEY_SELECTED_DATE_RESULT = "SELECTED_DATE_VALUE_RESULT";

    private DatePicker datePicker;
    private Button todayButton;
    private Button clearButton;
    private Button closeButton;

    @Nullable
    private OnDatePickedListener listener;

    @Nullable
    private CalendarDate prevSelectedDate;
    /**
     * Copy of the date the picker opened on. onDateChanged compares against it to tell a year-only
     * change from a month or day change, and updates only its year.
     */
    private CalendarDate workingDate;
    private CalendarDate minDate;
    private int selectedFromOrTo; // passed back to the listener with each result

    /**
     * True only while onCreateView initialises the picker, so that change callbacks fired during
     * setup are ignored.
     */
    private boolean isBinding;

    private void bindViews(View fragmentRoot) {
        datePicker = (DatePicker) fragmentRoot.findViewById(R.id.date_picker);
        todayButton = (Button) fragmentRoot.findViewById(R.id.today);
        clearButton = (Button) fragmentRoot.findViewById(R.id.clear);
        closeButton = (Button) fragmentRoot.findViewById(R.id.close);
    }

    /**
     * Builds and returns a new fragment instead of configuring this one, and leaves the receiver
     * untouched. Without a selectedFromOrTo argument, readArguments falls back to 0.
     */
    public CTDatePickerDialogFragment withArguments(@NonNull CalendarDate minDate, @Nullable CalendarDate prevSelectedDate) {
        CTDatePickerDialogFragment fragment = new CTDatePickerDialogFragment();
        Bundle args = new Bundle();
        args.putSerializable(KEY_MIN_DATE_ARG, minDate);
        args.putSerializable(KEY_PREV_SELECTED_DATE_ARG, prevSelectedDate);

        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Same as the two-argument form, but also stores selectedFromOrTo, which is echoed back on
     * every callback.
     */
    public CTDatePickerDialogFragment withArguments(@NonNull CalendarDate minDate, @Nullable CalendarDate prevSelectedDate, int selectedFromOrTo) {
        CTDatePickerDialogFragment fragment = new CTDatePickerDialogFragment();
        Bundle args = new Bundle();
        args.putSerializable(KEY_MIN_DATE_ARG, minDate);
        args.putSerializable(KEY_PREV_SELECTED_DATE_ARG, prevSelectedDate);
        args.putInt(KEY_SELECTED_FROM_OR_TO_ARG, selectedFromOrTo);

        fragment.setArguments(args);
        return fragment;
    }

    /**
     * minDate is required, because onCreateView dereferences it. A null prevSelectedDate passed to
     * withArguments is still stored under its key, so it reads back as null either way.
     */
    private void readArguments(@NonNull Bundle readFrom) {
        minDate = (CalendarDate) readFrom.getSerializable(KEY_MIN_DATE_ARG);
        if (readFrom.containsKey(KEY_PREV_SELECTED_DATE_ARG)) {
            prevSelectedDate = (CalendarDate) readFrom.getSerializable(KEY_PREV_SELECTED_DATE_ARG);
        } else {
            prevSelectedDate = null;
        }

        selectedFromOrTo = readFrom.getInt(KEY_SELECTED_FROM_OR_TO_ARG, 0);
    }

    /**
     * Used only when no listener is attached. The caller must have set a target fragment and
     * request code; without them the result is only logged.
     */
    private void deliverResult(@NonNull CalendarDate selectedDate) {
        Intent data = new Intent();
        data.putExtra(KEY_SELECTED_DATE_RESULT, selectedDate);

        Fragment targetFragment = getTargetFragment();
        if (targetFragment != null) {
            targetFragment.onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, data);
        } else {
            Logger.debug(TAG, "TargetFragment is not provided. Nowhere to return result.");
        }
    }

    /**
     * A cleared selection is also reported with RESULT_OK. The receiver can tell it apart from a
     * pick only because the KEY_SELECTED_DATE_RESULT extra is absent.
     */
    private void returnEmptyResult() {
        Intent data = new Intent();

        Fragment targetFragment = getTargetFragment();
        if (targetFragment != null) {
            targetFragment.onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, data);
        } else {
            Logger.debug(TAG, "TargetFragment is not provided. Nowhere to return result.");
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        Bundle args = getArguments();
        if (args != null) {
            readArguments(args);
        }

        // If the host does not implement OnDatePickedListener, the cast fails and listener keeps
        // its previous value (null on a fresh fragment), so results fall back to the target
        // fragment.
        try {
            attachListener(context);
        } catch (ClassCastException e) {
            Logger.debug(TAG, "ClassCastException on setting dialog listener=" + e.getMessage());
        }
    }

    private void attachListener(Object listenerContext) throws ClassCastException {
        listener = (OnDatePickedListener) listenerContext;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        clearListener();
    }

    @Override
    public void onDetach() {
        super.onDetach();

        clearListener();
    }

    private void clearListener() {
        listener = null;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.today:
                selectToday();
                break;

            case R.id.clear:
                clearSelection();
                break;

            case R.id.close:
                closeDialog();
                break;

            default:
                // do nothing
        }
    }

    /**
     * Today is reported as it is, without being checked against minDate.
     */
    private void selectToday() {
        CalendarDate today = CalendarDate.today();

        if (listener != null) {
            listener.onDatePicked(today, selectedFromOrTo);
        } else {
            deliverResult(today);
        }

        //done with selecting
        dismiss();
    }

    private void closeDialog() {
        dismiss();
    }

    private void clearSelection() {
        if (listener != null) {
            listener.onDateCleared(selectedFromOrTo);
        } else {
            returnEmptyResult();
        }

        //done with clearing
        dismiss();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        configureWindow();

        final View fragmentRoot = inflater.inflate(R.layout.dialog_date_picker, null);

        bindViews(fragmentRoot);

        bindListeners();

        //setting values
        isBinding = true;
        // init registers this fragment as the change listener. isBinding is already set, so any
        // callback from init, setMinDate or updateDate returns early.
        datePicker.init(minDate.year, minDate.month, minDate.day, this);
        datePicker.setMinDate(minDate.toMillis());
        if (prevSelectedDate != null) {
            // overwrite the date picked
            datePicker.updateDate(
                    prevSelectedDate.year,
                    prevSelectedDate.month,
                    prevSelectedDate.day);

            // Cloned so that the year updates in onDateChanged do not alter the date object read
            // from the arguments.
            workingDate = prevSelectedDate.clone();
        } else {
            workingDate = minDate.clone();
        }
        isBinding = false;

        return fragmentRoot;
    }

    private void bindListeners() {
        todayButton.setOnClickListener(this);
        clearButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);
    }

    /**
     * Called from onCreateView before the layout is returned, which requestFeature needs. Because
     * cancelling and outside touches are disabled, the dialog closes only through its buttons or a
     * date choice.
     */
    private void configureWindow() {
        WindowManager.LayoutParams params = getDialog().getWindow().getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        getDialog().getWindow().setAttributes(params);
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getDialog().getWindow().setGravity(Gravity.CENTER);
        setCancelable(false);
        getDialog().setCanceledOnTouchOutside(false);
    }


    @Override
    public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        // ignore changes made while the picker is being set up
        if (isBinding) {
            return;
        }

        // Example: starting from day D of month M in year Y, scrolling to year Y+1 with M and D
        // unchanged only records Y+1 and leaves the dialog open. Changing the month or day
        // delivers the picker's current date and dismisses.
        if (workingDate.year != year && workingDate.month == monthOfYear && workingDate.day == dayOfMonth) {
            // only the year changed: keep the dialog open
            workingDate.year = year;
        } else {
            if (listener != null) {
                listener.onDatePicked(CalendarDate.fromPicker(datePicker), selectedFromOrTo);
            } else {
                deliverResult(CalendarDate.fromPicker(datePicker));
            }

            dismiss();
        }
    }

    /**
     * Callbacks through which the host activity receives results. selectedFromOrTo is the value
     * given to withArguments.
     */
    public interface OnDatePickedListener {
        void onDateCleared(int selectedFromOrTo);

        void onDatePicked(CalendarDate selectedDate, int selectedFromOrTo);
    }
}
