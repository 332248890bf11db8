/*
 * Supplies the AudioPlayer implementation as a new GdMediaPlayer each call.
 */
package app.media.audio;

import gd.media.GdMediaPlayer;

public class AudioPlayerFactory {
	public static AudioPlayer createPlayer() {
		return new GdMediaPlayer();
	}
}
