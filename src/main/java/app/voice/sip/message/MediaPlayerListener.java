/*
 * Gathers the Android MediaPlayer callbacks into one listener. Only info and error events do
 * anything: they write the what and extra codes to the debug log. Prepared, completion, seek and
 * buffering events are ignored.
 */
package app.voice.sip.message;

import android.media.MediaPlayer;

import app.contacts.model2.LogSection;
import app.log.Logger;

public class MediaPlayerListener implements MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener,
		MediaPlayer.OnSeekCompleteListener, MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnInfoListener,
		MediaPlayer.OnErrorListener {
	private static final String TAG = "MediaPlayerListener";
	
	@Override
	public void onPrepared(MediaPlayer mp) {
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
	}

	@Override
	public void onSeekComplete(MediaPlayer mp) {
	}
	
	@Override
	public void onBufferingUpdate(MediaPlayer mp, int percent) {
	}

    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        Logger.logDebug(TAG, LogSection.Voice, "onInfo: what: " + what + "extra: " + extra);
        return false;
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        Logger.logDebug(TAG,  LogSection.Voice, "onError: what: " + what + "extra: " + extra);
        // Returning false marks the error as unhandled, so MediaPlayer goes on to call its
        // completion listener.
        return false;
    }
}
