/*
 * Lets the user pick a time in 24-hour format and returns it either to a TimePickerListener host
 * or to a target fragment. onAttach reads a preset time and a from/to value from the arguments and
 * tries to use the attaching context as the listener. onCreateView presets the picker to that
 * time, or to the current time when there is none. Submit and clear go to the listener when one
 * exists; otherwise they become an onActivityResult call on the target fragment. Each button
 * dismisses the dialog, and the listener is dropped in onDetach and onDestroy.
 */
package com.dravenex.secureline.ui.view.dravenex.gui.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TimePicker;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import app.chat.member.model.TimeOfDay;
import app.log.Logger;

import com.dravenex.sl2_bb.R;

/**
 * DialogFragment returning the picked time to the host if it implements {@link TimePickerListener},
 * otherwise to the target fragment.
 * Result value: {@link #SELECTED_TIME_RESULT_KEY}
 */
public class CTTimePickerDialogFragment extends DialogFragment implements TimePicker.OnTimeChangedListener, View.OnClickListener {

    public static final String TAG = CTTimePickerDialogFragment.class.getSimpleName();
    public static final String PREV_SELECTED_TIME_KEY = "PREV_SELECTED_TIME_BUNDLE_ARG";
    public static final String SELECTED_FROM_OR_TO_KEY = "SELECTED_FROM_OR_TO_ARG";
    public static final String SELECTED_TIME_RESULT_KEY = "SELECTED_TIME_VALUE_RESULT";

    @Nullable private TimePickerListener listener;
    @Nullable private TimeOfDay selectedTime;

    private TimePicker timePicker;
    private Button submitButton;
    private Button clearButton;
    private Button closeButton;

    /**
     * An int the caller passes in and gets back in listener callbacks unchanged; 0 when the
     * arguments lack it.
     */
    private int fromOrTo;

    private void bindViews(View view) {
        timePicker = (TimePicker) view.findViewById(R.id.time_picker);
        submitButton = (Button) view.findViewById(R.id.submit);
        clearButton = (Button) view.findViewById(R.id.clear);
        closeButton = (Button) view.findViewById(R.id.close);
    }

    private void readArguments(@NonNull Bundle args) {
        if(args.containsKey(PREV_SELECTED_TIME_KEY)) {
            // A key stored with a null value still counts as present, so selectedTime becomes null
            // and the picker falls back to the current time.
            selectedTime = (TimeOfDay) args.getSerializable(PREV_SELECTED_TIME_KEY);
        } else {
            selectedTime = null;
        }
        fromOrTo = args.getInt(SELECTED_FROM_OR_TO_KEY, 0);
    }

    /**
     * Sends RESULT_OK with the TimeOfDay under SELECTED_TIME_RESULT_KEY; with no target fragment
     * the result is only logged.
     */
    private void returnResult(@NonNull TimeOfDay timeResponse) {
        Intent data = new Intent();
        data.putExtra(SELECTED_TIME_RESULT_KEY, timeResponse);

        Fragment targetFragment = getTargetFragment();
        if(targetFragment != null) {
            targetFragment.onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, data);
        } else {
            Logger.debug(TAG, "TargetFragment is not provided. Nowhere to return result.");
        }
    }

    /**
     * Also sends RESULT_OK, but with no extra, so the receiver tells a clear from a submit by the
     * missing result key.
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

    private void clearListener() {
        listener = null;
    }

    /**
     * Declared to throw so onAttach can catch a host that does not implement the interface; the
     * dialog then falls back to the target fragment.
     */
    private void attachListener(Object obj) throws ClassCastException {
        listener = (TimePickerListener) obj;
    }

    private void configureWindow() {
        Window window = getDialog().getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(layoutParams);

        window.requestFeature(Window.FEATURE_NO_TITLE);
        window.setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        window.setGravity(Gravity.CENTER);

        // Back presses and outside taps do not dismiss the dialog; only its three buttons do.
        setCancelable(false);
        getDialog().setCanceledOnTouchOutside(false);
    }

    private void setClickListeners() {
        submitButton.setOnClickListener(this);
        clearButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);
    }

    /**
     * Creates a dialog preset to {@code prevSelectedTime}, or to the current time if it is null.
     */
    public CTTimePickerDialogFragment withArguments(@Nullable TimeOfDay prevSelectedTime) {
        // A new fragment is built and returned; the instance this is called on stays unchanged.
        CTTimePickerDialogFragment fragment = new CTTimePickerDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable(PREV_SELECTED_TIME_KEY, prevSelectedTime);
        fragment.setArguments(bundle);

        return fragment;
    }

    /**
     * Creates a dialog preset to {@code prevSelectedTime}, or to the current time if it is null;
     * {@code fromOrTo} is handed back to the {@link TimePickerListener}.
     */
    public CTTimePickerDialogFragment withArguments(@Nullable TimeOfDay prevSelectedTime, int fromOrTo) {
        CTTimePickerDialogFragment fragment = new CTTimePickerDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable(PREV_SELECTED_TIME_KEY, prevSelectedTime);
        bundle.putInt(SELECTED_FROM_OR_TO_KEY, fromOrTo);
        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);

        Bundle args = getArguments();
        if(args != null) {
            readArguments(args);
        }

        // A failed cast is only logged; listener stays null, and results go through the target
        // fragment.
        try {
            attachListener(activity);
        } catch (ClassCastException ce) {
            Logger.debug(TAG, "ClassCastException on setting dialog listener="+ce.getMessage());
        }
    }

    @Override
    public void onClick(View view) {
        switch(view.getId()) {
            case R.id.clear: {
                if (listener != null) {
                    listener.onClear(fromOrTo);
                } else {
                    returnEmptyResult();
                }
                dismiss();
                break;
            }
            case R.id.submit: {
                if (listener != null) {
                    // The time is read from the picker at the moment submit is pressed.
                    listener.onSubmit(TimeOfDay.fromPicker(timePicker), fromOrTo);
                } else {
                    returnResult(TimeOfDay.fromPicker(timePicker));
                }
                dismiss();
                break;
            }
            // Close returns nothing to either the listener or the target fragment.
            case R.id.close: {
                dismiss();
                break;
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        configureWindow();

        View view = inflater.inflate(R.layout.dialog_time_picker, null);
        bindViews(view);
        setClickListeners();
        // setHour and setMinute need API level 23 or higher.
        timePicker.setIs24HourView(true);
        if(selectedTime != null) {
            timePicker.setHour(selectedTime.hour);
            timePicker.setMinute(selectedTime.minute);
        } else {
            TimeOfDay current = TimeOfDay.now();
            timePicker.setHour(current.hour);
            timePicker.setMinute(current.minute);
        }
        timePicker.setOnTimeChangedListener(this);

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // The listener is cleared in both onDestroy and onDetach; clearing it a second time has no
        // effect.
        clearListener();
    }

    @Override
    public void onDetach() {
        super.onDetach();

        clearListener();
    }

    @Override
    public void onTimeChanged(TimePicker timePicker, int hourOfDay, int minute) {
    }

    public interface TimePickerListener {
        void onSubmit(TimeOfDay timeOfDay, int fromOrTo);
        void onClear(int fromOrTo);
    }
}
