/*
 * Plays one alert sound or vibration for an event on its own thread, choosing by alert type, user
 * notification settings, ringer mode and whether a call is up. Sound pools, stream ids, the audio
 * manager, the context and the vibrator are static and shared by every instance. prepareSounds
 * must fill them before any play; the constructor calls it, and so stops whatever alert is
 * sounding. Pager alerts change the ringer mode and music volume, then post a runnable to the main
 * looper that puts them back. pendingRestores and the saved values let overlapping pager alerts
 * restore the values seen before the first one.
 */
package com.dravenex.secureline.ui.controller.manager.alert;

import android.app.NotificationManager;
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
import com.dravenex.secureline.core.api.interfaces.VoiceFacade;
import com.dravenex.secureline.ui.view.dravenex.util.UserSettings;
import com.dravenex.sl2_bb.R;

@Deprecated
public class AlertThread extends Thread {

    /**
     * Alert types passed to the constructor; run sends TYPE_PAGER down its own path and handles
     * every other value through the alert mode.
     */
    public static final int TYPE_DING = 1;
    private static final int TYPE_ACK_LOW = 2;
    private static final int TYPE_ACK_MID = 3;
    private static final int TYPE_ACK_HIGH = 4;
    public static final int TYPE_PAGER = 5;

    /**
     * Results of computeAlertMode used by run's switch; despite its name, MODE_NONE makes run both
     * vibrate and play a tone.
     */
    private static final int MODE_NONE = 0;
    private static final int MODE_VIBRATE = 1;
    private static final int MODE_SOUND = 2;
    private static final int MODE_SILENT = 3;

    /**
     * Left and right volumes for SoundPool.play, on its 0.0 to 1.0 scale.
     */
    private static final float VOLUME_LOW = 0.2f;
    private static final float VOLUME_HEADSET = 0.1f;
    private static final float VOLUME_HIGH = 0.3f;

    /**
     * Vibration length for pager alerts; every other type uses VIBRATE_MS.
     */
    private static final long VIBRATE_URGENT_MS = 1500;

    private final int alertType;
    private final NotificationManager notificationManager;
    private final int repeatCount;
    /**
     * Zero is what SoundPool.play returns on failure; here it marks both a sound not yet loaded
     * and a stream not tracked.
     */
    private static final int INVALID_ID = 0;
    /**
     * Set when the sleep between repeats is interrupted.
     */
    private boolean interrupted;
    private boolean paused;
    /**
     * Stream of the current pager sound, static so it spans instances, and it may come from either
     * pool. While it is non-zero, the pager branches of playTone, playLooping and playCallAlert
     * play nothing. Only stopSounds sets it back to INVALID_ID.
     */
    private static int currentStreamId = INVALID_ID;
    private final int notificationId;

    /**
     * Tracked ding and ack streams; playTone records ackStreamId and skips ack sounds while it is
     * set.
     */
    private static int dingStreamId = INVALID_ID;
    private static int ackStreamId = INVALID_ID;

    /**
     * Makes playCallAlert use VOLUME_LOW instead of the ring-volume ratio.
     */
    private final boolean forceLowVolume;
    /**
     * Read only on the pager path, where it adds a vibration after playCallAlert.
     */
    private boolean vibrate;

    private static AudioManager audioManager;
    private static SoundPool soundPool;
    private static int dingSoundId = INVALID_ID;
    private static int ackSoundId = INVALID_ID;

    /**
     * A second one-stream pool holding its own copy of the pager sound. playRingtoneAtMax and
     * playCallAlert play from it, so it can sound while soundPool holds another stream.
     */
    private static SoundPool ringerSoundPool;
    private static int ringerPagerSoundId = INVALID_ID;


    /**
     * Kept from the first prepareSounds call; settings reads, sound loads and vibrate all use it.
     */
    private static Context appContext;
    private static int pagerSoundId = INVALID_ID;

    // Original music volume and ringer mode, shared while pager alert restores are still pending.
    private static int pendingRestores;
    private static int savedVol;
    private static int savedRingerMode;
    private static final long VIBRATE_MS = 1000;
    /**
     * Set by vibrate on each use so that stopSounds can cancel it; stopSounds then clears it.
     */
    private static Vibrator vibrator;

    /**
     * Calls prepareSounds first, which stops any tracked sound and loads missing sounds.
     * repeatCount is fixed at 1, so run alerts once.
     */
    public AlertThread(Context context, NotificationManager notificationManager, int alertType, boolean forceLowVolume, boolean vibrate) {
        prepareSounds(context);
        this.notificationId = 3463523;
        this.alertType = alertType;
        this.notificationManager = notificationManager;
        this.repeatCount = 1;
        this.forceLowVolume = forceLowVolume;
        this.vibrate = vibrate;
    }

    /**
     * MODE_SILENT whenever a call exists or a GSM call is not idle. Otherwise sound and
     * vibration on gives MODE_NONE, vibration only gives MODE_VIBRATE, sound only gives
     * MODE_SOUND, and neither gives MODE_SILENT. The four branches cover every combination.
     */
    private int computeAlertMode() {
        VoiceFacade voiceFacade = ManagerHub.getInstance().getVoiceFacade();
        int callsCount = CallSession.countCalls();
        if (callsCount > 0 || !voiceFacade.isGsmCallIdle()) {
            return MODE_SILENT;
        } else {
            if (UserSettings.getSoundNotificationEnabled(appContext) && UserSettings.getVibrationNotificationEnabled(appContext)) {
                return MODE_NONE;
            } else if (!UserSettings.getSoundNotificationEnabled(appContext) && UserSettings.getVibrationNotificationEnabled(appContext)) {
                return MODE_VIBRATE;
            } else if (UserSettings.getSoundNotificationEnabled(appContext) && !UserSettings.getVibrationNotificationEnabled(appContext)) {
                return MODE_SOUND;
            } else if (!UserSettings.getSoundNotificationEnabled(appContext) && !UserSettings.getVibrationNotificationEnabled(appContext)) {
                return MODE_SILENT;
            } else {
                return MODE_NONE;
            }
        }
    }

    /**
     * For pager and ack types, plays a short sound once (loop 0) only when no stream of that kind
     * is tracked, and records the stream id. TYPE_DING starts nothing here. run reaches this
     * method only for non-pager types.
     */
    private void playTone() {
        try {
            if (alertType == TYPE_PAGER) {
                if (currentStreamId == INVALID_ID) {
                    currentStreamId = soundPool.play(pagerSoundId, VOLUME_LOW, VOLUME_LOW, 100, 0, 1.0f);
                }
            } else if (alertType == TYPE_DING) {
                if (dingStreamId != INVALID_ID) {
                    // do nothing
                }
            } else if ((alertType == TYPE_ACK_LOW || alertType == TYPE_ACK_MID || alertType == TYPE_ACK_HIGH) && ackStreamId == INVALID_ID) {
                ackStreamId = soundPool.play(ackSoundId, VOLUME_LOW, VOLUME_LOW, 100, 0, 1.0f);
            }
        } catch (Exception ignore) {
            // Any failure, such as the pools not yet built, falls back to a 500 ms DTMF beep.
            ToneGenerator toneGenerator = new ToneGenerator(AudioManager.STREAM_DTMF, 100);
            toneGenerator.startTone(ToneGenerator.TONE_PROP_BEEP2, 500);
        }
    }

    /**
     * Stops every tracked stream and the vibration; run calls it when an alert throws.
     */
    private static void release() {
        AlertThread.stopSounds();
    }

    /**
     * Lets callers build the pools and load sounds before the first alert without creating a
     * thread; it also stops anything playing.
     */
    public static void prepare(Context context) {
        prepareSounds(context);
    }

    /**
     * The music volume and ringer mode that a restore puts back: read now when no restore is
     * pending, else the originals that the pending restores keep.
     */
    private static int[] audioStateToRestore() {
        synchronized (AlertThread.class) {
            // Example: music volume is 4 and the maximum is 15. The first pager alert saves 4 and
            // raises the volume to 7. A second alert before the 500 ms restore sees
            // pendingRestores at 1 and reuses 4 rather than 7, so the last restore puts back 4.
            if (pendingRestores == 0) {
                savedVol = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                savedRingerMode = audioManager.getRingerMode();
            }
            return new int[]{savedVol, savedRingerMode};
        }
    }

    /**
     * Pager alert used while a call is up. It forces normal ringer mode and sets music to half its
     * maximum (15 gives 7 by integer division). It then plays the pager sound once from
     * ringerSoundPool at VOLUME_HIGH, without checking currentStreamId, and posts a restore to the
     * main looper 500 ms later.
     */
    private void playRingtoneAtMax() {
        final int previous_vol;
        int new_vol = 0;
        final int previous_ringerMode;
        try {
            // Taken before any change, so the restore puts back the pre-alert values, or the
            // originals if another restore is still pending.
            int[] saved = audioStateToRestore();
            previous_vol = saved[0];
            previous_ringerMode = saved[1];
            int max_vol = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            new_vol = max_vol / 2;
            audioManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, new_vol, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);

            currentStreamId = ringerSoundPool.play(ringerPagerSoundId, VOLUME_HIGH, VOLUME_HIGH, 100, 0, 1.0f);

            synchronized (AlertThread.class) {
                // Counted after the play call returns; if anything above throws, the catch runs
                // instead and no restore is posted or counted.
                pendingRestores++;
            }

            // revert to previous state
            Handler handler = new Handler(Looper.getMainLooper());
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    synchronized (AlertThread.class) {
                        // Decremented before restoring, so once the last pending restore runs, the
                        // next alert reads live values again.
                        pendingRestores--;
                    }
                    audioManager.setRingerMode(previous_ringerMode);
                    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, previous_vol, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
                }
            }, 500);

        } catch (Exception ignore) {
            BeepPlayer.playFallbackTone();
            Logger.warn(AlertThread.class.getSimpleName(), "Error playing sound on call=" + ignore.getMessage());
        }
    }

    /**
     * For pager alerts with no tracked stream, plays the ack sound with loop 1, which SoundPool
     * treats as one repeat, so it sounds twice.
     */
    private void playLooping() {
        try {
            if (alertType == TYPE_PAGER) {
                if (currentStreamId == INVALID_ID) {
                    currentStreamId = soundPool.play(ackSoundId, VOLUME_LOW, VOLUME_LOW, 100, 1, 1.0f);
                }
            }
        } catch (Exception ignore) {
            ToneGenerator toneGenerator = new ToneGenerator(AudioManager.STREAM_DTMF, 100);
            toneGenerator.startTone(ToneGenerator.TONE_PROP_ACK, 500);
        }
    }

    /**
     * Pager alert outside calls, played once when no pager stream is tracked. The volume comes
     * from VOLUME_LOW, the ring ratio or VOLUME_HEADSET. Music volume is raised and later
     * restored, with the setup and the delay chosen by whether music was already playing.
     */
    private void playCallAlert(boolean forceLowVolume) {
        final int previous_vol;
        int new_vol = 0;
        final int previous_ringerMode;
        try {
            if (alertType == TYPE_PAGER) {
                if (currentStreamId == INVALID_ID) {
                    // check if music is currently playing
                    boolean isMusicActive = audioManager.isMusicActive();

                    int[] saved = audioStateToRestore();
                    previous_vol = saved[0];
                    previous_ringerMode = saved[1];

                    float volume;

                    if (forceLowVolume) {
                        volume = VOLUME_LOW;
                    } else {
                        // compute volume from the ring volume setting
                        int level_ring = audioManager.getStreamVolume(AudioManager.STREAM_RING);
                        int max_ring = audioManager.getStreamMaxVolume(AudioManager.STREAM_RING);
                        // Ring level 5 of a maximum 7 gives about 0.71; a full 7 of 7 gives 1.0,
                        // which is lowered to 0.99 below.
                        volume = (float) level_ring / (float) max_ring;
                        // play a bit quieter then actually requested
                        if (volume == 1.0) {
                            volume = 0.99f;
                        }
                    }
                    // also take headset into account
                    if (audioManager.isWiredHeadsetOn()) {
                        // A wired headset overrides both the forced low volume and the ring ratio.
                        volume = VOLUME_HEADSET;
                    }

                    // No music playing: normal ringer mode and music at full volume, both restored
                    // after 2000 ms.
                    if (!isMusicActive) {
                        int max_vol = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
                        new_vol = max_vol;
                        audioManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
                        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, new_vol, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
                    } else {
                        // Music playing: music at half volume (15 gives 7) and transient focus
                        // with no listener. After 3000 ms only the volume is restored and focus
                        // abandoned, since this branch leaves the ringer mode alone.
                        int max_vol = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
                        new_vol = max_vol / 2;
                        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, new_vol, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);

                        audioManager.requestAudioFocus(null, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
                    }

                    // Plays once from ringerSoundPool; storing the id blocks later pager plays
                    // until stopSounds clears it.
                    currentStreamId = ringerSoundPool.play(ringerPagerSoundId, volume, volume, 100, 0, 1.0f);

                    synchronized (AlertThread.class) {
                        pendingRestores++;
                    }

                    // revert to previous state
                    if (!isMusicActive) {
                        Handler handler = new Handler(Looper.getMainLooper());
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                synchronized (AlertThread.class) {
                                    pendingRestores--;
                                }
                                audioManager.setRingerMode(previous_ringerMode);
                                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, previous_vol, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
                            }
                        }, 2000);
                    } else {
                        Handler handler = new Handler(Looper.getMainLooper());
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                synchronized (AlertThread.class) {
                                    pendingRestores--;
                                }
                                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, previous_vol, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
                                audioManager.abandonAudioFocus(null);
                            }
                        }, 3000);
                    }
                }
            }
        } catch (Exception ignore) {
            BeepPlayer.playFallbackTone();
        }
    }

    /**
     * Synchronized on the class. appContext and audioManager keep their first values. If the pools
     * exist, all tracked sounds and the vibration are stopped first. Each pool is built once with
     * a single stream on the alarm legacy stream, and each sound loads once, since a non-zero id
     * skips its load.
     */
    private static synchronized void prepareSounds(Context context) {
        AlertThread.appContext = appContext == null ? context : appContext;
        audioManager = audioManager == null ? (AudioManager) context.getSystemService(Context.AUDIO_SERVICE) : audioManager;

        if (soundPool != null) {
            // Because the constructor calls this, each new AlertThread silences the previous
            // alert; the second stopSounds call below finds the ids already reset.
            AlertThread.stopSounds();
        }

        if (ringerSoundPool != null) {
            AlertThread.stopSounds();
        }

        if (soundPool == null) {
            // The builder API exists from Lollipop on; older devices get the constructor with the
            // same single stream on STREAM_ALARM and the default quality 0.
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

        if (ringerSoundPool == null) {
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                AudioAttributes attrs = new AudioAttributes.Builder()
                        .setLegacyStreamType(AudioManager.STREAM_ALARM)
                        .setUsage(AudioAttributes.USAGE_GAME)
                        .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                        .build();
                ringerSoundPool = new SoundPool.Builder()
                        .setAudioAttributes(attrs)
                        .setMaxStreams(1)
                        .build();
            } else {
                ringerSoundPool = new SoundPool(1, AudioManager.STREAM_ALARM, 0);
            }
        }

        // soundPool holds pager, ding and ack, while ringerSoundPool loads its own pager copy,
        // because sound ids belong to the pool that loaded them.
        if (pagerSoundId == INVALID_ID) {
            pagerSoundId = soundPool.load(AlertThread.appContext, R.raw.pager, 1);
        }

        if (dingSoundId == INVALID_ID) {
            dingSoundId = soundPool.load(AlertThread.appContext, R.raw.ding, 1);
        }

        if (ackSoundId == INVALID_ID) {
            ackSoundId = soundPool.load(AlertThread.appContext, R.raw.ack, 1);
        }
        if (ringerPagerSoundId == INVALID_ID) {
            ringerPagerSoundId = ringerSoundPool.load(AlertThread.appContext, R.raw.pager, 1);
        }
    }

    /**
     * Stops tracked streams only when soundPool exists, then resets them so the next pager or ack
     * play can start. currentStreamId is stopped on both pools because either may have produced
     * it. The vibrator is cancelled and dropped whatever the pool state.
     */
    private static void stopSounds() {
        if (soundPool != null) {
            if (currentStreamId != INVALID_ID) {
                soundPool.stop(currentStreamId);
                ringerSoundPool.stop(currentStreamId);
            }
            if (dingStreamId != INVALID_ID) {
                soundPool.stop(dingStreamId);
            }
            if (ackStreamId != INVALID_ID) {
                soundPool.stop(ackStreamId);
            }
            if (currentStreamId != INVALID_ID) {
                currentStreamId = INVALID_ID;
            }
            if (ackStreamId != INVALID_ID) {
                ackStreamId = INVALID_ID;
            }
            if (dingStreamId != INVALID_ID) {
                dingStreamId = INVALID_ID;
            }
        }
        if (vibrator != null) {
            vibrator.cancel();
            vibrator = null;
        }
    }

    /**
     * Looks the vibrator up on each call and stores it in the static field so stopSounds can
     * cancel it. It cancels any ongoing vibration, then vibrates 1000 ms, or 1500 ms for pager
     * alerts; failures are swallowed.
     */
    private void vibrate() {
        try {
            vibrator = (Vibrator) appContext.getSystemService(Context.VIBRATOR_SERVICE);
            if (alertType != TYPE_PAGER) {
                if (vibrator != null) {
                    vibrator.cancel();
                }
                vibrator.vibrate(VIBRATE_MS);
            } else {
                if (vibrator != null) {
                    vibrator.cancel();
                }
                vibrator.vibrate(VIBRATE_URGENT_MS);
            }
        } catch (Exception ignore) {
            // ignore
        }
    }

    /**
     * Synchronized on this instance. It reads the alert mode and ringer mode once, then runs the
     * loop once since repeatCount is 1, cancelling notificationId before each alert.
     */
    @Override
    public synchronized void run() {
        try {
            int alertMode = computeAlertMode();
            int ringerMode = audioManager.getRingerMode();

            VoiceFacade voiceFacade = ManagerHub.getInstance().getVoiceFacade();

            for (int i = 0; i < repeatCount; i++) {
                notificationManager.cancel(notificationId);

                // Pager alerts ignore alertMode, so they sound even when computeAlertMode would
                // return MODE_SILENT for a call. During a call they use playRingtoneAtMax without
                // vibration; otherwise they use playCallAlert plus the optional vibration.
                if (alertType == TYPE_PAGER) {
                    int callsCount = CallSession.countCalls();
                    if (callsCount > 0 || !voiceFacade.isGsmCallIdle()) {
                        playRingtoneAtMax();
                    } else {
                        playCallAlert(forceLowVolume); //for calls
                        if (vibrate) {
                            vibrate();
                        }
                    }
                } else {

                    // MODE_NONE vibrates and adds a tone unless the ringer is silent. MODE_SOUND
                    // becomes a vibration when the ringer is silent. MODE_SILENT leaves without
                    // doing anything.
                    switch (alertMode) {
                        case MODE_NONE:
                            vibrate();
                            if (ringerMode != AudioManager.RINGER_MODE_SILENT) {
                                playTone();
                            }
                            break;
                        case MODE_VIBRATE:
                            vibrate();
                            break;
                        case MODE_SOUND:
                            if (ringerMode == AudioManager.RINGER_MODE_SILENT) {
                                vibrate();
                            } else {
                                playTone();
                            }
                            break;
                        case MODE_SILENT:
                            return;
                    }
                }
                if (interrupted) {
                    return;
                }

                // Sleeps one minute between repeats, never after the last one; an interrupt ends
                // the loop.
                if (i < repeatCount - 1) {
                    try {
                        Thread.sleep(60000);
                    } catch (InterruptedException ignore) {
                        interrupted = true;
                        return;
                    }
                }
            }
        } catch (Exception ignore) {
            // Any exception stops every shared stream and the vibration, not just this alert's.
            if (vibrator != null) {
                vibrator.cancel();
            }

            AlertThread.release();
        }
    }
}
