/*
 * Shows a validation code next to a one-minute countdown, and swaps the countdown for a close
 * button when time runs out. From onAttach to onDetach the dialog listens for two profile-update
 * events on EventBus and for an account-failure event on AccountEventBus. Each matching event
 * becomes a Message on ValidationHandler, which posts a dismissal 50 ms later. onCreateView
 * configures the window, binds views, shows the code, then builds and starts the timer, in that
 * order. The close button notifies a ValidationListener activity before dismissing, while back
 * presses and outside touches never cancel the dialog.
 */
package com.dravenex.secureline.ui.view.dravenex.gui.dialog;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.ProgressBar;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import app.events.EventBus;
import app.events.UiEventListener;

import com.dravenex.secureline.ui.controller.manager.events.AccountEventBus;
import com.dravenex.secureline.ui.controller.manager.events.ConversationCallback;
import com.dravenex.secureline.ui.view.dravenex.component.ctwidget.SecureTextView;
import com.dravenex.sl2_bb.R;

public class CTSimNumberValidationDialog extends DialogFragment implements View.OnClickListener, UiEventListener, ConversationCallback {

    public static final String TAG = CTSimNumberValidationDialog.class.getSimpleName();

    private static final String VALIDATION_CODE_KEY = "VALIDATION_CODE";

    private SecureTextView codeView;
    private Button closeButton;

    private ProgressBar progressBar;
    private View countDownContainer;
    private SecureTextView minutesView;
    private SecureTextView secondsView;
    private SecureTextView delimiterView;
    private CountDownTimer countDownTimer;
    /**
     * Null when newInstance received no code; showCode then shows empty text instead of a number.
     */
    @Nullable private Integer validationCode;

    /**
     * Countdown length and progress bar maximum; 60000 ms starts the display at minutes "1" and
     * seconds "00".
     */
    private final int totalMillis = 60000;
    private final int tickMillis = 1000;
    private final boolean cancelable = false;

    /**
     * These codes travel in Message.arg1, not in what; 0 means the event matched nothing and the
     * message is not sent.
     */
    private static final int MSG_SUCCESS = 1;
    private static final int MSG_FAILURE = 2;
    private static final int MSG_ACCOUNT_FAILURE = 3;
    /**
     * The no-argument Handler constructor binds to the looper of the thread that creates this
     * fragment, so handleMessage runs there.
     */
    ValidationHandler handler = new ValidationHandler();

    private void bindViews(View view) {
        closeButton = (Button) view.findViewById(R.id.closeButton);
        codeView = (SecureTextView) view.findViewById(R.id.code);
        progressBar = (ProgressBar) view.findViewById(R.id.countDownProgressBar);
        minutesView = (SecureTextView) view.findViewById(R.id.minutesElapsed);
        secondsView = (SecureTextView) view.findViewById(R.id.secondsElapsed);
        delimiterView = (SecureTextView) view.findViewById(R.id.minSecDelimiter);
        countDownContainer = view.findViewById(R.id.countDownContainer);
    }

    private void closeDialog() {
        // The activity is told only if it implements ValidationListener; otherwise the dialog just
        // dismisses.
        if(getActivity() instanceof ValidationListener) {
            ((ValidationListener) getActivity()).onCloseRequested();
        }
        this.dismiss();
    }

    private void cancelCountDown() {
        if(countDownTimer != null) {
            countDownTimer.cancel();
        }
    }

    private void showCode() {
        if(validationCode != null) {
            codeView.setText(String.valueOf(validationCode));
        } else {
            codeView.setText("");
        }
    }

    private void hideCountDownViews() {
        // Called from the timer's onFinish, so the isAdded check limits the view changes to while
        // the fragment is still attached.
        if(isAdded()) {
            progressBar.setVisibility(View.GONE);
            countDownContainer.setVisibility(View.GONE);
            closeButton.setVisibility(View.VISIBLE);
        }
    }

    private void setupCountDown() {
        progressBar.setMax(totalMillis);
        progressBar.setProgress(totalMillis);

        // 60000 / 60000 = 1, so the minutes field starts at "1".
        minutesView.setText(String.valueOf(totalMillis/(60*1000)));
        secondsView.setText("00");

        final int intervalMillis = tickMillis;

        countDownTimer = new CountDownTimer(totalMillis, intervalMillis) {
            long timeRemaining;
            boolean shouldShowMinutes = true;
            public void onTick(long millisUntilFinished) {
                // The cast is lossless because the remaining time never exceeds 60000 ms.
                int currentProgressBar = (int) millisUntilFinished;
                // Animates from the bar's current value down to the remaining millis over one
                // tick, so the bar drains smoothly instead of jumping once a second.
                ObjectAnimator animation = ObjectAnimator.ofInt(progressBar, "progress", progressBar.getProgress(), currentProgressBar);
                animation.setDuration(intervalMillis);
                animation.setInterpolator(new LinearInterpolator());
                animation.start();

                // Example: with 45500 ms left the else branch runs, hides minutes and delimiter
                // the first time, and sets 45500/1000 = 45 seconds.
                if(currentProgressBar >= 60*1000) {
                    minutesView.setText(String.valueOf(currentProgressBar/(60*1000)));
                    timeRemaining = (currentProgressBar % (60*1000))/1000;
                } else {
                    if(shouldShowMinutes) {
                        minutesView.setVisibility(View.INVISIBLE);
                        delimiterView.setVisibility(View.INVISIBLE);
                        shouldShowMinutes = false;
                    }
                    timeRemaining = currentProgressBar/1000;
                }

                // Seconds get zero padding only while minutes are shown; after minutes are hidden,
                // 5500 ms left shows "5", not "05".
                if(shouldShowMinutes && timeRemaining < 10) {
                    secondsView.setText("0"+timeRemaining);
                } else {
                    secondsView.setText(String.valueOf(timeRemaining));
                }
            }

            public void onFinish() {
                hideCountDownViews();
            }
        };
    }

    public static CTSimNumberValidationDialog newInstance(@Nullable Integer validationCode) {
        CTSimNumberValidationDialog dialog = new CTSimNumberValidationDialog();
        Bundle args = new Bundle();

        // The key is stored only for a non-null code, so its absence is what tells onAttach there
        // is no code.
        if(validationCode != null) {
            args.putInt(VALIDATION_CODE_KEY, validationCode);
        }
        dialog.setArguments(args);
        return dialog;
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

        // Together these keep the dialog open on back press and outside touch; only the close
        // button or an event-driven dismissal removes it.
        setCancelable(false);
        getDialog().setCanceledOnTouchOutside(false);
    }

    private void setListeners() {
        closeButton.setOnClickListener(this);
    }

    private void startCountDown() {
        countDownTimer.start();
    }

    private void setEventListening(boolean shouldListen) {
        // The same array serves subscribe and unsubscribe, so the two calls stay symmetric;
        // onAttach passes true and onDetach passes false.
        String[] events = new String[] { "EVENT_PROFILE_UPDATE_MBN_SIM_CALLING",
                "EVENT_PROFILE_UPDATE_MBN_SIM_CALLING_FAILURE"};
        if(shouldListen) {
            EventBus.getInstance().addListeners(events, this);
            AccountEventBus.getInstance().addListener("EVENT_ACCOUNT_FAILURE", this);
        } else {
            EventBus.getInstance().removeListeners(events, this);
            AccountEventBus.getInstance().removeListener("EVENT_ACCOUNT_FAILURE", this);
        }
    }

    @Override
    public void onResponse(String eventName, Object event, Object data) throws Exception {
        // Only EVENT_ACCOUNT_FAILURE counts here; any other name leaves arg1 at 0, and the message
        // is obtained but not sent.
        Message msg = handler.obtainMessage();
        msg.arg1 = 0;
        if(eventName.equalsIgnoreCase("EVENT_ACCOUNT_FAILURE")) {
            msg.arg1 = MSG_ACCOUNT_FAILURE;
            msg.obj = data;
        }

        if(msg.arg1 > 0) {
            handler.sendMessage(msg);
        }
    }

    public interface ValidationListener {
        void onCloseRequested();
    }

    /**
     * Runs on the handler's looper after the 50 ms delay and returns early once the fragment is no
     * longer added. dismissAllowingStateLoss avoids an exception when state was already saved.
     */
    private class DismissTask implements Runnable{

        public DismissTask(boolean success) {
            this.succeeded = success;
        }

        private boolean succeeded;

        @Override
        public void run() {
            if(!isAdded()) {
                return;
            }
            dismissAllowingStateLoss();
         }
    }

    public class ValidationHandler extends Handler{
        @Override
        public void handleMessage(Message msg) {
            int what = msg.arg1;
            if(what == MSG_SUCCESS) {
                // postDelayed treats the Thread only as a Runnable, so DismissTask.run executes on
                // this handler's looper and not on a new thread.
                Thread t = new Thread(new DismissTask(true));
                postDelayed(t, 50);
            } else if(what == MSG_FAILURE) {
                Thread t = new Thread(new DismissTask(false));
                postDelayed(t, 50);
            } else if(what == MSG_ACCOUNT_FAILURE) {
                Thread t = new Thread(new DismissTask(false));
                postDelayed(t, 50);
            }
            super.handleMessage(msg);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        Bundle args = getArguments();
        if(args != null) {
            // A missing key gives null rather than getInt's default 0, so a code of 0 is kept
            // apart from no code.
            validationCode = args.containsKey(VALIDATION_CODE_KEY) ? args.getInt(VALIDATION_CODE_KEY) : null;
        }
        // Subscribing at attach time means events that arrive before the view exists still reach
        // the handler; DismissTask checks isAdded before dismissing.
        setEventListening(true);
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()) {
            case R.id.closeButton:
                closeDialog();
                break;
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        configureWindow();

        View rootView = inflater.inflate(R.layout.sim_number_validation_dialog, null);
        bindViews(rootView);
        setListeners();
        showCode();
        setupCountDown();
        startCountDown();

        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        // Unsubscribing and cancelling the timer happen before the superclass detaches, so neither
        // the buses nor the timer call into a detached fragment.
        setEventListening(false);
        cancelCountDown();
        super.onDetach();
    }

    @Override
    public void handleUIEvent(final String event, final Object object) {
        // Maps the two profile events to success or failure codes. The event object rides along in
        // obj, but handleMessage never reads it.
        Message msg = handler.obtainMessage();
        msg.arg1 = 0;
        switch (event) {
            case "EVENT_PROFILE_UPDATE_MBN_SIM_CALLING":
                msg.arg1 = MSG_SUCCESS;
                msg.obj = object;
                break;
            case "EVENT_PROFILE_UPDATE_MBN_SIM_CALLING_FAILURE":
                msg.arg1 = MSG_FAILURE;
                msg.obj = object;
                break;
        }

        if(msg.arg1 > 0) {
            handler.sendMessage(msg);
        }
    }
}
