// ExoPlayer r2 stand-in.
package com.google.android.exoplayer2.upstream;

import android.net.Uri;

public class DataSpec {

    public final Uri uri;

    /**
     * Holds only the uri.
     */
    public DataSpec(Uri uri) {
        this.uri = uri;
    }
}
