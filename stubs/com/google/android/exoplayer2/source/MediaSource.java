// Stand-in for ExoPlayer 2.7's MediaSource: the type a player is prepared with.
package com.google.android.exoplayer2.source;

public interface MediaSource {
}
