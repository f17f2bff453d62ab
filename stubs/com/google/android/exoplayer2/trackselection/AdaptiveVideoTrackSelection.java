// ExoPlayer r2 stand-in.
package com.google.android.exoplayer2.trackselection;

import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;

public class AdaptiveVideoTrackSelection {

    public static class Factory {
        /**
         * The bandwidth meter goes unused.
         */
        public Factory(DefaultBandwidthMeter bandwidthMeter) {
        }
    }
}
