package com.dravenex.secureline.ui.controller.manager.events;

import app.calls.sip.SipAccount;
import app.contacts.model2.LogSection;
import app.listener.ConnectionAdapter;
import app.log.Logger;

public class AccountRegistrationListener extends ConnectionAdapter
{
	private static final String TAG = "w";

	/**
	 * Post the registration failure and mark the account unregistered
	 */
	@Override
	public void onRegistrationFailed(SipAccount account)
	{
		Logger.logDebug(TAG, LogSection.Voice, "onAccountRegistrationFailed");

		// The account's last event is posted before the unregistered state, so subscribers see the
		// reason first.
		AccountEventBus.post("EVENT_ACCOUNT_FAILURE", this, account.getLastEvent());
		AccountEventBus.post("EVENT_ACCOUNT_UNREGISTERED", this, null);
	}

	/**
	 * Only logs that no registration is present
	 */
	@Override
	public void onRegistrationNone(SipAccount account)
	{
		// No event is posted here, so subscribers keep their last registration state.
		Logger.logDebug(TAG, LogSection.Voice, "onAccountRegistrationNone");
	}

	/**
	 * Post the unregistered event for a cleared registration
	 */
	@Override
	public void onRegistrationCleared(SipAccount account)
	{
		Logger.logDebug(TAG, LogSection.Voice, "onAccountRegistrationCleared");

		// A cleared registration posts unregistered without a failure event.
		AccountEventBus.post("EVENT_ACCOUNT_UNREGISTERED", this, null);
	}

	/**
	 * Post progress message for Account registration
	 */
	@Override
	public void onRegistrationProgress(SipAccount account)
	{
		Logger.logDebug(TAG, LogSection.Voice, "onAccountRegistrationProgress");
		AccountEventBus.post("EVENT_ACCOUNT_INPROGRESS", this, null);
	}

	/**
	 * Post success message for Account registration
	 */
	@Override
	public void onRegistrationOk(SipAccount account)
	{
		Logger.logDebug(TAG, LogSection.Voice, "onAccountRegistrationOk");

		AccountEventBus.post("EVENT_ACCOUNT_REGISTERED", this, null);
	}
}
