// ExoPlayer r2 stand-in.
package com.google.android.exoplayer2.upstream;

import java.io.IOException;

/**
 * Lacks ExoPlayer's getUri method.
 */
public interface DataSource {

    interface Factory {
        DataSource createDataSource();
    }

    long open(DataSpec dataSpec) throws IOException;

    int read(byte[] buffer, int offset, int readLength) throws IOException;

    void close() throws IOException;
}
