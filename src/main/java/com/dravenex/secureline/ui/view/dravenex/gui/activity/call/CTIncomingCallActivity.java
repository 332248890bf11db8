/*
 * Shows the screen for an incoming SIP call, where the user can answer, reject, or reject with a
 * quick message, using buttons or, when the lock screen is active, a swipe widget. onCreate binds
 * views, labels the buttons, attaches click listeners and subscribes to three call events on
 * AccountEventBus, and onDestroy removes those subscriptions. Events arrive in onResponse and go
 * through postResult to handlers that either refresh the view from CallSession.getActiveCall() or
 * finish the screen. The inherited sipCall field is reassigned from the active call in onCreate
 * and on every view refresh, and the answer, reject-with-message and disconnect paths read it.
 */
package com.dravenex.secureline.ui.view.dravenex.gui.activity.call;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import app.calls.sip.CallSession;
import app.log.Logger;

import com.dravenex.secureline.core.api.interfaces.ManagerHub;
import com.dravenex.secureline.core.api.interfaces.VoiceFacade;
import com.dravenex.secureline.ui.controller.manager.ScreenIntents;
import com.dravenex.secureline.ui.controller.manager.events.AccountEventBus;
import com.dravenex.secureline.ui.controller.manager.events.ConversationCallback;
import com.dravenex.secureline.ui.controller.manager.events.VoiceCallListener;
import com.dravenex.secureline.ui.view.dravenex.component.DebouncedClickListener;
import com.dravenex.secureline.ui.view.dravenex.component.IncomingCallSwipeView;
import com.dravenex.secureline.ui.view.dravenex.component.ctwidget.SecureTextView;
import com.dravenex.secureline.ui.view.dravenex.gui.activity.MainScreenTabHolderActivity;
import com.dravenex.secureline.ui.view.dravenex.util.CommonUtils;
import com.dravenex.secureline.ui.view.dravenex.util.VoiceCallUtils;
import com.dravenex.sl2_bb.R;

public class CTIncomingCallActivity extends BaseCallActivity implements
    ConversationCallback, IncomingCallSwipeView.SwipeListener {

  private static final String TAG = CTIncomingCallActivity.class.getSimpleName();
  public static final String EXTRA_MEMBER_ID = "MEMBER_ID";

  private SecureTextView callDurationView;
  private Chronometer callTimer;

  private LinearLayout preAnswerLayout;
  private FrameLayout swipeContainer;

  private Button answerButtonLayout;
  private Button declineButtonLayout;
  private Button rejectMessageButtonLayout;

  private FrameLayout hangUpButtonLayout;

  private IncomingCallSwipeView swipeView;

  private LinearLayout postAnswerLayout;

  /**
   * Each of the three button listeners is built with a 2000L interval for DebouncedClickListener.
   * The id check makes it act only when it is attached to its own button.
   */
  private DebouncedClickListener answerClickListener = new DebouncedClickListener(2000L) {
    @Override
    public void onDebouncedClick(View v) {
      if (v.getId() == R.id.buttonAnswer) {
        answerCall();
      }
    }
  };

  private DebouncedClickListener rejectMessageClickListener = new DebouncedClickListener(2000L) {
    @Override
    public void onDebouncedClick(View v) {
      if (v.getId() == R.id.buttonRejectMessage) {
        rejectWithMessage();
      }
    }
  };

  protected DebouncedClickListener declineClickListener = new DebouncedClickListener(2000L) {
    @Override
    public void onDebouncedClick(View v) {
      if (v.getId() == R.id.buttonDecline) {
        rejectCall();
      }
    }
  };

  /**
   * Opens the main screen on the CT_CALLS tab with a vertical appear animation, then closes this
   * screen with the matching disappear animation.
   */
  private void navigateToMainScreen() {
    startActivity(ScreenIntents.mainScreenIntent(this,
        MainScreenTabHolderActivity.TabPosition.CT_CALLS, 0L));
    overridePendingTransition(R.anim.screen_vertical_appear, 0);
    finishWithAnimation(0, R.anim.screen_vertical_disappear);
  }

  /**
   * Answers the tracked sipCall through the VoiceFacade. On VOICE_SUCCESS it opens the in-call
   * screen through outgoingCallIntent(this, false) and finishes this screen with no transition
   * animation. Any other result shows an error for that result, and the screen stays open so the
   * user can still answer or reject.
   */
  private void answerCall() {
    VoiceFacade.CallResult answerResult = VoiceFacade.CallResult.VOICE_SUCCESS;
    answerResult = ManagerHub.getInstance().getVoiceFacade().answer(this.sipCall);

    if(answerResult == VoiceFacade.CallResult.VOICE_SUCCESS) {
      startActivity(ScreenIntents.outgoingCallIntent(this, false));

      finish();
      overridePendingTransition(0, 0);
    }
    else {
      VoiceCallUtils.showVoiceCallError(getApplicationContext(), answerResult);
    }
  }

  private void handleCloseIncomingScreen(@Nullable Object eventData) {
    finish();
  }

  /**
   * Finishes when the payload is not a CallSession (null included), when no call is tracked, or
   * when the disconnected call is the one shown here. A disconnect reported for a different call
   * leaves this screen open.
   */
  private void handleCallDisconnected(@Nullable Object eventData) {
    Logger.debug(TAG, "CALL DISCONNECTED RECEIVED");
    if (eventData instanceof CallSession) {
      CallSession call = (CallSession) eventData;
      if (this.sipCall == null) {
        finish();
      }
      if (call.isSameCall(this.sipCall)) {
        finish();
      }
    }
    else {
      finish();
    }
  }

  private void handleCallUpdated(@Nullable Object eventData) {
    Logger.debug(TAG, "CALL UPDATE RECEIVED");
    updateCallView();
  }

  /**
   * Re-reads the active call instead of keeping the stored one, so the screen follows whatever
   * CallSession currently reports. With no active call the screen closes. The hold button icon
   * follows isHeld on every refresh.
   */
  private void updateCallView() {
    this.sipCall = CallSession.getActiveCall();
    if (this.sipCall != null) {
      if (!this.sipCall.isReady()) {
        postAnswerLayout.setVisibility(View.GONE);
      }

      if (this.sipCall.isHeld()) {
        setHoldButtonIcon((SecureTextView) this.holdButtonLayout.findViewById(R.id.buttonText),
            (ImageView) this.holdButtonLayout.findViewById(R.id.buttonImage), true);
      }
      else {
        setHoldButtonIcon((SecureTextView) this.holdButtonLayout.findViewById(R.id.buttonText),
            (ImageView) this.holdButtonLayout.findViewById(R.id.buttonImage), false);
      }
      // A call counts as secure when its user data carries a positive memberId. For example,
      // memberId 42 gives updateLockIcon(true) and the secure header in the confirmed state, while
      // 0 or missing data gives false and the standard header.
      boolean isRemoteParticipantSelfDestructing = false;
      VoiceCallListener.CallUserData data = (VoiceCallListener.CallUserData) this.sipCall.getData();
      if (data != null && data.memberId > 0L) {
        isRemoteParticipantSelfDestructing = true;
      }

      // The timer counts from the call's own start time, not from when this screen opened, so
      // repeated refreshes do not reset it.
      callTimer.setVisibility(View.VISIBLE);
      callTimer.setBase(this.sipCall.getStartTime());
      callTimer.start();
      // Only these three states change the header, and only the first two update the lock icon.
      // Any other state leaves both as they were.
      switch (this.sipCall.state) {
        case 5: // confirmed
          updateLockIcon(isRemoteParticipantSelfDestructing);
          if (isRemoteParticipantSelfDestructing) {
            setHeaderText(R.string.secure);
          }
          else {
            setHeaderText(R.string.standard);
          }
          break;
        case 2: // incoming
          updateLockIcon(isRemoteParticipantSelfDestructing);
          setHeaderText(R.string.incomingCall);
          break;
        case 6: // disconnecting
          setHeaderText(R.string.disconnecting);
          break;
        default:
          break;
      }
    }
    else {
      Logger.debug(TAG, "processUpdateView: sipCall == null");
      finish();
    }
  }

  /**
   * The closing animation is started before processDecline runs. The decline button and the swipe
   * widget's onReject both end up here.
   */
  private void rejectCall() {
    finishWithAnimation(0, R.anim.screen_vertical_disappear);
    processDecline();
  }

  /**
   * With a tracked call, opens the quick-message screen for its callId and leaves this screen
   * open. Without one, it falls back to processHangup.
   */
  private void rejectWithMessage() {
    if(this.sipCall != null) {
      startActivity(ScreenIntents.quickMessageIntent(this, this.sipCall.callId));
    }
    else {
      processHangup();
    }
  }

  /**
   * Answer, decline and reject-with-message use the debounced listeners declared above. Mute,
   * audio, hold and hang-up use listeners this class inherits. The arrows button is routed to
   * onClick.
   */
  private void setClickListeners() {
    this.arrowsLayout.setOnClickListener(this);

    this.answerButtonLayout.setOnClickListener(this.answerClickListener);
    this.declineButtonLayout.setOnClickListener(this.declineClickListener);
    this.rejectMessageButtonLayout.setOnClickListener(this.rejectMessageClickListener);

    this.muteButtonLayout.setOnClickListener(this.muteClickListener);
    this.audioButtonLayout.setOnClickListener(this.audioClickListener);
    this.holdButtonLayout.setOnClickListener(this.holdClickListener);
    this.hangUpButtonLayout.setOnClickListener(this.hangUpClickListener);
    this.arrowsLayout.setOnClickListener(this);
  }

  /**
   * On the lock screen the button row is made INVISIBLE, which keeps its space, and a full-size
   * swipe view is added to the container with this activity as its listener. Its onAnswer,
   * onReject and onRejectWithMessage callbacks lead to the same actions as the buttons.
   */
  private void setupSwipeView() {
    if (CommonUtils.isLockScreenActive(this)) {
      preAnswerLayout.setVisibility(View.INVISIBLE);
      swipeView = new IncomingCallSwipeView(this);
      swipeContainer.addView(swipeView, new ViewGroup.LayoutParams(
          ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
      swipeView.setSwipeListener(this);
    }
    else {
      preAnswerLayout.setVisibility(View.VISIBLE);
    }
  }

  /**
   * Relies on bindViews having run, because it dereferences the bound button fields. Answer is
   * coloured green, and the two reject buttons grey.
   */
  @Override
  protected void initCallButtons() {
    super.initCallButtons();
    ((Button) this.answerButtonLayout.findViewById(R.id.buttonAnswer))
        .setText(R.string.answer);
    ((Button) this.answerButtonLayout.findViewById(R.id.buttonAnswer))
        .setTextColor(ContextCompat.getColor(this, R.color.green_toggle_on));

    ((Button) this.declineButtonLayout.findViewById(R.id.buttonDecline))
        .setText(R.string.reject);
    ((Button) this.declineButtonLayout.findViewById(R.id.buttonDecline))
        .setTextColor(ContextCompat.getColor(this, R.color.holo_grey_light));

    ((Button) this.rejectMessageButtonLayout.findViewById(R.id.buttonRejectMessage))
        .setText(R.string.rejectWithMessage);
    ((Button) this.rejectMessageButtonLayout.findViewById(R.id.buttonRejectMessage))
        .setTextColor(ContextCompat.getColor(this, R.color.holo_grey_light));
  }

  @Override
  public void onReject() {
    rejectCall();
  }

  @Override
  public void onRejectWithMessage() {
    rejectWithMessage();
  }

  /**
   * Each known event is handed on through postResult with its payload. Unknown event names are
   * ignored.
   */
  @Override
  public void onResponse(String eventName, Object eventData, Object sender) throws Exception {
    switch (eventName) {
      case "EVENT_CALL_UPDATED":
        postResult(obj -> handleCallUpdated(obj), sender);
        break;
      case "EVENT_CALL_DISCONNECTED":
        postResult(obj -> handleCallDisconnected(obj), sender);
        break;
      case "EVENT_CALL_CLOSE_INCOMING_SCREEN":
        postResult(obj -> handleCloseIncomingScreen(obj), sender);
        break;
      default:
    }
  }

  /**
   * The three names must match the case labels in onResponse. They are added in onCreate and
   * removed in onDestroy, so events keep arriving while the screen is paused.
   */
  public void registerEventListeners() {
    AccountEventBus.getInstance().addListener("EVENT_CALL_UPDATED", this);
    AccountEventBus.getInstance().addListener("EVENT_CALL_DISCONNECTED", this);
    AccountEventBus.getInstance().addListener("EVENT_CALL_CLOSE_INCOMING_SCREEN", this);
  }

  @Override
  public void onClick(View view) {
    // Only the arrows button is handled here; the other buttons have their own listeners.
    switch (view.getId()) {
      case R.id.buttonArrows:
        openNextScreen();
        break;
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    // bindViews must come before initCallButtons and setClickListeners, since both use the bound
    // fields. The timer text starts as a standard-call label and switches to the secure label
    // under the same positive-memberId rule used in updateCallView.
    super.onCreate(savedInstanceState);
    setContentView(R.layout.ct_incoming_call);

    bindViews();
    initCallButtons();
    setClickListeners();
    registerEventListeners();

    this.callDurationView.setVisibility(View.INVISIBLE);

    this.callTimer.setText(R.string.incomingStandardCall);

    this.sipCall = CallSession.getActiveCall();
    if(this.sipCall != null) {
      VoiceCallListener.CallUserData data = (VoiceCallListener.CallUserData) this.sipCall.getData();
      if (data != null && data.memberId > 0) {
        this.callTimer.setText(R.string.incomingSecureCall);
      }
    }

    showNetworkQuality();

    // Lets the screen show over the keyguard, turns the display on and keeps it on while the call
    // rings.
    getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
        | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
        | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
        | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
    setupSwipeView();
  }


  /**
   * Unsubscribing stops the bus from delivering events to a destroyed activity. Clearing the swipe
   * listener stops the swipe view from calling back into it.
   */
  @Override
  public void onDestroy() {
    super.onDestroy();

    unregisterEventListeners();
    if (this.swipeView != null) {
      swipeView.clearSwipeListener();
    }
  }

  @Override
  public void onResume() {
    super.onResume();
    // Refreshes from the active call each time the screen returns to the foreground. If the call
    // has ended in the meantime, updateCallView finishes the screen.
    updateCallView();
  }

  @Override
  public void onStop() {
    super.onStop();
  }

  @Override
  public void onAnswer() {
    answerCall();
  }

  public void unregisterEventListeners() {
    AccountEventBus.getInstance().removeListener("EVENT_CALL_UPDATED", this);
    AccountEventBus.getInstance().removeListener("EVENT_CALL_DISCONNECTED", this);
    AccountEventBus.getInstance().removeListener("EVENT_CALL_CLOSE_INCOMING_SCREEN", this);
  }

  /**
   * Each id must exist in ct_incoming_call. networkQualityText is an inherited field filled here,
   * so that showNetworkQuality in onCreate has a view to write to.
   */
  @Override
  protected void bindViews() {
    super.bindViews();

    this.callDurationView = (SecureTextView) findViewById(R.id.callDurationTitle);
    this.callTimer = (Chronometer) findViewById(R.id.callTimer);
    this.networkQualityText = (SecureTextView) findViewById(R.id.textNetQuality);

    this.preAnswerLayout = (LinearLayout) findViewById(R.id.preAnswerLayout);
    this.swipeContainer = (FrameLayout) findViewById(R.id.swipeToAnswerWidgetContainer);

    this.postAnswerLayout = (LinearLayout) findViewById(R.id.postAnswerLayout);

    this.answerButtonLayout = (Button) findViewById(R.id.buttonAnswer);
    this.declineButtonLayout = (Button) findViewById(R.id.buttonDecline);
    this.rejectMessageButtonLayout = (Button) findViewById(R.id.buttonRejectMessage);

    this.hangUpButtonLayout = (FrameLayout) findViewById(R.id.buttonHangUp);
  }
}
