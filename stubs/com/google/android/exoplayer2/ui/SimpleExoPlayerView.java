// ExoPlayer r2 stand-in.
package com.google.android.exoplayer2.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.google.android.exoplayer2.SimpleExoPlayer;

public class SimpleExoPlayerView extends FrameLayout {

    /**
     * Inflates no layout or controls, unlike ExoPlayer.
     */
    public SimpleExoPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    // Renders nothing.
    public void setPlayer(SimpleExoPlayer player) {
    }
}
