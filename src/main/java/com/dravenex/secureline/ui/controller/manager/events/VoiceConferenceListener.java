/*
 * Relays conference callbacks from the SIP connection layer to AccountEventBus, each posted with
 * this listener as sender and the CallSession as payload. Only the joiner answered and joiner not
 * answered callbacks get their own events. The other six all post EVENT_CONFERENCE_UPDATED, so
 * subscribers must read the session to learn what changed.
 */
package com.dravenex.secureline.ui.controller.manager.events;

import app.calls.sip.CallSession;
import app.contacts.model2.LogSection;
import app.listener.ConnectionAdapter;
import app.log.Logger;

public class VoiceConferenceListener extends ConnectionAdapter
{
	private static final String TAG = "VoiceConferenceListenerImpl";

	/**
	 * Post event to EVENT_CONFERENCE_UPDATED
	 */
	@Override
	public void onSessionResumed(CallSession call)
	{
		// Logged as a participant mute although it arrives as a session resume; the log text is
		// the only place in this listener that tells this case from the others.
		Logger.logDebug(TAG, LogSection.Voice, "onConferenceParticipantMute");
		AccountEventBus.post("EVENT_CONFERENCE_UPDATED", this, call);
	}

	/**
	 * Post event to EVENT_CONFERENCE_UPDATED
	 */
	@Override
	public void onSessionClosed(CallSession call)
	{
		// Logged as a participant unmute; subscribers receive the same generic update as for a
		// mute.
		Logger.logDebug(TAG, LogSection.Voice, "onConferenceParticipantUnmute");
		AccountEventBus.post("EVENT_CONFERENCE_UPDATED", this, call);
	}

	/**
	 * Post event to EVENT_CONFERENCE_JOINER_NOT_ANSWERED
	 */
	@Override
	public void onConferenceJoinerNotAnswered(CallSession call)
	{
		Logger.logDebug(TAG, LogSection.Voice, "onConferenceJoinerNotAnswered");
		AccountEventBus.post("EVENT_CONFERENCE_JOINER_NOT_ANSWERED", this, call);
	}

	/**
	 * Post event to EVENT_CONFERENCE_JOINER_ANSWERED
	 */
	@Override
	public void onConferenceJoinerAnswered(CallSession call)
	{
		Logger.logDebug(TAG, LogSection.Voice, "onConferenceJoinerAnswered");
		AccountEventBus.post("EVENT_CONFERENCE_JOINER_ANSWERED", this, call);
	}

	/**
	 * Post event to EVENT_CONFERENCE_UPDATED
	 */
	@Override
	public void onConferenceJoin(CallSession call)
	{
		Logger.logDebug(TAG, LogSection.Voice, "onConferenceParticipantJoin");
		AccountEventBus.post("EVENT_CONFERENCE_UPDATED", this, call);
	}

	/**
	 * Post event to EVENT_CONFERENCE_UPDATED
	 */
	@Override
	public void onConferenceWelcome(CallSession call)
	{
		Logger.logDebug(TAG, LogSection.Voice, "onConferenceWelcome");
		AccountEventBus.post("EVENT_CONFERENCE_UPDATED", this, call);
	}

	/**
	 * Post event to EVENT_CONFERENCE_UPDATED
	 */
	@Override
	public void onConferenceLeft(CallSession call)
	{
		Logger.logDebug(TAG, LogSection.Voice, "onConferenceParticipantLeave");
		AccountEventBus.post("EVENT_CONFERENCE_UPDATED", this, call);
	}

	/**
	 * Post event to EVENT_CONFERENCE_UPDATED
	 */
	@Override
	public void onConferenceTalking(CallSession call)
	{
		Logger.logDebug(TAG, LogSection.Voice, "onConferenceParticipantTalking");
		AccountEventBus.post("EVENT_CONFERENCE_UPDATED", this, call);
	}
}
