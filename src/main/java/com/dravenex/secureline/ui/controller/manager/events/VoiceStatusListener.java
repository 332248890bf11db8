/*
 * Dispatches core voice status as a Boolean on the EventBus: TRUE when onComplete fires and FALSE
 * when onVoiceInactive is called.
 */
package com.dravenex.secureline.ui.controller.manager.events;

import app.events.EventBus;
import app.listener.EmptyCallbackAdapter;

public class VoiceStatusListener extends EmptyCallbackAdapter
{
	/**
	 * Update the Voice status
	 */
	@Override
	public void onComplete()
	{
		EventBus.getInstance().dispatchEvent("EVENT_CORE_VOICE_STATUS_UPDATED", Boolean.TRUE);
	}

	/**
	 * Update the Voice status
	 */
	public void onVoiceInactive()
	{
		EventBus.getInstance().dispatchEvent("EVENT_CORE_VOICE_STATUS_UPDATED", Boolean.FALSE);
	}
}
