package com.dravenex.secureline.ui.view.dravenex.gui.activity.messaging.add_update_scheduled_msg;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.navigation.NavController;
import androidx.navigation.NavDestination;
import androidx.navigation.Navigation;

import app.session2.Session;

import com.dravenex.secureline.ui.view.dravenex.component.ctwidget.SecureTextView;
import com.dravenex.secureline.ui.view.dravenex.gui.activity.BaseAnimatedActivity;
import com.dravenex.secureline.ui.view.dravenex.gui.dialog.scheduled_msg.LeaveScheduledMessageAlertDialogFragment;
import com.dravenex.secureline.ui.view.dravenex.gui.fragment.scheduledmessages.details.ScheduledMessageDetailsFragment;
import com.dravenex.secureline.ui.view.dravenex.gui.fragment.scheduledmessages.existing_conversations.UpdateExistingConversationsFragment;
import com.dravenex.secureline.ui.view.dravenex.gui.fragment.scheduledmessages.new_conversation.contact.SelectContactsForNewOneToOneSchedMsgFragment;
import com.dravenex.secureline.ui.view.dravenex.gui.fragment.scheduledmessages.new_conversation.group_dispatch.SelectContactsForNewGroupDispatchSchedMsgFragment;
import com.dravenex.secureline.ui.view.dravenex.util.CommonUtils;
import com.dravenex.sl2_bb.R;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * A class responsible for handling messages scheduling actions.
 */
public class AddUpdateScheduledMessageActivity extends BaseAnimatedActivity implements
        ScheduledMessageContract.ScheduledMessageView, NavController.OnDestinationChangedListener, LeaveScheduledMessageAlertDialogFragment.LeaveListener {

    /**
     * If it's present, it means that we need to update scheduled message with ID stored in this extra.
     */
    public static final String SCHEDULED_MESSAGE_ID_EXTRA = "SCHEDULED_MESSAGE_ID_TO_UPDATE_EXTRA";

    /**
     * If it's present, we know that this scheduled message will be cloned.
     */
    public static final String CLONE_REQUESTED_EXTRA = "SCHEDULED_MESSAGE_CLONE_REQUESTED_EXTRA";

    /**
     * One-to-one conversation.
     */
    public static final int CONV_TYPE_ONE_TO_ONE = 0;
    /**
     * Group conversation.
     */
    public static final int CONV_TYPE_GROUP = 1;
    /**
     * Dispatch conversation.
     */
    public static final int CONV_TYPE_DISPATCH = 2;
    /**
     * Neither  {@link AddUpdateScheduledMessageActivity#CONV_TYPE_ONE_TO_ONE},
     * {@link AddUpdateScheduledMessageActivity#CONV_TYPE_GROUP} nor
     * {@link AddUpdateScheduledMessageActivity#CONV_TYPE_DISPATCH}.
     */
    public static final int CONV_TYPE_OTHER = 3;

    /**
     * Marker annotation for values which could be equal to
     * {@link AddUpdateScheduledMessageActivity#CONV_TYPE_ONE_TO_ONE}, {@link AddUpdateScheduledMessageActivity#CONV_TYPE_GROUP},
     * {@link AddUpdateScheduledMessageActivity#CONV_TYPE_DISPATCH} or {@link AddUpdateScheduledMessageActivity#CONV_TYPE_OTHER}.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface ScheduledMessageMarker {
    }

    /**
     * Indicates which conversation type will be a part of fragment argument {@link Bundle}.
     */
    public static final String NEW_CONV_TYPE_EXTRA = "NEW_CONV_TYPE_ARG";
    /**
     * Represents the {@link SecureTextView} object to change tab title dynamically.
     */
    private SecureTextView userTab;
    private View backButton;
    private View submitButton;
    private NavController navController;
    private ScheduledMessageContract.ScheduledMessagePresenter presenter;

    /**
     * Extracts an extra which indicates if scheduled message with the same ID as the extra should be cloned, or not.
     *
     * @return {@code null} if the extra is not present, {@code false} if it should <b>NOT</b> be cloned and {@code true} otherwise.
     */
    @Nullable
    private Boolean getCloneRequestedExtra() {
        // The hasExtra check lets a missing extra return null, which getBooleanExtra alone cannot
        // tell apart from an explicit false.
        return getIntent().hasExtra(CLONE_REQUESTED_EXTRA) ? getIntent().getBooleanExtra(CLONE_REQUESTED_EXTRA, false) : null;
    }

    /**
     * A method responsible for handling the moment when back button was clicked.
     */
    private void handleBack() {
        // The destination can be null when no graph destination is current, and then back does
        // nothing.
        NavDestination currentDestination = getCurrentDestination();

        if(currentDestination != null) {
            // On any screen except message details, back pops one level. On details, the
            // fragment's cancelSchedule decides what happens, so the activity is not finished
            // here.
            if(currentDestination.getId() != R.id.messageDetails) {
                navController.popBackStack();
            } else {
                Fragment currentFragment = getCurrentChildFragment();

                if(currentFragment instanceof ScheduledMessageDetailsFragment) {
                    ((ScheduledMessageDetailsFragment) currentFragment).cancelSchedule();
                }
            }
        }
    }

    /**
     * A method responsible for submitting changes from child fragment.
     */
    private void submitCurrentFragment() {
        Fragment currentFragment = getCurrentChildFragment();

        // Each selection screen saves or refreshes its choice before popping, so the details
        // screen sees the updated state when it returns.
        if(currentFragment instanceof UpdateExistingConversationsFragment) {
            ((UpdateExistingConversationsFragment) currentFragment).onSaveSelection();

            navController.popBackStack();
        }

        if(currentFragment instanceof SelectContactsForNewOneToOneSchedMsgFragment) {
            ((SelectContactsForNewOneToOneSchedMsgFragment) currentFragment).refreshContacts();

            navController.popBackStack();
        }

        // The group or dispatch screen pops only when something is selected. With nothing
        // selected, the submit tap is ignored.
        if(currentFragment instanceof SelectContactsForNewGroupDispatchSchedMsgFragment && ((SelectContactsForNewGroupDispatchSchedMsgFragment) currentFragment).hasSelectedItems()) {
            navController.popBackStack();
        }
    }

    /**
     * A method responsible for binding click listeners.
     */
    private void bindClickListeners() {
        backButton.setOnClickListener(this);
        submitButton.setOnClickListener(this);
    }

    /**
     * A method responsible for {@link NavController} initialization.
     */
    private void initNavController() {
        // This needs setContentView to have inflated nav_host_fragment first. The listener can be
        // called as soon as it is added, so userTab and submitButton must already be bound.
        navController = Navigation.findNavController(this, R.id.nav_host_fragment);
        navController.addOnDestinationChangedListener(this);
    }

    /**
     * A method responsible for views binding.
     */
    private void bindViews() {
        userTab = findViewById(com.solmetro.gd.R.id.title);
        backButton = findViewById(R.id.backButton);
        submitButton = findViewById(R.id.submitButton);
    }

    /**
     * Provides current child fragment.
     *
     * @return current fragment, which is child for {@link NavHostFragment} which first item is already selected.
     */
    @Nullable
    private Fragment getCurrentChildFragment() {
        Fragment navHostFragment = getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment);

        // The first child of the nav host is taken as the shown destination.
        return navHostFragment != null ? navHostFragment.getChildFragmentManager().getFragments().get(0) : null;
    }

    /**
     * Provides current destination from {@link androidx.navigation.NavGraph NavGraph}
     *
     * @return the {@link NavDestination NavDestination}.
     */
    @Nullable
    private NavDestination getCurrentDestination() {
        return navController.getCurrentDestination();
    }

    /**
     * Extracts an extra which indicates which scheduled message to update.
     *
     * @return the ID if it's present, otherwise {@code null}.
     */
    @Nullable
    private Long getScheduledMessageIdToUpdate() {
        // -1 marks a missing extra, so a message with ID -1 cannot be requested for update.
        long result = getIntent().getLongExtra(SCHEDULED_MESSAGE_ID_EXTRA, -1);

        return result == -1 ? null : result;
    }

    /**
     * A method responsible for showing the leave confirmation dialog.
     */
    public void showLeaveConfirmation() {
        LeaveScheduledMessageAlertDialogFragment fragment = LeaveScheduledMessageAlertDialogFragment.newInstance();

        CommonUtils.showDialogSafely(this, LeaveScheduledMessageAlertDialogFragment.TAG, fragment);
    }

    @Override
    public void onLeave() {
        // Leaving closes the screen with the vertical exit animation. onStay leaves the screen as
        // it is.
        closeWithAnimation();
    }

    public void closeWithAnimation() {
        finishWithAnimation(0, R.anim.screen_vertical_disappear);
    }

    @Override
    public boolean isValid() {
        // Reports false once finishing, so callers that check the view can skip UI work.
        return !isFinishing();
    }

    @Override
    public void onBackPressed() {
        handleBack();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.backButton: {
                handleBack();

                break;
            }
            case R.id.submitButton: {
                submitCurrentFragment();

                break;
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The details fragment is attached while the layout inflates and reads the message
        // parameters from the presenter, so the presenter exists first. Both extras are passed as
        // read. A null ID means a new message, and a null clone flag is resolved by the presenter.
        presenter = new ScheduledMessagePresenterImpl(this, getScheduledMessageIdToUpdate(), getCloneRequestedExtra());
        setContentView(R.layout.activity_add_update_scheduled_message);

        // Views and listeners are bound before the nav controller, because destination callbacks
        // use both buttons and the title view.
        bindViews();
        bindClickListeners();
        initNavController();

        presenter.start();
    }

    @Override
    public void onDestinationChanged(@NonNull NavController controller, @NonNull NavDestination destination, @Nullable Bundle arguments) {
        switch(destination.getId()) {
            case R.id.selectContactsForNewOneToOneConv: {
                userTab.setText(R.string.newOneToOneConversation);
                submitButton.setVisibility(View.VISIBLE);

                break;
            }
            case R.id.selectContactsForNewGroupDispConv: {
                userTab.setText(R.string.newGroupConversation);
                submitButton.setVisibility(View.VISIBLE);

                if(arguments != null) {
                    // A missing type argument defaults to one-to-one, which is not GROUP, so it
                    // shows the dispatch title. With no arguments at all, the group title set
                    // above stays.
                    if(arguments.getInt(NEW_CONV_TYPE_EXTRA, CONV_TYPE_ONE_TO_ONE) == CONV_TYPE_GROUP) {
                        userTab.setText(R.string.newGroupConversation);
                    } else {
                        userTab.setText(R.string.newDispatchConversation);
                    }
                }

                break;
            }
            case R.id.messageDetails: {
                Boolean isCloneRequested = getCloneRequestedExtra();

                // The update title is shown only when an ID is present and cloning is not
                // requested. A clone or a new message shows the new-message title.
                if (getScheduledMessageIdToUpdate() != null && (isCloneRequested == null || !isCloneRequested)) {
                    userTab.setText(R.string.updateScheduledMessage);
                } else {
                    userTab.setText(R.string.newScheduledMessage);
                }

                // Details has no submit. Its own fragment handles saving and cancelling.
                submitButton.setVisibility(View.GONE);

                break;
            }
            case R.id.updateExistingConversations: {
                userTab.setText(R.string.selectExistingConversations);
                submitButton.setVisibility(View.VISIBLE);

                break;
            }
        }
    }

    @Override
    protected void onDestroy() {
        // The listener is removed before super.onDestroy so the controller holds no reference to a
        // destroyed activity.
        navController.removeOnDestinationChangedListener(this);

        if(presenter != null) {
            // The presenter can be null if onCreate did not reach its creation.
            presenter.stop();
        }

        super.onDestroy();
    }

    public void showNewMessageTitle() {
        userTab.setText(R.string.newScheduledMessage);
    }

    public Session getScheduledMessageParams() {
        return presenter.getScheduledMessageParams();
    }

    @Override
    public void onResponse(String eventName, Object eventResult, Object uiCallback) throws Exception {

    }

    @Override
    public void onStay() {

    }
}
