// ExoPlayer r2 stand-in.
package com.google.android.exoplayer2.trackselection;

public class DefaultTrackSelector {

    /**
     * The factory goes unused.
     */
    public DefaultTrackSelector(AdaptiveVideoTrackSelection.Factory factory) {
    }
}
