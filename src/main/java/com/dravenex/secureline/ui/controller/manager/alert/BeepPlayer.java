/*
 * Plays a single pager beep, at most one at a time, from a process-wide instance built with the
 * context of the first getInstance call. playBeep claims the playing flag and starts a BeepThread.
 * The thread plays a half-volume beep when a call is up, or an adaptive beep plus optional
 * vibration otherwise. It then keeps the flag set for 1500 ms before clearing it, and calls made
 * meanwhile are dropped. Volume changes are undone by runnables posted to the main looper.
 * AlertThread also uses playFallbackTone when a sound fails.
 */
package com.dravenex.secureline.ui.controller.manager.alert;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.media.ToneGenerator;
import android.os.Handler;
import android.os.Looper;
import android.os.Vibrator;

import app.calls.sip.CallSession;
import app.log.Logger;

import com.dravenex.secureline.core.api.interfaces.ManagerHub;
import com.dravenex.sl2_bb.R;

import java.util.concurrent.atomic.AtomicBoolean;

public class BeepPlayer {

    private static final String TAG = "c";

    private static final float VOLUME_LOW = 0.2f;
    private static final float VOLUME_HEADSET = 0.1f;
    private static final float VOLUME_HIGH = 0.3f;
    private static final long VIBRATE_URGENT_MS = 1500L;

    private final static int INVALID_ID = 0;
    private static final int URGENT_DELAY_MS = 1500;

    /**
     * Created by the first getInstance; contexts passed in later calls are ignored.
     */
    private static BeepPlayer instance;

    /**
     * Claimed by playBeep with compareAndSet and cleared only in BeepThread's finally, so it
     * covers the play plus the 1500 ms sleep.
     */
    private AtomicBoolean playing;

    private AudioManager audioManager;
    private SoundPool soundPool;
    private Vibrator vibrator;

    /**
     * Zero until initialize loads the pager sound into soundPool.
     */
    private int pagerSoundId;

    private BeepPlayer(Context context){
        initialize(context);
    }

    /**
     * Synchronized so that concurrent first calls build only one instance.
     */
    public synchronized static BeepPlayer getInstance(Context context){
        if(instance == null){
            instance = new BeepPlayer(context);
        }
        return instance;
    }

    /**
     * Called only from the constructor on a fresh instance, so every null and zero check passes.
     * The pool has one stream on the alarm legacy stream, like AlertThread's pools.
     */
    private void initialize(Context context) {
        audioManager = audioManager == null ? (AudioManager) context.getSystemService(Context.AUDIO_SERVICE) : audioManager;

        if (soundPool == null) {
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                AudioAttributes attrs = new AudioAttributes.Builder()
                        .setLegacyStreamType(AudioManager.STREAM_ALARM)
                        .setUsage(AudioAttributes.USAGE_GAME)
                        .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                        .build();
                soundPool = new SoundPool.Builder()
                        .setAudioAttributes(attrs)
                        .setMaxStreams(1)
                        .build();
            } else {
                soundPool = new SoundPool(1, AudioManager.STREAM_ALARM, 0);
            }
        }

        if (pagerSoundId == INVALID_ID) {
            pagerSoundId = soundPool.load(context, R.raw.pager, 1);
        }

        if (vibrator == null) {
            vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        }

        playing = new AtomicBoolean(false);
    }

    /**
     * Starts a beep only if none is in flight; a call made while playing is true is dropped, not
     * queued. isIncoming reaches playAdaptiveBeep through the BeepThread field useHeadsetVolume.
     */
    public void playBeep(boolean isIncoming, boolean vibrateUrgent){
        if(playing.compareAndSet(false, true)){
            BeepThread beepThread = new BeepThread(isIncoming, vibrateUrgent);
            beepThread.start();
        }
    }

    /**
     * The beep played when a sound can't be: 500 ms on a tone generator, which is released once
     * the tone is over.
     */
    static void playFallbackTone() {
        final ToneGenerator toneGenerator = new ToneGenerator(AudioManager.STREAM_DTMF, 100);
        toneGenerator.startTone(ToneGenerator.TONE_PROP_BEEP2, 500);
        // Posting to the main looper works from any calling thread, including a BeepThread, which
        // has no looper of its own.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                toneGenerator.release();
            }
        }, 500);
    }

    private class BeepThread extends Thread {

        private boolean vibrateUrgent;
        private boolean useHeadsetVolume;

        private BeepThread(boolean useHeadsetVolume, boolean vibrateUrgent) {
            this.vibrateUrgent = vibrateUrgent;
            this.useHeadsetVolume = useHeadsetVolume;
        }

        /**
         * Beep used during a call. It reads the live music volume and ringer mode, forces normal
         * ringer mode and music at half its maximum (15 gives 7), plays at VOLUME_HIGH, and
         * restores both after 500 ms.
         */
        private void playMaxVolumeBeep() {
            final int previous_vol;
            int new_vol = 0;
            final int previous_ringerMode;

            try {
                previous_vol = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                previous_ringerMode = audioManager.getRingerMode();
                int max_vol = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
                new_vol = max_vol / 2;
                audioManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, new_vol, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);

                soundPool.play(pagerSoundId, VOLUME_HIGH, VOLUME_HIGH, 100, 0, 1.0f);

                // revert to previous state
                Handler handler = new Handler(Looper.getMainLooper());
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        audioManager.setRingerMode(previous_ringerMode);
                        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, previous_vol, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
                    }
                }, 500);

            } catch (Exception ignore) {
                playFallbackTone();
                Logger.warn(TAG, "Error playing sound on call=" + ignore.getMessage());
            }
        }

        /**
         * Beep outside calls, in three cases. Music playing: half music volume, transient focus
         * and VOLUME_LOW, restored after 2000 ms. Incoming: music raised to maximum with focus,
         * restored after 2000 ms. Otherwise: VOLUME_LOW or VOLUME_HEADSET with no volume change
         * and nothing to restore.
         */
        private void playAdaptiveBeep(boolean isIncoming) {
            try {

                boolean isMusicActive = audioManager.isMusicActive();
                // Captured before any change; the posted restores put this value back.
                int previous_vol = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);

                if (isMusicActive) { //music is running in background
                    int max_vol = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
                    int new_vol = max_vol / 2;
                    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, new_vol, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);

                    audioManager.requestAudioFocus(null, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
                    soundPool.play(pagerSoundId, VOLUME_LOW, VOLUME_LOW, 100, 0, 1.0f);

                    Handler handler = new Handler(Looper.getMainLooper());
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, previous_vol, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
                            audioManager.abandonAudioFocus(null);
                        }
                    }, 2000);

                } else {
                    if (isIncoming) {
                        // One step of the music scale: a maximum of 15 gives about 0.067, and only
                        // a maximum of 1 gives 1.0, which becomes 0.99.
                        float volume = 1.0f / (float) audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
                        // play a bit quieter then actually requested
                        if (volume == 1.0) {
                            volume = 0.99f;
                        }
                        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC), AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
                        audioManager.requestAudioFocus(null, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);

                        // A wired headset replaces the computed volume with VOLUME_HEADSET.
                        if (audioManager.isWiredHeadsetOn()) {
                            volume = VOLUME_HEADSET;
                        }
                        soundPool.play(pagerSoundId, volume, volume, 100, 0, 1.0f);

                        Handler handler = new Handler(Looper.getMainLooper());
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, previous_vol, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
                                audioManager.abandonAudioFocus(null);
                            }
                        }, 2000);
                    } else {
                        float volume = VOLUME_LOW;
                        if (audioManager.isWiredHeadsetOn()) {
                            volume = VOLUME_HEADSET;
                        }
                        soundPool.play(pagerSoundId, volume, volume, 100, 0, 1.0f);
                    }
                }
            } catch (Exception ignore) {
                playFallbackTone();
                Logger.warn(TAG, "Error playing adaptive beep=" + ignore.getMessage());
            }
        }

        /**
         * Vibrates 1500 ms; failures, including a missing vibrator service, are swallowed.
         */
        private void vibrateOnce() {
            try {
                vibrator.vibrate(VIBRATE_URGENT_MS);
            } catch (Exception ignore) {
                // ignore
            }
        }

        @Override
        public void run() {
            // Already true from compareAndSet in playBeep; setting it again changes nothing.
            playing.set(true);

            int callsCount = CallSession.countCalls();
            // Any session call or a non-idle GSM call selects the half-volume beep, with no
            // vibration.
            if (callsCount > 0 || !ManagerHub.getInstance().getVoiceFacade().isGsmCallIdle()) {
                playMaxVolumeBeep();
            } else {
                playAdaptiveBeep(useHeadsetVolume); //for call
                if(vibrateUrgent){
                    vibrateOnce();
                }
            }
            try {
                // Keeps playing true for 1500 ms after the beep starts, which spaces out beeps;
                // finally clears it even when interrupted.
                Thread.sleep(URGENT_DELAY_MS);
            } catch (InterruptedException ignore) {
                Logger.debug(TAG, "interrupted exception on sleep after urgent beep");
            }finally{
                playing.set(false);
            }
        }
    }


}
