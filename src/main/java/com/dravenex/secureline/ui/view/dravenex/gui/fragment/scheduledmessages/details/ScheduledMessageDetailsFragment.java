/*
 * Shows the details of a scheduled message and lets the user edit them: its date, time, urgent
 * flag, body text and target conversations. All user input goes to a presenter, which updates the
 * screen by calling back the view methods below. Those methods set field text and colours, show
 * errors and progress, relabel buttons, close the host activity or navigate. The lifecycle order
 * matters: onAttach creates and starts the presenter once, onCreateView binds the views and
 * listeners and then calls loadDraft, onDestroyView unhooks the text watcher and the adapter, and
 * onDetach stops the presenter. Picker dialogs send their results back through onActivityResult,
 * keyed by three request codes.
 */
package com.dravenex.secureline.ui.view.dravenex.gui.fragment.scheduledmessages.details;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.navigation.NavController;
import androidx.navigation.Navigation;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.data.model.schedule.ScheduledMessage;
import app.chat.member.model.CalendarDate;
import app.chat.member.model.TimeOfDay;
import app.contacts.model2.Conversation;

import com.dravenex.secureline.ui.view.dravenex.component.ToggleButtonRelativeLayout;
import com.dravenex.secureline.ui.view.dravenex.component.ctwidget.SecureEditText;
import com.dravenex.secureline.ui.view.dravenex.component.ctwidget.SecureTextView;
import com.dravenex.secureline.ui.view.dravenex.gui.activity.messaging.add_update_scheduled_msg.AddUpdateScheduledMessageActivity;
import com.dravenex.secureline.ui.view.dravenex.gui.dialog.CTDatePickerDialogFragment;
import com.dravenex.secureline.ui.view.dravenex.gui.dialog.CTTimePickerDialogFragment;
import com.dravenex.secureline.ui.view.dravenex.gui.dialog.scheduled_msg.ScheduledMessageNewConversationBottomDialog;
import com.dravenex.secureline.ui.view.dravenex.gui.fragment.BaseFragmentV4;
import com.dravenex.secureline.ui.view.dravenex.util.CommonUtils;
import com.dravenex.sl2_bb.R;

import java.util.List;

public class ScheduledMessageDetailsFragment extends BaseFragmentV4 implements
        View.OnClickListener,
        ScheduledMessageDetailsContract.DetailsView,
        ExistingConversationAdapter.OnRemoveListener
{

    /**
     * The three request codes tell apart the results of the date, time and new-conversation
     * dialogs in onActivityResult. They must stay final with literal initializers because they are
     * used as switch case labels, and they must stay distinct.
     */
    private final int dateRequestCode = 10;

    private final int timeRequestCode = 11;

    private final int optionRequestCode = 12;

    /**
     * Runs on every edit of the body. It passes the full text to the presenter and refreshes the
     * counter as (max minus length, max). For example, with a max of 160 and 40 characters, the
     * arguments are 120 and 160. The remaining count is not clamped, so a text longer than the
     * limit gives a negative first argument.
     */
    TextWatcher bodyTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {

            presenter.onTextChanged(s.toString());
            charactersLeftText.setText(getString(R.string.sendAutoRepliesCharactersLeft, (presenter.getMaxCharacters() - s.length()), presenter.getMaxCharacters()));
        }
    };

    /**
     * Must run after bindViews so that every field is set. One onClick handles all of the
     * clickable views by id. The watcher added here is removed in onDestroyView.
     */
    private void bindListeners() {

        bodyInput.addTextChangedListener(bodyTextWatcher);

        urgentToggle.setOnClickListener(this);
        dateText.setOnClickListener(this);
        hoursText.setOnClickListener(this);
        minutesText.setOnClickListener(this);

        addExistingConversationsView.setOnClickListener(this);
        createNewConversationView.setOnClickListener(this);
        editNewConversationView.setOnClickListener(this);
        removeNewConversationView.setOnClickListener(this);

        addUpdateButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);

        blockView.setOnClickListener(this);
    }

    /**
     * Passes the presenter's default date and current selection to the picker. The chosen date
     * comes back in onActivityResult under dateRequestCode.
     */
    private void showDatePicker() {
        // Date Dialog
        CTDatePickerDialogFragment dialog = new CTDatePickerDialogFragment().withArguments(presenter.getDefaultDate(), presenter.getSelectedDate());
        CommonUtils.showDialogForFragment(this, CTDatePickerDialogFragment.TAG, dialog, dateRequestCode);
    }

    /**
     * Passes the current time selection to the picker. Both the hours and the minutes views open
     * it, and the result comes back under timeRequestCode.
     */
    private void showTimePicker() {
        // Time Dialog
        CTTimePickerDialogFragment dialog = new CTTimePickerDialogFragment().withArguments(presenter.getSelectedTimeOfDay());
        CommonUtils.showDialogForFragment(this, CTTimePickerDialogFragment.TAG, dialog, timeRequestCode);
    }

    /**
     * Looks up every view from the inflated fragment_scheduled_message_details layout. No view
     * callback may run before this has filled the fields.
     */
    private void bindViews(View view) {
        addUpdateButton = view.findViewById(R.id.addUpdateSchedMsgButton);
        cancelButton = view.findViewById(R.id.cancelAddUpdateSchedMsgButton);
        addUpdateProgress = view.findViewById(R.id.addUpdateScheduledMessageProgress);
        loadingProgress = view.findViewById(R.id.loadingProgress);
        messageDetailsContainer = view.findViewById(R.id.messageDetailsContainer);
        dateText = view.findViewById(R.id.date);
        hoursText = view.findViewById(R.id.hours);
        minutesText = view.findViewById(R.id.minutes);
        urgentToggle = view.findViewById(R.id.isUrgentToggle);
        bodyInput = view.findViewById(R.id.bodyInput);
        charactersLeftText = view.findViewById(R.id.charactersLeft);
        addExistingConversationsView = view.findViewById(R.id.addExistingConversations);
        existingConversationsList = view.findViewById(R.id.toExistingConvList);
        createNewConversationView = view.findViewById(R.id.createNewConv);
        newConversationContainer = view.findViewById(R.id.toNewConvContainer);
        newConversationSubjectText = view.findViewById(R.id.newConvSubjectValue);
        newConversationTypeText = view.findViewById(R.id.newConvTypeValue);
        editNewConversationView = view.findViewById(R.id.editNewConv);
        removeNewConversationView = view.findViewById(R.id.removeNewConv);
        statusLabel = view.findViewById(R.id.statusText);
        statusText = view.findViewById(R.id.statusValue);
        failedLabel = view.findViewById(R.id.failedText);
        failedText = view.findViewById(R.id.failedValue);
        failureReasonContainer = view.findViewById(R.id.failureReasonContainer);
        failureReasonText = view.findViewById(R.id.failureReasonValue);
        blockView = view.findViewById(R.id.blockView);
        dateTimeErrorText = view.findViewById(R.id.dateTimeError);
        bodyErrorText = view.findViewById(R.id.bodyError);
        convErrorText = view.findViewById(R.id.convError);
    }

    /**
     * Opens the bottom sheet for choosing a new-conversation type. It returns an int option under
     * optionRequestCode, which onActivityResult hands to setCount.
     */
    private void showNewConversationDialog() {
        ScheduledMessageNewConversationBottomDialog dialog = ScheduledMessageNewConversationBottomDialog.newInstance();
        CommonUtils.showDialogForFragment(this, CTDatePickerDialogFragment.TAG, dialog, optionRequestCode);
    }

    /**
     * Builds a vertical list whose nested scrolling is off, so it scrolls with the enclosing
     * layout. The fragment is the adapter's remove listener, so a remove tap goes to onRemove and
     * then to the presenter.
     */
    private void setupExistingConversationsList() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false);
        existingConversationsList.setLayoutManager(layoutManager);
        conversationAdapter = new ExistingConversationAdapter(getActivity(), this);
        existingConversationsList.setAdapter(conversationAdapter);
        existingConversationsList.setNestedScrollingEnabled(false);
    }

    private void navigateToExistingConversations() {
        NavController navController = Navigation.findNavController(getActivity(), R.id.nav_host_fragment);
        navController.navigate(R.id.action_messageDetails_to_updateExistingConversations);
    }

    @Override
    public void showConversationPicker() {
        // Hides the body-text error label.
        bodyErrorText.setVisibility(View.GONE);
    }

    @Override
    public void addConversation(@NonNull TimeOfDay timeOfDay) {
        // Splits the formatted time into parts, hours at index 0 and minutes at index 1. It then
        // switches both views to the "determined" colour; showTimeSelector restores the hints and
        // the default colour.
        String[] times = timeOfDay.formatParts(getString(R.string.sendAutoRepliesTimePattern));
        hoursText.setText(times[0]);
        minutesText.setText(times[1]);

        hoursText.setTextColor(ContextCompat.getColor(getActivity(), R.color.autoRepliesDeterminedDateTimeTextColor));
        minutesText.setTextColor(ContextCompat.getColor(getActivity(), R.color.autoRepliesDeterminedDateTimeTextColor));
    }

    @Override
    public void setMessageText(String s) {
        // Moves the cursor to the end of the new text. Because bindListeners runs before
        // loadDraft, this setText also fires bodyTextWatcher, so the presenter gets the same text
        // back and the counter refreshes.
        bodyInput.setText(s);
        bodyInput.setSelection(bodyInput.getText().length());
    }

    @Override
    public void loadConversations() {
        // Does nothing once the fragment is detached or the activity is finishing. Otherwise it
        // posts hideDialog to the UI thread, which closes the host activity.
        Activity activity = getActivity();
        if (activity == null || activity.isFinishing())
            return;

        activity.runOnUiThread(this::hideDialog);
    }

    @Override
    public void hideProgress() {
        // Resets the date to its hint text and default colour. setDraftEdited is the counterpart
        // that shows a chosen date.
        dateText.setText(getString(R.string.sendAutoRepliesDateHint));
        dateText.setTextColor(ContextCompat.getColor(getActivity(), R.color.autoRepliesDefaultDateTimeTextColor));
    }

    @Override
    public void showLoading() {
        // Shows the blocking overlay over the form. Taps on it show a toast in onClick, and
        // showPreview hides it again.
        blockView.setVisibility(View.VISIBLE);
    }

    @Override
    public void showSchedulePicker() {
        // Hides the status, failed and failure-reason rows; onSaved shows all five again.
        statusLabel.setVisibility(View.GONE);
        statusText.setVisibility(View.GONE);
        failedLabel.setVisibility(View.GONE);
        failedText.setVisibility(View.GONE);
        failureReasonContainer.setVisibility(View.GONE);
    }

    @Override
    public void showDialogMessage() {
        // The add/update button has three labels, set here (clone), in showNoConversations (add)
        // and in clearInput (update).
        addUpdateButton.setText(R.string.clone);
    }

    @Override
    public void removeConversation(long conversationId) {
        // Removes the conversation with the given id from the list adapter.
        conversationAdapter.removeItem(conversationId);
    }

    @Override
    public void showNoConversations() {
        addUpdateButton.setText(R.string.add);
    }

    @Override
    public void setSaveEnabled(boolean enabled) {
        // Fills the "failed" row: "yes" in red when the flag is true, "no" in green when it is
        // false.
        failedText.setText(enabled ? R.string.yes : R.string.no);
        failedText.setTextColor(ContextCompat.getColor(getActivity(), enabled ? R.color.holo_red_dark : R.color.ct_light_green));
    }

    @Override
    public void showLoadingSpinner() {
        // Hides the conversation error label shown by showCompleted.
        convErrorText.setVisibility(View.GONE);
    }

    @Override
    public void showContactPicker() {
        // The instanceof check is false for a null activity, so this does nothing when the
        // fragment is detached or hosted elsewhere.
        if (getActivity() instanceof AddUpdateScheduledMessageActivity)
            ((AddUpdateScheduledMessageActivity) getActivity()).showNewMessageTitle();
    }

    @Override
    public void clearSelection() {
        // Four methods share dateTimeErrorText: this one (time empty), refresh (date empty),
        // showDateAndTimeMissing and showEmpty (before now). Whichever runs last sets the text,
        // and hideFields hides the label.
        dateTimeErrorText.setVisibility(View.VISIBLE);
        dateTimeErrorText.setText(R.string.errTimeEmptySchedMsg);
    }

    /**
     * Undoes dismissDialog by hiding the progress and enabling both buttons again.
     * onScheduleFailed also runs it on the UI thread.
     */
    public void showAttachment() {
        addUpdateProgress.setVisibility(View.GONE);
        addUpdateButton.setEnabled(true);
        cancelButton.setEnabled(true);
    }

    @Override
    public void setRecipient(String reason) {
        // Shows the failure-reason row with the given text; showTemplates hides it.
        failureReasonContainer.setVisibility(View.VISIBLE);
        failureReasonText.setText(reason);
    }

    @Override
    public void refresh() {
        dateTimeErrorText.setVisibility(View.VISIBLE);
        dateTimeErrorText.setText(R.string.errDateEmptySchedMsg);
    }

    @Override
    public void showTemplates() {
        failureReasonContainer.setVisibility(View.GONE);
    }

    @Override
    public void fetchContact(String message) {
        // Shows the message as a toast on the UI thread, but only while the activity is present
        // and not finishing.
        Activity activity = getActivity();
        if (activity == null || activity.isFinishing())
            return;

        activity.runOnUiThread(() -> showMessage(message));
    }

    @Override
    public void dismissDialog() {
        // Shows progress and disables both save and cancel, so neither can be tapped again until
        // showAttachment enables them.
        addUpdateProgress.setVisibility(View.VISIBLE);
        addUpdateButton.setEnabled(false);
        cancelButton.setEnabled(false);
    }

    @Override
    public void showPreview() {
        // Hides the blocking overlay shown by showLoading.
        blockView.setVisibility(View.GONE);
    }

    @Override
    public void setTitle(@NonNull String nameOrPhone) {
        newConversationContainer.setVisibility(View.VISIBLE);
        newConversationSubjectText.setText(nameOrPhone);
        // setTitle, setStatus and showError all show the new-conversation row and hide the create
        // entry; showSending reverses this. They differ only in the type label.
        newConversationTypeText.setText(R.string.group);
        createNewConversationView.setVisibility(View.GONE);
    }

    @Override
    public void showDateAndTimeMissing() {
        // Shows the error for a missing date and time together in the shared date/time error
        // label.
        dateTimeErrorText.setVisibility(View.VISIBLE);
        dateTimeErrorText.setText(R.string.errDateTimeEmptySchedMsg);
    }

    @Override
    public void onSaved() {
        // Makes the status, failed and failure-reason rows visible.
        statusLabel.setVisibility(View.VISIBLE);
        statusText.setVisibility(View.VISIBLE);
        failedLabel.setVisibility(View.VISIBLE);
        failedText.setVisibility(View.VISIBLE);
        failureReasonContainer.setVisibility(View.VISIBLE);
    }

    @Override
    public void setRepeatEnabled(boolean enabled) {
        // Shows or hides the loading spinner.
        loadingProgress.setVisibility(enabled ? View.VISIBLE : View.GONE);
    }

    @Override
    public void showError(@Nullable String nameOrPhone) {
        // A null name falls back to the unknown-user string. The row is labelled one-to-one.
        newConversationContainer.setVisibility(View.VISIBLE);
        newConversationSubjectText.setText(nameOrPhone == null ? getString(R.string.chatUnknownUserName) : nameOrPhone);
        newConversationTypeText.setText(R.string.oneToOne);
        createNewConversationView.setVisibility(View.GONE);
    }

    @Override
    public void setAllDay(boolean allDay) {
        // When the flag is true, the whole details container is hidden.
        messageDetailsContainer.setVisibility(allDay ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onRemove(long conversationId) {
        // Called by the adapter. The presenter decides whether to call removeConversation back.
        presenter.removeConversation(conversationId);
    }

    @Override
    public void showRecurrence(@NonNull ScheduledMessage.ScheduledMessageStatus status) {
        // The status supplies both the label and the colour, using the activity as context.
        statusText.setText(status.getLabel(getActivity()));
        statusText.setTextColor(status.getColor(getActivity()));
    }

    @Override
    public void onScheduleFailed() {
        // Posts showAttachment to the UI thread, so the buttons come back after a failed save. It
        // is skipped when the activity is gone or finishing.
        Activity activity = getActivity();
        if (activity == null || activity.isFinishing())
            return;

        activity.runOnUiThread(this::showAttachment);
    }

    @Override
    public void pause() {
        // Shows a short toast about the missing network connection.
        Toast.makeText(getActivity(), R.string.noNetworkConnection, Toast.LENGTH_SHORT).show();
    }

    public void showMessage(String message) {
        // Also the target of fetchContact's UI-thread post.
        Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void showRetry() {
        // Shows the empty-body error.
        bodyErrorText.setVisibility(View.VISIBLE);
        bodyErrorText.setText(R.string.errSchedMsgBodyEmpty);
    }

    @Override
    public void hideDialog() {
        // Closes the host activity with its animation, but only when the host is
        // AddUpdateScheduledMessageActivity.
        if (getActivity() instanceof AddUpdateScheduledMessageActivity)
            ((AddUpdateScheduledMessageActivity) getActivity()).closeWithAnimation();
    }

    @Override
    public void showDeleteConfirm() {
        // Asks the host activity to show its leave confirmation.
        if (getActivity() instanceof AddUpdateScheduledMessageActivity)
            ((AddUpdateScheduledMessageActivity) getActivity()).showLeaveConfirmation();
    }

    @Override
    public void clearInput() {
        addUpdateButton.setText(R.string.update);
    }

    @Override
    public void hideFields() {
        dateTimeErrorText.setVisibility(View.GONE);
    }

    @Override
    public void showTimeSelector() {
        // Resets hours and minutes to their hint texts and the default colour.
        hoursText.setText(getString(R.string.sendAutoRepliesHoursHint));
        minutesText.setText(getString(R.string.sendAutoRepliesMinutesHint));

        hoursText.setTextColor(ContextCompat.getColor(getActivity(), R.color.autoRepliesDefaultDateTimeTextColor));
        minutesText.setTextColor(ContextCompat.getColor(getActivity(), R.color.autoRepliesDefaultDateTimeTextColor));
    }

    @Override
    public void setDraftEdited(@NonNull CalendarDate calendarDate) {
        // Formats the date with the date pattern resource and marks it with the "determined"
        // colour.
        dateText.setText(calendarDate.format(getString(R.string.sendAutoRepliesDatePattern)));
        dateText.setTextColor(ContextCompat.getColor(getActivity(), R.color.autoRepliesDeterminedDateTimeTextColor));
    }

    @Override
    public void setCount(int option) {
        // Maps the option from the bottom sheet to a screen: 0 and 1 open the group/dispatch
        // contact picker, 2 and 3 open the one-to-one picker. The option itself travels as
        // NEW_CONV_TYPE_ARG, so option 3 opens the one-to-one picker with the argument 3. Any
        // other value navigates nowhere.
        NavController navController = Navigation.findNavController(getActivity(), R.id.nav_host_fragment);
        Bundle args = new Bundle();
        args.putInt("NEW_CONV_TYPE_ARG", option);
        switch (option) {
            case 0:
            case 1:
                navController.navigate(R.id.action_messageDetails_to_selectContactsForNewGroupDispConv, args);
                break;
            case 2:
            case 3:
                navController.navigate(R.id.action_messageDetails_to_selectContactsForNewOneToOneConv, args);
                break;
        }
    }

    @Override
    public boolean isValid() {
        // Lets the presenter check that the fragment is still added before it touches the views.
        return isAdded();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results other than OK are ignored, so a cancelled dialog keeps the previous selection.
        // An OK result must carry a non-null Intent, because data is read without a check.
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {

            switch (requestCode) {

                case dateRequestCode: {
                    CalendarDate date = (CalendarDate) data.getSerializableExtra("SELECTED_DATE_VALUE_RESULT");
                    // A missing date in an OK result is not ignored: it is passed on as
                    // presenter.onDateChanged().
                    if (date != null)
                        presenter.setDate(date);
                    else
                        presenter.onDateChanged();
                    break;
                }
                case timeRequestCode: {
                    TimeOfDay timeOfDay = (TimeOfDay) data.getSerializableExtra("SELECTED_TIME_VALUE_RESULT");
                    // A missing time in an OK result is passed on as presenter.onTimeOfDayChanged().
                    if (timeOfDay != null)
                        presenter.addConversation(timeOfDay);
                    else
                        presenter.onTimeOfDayChanged();
                    break;
                }
                case optionRequestCode: {
                    // Defaults to -1 when the extra is absent, and in that case no navigation
                    // happens.
                    int option = data.getIntExtra("SELECTED_OPTION_VALUE_RESULT", -1);
                    if (option != -1)
                        setCount(option);
                    break;
                }
            }
        }
    }

    /**
     * View references are set in bindViews and are valid only between onCreateView and
     * onDestroyView.
     */
    private ToggleButtonRelativeLayout urgentToggle;
    private SecureTextView dateText;
    private SecureTextView hoursText;
    private SecureTextView minutesText;
    private SecureEditText bodyInput;
    private SecureTextView charactersLeftText;
    private View addExistingConversationsView;
    private RecyclerView existingConversationsList;
    private View createNewConversationView;
    private View newConversationContainer;
    private SecureTextView newConversationSubjectText;
    private SecureTextView newConversationTypeText;
    private View editNewConversationView;
    private View removeNewConversationView;
    private SecureTextView statusLabel;
    private SecureTextView statusText;
    private SecureTextView failedLabel;
    private SecureTextView failedText;
    private View failureReasonContainer;
    private SecureTextView failureReasonText;

    private Button addUpdateButton;
    private Button cancelButton;
    private View addUpdateProgress;
    private View loadingProgress;
    private View messageDetailsContainer;
    private View blockView;

    private SecureTextView dateTimeErrorText;
    private SecureTextView bodyErrorText;
    private SecureTextView convErrorText;

    /**
     * Created once in onAttach, so it outlives view recreation; the adapter below is rebuilt on
     * every onCreateView.
     */
    private ScheduledMessageDetailsContract.DetailsPresenter presenter;
    private ExistingConversationAdapter conversationAdapter;

    @Override
    public void onAttach(Context context) {
        // The host context must be AddUpdateScheduledMessageActivity, or the cast throws. The null
        // check keeps a re-attached fragment from starting a second presenter.
        super.onAttach(context);
        if (presenter == null) {
            presenter = new DetailsPresenterImpl(this, ((AddUpdateScheduledMessageActivity) context).getScheduledMessageParams());
            presenter.start();
        }
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            // Header
            case R.id.cancelAddUpdateSchedMsgButton:
                presenter.cancel();
                break;
            case R.id.addUpdateSchedMsgButton:
                presenter.save();
                break;

            // Date and Time
            case R.id.isUrgentToggle:
                // handleClick flips the toggle first, so isTurnedOn already holds the new state
                // when it is passed to the presenter.
                urgentToggle.handleClick(v);
                presenter.setEnabled(urgentToggle.isTurnedOn());
                break;
            case R.id.date:
                showDatePicker();
                break;
            case R.id.hours:
            case R.id.minutes:
                showTimePicker();
                break;

            // Conversations
            case R.id.addExistingConversations:
                navigateToExistingConversations();
                break;
            case R.id.createNewConv:
                showNewConversationDialog();
                break;
            case R.id.editNewConv:
                // The edit control calls presenter.updateStatus and the remove control calls
                // presenter.send.
                presenter.updateStatus();
                break;
            case R.id.removeNewConv:
                presenter.send();
                break;
            case R.id.blockView:
                // The blocking overlay takes the tap and explains with a long toast that the
                // message cannot be edited.
                Toast.makeText(getActivity(), R.string.schedMsgCanNotEditProcessed, Toast.LENGTH_LONG).show();
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The views, listeners and adapter are set up before loadDraft, so that the presenter's
        // callbacks find them ready.
        View view = inflater.inflate(R.layout.fragment_scheduled_message_details, container, false);
        bindViews(view);
        bindListeners();
        setupExistingConversationsList();

        presenter.loadDraft();

        return view;
    }

    @Override
    public void onDestroyView() {
        // Unhooks the watcher and disables the adapter before super tears the view down.
        bodyInput.removeTextChangedListener(bodyTextWatcher);
        conversationAdapter.disable();
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        // Stops the presenter when the fragment leaves its activity, matching the start in
        // onAttach.
        if (presenter != null)
            presenter.stop();
        super.onDetach();
    }

    @Override
    public void showSending() {
        // Hides the new-conversation row, clears its texts and shows the create entry again.
        newConversationContainer.setVisibility(View.GONE);
        newConversationSubjectText.setText("");
        newConversationTypeText.setText("");
        createNewConversationView.setVisibility(View.VISIBLE);
    }

    @Override
    public void setStatus(@NonNull String nameOrPhone) {
        newConversationContainer.setVisibility(View.VISIBLE);
        newConversationSubjectText.setText(nameOrPhone);
        // Same row layout as setTitle, labelled as dispatch.
        newConversationTypeText.setText(R.string.dispatch);
        createNewConversationView.setVisibility(View.GONE);
    }

    @Override
    public void showCompleted() {
        // Shows the error that no conversation is selected.
        convErrorText.setVisibility(View.VISIBLE);
        convErrorText.setText(R.string.errAnyConvSelectedSchedMsg);
    }

    public void cancelSchedule() {
        // Public entry to the same cancel path as the cancel button.
        presenter.cancel();
    }

    @Override
    public void showConversations(@NonNull List<Conversation> conversations) {
        // Replaces the list contents with the given conversations.
        conversationAdapter.setItems(conversations);
    }

    @Override
    public void setLoading(boolean loading) {
        // Sets the urgent toggle to the given state without going through handleClick.
        urgentToggle.setTurnedOn(loading);
    }

    @Override
    public void showEmpty() {
        dateTimeErrorText.setVisibility(View.VISIBLE);
        // Shows the error that the chosen date and time are earlier than now.
        dateTimeErrorText.setText(R.string.errDateTimeLowerNow);
    }
}
