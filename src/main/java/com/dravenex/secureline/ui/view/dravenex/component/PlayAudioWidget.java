/*
 * Audio player bar that inflates a layout holding a download button, a play/pause button and a
 * seek bar, and hands those children to callers, who wire up the behaviour.
 */
package com.dravenex.secureline.ui.view.dravenex.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import androidx.annotation.Nullable;

import com.dravenex.sl2_bb.R;

public class PlayAudioWidget extends LinearLayout {

    public PlayAudioWidget(Context context) {
        super(context);
        initView(context, null);
    }

    private void initView(Context context, @Nullable AttributeSet attrs) {
        LayoutInflater.from(getContext()).inflate(R.layout.play_audio_widget, this);
    }

    public PlayAudioWidget(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    public PlayAudioWidget(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs);
    }

    /**
     * Each getter looks the child up by id on every call instead of caching it, and returns null
     * if the inflated layout lacks that id.
     */
    public ImageView getDownloadButton() {
        return findViewById(R.id.downloadAudioWidget);
    }

    public ImageView getPlayPauseButton() {
        return findViewById(R.id.playPauseAudioWidget);
    }

    public SeekBar getSeekBar() {
        return findViewById(R.id.seekBarAudioWidget);
    }
}
