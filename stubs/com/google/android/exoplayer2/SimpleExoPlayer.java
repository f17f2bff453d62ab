// ExoPlayer r2 stand-in.
package com.google.android.exoplayer2;

import android.media.PlaybackParams;

import com.google.android.exoplayer2.source.ExtractorMediaSource;

import java.io.IOException;

public class SimpleExoPlayer implements ExoPlayer {

    private int playbackState = STATE_IDLE;
    private boolean playWhenReady;
    private PlaybackParams playbackParams = new PlaybackParams();

    // Reads the whole media through the source: READY when it is recognised, else IDLE.
    public void prepare(ExtractorMediaSource mediaSource) {
        try {
            // Loads on the calling thread, unlike ExoPlayer, whose prepare returns at once and
            // loads on its playback thread.
            mediaSource.load();
            playbackState = STATE_READY;
        } catch (IOException e) {
            playbackState = STATE_IDLE;
        }
    }

    public int getPlaybackState() {
        return playbackState;
    }

    public void setPlayWhenReady(boolean playWhenReady) {
        this.playWhenReady = playWhenReady;
    }

    public boolean getPlayWhenReady() {
        return playWhenReady;
    }

    public void setPlaybackParams(PlaybackParams playbackParams) {
        this.playbackParams = playbackParams;
    }

    public PlaybackParams getPlaybackParams() {
        return playbackParams;
    }

    public void release() {
        playbackState = STATE_IDLE;
    }
}
