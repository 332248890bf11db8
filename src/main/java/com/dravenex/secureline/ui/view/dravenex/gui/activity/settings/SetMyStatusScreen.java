/*
 * Lets the user switch their own presence between Available and Busy and shows the current state.
 * onCreate reads the account id from preferences, loads the stored presence code through
 * SyncManager and renders text, colour and check marks. A click sends a change request through
 * TaskDispatcher and shows a progress view. The statusChangeInProgress flag blocks a second
 * request until an outcome arrives. Outcomes and member updates come back as EventBus events to
 * handleUIEvent, which turns them into Message codes for StatusHandler, and the handler posts the
 * matching task to update the views 50 ms later.
 */
package com.dravenex.secureline.ui.view.dravenex.gui.activity.settings;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import app.messaging.tasks.SyncResult;
import app.chat.request.ChangePresenceStatusRequest;
import b.a.a.a.a.f.enums.PresenceStatus;
import app.common.util.AppPreferences;
import app.messaging.tasks.TaskDispatcher;
import app.core.base.feature.data.manager.SyncManager;
import app.log.Logger;
import app.events.EventBus;
import app.events.UiEventListener;
import app.contacts.model3.MemberInfo;

import com.dravenex.secureline.ui.view.dravenex.component.ctwidget.SecureTextView;
import com.dravenex.secureline.ui.view.dravenex.gui.activity.BaseAnimatedActivity;
import com.dravenex.sl2_bb.R;

public class SetMyStatusScreen extends BaseAnimatedActivity implements UiEventListener {

    private static final String TAG = SetMyStatusScreen.class.getSimpleName();

    /**
     * Codes carried in Message.arg1. They start at 1 because handleUIEvent uses 0 to mean an event
     * it does not handle.
     */
    private static final int MSG_STATUS_CHANGED = 1;
    private static final int MSG_STATUS_FAILED = 2;
    private static final int MSG_MEMBER_UPDATED = 3;

    private LinearLayout availableMessagesLayout;
    private LinearLayout busyMessagesLayout;
    private View backButton;

    private View progressView;

    /**
     * Last known own status. The Available and Busy clicks compare against it to skip requests
     * that would change nothing, and SuccessTask overwrites it with the confirmed value.
     */
    private PresenceStatus presenceStatus;
    private SecureTextView statusText;
    private ImageView availableCheck;
    private ImageView busyCheck;

    /**
     * Member id sent in change requests and used to load this account's contact info.
     */
    private long accountId;

    /**
     * True from the moment a request is dispatched until a success or failure event arrives or
     * dispatch is rejected; it also drives the visibility of the progress view.
     */
    private boolean statusChangeInProgress;

    /**
     * Created during activity construction with the no-argument Handler constructor, so it posts
     * to the looper of the thread that builds the activity.
     */
    private StatusHandler statusHandler = new StatusHandler();

    private boolean isActive = false;

    public class StatusHandler extends Handler {

        // Class constructor.
        public StatusHandler() {
        }

        /**
         * Called directly by handleUIEvent rather than through sendMessage, so it runs on the
         * thread that delivered the event. It only schedules work, posting a task 50 ms later on
         * the handler's own looper, where the view changes happen.
         */
        @Override
        public void handleMessage(Message msg) {

            if (msg.arg1 == MSG_STATUS_CHANGED) {
                // The Thread object is never started. Posting it only invokes Thread.run, which
                // calls the wrapped task's run on the handler's looper thread.
                Runnable runnable = new Thread(new SuccessTask(msg.obj));
                postDelayed(runnable, 50);

            } else if (msg.arg1 == MSG_STATUS_FAILED) {
                Runnable runnable = new Thread(new FailureTask(msg.obj));
                postDelayed(runnable, 50);

            } else if (msg.arg1 == MSG_MEMBER_UPDATED) {
                Runnable runnable = new Thread(new RefreshStatusTask());
                postDelayed(runnable, 50);

            } else {
                Logger.debug(TAG, "Unknown message type in handler:  " + msg.arg1);
            }

            super.handleMessage(msg);
        }
    }

    /**
     * Applies a confirmed change. The payload is cast to PresenceStatus, so the success event must
     * carry that type; then the views are redrawn and the progress view is hidden.
     */
    private class SuccessTask implements Runnable {
        Object payload;
        SuccessTask(Object payload) {
            this.payload = payload;
        }
        @Override
        public void run() {
            presenceStatus = (PresenceStatus)payload;
            updateStatusViews();
            statusChangeInProgress = false;
            updateProgressVisibility();
        }
    }

    /**
     * Shows a failure toast and clears the in-progress flag, which hides the progress view and
     * allows a new request. presenceStatus keeps its previous value, so the old selection stays
     * checked.
     */
    private class FailureTask implements Runnable {
        Object payload;
        FailureTask(Object payload) {
            this.payload = payload;
        }
        @Override
        public void run() {
            Toast.makeText(SetMyStatusScreen.this, R.string.changingPresenceStatusFailed, Toast.LENGTH_SHORT).show();

            statusChangeInProgress = false;
            updateProgressVisibility();
        }
    }
    /**
     * Re-reads presence from SyncManager instead of using the event payload, then redraws; the
     * in-progress flag is left untouched.
     */
    private class RefreshStatusTask implements Runnable {
        @Override
        public void run() {
            loadPresenceStatus();
            updateStatusViews();
        }
    }

    /**
     * While a request is pending, a toast is shown and the click is dropped. Otherwise the flag is
     * set before dispatch, so the progress view is visible while the request travels.
     */
    private void requestStatusChange(PresenceStatus presenceStatus) {
        if (statusChangeInProgress) {
            Toast.makeText(SetMyStatusScreen.this, R.string.changingPresenceStatusInProgress, Toast.LENGTH_SHORT).show();
            return;
        }

        statusChangeInProgress = true;
        updateProgressVisibility();

        ChangePresenceStatusRequest request = new ChangePresenceStatusRequest();
        request.setMemberId(accountId);
        request.setStatusMessage("");
        request.setStatus(presenceStatus);

        SyncResult requestAccepted = TaskDispatcher.getInstance().changePresenceStatus(this, request);

        // When checkSyncResult rejects the dispatch outcome, the flag and progress view are reset
        // here so the screen does not stay locked.
        if (!checkSyncResult(requestAccepted)) {

            statusChangeInProgress = false;
            updateProgressVisibility();
        }
    }

    private void initViews() {
        backButton = findViewById(R.id.backButton);
        availableMessagesLayout = (LinearLayout) findViewById(R.id.available_messages_layout);
        busyMessagesLayout = (LinearLayout) findViewById(R.id.busy_messages_layout);

        progressView = findViewById(R.id.changeStatusProgress);

        statusText = (SecureTextView)findViewById(R.id.messages_status_text);
        availableCheck = (ImageView)findViewById(R.id.available_messages_check);
        busyCheck = (ImageView)findViewById(R.id.busy_messages_check);

        // set click listeners
        backButton.setOnClickListener(this);
        availableMessagesLayout.setOnClickListener(this);
        busyMessagesLayout.setOnClickListener(this);
    }

    /**
     * The stored presence is an int used as an ordinal into PresenceStatus.values(). A missing
     * member, a negative code, or a code equal to or above values().length falls back to
     * Available; for example, code 0 yields values()[0], while -1 yields Available.
     */
    private void loadPresenceStatus() {
        MemberInfo memberInfo = SyncManager.getInstance().loadContactInfo(accountId);

        if (memberInfo != null && memberInfo.getPresenceStatus() >= 0 && memberInfo.getPresenceStatus() < PresenceStatus.values().length) {
            presenceStatus = PresenceStatus.values()[memberInfo.getPresenceStatus()];
        } else {

            //  Start with Available.
            presenceStatus = PresenceStatus.Available;
        }
    }

    private void updateStatusViews() {

        // Text and colour come from the UI-side PresenceStatus mapped from the enum. When no
        // mapping exists, the label keeps its previous text and colour, but the check marks below
        // are still updated.
        app.contacts.model3.PresenceStatus uiPresenceStatus = app.contacts.model3.PresenceStatus.fromPresenceCode(presenceStatus);

        if (uiPresenceStatus != null) {
            this.statusText.setText(uiPresenceStatus.getTextRes());
            statusText.setTextColor(ContextCompat.getColor(this, uiPresenceStatus.getColorRes()));
        }

        // Only Busy and Available have check marks. Offline and LastSeenAt clear both, and any
        // other value leaves them as they were.
        switch(presenceStatus) {
            case Busy:
                availableCheck.setVisibility(View.GONE);
                busyCheck.setVisibility(View.VISIBLE);

                break;

            case Available:
                availableCheck.setVisibility(View.VISIBLE);
                busyCheck.setVisibility(View.GONE);

                break;

            case Offline:
            case LastSeenAt:
                availableCheck.setVisibility(View.GONE);
                busyCheck.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }

    private void updateProgressVisibility() {
        // Does nothing if the layout has no progress view.
        if (progressView != null) {
            progressView.setVisibility(statusChangeInProgress ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void onBackPressed() {
        finishWithAnimation(0, R.anim.screen_vertical_disappear);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.backButton: {
                finishWithAnimation(0, R.anim.screen_vertical_disappear);
                break;
            }
            case R.id.available_messages_layout: {
                // Clicking the option that is already selected sends no request.
                if (!presenceStatus.equals(PresenceStatus.Available)) {
                    requestStatusChange(PresenceStatus.Available);
                }

                break;
            }
            case R.id.busy_messages_layout: {

                if (!presenceStatus.equals(PresenceStatus.Busy)) {
                    requestStatusChange(PresenceStatus.Busy);
                }

                break;
            }
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.set_my_status_screen);
        initViews();

        // accountId must be set before loadPresenceStatus, which uses it to look up this member.
        accountId = AppPreferences.getCachedTimestamp(this);

        loadPresenceStatus();
        updateStatusViews();
        // The flag is reset each time the activity is created, so a recreated screen starts
        // unlocked.
        statusChangeInProgress = false;

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Listeners are added in onStart but removed only here, so events still reach the handler
        // while the screen is stopped.
        EventBus.getInstance().removeListener("EVENT_PRESENCE_STATUS_CHANGED", this);
        EventBus.getInstance().removeListener("EVENT_PRESENCE_STATUS_CHANGE_FAILURE", this);
        EventBus.getInstance().removeListener("EVENT_MEMBER_STATUS_UPDATED", this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        EventBus.getInstance().addListener("EVENT_PRESENCE_STATUS_CHANGED", this);
        EventBus.getInstance().addListener("EVENT_PRESENCE_STATUS_CHANGE_FAILURE", this);
        EventBus.getInstance().addListener("EVENT_MEMBER_STATUS_UPDATED", this);
    }

    @Override
    public void onStop() {
        super.onStop();


    }

    @Override
    public void handleUIEvent(String eventType, Object payload) {

        // arg1 starts at 0 and is raised only for the three handled event types; any other event
        // leaves it at 0 and is dropped by the check below.
        Message msg = new Message();
        msg.arg1 = 0;

        switch(eventType) {
            case "EVENT_PRESENCE_STATUS_CHANGED":
                msg.arg1 = MSG_STATUS_CHANGED;
                msg.obj = payload;
                break;
            case "EVENT_PRESENCE_STATUS_CHANGE_FAILURE":
                msg.arg1 = MSG_STATUS_FAILED;
                msg.obj = payload;
                break;
            case "EVENT_MEMBER_STATUS_UPDATED":
                msg.arg1 = MSG_MEMBER_UPDATED;
                msg.obj = payload;
                break;
        }

        if (msg.arg1 > 0) {
            statusHandler.handleMessage(msg);
        }
    }

    @Override
    public void onResponse(String eventType, Object objValue, Object feedback) throws Exception {

    }

}
