/*
 * Handles the steps of SIM-calling provisioning on a SIP account, using the account's user data, a
 * ProfileEventHandler.SimCallingInfo, as the request state and its message type as the step
 * marker. onSimProvisionDelivered sets type 4, publishes the random seed and asks the voice facade
 * to provision through "810". onSimProfileDelivered dials the MBN followed by ",," and the seed.
 * onSimProvisionCallOk stores SIM_CALLING routing for the info's msisdn. Every other callback
 * resets the type to 0, and call completion and call failure also clear the user data.
 */
package com.dravenex.secureline.ui.controller.manager.events;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.widget.Toast;

import app.calls.sip.SipAccount;
import app.contacts.model2.LogSection;
import app.data.manager.ContactManager;
import app.events.EventBus;
import app.listener.ConnectionAdapter;
import app.log.Logger;
import app.contacts.model3.RoutingMode;

import com.dravenex.secureline.core.api.interfaces.ManagerHub;
import com.dravenex.secureline.ui.controller.manager.ScreenIntents;
import com.dravenex.secureline.ui.view.dravenex.util.VoiceCallUtils;
import com.dravenex.sl2_bb.CTAppExtension;
import com.dravenex.sl2_bb.R;

/**
 * Create Callback for SIMProvision and implement the view
 */
public class SimProvisionListener extends ConnectionAdapter
{
	private static final String TAG = "x";

	@Override
	public void onSimProvisionCallCompleted(SipAccount account)
	{
		Logger.logDebug(TAG, LogSection.Voice, "onSIMProvisionCallCompleted");
		// Clearing both ends the request, so a later onSimProvisionCallOk on this account finds no
		// info and reports failure.
		account.setUserData(null);
		account.setMessageType(0);
	}

	@Override
	public void onSimProvisionNotDelivered(SipAccount account)
	{
		Logger.logDebug(TAG, LogSection.Voice, "onSIMProvisionNotDelivered");
		account.setMessageType(0);
		EventBus.getInstance().dispatchEvent("EVENT_PROFILE_UPDATE_MBN_SIM_CALLING_FAILURE", null);
	}

	@Override
	public void onSimProfileNotDelivered(SipAccount account)
	{
		Logger.logDebug(TAG, LogSection.Voice, "onSIMProfileNotDelivered");
		account.setMessageType(0);
		Toast.makeText(CTAppExtension.getAppContext(), R.string.simCallFailure, Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onSimProvisionCallFailed(SipAccount account)
	{
		Logger.logDebug(TAG, LogSection.Voice, "onSIMProvisionCallFailure");
		account.setUserData(null);
		account.setMessageType(0);
		EventBus.getInstance().dispatchEvent("EVENT_PROFILE_UPDATE_MBN_SIM_CALLING_FAILURE", null);
	}

	@Override
	public void onSimProvisionCallOk(SipAccount account)
	{
		Logger.logDebug(TAG, LogSection.Voice, "onSIMProvisionCallSuccess");

		//noinspection UnnecessaryLocalVariable
		final Object ud = account.getUserData();

		// Without the info there is no msisdn to store, so this step is reported as a failure.
		if (ud == null)
		{
			Logger.logError(TAG, LogSection.Voice, "onSIMProvisionCallSuccess: UserData is null");
			EventBus.getInstance().dispatchEvent("EVENT_PROFILE_UPDATE_MBN_SIM_CALLING_FAILURE", null);
			return;
		}

		// The user data must be a SimCallingInfo; any other type throws ClassCastException here.
		ProfileEventHandler.SimCallingInfo info	= (ProfileEventHandler.SimCallingInfo) ud;

		final String msisdn = info.msisdn;

		// Update database
		if (! ContactManager.getInstance().setRouteTypeWithValue(info.updatedAt, RoutingMode.SIM_CALLING, msisdn))
		{
			Logger.logWarning(TAG, LogSection.Voice, "onSIMProvisionCallSuccess: Unable to update database");
			EventBus.getInstance().dispatchEvent("EVENT_PROFILE_UPDATE_MBN_SIM_CALLING_FAILURE", null);
		}
		else
		{
			EventBus.getInstance().dispatchEvent("EVENT_PROFILE_UPDATE_MBN_SIM_CALLING", null);
		}
	}

	@Override
	public void onSimProfileDelivered(SipAccount account)
	{
		Logger.logDebug(TAG, LogSection.Voice, "onSIMProfileDelivered");
		//noinspection UnnecessaryLocalVariable
		final String idStr	= account.getMbn();
		final String seed	= Integer.toString(account.randomSeed);
		final String dial	= VoiceCallUtils.stripPlusPrefix(idStr) + ",," + seed;
		Logger.debugLocalized(TAG, LogSection.Voice, "onSIMProfileDelivered: SIM Calling extension = " + dial);

		final Intent intent = ScreenIntents.callNumberIntent(dial);

		// Only a missing dialer activity is caught; the message type is reset to 0 whether or not
		// the dial started.
		try
		{
			CTAppExtension.getAppContext().startActivity(intent);
		}
		catch (ActivityNotFoundException anf)
		{
			Logger.errorWithException(TAG, "Activity not found to execute ACTION_DIAL: ", anf);
		}

		account.setMessageType(0);
	}

	@Override
	public void onSimProvisionDelivered(SipAccount account)
	{
		Logger.logDebug(TAG, LogSection.Voice, "onSIMProvisionDelivered");
		final VoiceCallListener vcl = new VoiceCallListener();
		// CallUserData is an inner class, so it has to be created through a VoiceCallListener
		// instance.
		final VoiceCallListener.CallUserData cud		= vcl.new CallUserData();

		cud.createMethod		= "onSIMProvisionDelivered";
		cud.placeCallMethod		= cud.createMethod;
		cud.phoneNumber			= "810";
		cud.isGuid				= false;
		cud.isFromContactList	= false;
		cud.isSecure			= true;
		cud.simProvisioning		= true;

		// Set before the null check, so the type stays 4 when the user data is missing and the
		// failure event is sent.
		account.setMessageType(4);

		final Object ud = account.getUserData();

		if (ud == null)
		{
			Logger.logError(TAG, LogSection.Voice, "onSIMProvisionDelivered: UserData is null");
			EventBus.getInstance().dispatchEvent("EVENT_PROFILE_UPDATE_MBN_SIM_CALLING_FAILURE", null);
			return;
		}

		final ProfileEventHandler.SimCallingInfo info	= (ProfileEventHandler.SimCallingInfo) ud;
		// The seed is copied into the info so subscribers of the random-seed event get the same
		// account field that onSimProfileDelivered appends to the dialled number.
		info.priority	= account.randomSeed;
		EventBus.getInstance().dispatchEvent("EVENT_PROFILE_UPDATE_MBN_SIM_CALLING_RANDOM_SEED", info);

		ManagerHub.getInstance().getVoiceFacade().provisionSim(account.memberId, "810",
				account.getMbn(), cud);
	}
}
