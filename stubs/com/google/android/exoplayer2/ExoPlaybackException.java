// Stand-in for ExoPlayer 2.7's ExoPlaybackException.
package com.google.android.exoplayer2;

public final class ExoPlaybackException extends Exception {
}
