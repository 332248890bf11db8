/*
 * Shared in-call screen logic: it shows who is on the active CallSession, drives the mute, hold,
 * audio and hang-up buttons through VoiceFacade, and reacts to event-bus events. bindViews has to
 * run before onResume reaches updateCallDisplay, because the display methods use the bound views
 * without null checks. onResume fetches the active call, and updateCallDisplay reads its user data
 * into callInfo and fills the header, partly through asynchronous contact and conversation
 * lookups. Audio taps toggle speaker and handset directly, or open a route-options fragment while
 * Bluetooth is connected; that fragment's choices come back as events that are run on the main
 * thread. sipCall and callInfo are shared state: sipCall is cleared by hangup and decline, and
 * callInfo.memberId gates back navigation and the home screen.
 */
package com.dravenex.secureline.ui.view.dravenex.gui.activity.call;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.core.content.ContextCompat;

import app.common.util.AppPreferences;
import app.calls.sip.CallSession;
import app.data.manager.ResultCallback;
import app.data.manager.ContactManager;
import app.data.manager.ConversationManager;
import app.conversation2.ConversationDetailsModel;
import app.contacts.model2.ContactBean;
import app.contacts.model2.LogSection;
import app.log.Logger;
import app.events.UiEventListener;
import app.events.EventBus;

import com.dravenex.enums.AudioRoute;
import com.dravenex.enums.ContactsNameFormat;
import com.dravenex.enums.ImageSize;
import com.dravenex.secureline.core.api.interfaces.ManagerHub;
import com.dravenex.secureline.core.api.interfaces.VoiceFacade;
import com.dravenex.secureline.core.pt.voice.libraries.linphone.ConnectivityUtil;
import com.dravenex.secureline.ui.controller.manager.events.VoiceCallListener;
import com.dravenex.secureline.ui.controller.manager.ScreenIntents;
import com.dravenex.secureline.ui.view.dravenex.component.ctwidget.SecureTextView;
import com.dravenex.secureline.ui.view.dravenex.component.DebouncedClickListener;
import com.dravenex.secureline.ui.view.dravenex.gui.activity.BaseAnimatedActivity;
import com.dravenex.secureline.ui.view.dravenex.gui.fragment.AttachedMenuFragment;
import com.dravenex.secureline.ui.view.dravenex.gui.fragment.AudioRouteOptionsFragment;
import com.dravenex.secureline.ui.view.dravenex.util.CommonUtils;
import com.dravenex.secureline.ui.view.dravenex.util.VoiceCallUtils;
import com.dravenex.secureline.ui.view.dravenex.util.cache2.ImageLoader;
import com.dravenex.secureline.ui.view.dravenex.util.TextFormatUtils;
import com.dravenex.secureline.ui.view.dravenex.util.avatar.AvatarManager;
import com.dravenex.sl2_bb.R;

public abstract class BaseCallActivity extends BaseAnimatedActivity implements View.OnClickListener, UiEventListener {

	private static final String LOG_TAG = BaseCallActivity.class.getName();

	protected SecureTextView headerText;

	protected SecureTextView contactName;
	protected SecureTextView contactType;
	protected SecureTextView contactPhone;
	protected SecureTextView myPhoneNumber;
	protected SecureTextView networkQualityText;

	protected ImageView avatarView;
	protected ImageView presenceIcon;
	protected ImageView lockIcon;

	protected View headerContainer;

	protected LinearLayout muteButtonLayout;
	protected LinearLayout keypadButtonLayout;
	protected LinearLayout audioButtonLayout;
	protected LinearLayout holdButtonLayout;

	protected FrameLayout arrowsLayout;

	/**
	 * Reassigned from sipCall.getData() by updateCallDisplay and onConversationDetails. It stays
	 * null until the first refresh, and a null value lets back navigation and openNextScreen
	 * proceed.
	 */
	protected VoiceCallListener.CallUserData callInfo;

	/**
	 * Assigned in onCreate. showCallFragment reads it, while removeCallFragment calls
	 * getFragmentManager() again.
	 */
	public FragmentManager fragmentManager;

	/**
	 * Set from CallSession.getActiveCall() on each resume. processHangup and processDecline set it
	 * back to null once the engine has been told.
	 */
	protected CallSession sipCall = null;

	protected boolean callFinished = false;


	/**
	 * Each listener checks the clicked view id, so attaching one to the wrong button does nothing.
	 * The constructor argument differs per button: 500 here, 2000 for hold and hang-up, and the
	 * default for mute.
	 */
	protected DebouncedClickListener audioClickListener = new DebouncedClickListener(500l) {
		@Override
		public void onDebouncedClick(View v) {
			if (v.getId() == R.id.buttonAudio) {
				onAudioClicked();
			}
		}
	};

	protected DebouncedClickListener holdClickListener = new DebouncedClickListener(2000l) {
		@Override
		public void onDebouncedClick(View v) {
			if (v.getId() == R.id.buttonHold) {
				// The result of processHold goes straight to showHoldError. The mute icon is then
				// redrawn from the engine's current mic state.
				VoiceCallUtils.showHoldError(VoiceFacade.getInstance().processHold(sipCall));
				updateMuteButton();
			}
		}
	};

	protected DebouncedClickListener muteClickListener = new DebouncedClickListener() {
		@Override
		public void onDebouncedClick(View v) {
			if (v.getId() == R.id.buttonMute) {
				// For a call where isDraveNexNumber is true, the mute button sends the star DTMF
				// code through acceptCall and does not mute at all.
				if (sipCall.isDraveNexNumber()) {
					acceptCall();
				} else {
					toggleMute();
				}
			}
		}
	};

	protected DebouncedClickListener hangUpClickListener = new DebouncedClickListener(2000l) {
		@Override
		public void onDebouncedClick(View v) {
			if (v.getId() == R.id.buttonHangUp) {
				// The exit animation is started before the hangup, and processHangup then clears
				// sipCall, so a second tap that gets through only logs a warning.
				finishWithAnimation(0, R.anim.screen_vertical_disappear);
				processHangup();
			}
		}
	};

	/**
	 * The four button layouts each hold buttonText and buttonImage children, which the icon and
	 * route methods look up later. networkQualityText is not assigned here.
	 */
	protected void bindViews() {
		contactName = findViewById(R.id.userName);
		contactType = findViewById(R.id.standardContactType);
		contactPhone = findViewById(R.id.userPhone);
		avatarView = findViewById(R.id.userAvatar);
		presenceIcon = findViewById(R.id.presenceStatus);
		myPhoneNumber = findViewById(R.id.myPhoneNumber);
		headerContainer = findViewById(R.id.headerContainer);
		headerText = findViewById(R.id.textCalling);
		lockIcon = findViewById(R.id.lockIconCalling);
		muteButtonLayout = findViewById(R.id.buttonMute);
		keypadButtonLayout = findViewById(R.id.buttonKeypad);
		audioButtonLayout = findViewById(R.id.buttonAudio);
		holdButtonLayout = findViewById(R.id.buttonHold);
		arrowsLayout = findViewById(R.id.buttonArrows);
	}

	/**
	 * The saved name format picks the display name or its alternate value. Presence is hidden for
	 * non-secure contacts, and also for secure ones whose member id is -2L; the phone-type label
	 * appears only when a standard phone type exists.
	 */
	private void updateContactName(ContactBean contactBean) {
		if (ContactsNameFormat.loadSaved(this).equals(ContactsNameFormat.FIRST_LAST))
			contactName.setText(contactBean.getDisplayName());
		else
			contactName.setText(contactBean.getDisplayNameAltValue());

		if (!contactBean.isSecure()) {
			presenceIcon.setVisibility(View.GONE);
			if (contactBean.getStandardPhoneType() != null) {
				contactType.setVisibility(View.VISIBLE);
				contactType.setText(contactBean.getStandardPhoneType().getLabel(this));
			}
		} else {
			if (contactBean.getMemberId() != -2L) {
				CommonUtils.setIconResource(presenceIcon, contactBean.getPresenceStatus());
			} else {
				presenceIcon.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Runs on the UI thread through postResult. The display is redrawn only for a conference
	 * call whose conference id equals the id in the received details. callInfo is refreshed from
	 * the call first, so the comparison uses the latest data.
	 */
	private void onConversationDetails(@Nullable Object data) {
		// Events can still arrive while the activity is finishing, so they are dropped here.
		if (isFinishing()) {
			return;
		}

		// The instanceof test also rejects null data, and non-DraveNex calls ignore conversation
		// events entirely.
		if (sipCall != null && sipCall.draveNexNumber && data instanceof ConversationDetailsModel) {
			callInfo = (VoiceCallListener.CallUserData) sipCall.getData();
			// Example: if callInfo.conferenceId is 42, details for conversation 42 trigger a full
			// updateCallDisplay, and details for 43 are ignored.
			if (callInfo != null && callInfo.conferenceId == ((ConversationDetailsModel) data).getConversationId()) {
				Logger.debug(LOG_TAG, "Received conversation details for conference that is current");
				updateCallDisplay();
			}
		}
	}

	private void showCallFragment() {
		// The lookup uses AttachedMenuFragment.TAG, which is the same tag the route-options
		// fragment is added under. Repeated audio taps therefore add it only once.
		if (fragmentManager.findFragmentByTag(AttachedMenuFragment.TAG) == null) {
			FragmentTransaction transaction = fragmentManager.beginTransaction();
			transaction.replace(R.id.fragmentContainer, AudioRouteOptionsFragment.newInstance(), AttachedMenuFragment.TAG);
			transaction.commit();
		}
	}

	private void showConnectedHeader(boolean secure) {
		presenceIcon.setVisibility(View.GONE);
		// Secure calls get the blue drawable, and all others get the green color.
		headerContainer.setBackground(ContextCompat.getDrawable(this,
				secure ? R.drawable.ct_blue_round0 : R.color.holo_green_dark));
	}

	private void showContactName(@NonNull ContactBean contactBean) {
		contactName.setVisibility(View.VISIBLE);
		if (ContactsNameFormat.loadSaved(this).equals(ContactsNameFormat.FIRST_LAST)) {
			contactName.setText(contactBean.getDisplayName());
		} else {
			contactName.setText(contactBean.getDisplayNameAltValue());
		}
	}

	/**
	 * Used for a bare number with no contact. It hides the name and enlarges the phone text,
	 * overriding the medium size that updateCallDisplay set just before.
	 */
	private void showDefaultHeader() {
		contactName.setVisibility(View.GONE);
		contactPhone.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.textSizeVeryBig));
		headerContainer.setBackground(ContextCompat.getDrawable(this, R.color.holo_green_dark));
		ImageLoader.setDefaultAvatar(avatarView, ImageSize.CONTACT_ITEM);
		presenceIcon.setVisibility(View.GONE);
	}

	/**
	 * Flips between speaker and receiver based on the engine's current speaker state, and relabels
	 * the audio button to match.
	 */
	private void toggleSpeakerRoute() {
		VoiceFacade profileManager = ManagerHub.getInstance().getVoiceFacade();

		if (!profileManager.isSpeakerOn()) {
			profileManager.routeAudioToSpeaker();
			setAudioRoute(AudioRoute.SPEAKER);
		} else {
			profileManager.routeAudioToReceiver();
			setAudioRoute(AudioRoute.HANDSET);
		}
	}
	
	private void onAudioClicked() {
		// With Bluetooth connected there are three possible routes, so a picker is shown;
		// otherwise a tap simply alternates speaker and handset.
		if (ManagerHub.getInstance().getVoiceFacade().isBluetoothConnected()) {
		    showCallFragment();
		} else {
			toggleSpeakerRoute();
		}
	}

	/**
	 * Order matters: the muted check is tested before readiness, so a muted engine always shows
	 * SPEAKER even when isBluetoothRouteActive is also true.
	 */
	protected void updateAudioRoute() {
		VoiceFacade profileManager = ManagerHub.getInstance().getVoiceFacade();
		// muted holds the speaker state and isReadyForCall holds the Bluetooth-route state.
		// Example: speaker on and Bluetooth active gives SPEAKER; speaker off and Bluetooth active
		// gives BLUETOOTH; both off gives HANDSET.
		boolean muted = profileManager.isSpeakerOn();
		boolean isReadyForCall = profileManager.isBluetoothRouteActive();

		if (muted) {
			setAudioRoute(AudioRoute.SPEAKER);
		} else if (isReadyForCall) {
			setAudioRoute(AudioRoute.BLUETOOTH);
		} else {
			setAudioRoute(AudioRoute.HANDSET);
		}
	}

	protected void updateMuteButton() {
		VoiceFacade engineManager = ManagerHub.getInstance().getVoiceFacade();
		if (engineManager.isMicMuted()) {
			setMuteButtonIcon(muteButtonLayout.findViewById(R.id.buttonText), muteButtonLayout.findViewById(R.id.buttonImage), true);
		} else {
			setMuteButtonIcon(muteButtonLayout.findViewById(R.id.buttonText), muteButtonLayout.findViewById(R.id.buttonImage), false);
		}
	}

	protected void updateSpeakerButton() {
		if (ManagerHub.getInstance().getVoiceFacade().isSpeakerOn()) {
			setSpeakerButtonIcon(audioButtonLayout.findViewById(R.id.buttonText), audioButtonLayout.findViewById(R.id.buttonImage), true);
		} else {
			setSpeakerButtonIcon(audioButtonLayout.findViewById(R.id.buttonText), audioButtonLayout.findViewById(R.id.buttonImage), false);
		}
	}

	/**
	 * Only the audio button's icon and label change here. The default branch covers HANDSET and
	 * any other value.
	 */
	protected void setAudioRoute(AudioRoute routeBtn) {
		switch (routeBtn) {
			case SPEAKER:
				((ImageView) audioButtonLayout.findViewById(R.id.buttonImage)).setImageResource(R.drawable.calling_new_function_audio_icon_green);
				((SecureTextView) audioButtonLayout.findViewById(R.id.buttonText)).setText(R.string.textAudio);
				break;
			case BLUETOOTH:
				((ImageView) audioButtonLayout.findViewById(R.id.buttonImage)).setImageResource(R.drawable.bluetooth_white);
				((SecureTextView) audioButtonLayout.findViewById(R.id.buttonText)).setText(R.string.textBluetooth);
				break;
			default:
				((ImageView) audioButtonLayout.findViewById(R.id.buttonImage)).setImageResource(R.drawable.background_buttons_outgoing_audio);
				((SecureTextView) audioButtonLayout.findViewById(R.id.buttonText)).setText(R.string.textHandset);
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		switch (requestCode) {
			// Only request code 8000 is handled, and all other codes fall through to the empty
			// default.
			case 8000: {
				// granted starts true, so an empty grantResults array shows no toast. A single
				// PERMISSION_DENIED entry is enough to show it.
				boolean granted = true;
				for (int grantRslt : grantResults) {
					if (grantRslt == PackageManager.PERMISSION_DENIED) {
						granted = false;
						break;
					}
				}

				if (!granted) {
					showToast(R.string.voiceLibraryPermissionsDeniedToast);
				}
				break;
			}
			default:
		}
	}
	
	protected void openNextScreen() {
		// A null callInfo opens the home screen. A memberId of -2L suppresses it, and
		// onBackPressed applies the same rule.
		if (callInfo == null || callInfo.memberId != -2L) {
			startActivity(ScreenIntents.homeIntent());
		}
	}

	/**
	 * Each route method removes the picker fragment, relabels the audio button and then tells the
	 * engine to switch. They are called from handleUIEvent on the main thread.
	 */
	protected void routeToBluetooth() {
		removeCallFragment();
		setAudioRoute(AudioRoute.BLUETOOTH);
		VoiceFacade.getInstance().enableBluetooth();
	}

	protected void routeToHandset() {
		removeCallFragment();

		setAudioRoute(AudioRoute.HANDSET);
		VoiceFacade.getInstance().routeAudioToReceiver();
	}

	protected void routeToSpeaker() {
		removeCallFragment();

		setAudioRoute(AudioRoute.SPEAKER);
		VoiceFacade.getInstance().routeAudioToSpeaker();
	}

	@Override
	public void onBackPressed() {
		if (callInfo == null || callInfo.memberId != -2L) {
			super.onBackPressed();
		}
	}

	/**
	 * Resets all four buttons to their default labels and icons. The audio button gets the
	 * textAudio label here, while setAudioRoute uses textHandset for the handset route.
	 */
	protected void initCallButtons() {
		((SecureTextView) muteButtonLayout.findViewById(R.id.buttonText)).setText(R.string.textMute);
		((ImageView) muteButtonLayout.findViewById(R.id.buttonImage)).setImageResource(R.drawable.background_buttons_outgoing_mute);

		((SecureTextView) keypadButtonLayout.findViewById(R.id.buttonText)).setText(R.string.textKeypad);
		((ImageView) keypadButtonLayout.findViewById(R.id.buttonImage)).setImageResource(R.drawable.background_buttons_outgoing_keypad);

		((SecureTextView) audioButtonLayout.findViewById(R.id.buttonText)).setText(R.string.textAudio);
		((ImageView) audioButtonLayout.findViewById(R.id.buttonImage)).setImageResource(R.drawable.background_buttons_outgoing_audio);

		((SecureTextView) holdButtonLayout.findViewById(R.id.buttonText)).setText(R.string.textHold);
		((ImageView) holdButtonLayout.findViewById(R.id.buttonImage)).setImageResource(R.drawable.background_buttons_outgoing_hold);
	}

	protected void updateCallDisplay() {
		// With no active call the header is made invisible, the same as when the call has no user
		// data.
		if (sipCall != null) {

			headerContainer.setVisibility(View.VISIBLE);

			// callInfo is refreshed on every redraw, so later checks of memberId see the call's
			// current data.
			callInfo = (VoiceCallListener.CallUserData) sipCall.getData();

			if (callInfo != null) {
				contactPhone.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.textSizeMedium));
				contactPhone.setVisibility(View.VISIBLE);

				// Both ids at -1L means there is no contact behind the call. The branch inside
				// chooses between the conference view and a bare number.
				if (callInfo.memberId == -1L && callInfo.standardContactId == -1L) {
					// No contact behind the call: a conference or a bare number.
					if (sipCall.draveNexNumber && callInfo.conferenceId != -1L) {
						// Reached only for a DraveNex call with a conference id other than -1L.
						// The header color follows callInfo.isSecure.
						showConnectedHeader(callInfo.isSecure);

						AvatarManager.getInstance().showConversationAvatar(avatarView, callInfo.conferenceId, false, ImageSize.CONTACT_ITEM);
						// The subject arrives in a callback. A null subject shows the
						// unknown-conference string, and the phone line is hidden in favor of the
						// name.
						ConversationManager.getInstance().getConversationSubjectAsync(callInfo.conferenceId, item -> {
							if (isFinishing()) {
								return;
							}

							contactName.setText(item == null ? getString(R.string.conferenceUnknown) : item);
							contactName.setVisibility(View.VISIBLE);
							contactPhone.setVisibility(View.GONE);
						});

						// Only the conference avatar gets this activity as click listener; onClick
						// itself is left to subclasses.
						avatarView.setOnClickListener(this);
					} else {
						// A null phone number leaves contactPhone with its previous text, but it
						// is still shown.
						if (callInfo.phoneNumber != null) {
							contactPhone.setText(TextFormatUtils.formatPhoneNumber(callInfo.phoneNumber));
						}
						showDefaultHeader();
					}
				} else {
					// memberId takes priority: the standard-contact lookup runs only when memberId
					// is -1L. Either callback returns null for a missing contact, and the header
					// is then left as set below.
					if (callInfo.memberId != -1L) {
						ContactManager.getInstance().fetchContactById(callInfo.memberId, new ResultCallback<ContactBean>() {
							@Override
							public void onResult(@Nullable ContactBean result) {
								if (result != null && contactName != null) {
									updateContactName(result);
								}
							}
						});
					} else {
						ContactManager.getInstance().fetchContactByStandardId(callInfo.standardContactId, new ResultCallback<ContactBean>() {
							@Override
							public void onResult(@Nullable ContactBean result) {
								if (result != null && contactName != null) {
									updateContactName(result);
								}
							}
						});
					}

					// The name view is made visible before the async lookup fills it, so it may
					// briefly show old text.
					contactName.setVisibility(View.VISIBLE);
					AvatarManager.getInstance().showContactAvatar(avatarView,
							callInfo.memberId, callInfo.standardContactId,
							false, ImageSize.CONTACT_ITEM);

					// Presence is shown or hidden with the security flag here, although
					// updateContactName may hide it again when the contact arrives.
					if (callInfo.isSecure) {
						headerContainer.setBackground(ContextCompat.getDrawable(this, R.drawable.ct_blue_round0));
						presenceIcon.setVisibility(View.VISIBLE);
					} else {
						headerContainer.setBackground(ContextCompat.getDrawable(this, R.color.holo_green_dark));
						presenceIcon.setVisibility(View.GONE);
					}

					// A readable number is shown directly, and voicemail or test numbers hide the
					// line. GUID calls, or calls without a number, ask for the member's preferred
					// number, which is looked up by memberId even when only a standard contact id
					// is set.
					if (!callInfo.isGuid && callInfo.phoneNumber != null) {
						if (!VoiceCallUtils.isVoiceMailOrTestNumber(callInfo.phoneNumber)) {
							contactPhone.setText(TextFormatUtils.formatPhoneNumber(callInfo.phoneNumber));
						} else {
							contactPhone.setVisibility(View.GONE);
						}
					} else {
						ContactManager.getInstance().fetchPreferredNumber(callInfo.memberId, false, new ResultCallback<String>() {
							@Override
							public void onResult(@Nullable String result) {
								if (result != null && contactPhone != null) {
									contactPhone.setText(TextFormatUtils.formatPhoneNumber(result));
								} else {
									contactPhone.setVisibility(View. GONE);
								}
							}
						});
					}
				}
			} else {
				// A call without user data hides the header, and the call's state is logged for
				// diagnosis.
				headerContainer.setVisibility(View.INVISIBLE);
				Logger.error(LOG_TAG, "SipCall.UserData is NULL. CallState=" + sipCall.state + "." + "Destroyed=" + sipCall.destroyed +
						"." + "IsCurrent=" + sipCall.active + "." + "IsIncoming=" + sipCall.secured + ".PhoneNumber=" + sipCall.getNumber() +
						".OnHold=" + sipCall.isHeld());
			}
		} else {
			headerContainer.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		fragmentManager = getFragmentManager();

		// These six names must match the list in onDestroy, or the listener stays registered after
		// the activity is gone.
		EventBus.getInstance().addListeners(new String[]{
				"EVENT_INTERNET_CONNECTION_CHANGED",
				"EVENT_BLUETOOTH_SELECTED",
				"EVENT_SPEAKER_SELECTED",
				"EVENT_HANDSET_SELECTED",
				"EVENT_AUDIO_ROUTE_SELECTION_CANCELED_BY_USER",
				"EVENT_CONVERSATION_DETAILS_RECEIVED_TRIGGERED_BY_NEW_MSG"
		}, this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		EventBus.getInstance().removeListeners(new String[]{
				"EVENT_INTERNET_CONNECTION_CHANGED",
				"EVENT_BLUETOOTH_SELECTED",
				"EVENT_SPEAKER_SELECTED",
				"EVENT_HANDSET_SELECTED",
				"EVENT_AUDIO_ROUTE_SELECTION_CANCELED_BY_USER",
				"EVENT_CONVERSATION_DETAILS_RECEIVED_TRIGGERED_BY_NEW_MSG"
		}, this);
	}

	protected void removeCallFragment() {
		try {
			FragmentTransaction mTransaction = getFragmentManager().beginTransaction();
			// Removes whatever fragment sits in the container, not only the route picker. A commit
			// after the state is saved throws IllegalStateException, which is logged here instead
			// of crashing.
			mTransaction.remove(getFragmentManager().findFragmentById(R.id.fragmentContainer));
			mTransaction.commit();
		} catch (IllegalStateException ise) {
			Logger.logError(LOG_TAG, LogSection.Voice, ise.getLocalizedMessage());
		}
	}

	/**
	 * Alternates between enabling Bluetooth and routing to the receiver, based on whether the
	 * Bluetooth route is active now.
	 */
	protected void toggleBluetoothRoute() {
		VoiceFacade engineManager = ManagerHub.getInstance().getVoiceFacade();

		if (!engineManager.isBluetoothRouteActive()) {
			engineManager.enableBluetooth();
		} else {
			engineManager.routeAudioToReceiver();
		}

		engineManager.isBluetoothRouteActive();
	}

	protected void processDecline() {
		if (sipCall != null) {
			VoiceFacade profileManager = ManagerHub.getInstance().getVoiceFacade();
			profileManager.decline(sipCall);
			// Clearing sipCall makes a repeated decline or hangup a logged no-op, not a second
			// engine call.
			sipCall = null;
		} else {
			Logger.logWarning(LOG_TAG, LogSection.Voice, "processDeclne: SipCall is null");
		}
	}

	protected void processHangup() {
		if (sipCall != null) {
			VoiceFacade profileManager = ManagerHub.getInstance().getVoiceFacade();
			profileManager.hangup(sipCall);
			sipCall = null;
		} else {
			Logger.logWarning(LOG_TAG, LogSection.Voice, "processHangup: SipCall is null");
		}
	}

	/**
	 * Flips the value based on isMicMuted and then redraws the button from that same flag.
	 */
	protected void toggleMute() {
		VoiceFacade engineManager = ManagerHub.getInstance().getVoiceFacade();
		// setMute is the variant that sets an explicit value instead of flipping.
		engineManager.setMicMuted(!engineManager.isMicMuted());
		updateMuteButton();
	}

	protected void setMute(boolean boolVal) {
		VoiceFacade engineManager = ManagerHub.getInstance().getVoiceFacade();
		engineManager.setMicMuted(boolVal);
		updateMuteButton();
	}

	/**
	 * By its code this switches the audio route between speaker and receiver, the same way
	 * toggleSpeakerRoute does, and then redraws the speaker button rather than the hold button.
	 */
	protected void toggleHold() {
		VoiceFacade engineManager = ManagerHub.getInstance().getVoiceFacade();
		if (!engineManager.isSpeakerOn()) {
			engineManager.routeAudioToSpeaker();
		} else {
			engineManager.routeAudioToReceiver();
		}

		updateSpeakerButton();
	}

	protected void acceptCall() {
		// Assumes sipCall is set. Only muteClickListener calls it, for DraveNex numbers.
		sipCall.sendDtmfStarCode();
	}

	protected void setHeaderText(@StringRes int stringRes) {
		headerText.setText(stringRes);
	}

	protected void updateMyNumber(CallSession sipCall) {
		// Hidden first, so the line stays hidden if neither the call's display name nor the lookup
		// gives a number.
		myPhoneNumber.setVisibility(View.GONE);

		String displayName = sipCall.getDisplayName();

		if (!TextUtils.isEmpty(displayName)) {
			// A non-empty display name is used as the own number after a plus prefix is ensured.
			// Example: a name of digits only gains a leading plus before formatting.
			String mobilePrefixed = TextFormatUtils.ensurePlusPrefix(displayName);

			myPhoneNumber.setVisibility(View.VISIBLE);
			myPhoneNumber.setText(getString(R.string.myMbn, TextFormatUtils.formatPhoneNumber(mobilePrefixed)));
		} else {
			// Without a display name, the preferred number is fetched using the value from
			// AppPreferences.getCachedTimestamp as the id.
			ContactManager.getInstance().fetchPreferredNumber(AppPreferences.getCachedTimestamp(this), false, new ResultCallback<String>() {
				@Override
				public void onResult(@Nullable String result) {
					if (result != null && myPhoneNumber != null) {
						myPhoneNumber.setVisibility(View.VISIBLE);
						myPhoneNumber.setText(getString(R.string.myMbn, TextFormatUtils.formatPhoneNumber(result)));
					}
				}
			});
		}
	}

	protected void updateLockIcon(boolean isSecure) {
		// Secure calls use blue header text and a blue lock, and all others use white.
		if (isSecure) {
			headerText.setTextColor(ContextCompat.getColor(this, R.color.mainBlueColor));
			lockIcon.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.lock_icon_blue));
		} else {
			headerText.setTextColor(ContextCompat.getColor(this, R.color.white));
			lockIcon.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.lock_icon_white));
		}
	}

	protected void showNetworkQuality() {
		ConnectivityUtil.getNetworkQuality(this, false, new ConnectivityUtil.NetworkQualityCallback() {
			@Override
			public void onAvailable(ConnectivityUtil.NetworkQuality quality) {
				// bindViews does not assign networkQualityText, so while it is null each callback
				// ends in the caught NullPointerException, which is logged at debug level.
				try {
					networkQualityText.setText(quality.getQualityDescription());
					networkQualityText.setTextColor(ContextCompat.getColor(networkQualityText.getContext(), quality.getQualityColor()));
				} catch (NullPointerException npe) {
					Logger.logDebug(LOG_TAG, LogSection.Voice, "NULLPOINTER: " + npe.getMessage());
				}
			}

			@Override
			public void onNotReachable() {
				try {
					networkQualityText.setText(ConnectivityUtil.NetworkQuality.NO_CONNECTION.getQualityDescription());
					networkQualityText.setTextColor(ContextCompat.getColor(networkQualityText.getContext(),
							ConnectivityUtil.NetworkQuality.NO_CONNECTION.getQualityColor()));
				} catch (NullPointerException npe) {
					Logger.logDebug(LOG_TAG, LogSection.Voice, "NULLPOINTER: " + npe.getMessage());
				}
			}
		});
	}

	protected void setBluetoothButtonIcon(SecureTextView buttonText, ImageView imageView, boolean isActivated) {
		// Each set*ButtonIcon method swaps only the image between the green active icon and the
		// default one; the buttonText argument is left untouched.
		if (isActivated)	imageView.setImageResource(R.drawable.bluetooth_green);
		else				imageView.setImageResource(R.drawable.background_buttons_outgoing_bluetooth);
	}

	protected void setHoldButtonIcon(SecureTextView buttonText, ImageView imageView, boolean isActivated) {
		if (isActivated) 	imageView.setImageResource(R.drawable.calling_function_pause_icon_green);
		else				imageView.setImageResource(R.drawable.background_buttons_outgoing_hold);
	}

	protected void setMuteButtonIcon(SecureTextView buttonText, ImageView imageView, boolean isActivated) {
		if (isActivated)	imageView.setImageResource(R.drawable.calling_new_function_mic_icon_green);
		else				imageView.setImageResource(R.drawable.background_buttons_outgoing_mute);
	}

	protected void setSpeakerButtonIcon(SecureTextView buttonText, ImageView imageView, boolean isActivated) {
		if (isActivated)	imageView.setImageResource(R.drawable.calling_new_function_audio_icon_green);
		else				imageView.setImageResource(R.drawable.background_buttons_outgoing_audio);
	}

	/**
	 * Every handler touches views, so each one is posted through runOnMain. Event names not listed
	 * are ignored.
	 */
	@Override
	public void handleUIEvent(String eventName, Object data) {
		// Route and network events are wrapped in runOnMain. Conversation details go through
		// postResult together with the event data.
		switch (eventName) {
			case "EVENT_INTERNET_CONNECTION_CHANGED":
				runOnMain(this::showNetworkQuality);
				break;
			case "EVENT_BLUETOOTH_SELECTED":
				runOnMain(this::routeToBluetooth);
				break;
			case "EVENT_SPEAKER_SELECTED":
				runOnMain(this::routeToSpeaker);
				break;
			case "EVENT_HANDSET_SELECTED":
				runOnMain(this::routeToHandset);
				break;
			case "EVENT_AUDIO_ROUTE_SELECTION_CANCELED_BY_USER":
				runOnMain(this::removeCallFragment);
				break;
			case "EVENT_CONVERSATION_DETAILS_RECEIVED_TRIGGERED_BY_NEW_MSG":
				postResult(this::onConversationDetails, data);
				break;

		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		// The active call is fetched again on each resume. When none exists, the previous display
		// is left as it was.
		sipCall = CallSession.getActiveCall();
		
		if (sipCall != null) {
			updateCallDisplay();
			updateMyNumber(sipCall);
		}
	}

}
