// Stand-in for ExoPlayer 2.7's DefaultTrackSelector.
package com.google.android.exoplayer2.trackselection;

public class DefaultTrackSelector {
}
