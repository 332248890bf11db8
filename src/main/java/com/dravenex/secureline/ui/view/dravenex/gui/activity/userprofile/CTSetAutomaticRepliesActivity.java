/*
 * Lets the user view and edit their automatic-reply settings: whether replies are sent, an
 * optional start and end date-time window, and separate messages for inside and outside the
 * organization. On creation it binds views, reads the character limit and member id, and requests
 * the current settings through TaskDispatcher. EventBus results come back through handleUIEvent,
 * become Handler messages, and run as small runnables on the handler's thread 50 ms later. The
 * startDate, startTime, endDate and endTime fields mirror what the date and time views show, and
 * the picker dialog callbacks update them. Saving copies those fields and the two texts into
 * AutoReplyBuilder, validates them, sends an update request and waits for the success or failure
 * event.
 */
package com.dravenex.secureline.ui.view.dravenex.gui.activity.userprofile;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import app.chat.request.GetMyProfileAliasRequest;
import app.chat.request.UpdateMemberAutomaticRepliesRequest;
import app.messaging.tasks.TaskDispatcher;
import app.events.EventBus;
import app.events.UiEventListener;
import app.chat.member.model.CalendarDate;
import app.chat.member.model.TimeOfDay;
import app.contacts.model2.AutoReply;
import app.common.util.AppPreferences;
import app.common.util.NetworkUtil;
import app.log.Logger;

import com.dravenex.secureline.ui.view.dravenex.component.DebouncedClickListener;
import com.dravenex.secureline.ui.view.dravenex.component.ctwidget.SecureEditText;
import com.dravenex.secureline.ui.view.dravenex.component.ctwidget.SecureTextView;
import com.dravenex.secureline.ui.view.dravenex.gui.activity.ScreenActivity;
import com.dravenex.secureline.ui.view.dravenex.gui.dialog.CTDatePickerDialogFragment;
import com.dravenex.secureline.ui.view.dravenex.gui.dialog.CTTimePickerDialogFragment;
import com.dravenex.secureline.ui.view.dravenex.util.CommonUtils;
import com.dravenex.secureline.ui.view.dravenex.util.TextFormatUtils;
import com.dravenex.sl2_bb.R;

import java.util.Calendar;

/**
 * Serves as the click listener for most views through onClick, as the EventBus listener, and as
 * the result listener for both picker dialogs. Each dialog reports back with a RangeBound ordinal.
 */
public class CTSetAutomaticRepliesActivity extends ScreenActivity implements
        UiEventListener,
        CTDatePickerDialogFragment.OnDatePickedListener,
        CTTimePickerDialogFragment.TimePickerListener {

    private static final String logTag = CTSetAutomaticRepliesActivity.class.getSimpleName();

    /**
     * These values go into Message.arg1. They start at 1 because handleUIEvent treats the default
     * 0 as an unrecognized event and sends nothing.
     */
    private static final int MESSAGE_GET_RECEIVED = 1,
            MESSAGE_GET_FAILURE = 2,
            MESSAGE_UPDATE_SUCCESS = 3,
            MESSAGE_UPDATE_FAILURE = 4;


    /**
     * initProgressBar covers the initial load, saveProgressBar shows while an update is pending,
     * and settingsContainer stays hidden until settings arrive.
     */
    private View initProgressBar, backButton, settingsContainer, sendRepliesContainer;
    private RadioButton doNotSendRadio, sendRepliesRadio;
    private CheckBox onlySendTimeRangeBox;
    private View timeRangeContainer;
    private SecureTextView startMinutesView, endMinutesView, startHoursView, endHoursView,
            startDateView, endDateView, insideTab, outsideTab, charactersLeftView;
    private SecureEditText insideText, outsideText;
    private Button saveChangesButton;
    private View saveProgressBar;


    /**
     * The limit shown in the remaining-characters label. It is read from resources in onCreate
     * before the first label update.
     */
    private int maxCharacters;

    private long userId;

    /**
     * These mirror the values shown in the date and time views, and null means the view shows its
     * hint. Change them through setDateValue and setTimeValue so the field and its view stay in
     * step.
     */
    @Nullable
    private CalendarDate startDate, endDate;
    @Nullable
    private TimeOfDay startTime, endTime;

    /**
     * Settings from the last successful load. saveAutoReply reuses their messages when replies are
     * turned off. The value stays null until a load succeeds.
     */
    @Nullable
    private AutoReply currentSettings;

    /**
     * Created with the no-argument Handler constructor while the activity is constructed, so it
     * posts to the main looper.
     */
    EventHandler handler = new EventHandler();

    /**
     * Save goes through this listener instead of onClick, which has no case for the save button.
     */
    private DebouncedClickListener saveClickListener = new DebouncedClickListener() {
        @Override
        public void onDebouncedClick(View v) {
            if (v.getId() == R.id.saveChanges) {
                saveAutoReply();
            }
        }
    };

    /**
     * After any edit in either field, recomputes the counter for the visible message field, judged
     * by insideText's visibility.
     */
    TextWatcher textWatcher = new TextWatcher() {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            updateCharCount(insideText.getVisibility() == View.VISIBLE);
        }
    };

    /**
     * The ordinals of these values travel through the picker dialogs' arguments and come back in
     * the callbacks. There FROM selects the start fields and any other value selects the end
     * fields.
     */
    private enum RangeBound {
        FROM, TO
    }

    /**
     * A snapshot of the form built by saveAutoReply. validate runs first, then toAutoReplySettings
     * turns the snapshot into the update request.
     */
    private static class AutoReplyBuilder {
        boolean enabled;
        boolean onlyInTimeRange;

        @Nullable
        CalendarDate startDate;
        @Nullable
        TimeOfDay startTime;

        @Nullable
        CalendarDate endDate;
        @Nullable
        TimeOfDay endTime;

        @Nullable
        String insideMessage, outsideMessage;

        public AutoReplyBuilder(boolean enabled, boolean onlyInTimeRange) {
            this.enabled = enabled;
            this.onlyInTimeRange = onlyInTimeRange;
        }

        /**
         * Sets start and end only when replies are enabled and limited to a range; otherwise the
         * request carries no times, even if dates are held. A missing start time defaults to now
         * and a missing end time to 00:00, and both are written back into the builder. Each
         * date-time becomes epoch milliseconds through a Calendar in the default time zone.
         */
        public UpdateMemberAutomaticRepliesRequest toAutoReplySettings() {
            UpdateMemberAutomaticRepliesRequest autoReply = new UpdateMemberAutomaticRepliesRequest();
            autoReply.setEnabled(enabled);

            if (enabled && onlyInTimeRange) {
                if (startDate != null) {
                    if (startTime == null) {
                        startTime = TimeOfDay.now();
                    }
                    Calendar startDateTime = Calendar.getInstance();
                    startDateTime.set(startDate.year,
                            startDate.month,
                            startDate.day,
                            startTime.hour,
                            startTime.minute);
                    autoReply.setStartTime(startDateTime.getTimeInMillis());
                }

                if (endDate != null) {
                    if (endTime == null) {
                        endTime = new TimeOfDay(0, 0);
                    }
                    Calendar endDateTime = Calendar.getInstance();
                    endDateTime.set(endDate.year,
                            endDate.month,
                            endDate.day,
                            endTime.hour,
                            endTime.minute);
                    autoReply.setEndTime(endDateTime.getTimeInMillis());
                }
            }

            autoReply.setInsideResponse(insideMessage);
            autoReply.setOutsideResponse(outsideMessage);
            return autoReply;
        }

        /**
         * Returns the first problem found as a localized message, or null when the snapshot
         * passes. The order is: end before start, missing range parts, empty inside message, empty
         * outside message.
         */
        @Nullable
        public String validate(Context context) {
            // The ordering check runs even when replies are disabled, but only when all four parts
            // are set. Example: start 10 May 14:00 and end 10 May 13:30 give the end-time error.
            // Equal start and end pass because before is strict.
            if (startDate != null && startTime != null && endDate != null && endTime != null) {
                Calendar startDateTime = Calendar.getInstance();
                startDateTime.set(startDate.year,
                        startDate.month,
                        startDate.day,
                        startTime.hour,
                        startTime.minute);
                Calendar endDateTime = Calendar.getInstance();
                endDateTime.set(endDate.year,
                        endDate.month,
                        endDate.day,
                        endTime.hour,
                        endTime.minute);
                if (endDateTime.before(startDateTime)) {
                    return context.getString(R.string.sendAutoRepliesEndTimeIsLower);
                }
            }

            // When replies are disabled nothing else is checked, so saveAutoReply's fallback
            // messages never fail here.
            if (enabled) {
                if (onlyInTimeRange
                        && (startDate == null || startTime == null || endDate == null || endTime == null)) {
                    return context.getString(R.string.sendAutoRepliesTimeEmpty);
                }

                // saveAutoReply trims the messages before they arrive, so whitespace-only text
                // counts as empty.
                if (insideMessage == null || insideMessage.isEmpty()) {
                    return context.getString(R.string.sendAutoRepliesInsideMessageEmpty);
                }

                if (outsideMessage == null || outsideMessage.isEmpty()) {
                    return context.getString(R.string.sendAutoRepliesOutsideMessageEmpty);
                }
            }
            return null;
        }
    }

    //region UI
    private void bindViews() {
        initProgressBar = findViewById(R.id.initializeProgressBar);
        backButton = findViewById(R.id.backButton);

        settingsContainer = findViewById(R.id.settingsContainer);

        doNotSendRadio = (RadioButton) findViewById(R.id.doNotSendRepliesRadio);
        sendRepliesRadio = (RadioButton) findViewById(R.id.sendRepliesRadio);

        sendRepliesContainer = findViewById(R.id.sendRepliesContainer);

        onlySendTimeRangeBox = (CheckBox) findViewById(R.id.onlySendTimeRange);
        timeRangeContainer = findViewById(R.id.timeRangeContainer);

        startMinutesView = (SecureTextView) findViewById(R.id.startTimeMinutes);
        endMinutesView = (SecureTextView) findViewById(R.id.endTimeMinutes);
        startHoursView = (SecureTextView) findViewById(R.id.startTimeHours);
        endHoursView = (SecureTextView) findViewById(R.id.endTimeHours);
        startDateView = (SecureTextView) findViewById(R.id.startTimeDate);
        endDateView = (SecureTextView) findViewById(R.id.endTimeDate);

        insideTab = (SecureTextView) findViewById(R.id.insideOrganizationTab);
        outsideTab = (SecureTextView) findViewById(R.id.outsideOrganizationTab);

        insideText = (SecureEditText) findViewById(R.id.insideOrganizationText);
        outsideText = (SecureEditText) findViewById(R.id.outsideOrganizationText);

        charactersLeftView = (SecureTextView) findViewById(R.id.charactersLeft);

        saveChangesButton = (Button) findViewById(R.id.saveChanges);
        saveProgressBar = findViewById(R.id.saveChangesProgressBar);
    }

    /**
     * Only the two message fields are toggled. The radios, checkbox and date and time views stay
     * clickable.
     */
    private void setInputsDisabled(boolean disabled) {
        outsideText.setEnabled(!disabled);
        insideText.setEnabled(!disabled);
    }

    /**
     * Most views share the activity's onClick. The text watcher keeps the counter current as the
     * user types.
     */
    private void setListeners() {
        backButton.setOnClickListener(this);
        doNotSendRadio.setOnClickListener(this);
        sendRepliesRadio.setOnClickListener(this);
        onlySendTimeRangeBox.setOnClickListener(this);

        startDateView.setOnClickListener(this);
        endDateView.setOnClickListener(this);

        startHoursView.setOnClickListener(this);
        startMinutesView.setOnClickListener(this);
        endHoursView.setOnClickListener(this);
        endMinutesView.setOnClickListener(this);

        insideTab.setOnClickListener(this);
        outsideTab.setOnClickListener(this);

        saveChangesButton.setOnClickListener(saveClickListener);

        insideText.addTextChangedListener(textWatcher);
        outsideText.addTextChangedListener(textWatcher);
    }

    /**
     * Shows the full limit as remaining, for example 500 of 500, before any text is loaded. Later
     * counts come from updateCharCount.
     */
    private void updateCharactersLeft() {
        charactersLeftView.setText(
                getString(R.string.sendAutoRepliesCharactersLeft,
                        maxCharacters,
                        maxCharacters));
    }

    /**
     * set active tab insideOrganization or outsideOrganization
     */
    private void setActiveTab(boolean isInside) {
        // The chosen field is shown, focused and has its cursor moved to the end, while the other
        // is hidden with GONE. The counter is then recomputed for the chosen field.
        if (isInside) {
            outsideTab.setBackgroundColor(ContextCompat.getColor(this, R.color.autoRepliesInActiveTabBgColor));
            outsideTab.setTextColor(ContextCompat.getColor(this, R.color.autoRepliesInActiveTabTextColor));

            insideTab.setBackgroundColor(ContextCompat.getColor(this, R.color.autoRepliesActiveTabBgColor));
            insideTab.setTextColor(ContextCompat.getColor(this, R.color.autoRepliesActiveTabTextColor));

            insideText.setVisibility(View.VISIBLE);
            insideText.requestFocus();
            TextFormatUtils.moveCursorToEnd(insideText);
            outsideText.setVisibility(View.GONE);
        } else {
            insideTab.setBackgroundColor(ContextCompat.getColor(this, R.color.autoRepliesInActiveTabBgColor));
            insideTab.setTextColor(ContextCompat.getColor(this, R.color.autoRepliesInActiveTabTextColor));

            outsideTab.setBackgroundColor(ContextCompat.getColor(this, R.color.autoRepliesActiveTabBgColor));
            outsideTab.setTextColor(ContextCompat.getColor(this, R.color.autoRepliesActiveTabTextColor));

            outsideText.setVisibility(View.VISIBLE);
            outsideText.requestFocus();
            TextFormatUtils.moveCursorToEnd(outsideText);
            insideText.setVisibility(View.GONE);
        }

        updateCharCount(isInside);
    }

    private void updateCharCount(boolean isInside) {
        // Remaining equals the limit minus the length of the chosen field. For example, a limit of
        // 500 with 120 characters typed shows 380.
        int charactersLeft = maxCharacters
                - (isInside
                ? insideText.getText().length()
                : outsideText.getText().length());

        charactersLeftView.setText(
                getString(R.string.sendAutoRepliesCharactersLeft, charactersLeft, maxCharacters));
    }

    /**
     * Stores the date in the start or end field and updates its view. Null shows the date hint in
     * the default color; otherwise the date is formatted with the pattern string and shown in the
     * determined color.
     */
    private void setDateValue(boolean isFrom, @Nullable CalendarDate date) {
        SecureTextView dateView = isFrom ? startDateView : endDateView;
        if (isFrom) {
            startDate = date;
        } else {
            endDate = date;
        }
        if (date == null) {
            dateView.setText(getString(R.string.sendAutoRepliesDateHint));
            dateView.setTextColor(ContextCompat.getColor(this, R.color.autoRepliesDefaultDateTimeTextColor));
        } else {
            dateView.setText(date.format(getString(R.string.sendAutoRepliesDatePattern)));
            dateView.setTextColor(ContextCompat.getColor(this, R.color.autoRepliesDeterminedDateTimeTextColor));
        }
    }

    /**
     * Works like setDateValue but for times, splitting the formatted value across two views.
     * formatParts supplies the hours at index 0 and the minutes at index 1.
     */
    private void setTimeValue(boolean isFrom, @Nullable TimeOfDay time) {
        SecureTextView hoursView = isFrom ? startHoursView : endHoursView;
        SecureTextView minutesView = isFrom ? startMinutesView : endMinutesView;

        if (isFrom) {
            startTime = time;
        } else {
            endTime = time;
        }

        if (time == null) {
            hoursView.setText(getString(R.string.sendAutoRepliesHoursHint));
            minutesView.setText(getString(R.string.sendAutoRepliesMinutesHint));
            hoursView.setTextColor(ContextCompat.getColor(this, R.color.autoRepliesDefaultDateTimeTextColor));
            minutesView.setTextColor(ContextCompat.getColor(this, R.color.autoRepliesDefaultDateTimeTextColor));
        } else {
            String[] timeValueArr = time.formatParts(getString(R.string.sendAutoRepliesTimePattern));

            hoursView.setText(timeValueArr[0]);
            minutesView.setText(timeValueArr[1]);

            hoursView.setTextColor(ContextCompat.getColor(this, R.color.autoRepliesDeterminedDateTimeTextColor));
            minutesView.setTextColor(ContextCompat.getColor(this, R.color.autoRepliesDeterminedDateTimeTextColor));
        }
    }

    /**
     * The dialog gets the earliest selectable date, the current selection (which may be null) and
     * the bound's ordinal, so the callback can tell which bound it belongs to.
     */
    private void showDatePicker(@NonNull CalendarDate minDate,
                                @Nullable CalendarDate selectedDate,
                                RangeBound rangeBound) {
        CTDatePickerDialogFragment fragment = new CTDatePickerDialogFragment()
                .withArguments(minDate, selectedDate, rangeBound.ordinal());
        CommonUtils.showDialogSafely(this, CTDatePickerDialogFragment.TAG, fragment);
    }

    /**
     * The current time, which may be null, preselects the picker. The ordinal comes back in
     * onSubmit or onClear.
     */
    private void showTimePicker(@Nullable TimeOfDay selectedTime, RangeBound rangeBound) {
        CTTimePickerDialogFragment fragment = new CTTimePickerDialogFragment()
                .withArguments(selectedTime, rangeBound.ordinal());
        CommonUtils.showDialogSafely(this, CTTimePickerDialogFragment.TAG, fragment);
    }

    //endregion

    //region Logic

    private void onSettingsReceived(AutoReply autoReply) {
        Logger.debug(logTag, "Received Auto Reply settings=" + autoReply.toString());
        // Kept so that a later save with replies turned off can resend the stored messages.
        this.currentSettings = autoReply;
        if (autoReply.isEnabled()) {
            sendRepliesRadio.setChecked(true);
            onlySendTimeRangeBox.setChecked(autoReply.hasSchedule());
            // A schedule from the server may lack parts. A missing start date becomes today and a
            // missing start time becomes now, while a missing end stays empty and shows its hints.
            if (autoReply.hasSchedule()) {
                startDate = autoReply.getStartDateValue();
                endDate = autoReply.getEndDateValue();
                startTime = autoReply.getStartTimeValue();
                endTime = autoReply.getEndTimeValue();
                if (startDate == null) {
                    startDate = CalendarDate.today();
                }
                if (startTime == null) {
                    startTime = TimeOfDay.now();
                }
                // These setters run after the fields are assigned so the views show the loaded
                // values.
                setDateValue(true, startDate);
                setDateValue(false, endDate);
                setTimeValue(true, startTime);
                setTimeValue(false, endTime);
            }
        } else {
            doNotSendRadio.setChecked(true);
        }

        // Null responses become empty text. setText fires the text watcher, which refreshes the
        // counter.
        if (autoReply.getInsideOrganizationResponse() == null) {
            insideText.setText("");
        } else {
            insideText.setText(autoReply.getInsideOrganizationResponse());
        }
        if (autoReply.getOutsideOrganizationResponse() == null) {
            outsideText.setText("");
        } else {
            outsideText.setText(autoReply.getOutsideOrganizationResponse());
        }

        // Applies the radio and checkbox state. With replies off it hides the section and unchecks
        // the range box, which clears the date and time values just loaded.
        updateVisibility();

        // The settings appear only now, after every value is filled.
        settingsContainer.setVisibility(View.VISIBLE);
    }

    private void loadAutoReply() {
        // Without a connection the spinner is hidden and the settings container is never shown, so
        // only the error remains.
        if (!NetworkUtil.isConnected(this)) {
            NetworkUtil.showNoConnectionError(this);
            initProgressBar.setVisibility(View.GONE);
            return;
        }

        // Listeners are registered before the request is dispatched so that an early response
        // event is not missed. They stay registered until onDestroy.
        registerGetListener(true);

        GetMyProfileAliasRequest autoReplyReq = new GetMyProfileAliasRequest();
        autoReplyReq.setMemberId(userId);

        TaskDispatcher.getInstance().getAutomaticReplies(this, autoReplyReq);
    }

    private void saveAutoReply() {
        if (!NetworkUtil.isConnected(this)) {
            NetworkUtil.showNoConnectionError(this);
            return;
        }

        // Snapshot of the form: the radio and checkbox decide the enabled and range modes, and the
        // four date and time fields are copied as they are.
        AutoReplyBuilder autoReplyBuilder =
                new AutoReplyBuilder(sendRepliesRadio.isChecked(), onlySendTimeRangeBox.isChecked());
        autoReplyBuilder.startDate = startDate;
        autoReplyBuilder.startTime = startTime;
        autoReplyBuilder.endDate = endDate;
        autoReplyBuilder.endTime = endTime;
        // With replies on, the trimmed texts are sent. With replies off, the messages from the
        // last load are resent, which keeps them unchanged on the server; a fixed text is used if
        // nothing was loaded.
        if (sendRepliesRadio.isChecked()) {
            autoReplyBuilder.insideMessage = insideText.getText().toString().trim();
            autoReplyBuilder.outsideMessage = outsideText.getText().toString().trim();
        } else {
            if (currentSettings != null) {
                autoReplyBuilder.insideMessage = currentSettings.getInsideOrganizationResponse();
                autoReplyBuilder.outsideMessage = currentSettings.getOutsideOrganizationResponse();
            } else {
                autoReplyBuilder.insideMessage = "No message provided";
                autoReplyBuilder.outsideMessage = "No message provided";
            }
        }

        // A validation failure only shows a toast. No request is sent and the button stays
        // enabled.
        String errorMessage = autoReplyBuilder.validate(this);
        if (errorMessage != null) {
            Toast.makeText(this, errorMessage, Toast.LENGTH_LONG).show();
            return;
        }

        UpdateMemberAutomaticRepliesRequest updateSettingsReq =
                autoReplyBuilder.toAutoReplySettings();
        updateSettingsReq.setMemberId(userId);
        // Runs after the request is built, so null or empty messages, which can occur when replies
        // are off and the stored ones were missing, are replaced by the stub string.
        fillEmptyMessages(updateSettingsReq);

        // Update listeners are registered on every save. The button stays disabled until
        // UpdateSuccessRunnable or UpdateFailureRunnable re-enables it.
        registerUpdateListener(true);
        TaskDispatcher.getInstance().updateAutomaticReplies(this, updateSettingsReq);

        saveChangesButton.setEnabled(false);
        saveProgressBar.setVisibility(View.VISIBLE);
    }

    private void fillEmptyMessages(UpdateMemberAutomaticRepliesRequest updateMemberAutoReplySettingsRequest) {
        // TextUtils.isEmpty treats both null and "" as empty.
        if (TextUtils.isEmpty(updateMemberAutoReplySettingsRequest.getInsideResponse())) {
            updateMemberAutoReplySettingsRequest.setInsideResponse(
                    getString(R.string.sendAutoRepliesMessageStub));
        }
        if (TextUtils.isEmpty(updateMemberAutoReplySettingsRequest.getOutsideResponse())) {
            updateMemberAutoReplySettingsRequest.setOutsideResponse(
                    getString(R.string.sendAutoRepliesMessageStub));
        }
    }

    private void registerGetListener(boolean register) {
        // These names must match the cases in handleUIEvent, or the events are dropped there.
        // onDestroy removes them with the same names.
        String[] events = new String[]{
                "EVENT_PROFILE_GET_AUTOMATIC_REPLY",
                "EVENT_PROFILE_GET_AUTOMATIC_REPLY_FAILURE"
        };
        if (register) {
            EventBus.getInstance().addListeners(events, this);
        } else {
            EventBus.getInstance().removeListeners(events, this);
        }
    }

    private void registerUpdateListener(boolean register) {
        // These are paired with the update cases in handleUIEvent. They are removed in onDestroy.
        String[] events = new String[]{
                "EVENT_PROFILE_UPDATE_AUTOMATIC_REPLY_SUCCESS",
                "EVENT_PROFILE_UPDATE_AUTOMATIC_REPLY_FAILURE"
        };
        if (register) {
            EventBus.getInstance().addListeners(events, this);
        } else {
            EventBus.getInstance().removeListeners(events, this);
        }
    }

    //endregion

    //region Util
    private void updateVisibility() {
        // Called after loading and on each click on a radio button or the range checkbox.
        if (sendRepliesRadio.isChecked()) {
            setInputsDisabled(false);
            sendRepliesContainer.setVisibility(View.VISIBLE);
        } else {
            sendRepliesContainer.setVisibility(View.GONE);
            // Unchecking here makes the block below clear all range values, so turning replies off
            // also drops the schedule.
            onlySendTimeRangeBox.setChecked(false);
            setActiveTab(true);
            setInputsDisabled(true);
            sendRepliesRadio.requestFocus();
        }
        // Hiding the range clears all four values, so checking the box again starts from empty
        // hints.
        if (onlySendTimeRangeBox.isChecked()) {
            timeRangeContainer.setVisibility(View.VISIBLE);
        } else {
            timeRangeContainer.setVisibility(View.GONE);
            setDateValue(true, null);
            setDateValue(false, null);
            setTimeValue(true, null);
            setTimeValue(false, null);
        }
    }

    private void closeScreen() {
        // After finish, overridePendingTransition uses no enter animation and the
        // vertical-disappear exit animation.
        finish();
        overridePendingTransition(0, R.anim.screen_vertical_disappear);
    }

    //endregion

    //region Dialog Result Listeners
    @Override
    public void onDatePicked(CalendarDate date, int rangeBoundOrdinal) {
        // Sets the picked date on the bound it came from, then fills related empty values.
        setDateValue(rangeBoundOrdinal == RangeBound.FROM.ordinal(), date);
        // Picking a start date with no start time sets the time to now. If the end is fully empty,
        // it copies the start date and time; for example, a start of 3 June 09:15 with no end
        // makes the end 3 June 09:15. The clones keep start and end from sharing objects.
        if (rangeBoundOrdinal == RangeBound.FROM.ordinal()) {
            if (startTime == null) {
                setTimeValue(true, TimeOfDay.now());
            }
            if (endDate == null && endTime == null && startDate != null && startTime != null) {
                setDateValue(false, startDate.clone());
                setTimeValue(false, startTime.clone());
            }
        } else {
            // Picking an end date with no end time sets 00:00. If the start is fully empty, it
            // becomes today and now.
            if (endTime == null) {
                setTimeValue(false, new TimeOfDay(0, 0));
            }
            if (startDate == null && startTime == null && endDate != null && endTime != null) {
                setDateValue(true, CalendarDate.today());
                setTimeValue(true, TimeOfDay.now());
            }
        }
    }

    @Override
    public void onClear(int rangeBoundOrdinal) {
        // Clearing from the time picker resets only that bound's time, and the date stays.
        setTimeValue(rangeBoundOrdinal == RangeBound.FROM.ordinal(), null);
    }

    @Override
    public void onDateCleared(int rangeBoundOrdinal) {
        // Clearing a date resets both the date and the time of that bound.
        setDateValue(rangeBoundOrdinal == RangeBound.FROM.ordinal(), null);
        setTimeValue(rangeBoundOrdinal == RangeBound.FROM.ordinal(), null);
    }

    @Override
    public void onSubmit(TimeOfDay time, int rangeBoundOrdinal) {
        setTimeValue(rangeBoundOrdinal == RangeBound.FROM.ordinal(), time);
    }

    //endregion

    //region UiEventListener, events
    @Override
    public void handleUIEvent(String type, Object payLoad) {
        // obtainMessage gives arg1 0. Unknown event types leave it at 0 and are not sent; the
        // others carry the payload to the handler's looper.
        Message message = handler.obtainMessage();
        switch (type) {
            // Automatic Reply events
            case "EVENT_PROFILE_GET_AUTOMATIC_REPLY":
                message.arg1 = MESSAGE_GET_RECEIVED;
                message.obj = payLoad;
                break;
            case "EVENT_PROFILE_GET_AUTOMATIC_REPLY_FAILURE":
                message.arg1 = MESSAGE_GET_FAILURE;
                message.obj = payLoad;
                break;
            case "EVENT_PROFILE_UPDATE_AUTOMATIC_REPLY_SUCCESS":
                message.arg1 = MESSAGE_UPDATE_SUCCESS;
                message.obj = payLoad;
                break;
            case "EVENT_PROFILE_UPDATE_AUTOMATIC_REPLY_FAILURE":
                message.arg1 = MESSAGE_UPDATE_FAILURE;
                message.obj = payLoad;
                break;
        }
        if (message.arg1 > 0) {
            handler.sendMessage(message);
        }
    }

    @Override
    public void onResponse(String methodName, Object args, Object request) throws Exception {

    }

    //endregion


    //region lifecycle handlers

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ct_set_automatic_replies_activity);

        bindViews();
        setListeners();

        // The limit must be read before updateCharactersLeft and before loaded text fires the
        // watcher.
        maxCharacters = getResources().getInteger(R.integer.autoReplyMaxCharacters);
        userId = AppPreferences.getCachedTimestamp(this);

        updateCharactersLeft();

        // The settings container stays hidden until the load succeeds.
        loadAutoReply();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing the listeners and the queued messages and runnables keeps late results from
        // reaching this destroyed activity's views.
        registerGetListener(false);
        registerUpdateListener(false);
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onBackPressed() {
        closeScreen();
    }
    //endregion

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.backButton:
                closeScreen();
                break;
            case R.id.startTimeDate:
                // The start date can be picked from today onward.
                showDatePicker(CalendarDate.today(), startDate, RangeBound.FROM);
                break;
            case R.id.endTimeDate:
                // The end date cannot be earlier than the chosen start date, or earlier than today
                // when no start is set.
                CalendarDate minDate = (startDate == null ? CalendarDate.today() : startDate);
                showDatePicker(minDate, endDate, RangeBound.TO);
                break;
            case R.id.startTimeHours:
            case R.id.startTimeMinutes:
                showTimePicker(startTime, RangeBound.FROM);
                break;
            case R.id.endTimeHours:
            case R.id.endTimeMinutes:
                showTimePicker(endTime, RangeBound.TO);
                break;
            case R.id.insideOrganizationTab:
                setActiveTab(true);
                break;
            case R.id.outsideOrganizationTab:
                setActiveTab(false);
                break;
            // The radio buttons and the checkbox all re-evaluate visibility from their current
            // checked states.
            case R.id.onlySendTimeRange:
            case R.id.doNotSendRepliesRadio:
            case R.id.sendRepliesRadio:
                updateVisibility();
                break;
        }
    }

    //region Event Handling
    public class EventHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            // Each result is deferred by 50 ms through postDelayed. The Thread wrapper is never
            // started; the handler calls its run(), which runs the wrapped runnable on this
            // handler's thread.
            switch (msg.arg1) {
                case MESSAGE_GET_RECEIVED:
                    postDelayed(new Thread(new GetReceivedRunnable(msg.obj)), 50);
                    break;
                case MESSAGE_GET_FAILURE:
                    postDelayed(new Thread(new GetFailureRunnable(msg.obj)), 50);
                    break;
                case MESSAGE_UPDATE_SUCCESS:
                    postDelayed(new Thread(new UpdateSuccessRunnable(msg.obj)), 50);
                    break;
                case MESSAGE_UPDATE_FAILURE:
                    postDelayed(new Thread(new UpdateFailureRunnable(msg.obj)), 50);
                    break;
            }

            super.handleMessage(msg);
        }
    }

    //region Runnables
    class GetReceivedRunnable implements Runnable {

        Object payload;

        GetReceivedRunnable(Object payload) {
            this.payload = payload;
        }

        @Override
        public void run() {
            // Skips the work once the activity is finishing.
            if (isFinishing()) {
                return;
            }

            Logger.debug(logTag, "GetAutomaticReplyReceived runnable: ");

            initProgressBar.setVisibility(View.GONE);
            // The payload is cast without a check, so the get event must carry an AutoReply.
            onSettingsReceived((AutoReply) payload);
        }
    }

    class GetFailureRunnable implements Runnable {

        Object payload;

        GetFailureRunnable(Object payload) {
            this.payload = payload;
        }

        @Override
        public void run() {
            if (isFinishing()) {
                return;
            }

            Logger.debug(logTag, "GetAutomaticReplyReceivedFailure runnable: ");

            // Only String payloads produce a toast. In every case the spinner is hidden and the
            // settings stay hidden.
            if (payload instanceof String) {
                Toast.makeText(CTSetAutomaticRepliesActivity.this, (String) payload, Toast.LENGTH_LONG).show();
            }
            initProgressBar.setVisibility(View.GONE);
        }
    }

    class UpdateSuccessRunnable implements Runnable {

        Object payload;

        UpdateSuccessRunnable(Object payload) {
            this.payload = payload;
        }

        @Override
        public void run() {
            if (isFinishing()) {
                return;
            }

            Logger.debug(logTag, "UpdateAutomaticReplySuccess runnable: ");

            // Re-enables saving, and the activity stays open after a successful save.
            saveProgressBar.setVisibility(View.GONE);
            saveChangesButton.setEnabled(true);

            Toast.makeText(CTSetAutomaticRepliesActivity.this, getString(R.string.sendAutoRepliesChangesSaved), Toast.LENGTH_SHORT).show();
        }
    }

    class UpdateFailureRunnable implements Runnable {

        Object payload;

        UpdateFailureRunnable(Object payload) {
            this.payload = payload;
        }

        @Override
        public void run() {
            if (isFinishing()) {
                return;
            }

            Logger.debug(logTag, "UpdateAutomaticReplyFailure runnable: ");

            // Only String payloads produce a toast. The button is re-enabled so the user can try
            // again.
            if (payload instanceof String) {
                Toast.makeText(CTSetAutomaticRepliesActivity.this, (String) payload, Toast.LENGTH_LONG).show();
            }
            saveProgressBar.setVisibility(View.GONE);
            saveChangesButton.setEnabled(true);
        }
    }
    //endregion

    //endregion
}
