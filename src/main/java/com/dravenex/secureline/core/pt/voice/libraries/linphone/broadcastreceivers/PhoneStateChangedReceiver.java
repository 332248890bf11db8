/*
 * Reacts to phone-state broadcasts by adjusting the app's VoIP calls. onReceive returns early
 * unless a chain of readiness checks passes, then branches on the reported state: off-hook sets
 * the Linphone manager's GSM flag or mutes the microphone, idle reverses that change, and ringing
 * plays three beeps on a short-lived HandlerThread.
 */
package com.dravenex.secureline.core.pt.voice.libraries.linphone.broadcastreceivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Handler;
import android.os.HandlerThread;
import android.telephony.TelephonyManager;

import app.common.util.AppPreferences;
import app.voice.VoiceManager2;
import app.calls.sip.CallSession;
import app.contacts.model2.LogSection;
import app.log.Logger;

import com.dravenex.secureline.core.pt.voice.libraries.linphone.LinphoneManager;
import com.dravenex.secureline.shim.container.good.launcher.SecureLauncherActivity;
import com.dravenex.sl2_bb.CTAppExtension;
import com.dravenex.sl2_bb.MainAppManager;

public class PhoneStateChangedReceiver
	extends BroadcastReceiver
{
	private static final String THIS_FILE = PhoneStateChangedReceiver.class.getSimpleName();
	
	// Plays three beeps to tell the user about an incoming GSM call
	private void notifyUserGSM()
	{
		// Pause after each beep; with the 500 ms start delay, the thread lives about 6.5 s (500 +
		// 3 × 2000) before it quits.
		final int msPeriod = 2000;
		// The Handler binds to a dedicated background looper, so the sleeps below do not block
		// the calling thread.
		final HandlerThread beepThread = new HandlerThread(THIS_FILE);
		beepThread.start();
		new Handler(beepThread.getLooper()).postDelayed(new Runnable()
   	    {
			@Override
        	public void run()
	        {
	        	ToneGenerator generator = null;
	        	try
    				{
    				    generator = new ToneGenerator(AudioManager.STREAM_MUSIC, ToneGenerator.MAX_VOLUME);
    				    generator.startTone(ToneGenerator.TONE_PROP_BEEP);
    				    Thread.sleep(msPeriod);
    				    generator.startTone(ToneGenerator.TONE_PROP_BEEP);
    					Thread.sleep(msPeriod);
    				    generator.startTone(ToneGenerator.TONE_PROP_BEEP);
    				    Thread.sleep(msPeriod);
    				}
    				catch (InterruptedException e)
    				{	
    					Logger.errorWithException(THIS_FILE, "notifyUserGSM: Task Exception: ", e);
    				}
    				catch (Exception e)
    				{
    					Logger.errorWithException(THIS_FILE, "notifyUserGSM: Task Exception: ", e);
    				}
    				finally
    				{
    					// The generator stays null if its constructor threw, so release only runs
    					// on one that was actually created.
    					if (generator != null)
    					{
    						generator.release();
    					}
    					// Quitting ends the looper, so each ringing broadcast leaves no idle
    					// thread behind.
    					beepThread.quit();
    				}
	        	}
   	    	}, 500); // msDelay
	}// enf of notifyUserGSM

	@Override
	public void onReceive(Context context, Intent intent)
	{
		// A missing extra yields null, which matches none of the three state constants below, so
		// nothing happens.
		String state = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
		// Each guard returns silently and leaves call state untouched until the launcher, login,
		// main app, voice layer, Linphone manager and voice service are all ready.
		if(!SecureLauncherActivity.isBootstrapped())
		{
			return;
		}

		if(!AppPreferences.isUserLoggedIn(CTAppExtension.getAppContext()))
		{
			return;
		}
		if(!MainAppManager.isMainAppReady())
		{
			return;
		}
		if(!VoiceManager2.isVoiceReady())
		{
			return;
		}		
		if(!LinphoneManager.isInstanciated())
		{
			return;
		}		
		if(VoiceManager2.getService() == null)
		{
			return;
		}
		
		if (TelephonyManager.EXTRA_STATE_OFFHOOK.equals(state)) 
		{
			if(!LinphoneManager.isInstanciated()) 
			{
				Logger.logDebug(THIS_FILE, LogSection.Voice, "GSM call state changed but manager not instantiated");
				return;
			}
			// The active call is only looked up while at least one call exists.
			if(CallSession.countCalls() > 0)
			{
				// For number 810 only the microphone is toggled
				if(CallSession.getActiveCall().getNumber().compareTo("810") != 0)
				{
					// Off-hook and idle mirror each other: this flag is cleared again when the
					// phone goes idle, and the mute in the other branch is undone there too.
					LinphoneManager.getInstance().setCallGsmON(true);
				}
				else
				{
					LinphoneManager.getCore().enableMic(false);
				}
			}
		    // Logged on every off-hook event, whether or not any call was changed.
		    Logger.logInfo(THIS_FILE, LogSection.Voice, "GSM call state changed. Paused all Calls state = " + state);
		}
		else if (TelephonyManager.EXTRA_STATE_IDLE.equals(state)) 
		{
			if(CallSession.countCalls() > 0)
			{
				// For number 810 only the microphone is toggled
				if(CallSession.getActiveCall().getNumber().compareTo("810") != 0)
				{
					LinphoneManager.getInstance().setCallGsmON(false);
				}
				else
				{
					LinphoneManager.getCore().enableMic(true);
				}
			}			
	        Logger.logInfo(THIS_FILE, LogSection.Voice, "GSM call state changed. Set GSM Idle state = " + state);	
		}
		else if (TelephonyManager.EXTRA_STATE_RINGING.equals(state)) 
		{
			// Ringing changes no call state; it only beeps when a call is in progress and its
			// number is not 810.
			if(CallSession.countCalls() > 0)
			{
				if(CallSession.getActiveCall().getNumber().compareTo("810") != 0)
				{
					notifyUserGSM();
				}
			}
		}
	}
}
