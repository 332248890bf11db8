/*
 * Plays one audio file at a time with MediaPlayer and mirrors its state onto a seek bar and a
 * play/pause icon held through weak references. play creates a player and prepares it
 * asynchronously; onPrepared starts playback and a once-per-second progress loop on the handler,
 * and onBufferingUpdate feeds the secondary progress. attach binds views only for the file
 * currently loaded, and progress updates touch a seek bar only when its Long tag matches that
 * file's id. stop, also reached on completion or a failed start, releases the player and resets
 * the views, while subclasses decide how the data source is set.
 */
package app.media.audio;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.widget.ImageView;
import android.widget.SeekBar;

import androidx.annotation.NonNull;

import app.log.Logger;

import com.dravenex.sl2_bb.CTAppExtension;
import com.dravenex.sl2_bb.R;

import java.io.IOException;
import java.lang.ref.WeakReference;

public abstract class AudioPlayer implements MediaPlayer.OnBufferingUpdateListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener {
    /**
     * Built with the no-argument constructor, so it posts to the looper of the thread that creates
     * the player and throws if that thread has none.
     */
    private final Handler handler = new Handler();
    /**
     * Latest buffering percentage from onBufferingUpdate, shown as secondary progress.
     */
    private int bufferProgress;
    /**
     * Track length in milliseconds from onPrepared; the progress and seek math divide by it.
     */
    private long duration;
    /**
     * Id of the loaded file, reset to 0 by stop; compared with attach arguments and seek bar tags.
     */
    private long playingFileId;
    private WeakReference<ImageView> imageViewRef;
    private MediaPlayer mediaPlayer;
    /**
     * True from play until onPrepared or a failed start, a window in which isPlaying still reports
     * false.
     */
    private boolean preparing;
    private WeakReference<SeekBar> seekBarRef;

    /**
     * Progress is a percentage of the track, e.g. position 30000 ms of 120000 ms gives 25; the
     * method reposts itself every second and stops rescheduling once the player is no longer
     * playing.
     */
    private void updateProgress() {
        if (seekBarRef != null) {
            SeekBar seekBar = seekBarRef.get();
            if (seekBar != null && mediaPlayer != null) {
                // A seek bar whose tag is not this file's Long id is left untouched and only a
                // warning is logged.
                if (seekBar.getTag() instanceof Long
                        && (Long) seekBar.getTag() == playingFileId) {
                    float position = (float) mediaPlayer.getCurrentPosition();
                    seekBar.setProgress((int) ((position / duration) * 100.0f));

                    if (mediaPlayer.isPlaying()) {
                        handler.postDelayed(this::updateProgress, 1000L);
                    }
                } else {
                    Logger.warn(AudioPlayer.class.getName(),
                            "seek bar, attached to AudioPlayer, should content File ID in tag");
                }
            }
        }
    }

    /**
     * Pushes bufferProgress to the seek bar under the same tag check as updateProgress.
     */
    private void updateSecondaryProgress() {
        if (seekBarRef != null) {
            SeekBar seekBar = seekBarRef.get();
            if (seekBar != null) {
                if (seekBar.getTag() instanceof Long
                        && (Long) seekBar.getTag() == playingFileId) {
                    seekBar.setSecondaryProgress(bufferProgress);
                } else {
                    Logger.warn(AudioPlayer.class.getName(),
                            "seek bar, attached to AudioPlayer, should content File ID in tag");
                }
            }
        }
    }

    /**
     * Binds the views only when fileId is the loaded file, otherwise does nothing; then syncs the
     * icon, enables the seek bar and refreshes both progress values.
     */
    public void attach(SeekBar seekBar, ImageView imageView, long fileId) {
        if (playingFileId == fileId) {
            seekBarRef = new WeakReference<>(seekBar);
            imageViewRef = new WeakReference<>(imageView);

            if (mediaPlayer != null) {
                ImageView boundImageView = imageViewRef.get();

                if (boundImageView != null) {
                    boundImageView.setImageResource(mediaPlayer.isPlaying()
                            ? R.drawable.ic_pause_button : R.drawable.ic_play_button);

                    // During asynchronous preparation isPlaying is false, so the icon is forced to
                    // pause because onPrepared will start playback.
                    if (preparing) {
                        boundImageView.setImageResource(R.drawable.ic_pause_button);
                    }
                }

                SeekBar boundSeekBar = seekBarRef.get();

                if (boundSeekBar != null) {
                    boundSeekBar.setEnabled(true);
                }
            }

            updateProgress();
            updateSecondaryProgress();
        }
    }

    public long getFileId() {
        return playingFileId;
    }

    @NonNull
    protected final MediaPlayer getMediaPlayer() {
        //noinspection ConstantConditions
        return mediaPlayer;
    }

    /**
     * Does nothing while there is no player or attach has never bound views.
     */
    public void togglePlayback() {
        if (imageViewRef != null && mediaPlayer != null) {
            ImageView imageView = imageViewRef.get();

            if (!mediaPlayer.isPlaying()) {
                mediaPlayer.start();

                if (imageView != null) {
                    imageView.setImageResource(R.drawable.ic_pause_button);
                }

                // Restarts the one-second progress loop, which stops rescheduling while paused.
                updateProgress();
            } else {
                mediaPlayer.pause();

                if (imageView != null) {
                    imageView.setImageResource(R.drawable.ic_play_button);
                }
            }
        }
    }

    public void seekToSeekBarPosition() {
        if (mediaPlayer != null && seekBarRef != null) {
            SeekBar seekBar = seekBarRef.get();
            if (seekBar != null) {
                // Division comes first in long arithmetic: duration 12345 ms gives 123 ms per
                // step, so progress 50 seeks to 6150 ms.
                long position = (duration / 100) * seekBar.getProgress();
                mediaPlayer.seekTo((int) position);
            }
        }
    }

    /**
     * Same math as seekToSeekBarPosition with a percentage from the caller; values outside 0 to
     * 100 are passed on unchecked.
     */
    public void seekTo(int progress) {
        if (mediaPlayer != null) {
            mediaPlayer.seekTo((int) ((duration / 100) * progress));
        }
    }

    /**
     * A released MediaPlayer cannot be used again, so the field is cleared and play must build a
     * new one; with no player the call only resets state and views.
     */
    public void stop() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }

        playingFileId = 0;
        bufferProgress = 0;

        if (imageViewRef != null) {
            ImageView imageView = imageViewRef.get();
            if (imageView != null) {
                imageView.setImageResource(R.drawable.ic_play_button);
            }
        }

        if (seekBarRef != null) {
            SeekBar seekBar = seekBarRef.get();
            if (seekBar != null) {
                seekBar.setSecondaryProgress(0);
                seekBar.setProgress(0);
                seekBar.setEnabled(false);
            }
        }
    }

    public void play(String filePath, long fileId) {
        // The previous track is released and its views reset before the new player is set up.
        if (mediaPlayer != null) {
            stop();
        }

        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnBufferingUpdateListener(this);
        mediaPlayer.setOnCompletionListener(this);

        // Set before preparation so attach calls made while preparing bind to this file.
        playingFileId = fileId;

        preparing = true;

        try {
            // On API 29 and later the path is parsed as a Uri and opened through the app context;
            // older versions pass the raw path.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                setDataSourceFromUri(CTAppExtension.getAppContext(), Uri.parse(filePath));
            } else {
                setDataSourceFromPath(filePath);
            }

            // Returns at once; playback starts in onPrepared.
            mediaPlayer.prepareAsync();
            mediaPlayer.setOnPreparedListener(this);
        } catch (Exception e) {
            Logger.errorWithException(AudioPlayer.class.getName(),
                    "Audio Player error", e);

            preparing = false;
            stop();
        }
    }

    /**
     * Subclasses set the data source here; play calls exactly one of the two hooks per start,
     * chosen by API level, and the player is reachable through getMediaPlayer.
     */
    protected abstract void setDataSourceFromUri(Context context, Uri uri)
            throws IOException, IllegalArgumentException, SecurityException, IllegalStateException;

    protected abstract void setDataSourceFromPath(String path)
            throws IOException, IllegalArgumentException, SecurityException, IllegalStateException;

    @Override
    public void onBufferingUpdate(MediaPlayer mediaPlayer, int percent) {
        bufferProgress = percent;
        updateSecondaryProgress();
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        // Completion releases the player, so replaying needs another call to play.
        stop();
    }

    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        //noinspection ConstantConditions
        duration = this.mediaPlayer.getDuration();

        bufferProgress = 0;

        preparing = false;

        //noinspection ConstantConditions
        this.mediaPlayer.start();

        // Starts the one-second progress loop.
        updateProgress();
    }
}
