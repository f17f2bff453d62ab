// ExoPlayer r2 stand-in.
package com.google.android.exoplayer2.source;

import android.net.Uri;
import android.os.Handler;

import com.google.android.exoplayer2.extractor.ExtractorsFactory;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSpec;

import java.io.IOException;

public class ExtractorMediaSource {

    private final Uri uri;
    private final DataSource.Factory dataSourceFactory;

    /**
     * The extractors factory, event handler and listener are ignored, whereas ExoPlayer builds its
     * extractors from that factory and reports events through the handler.
     */
    public ExtractorMediaSource(Uri uri, DataSource.Factory dataSourceFactory, ExtractorsFactory extractorsFactory, Handler eventHandler, Object eventListener) {
        this.uri = uri;
        this.dataSourceFactory = dataSourceFactory;
    }

    // Reads the media to its end and sniffs it as an extractor would: an MP4 has "ftyp" at bytes 4 to 8.
    public void load() throws IOException {
        DataSource dataSource = dataSourceFactory.createDataSource();
        byte[] header = new byte[8];
        int length = 0;
        try {
            dataSource.open(new DataSpec(uri));
            byte[] buffer = new byte[8192];
            for (int read; (read = dataSource.read(buffer, 0, buffer.length)) != -1; ) {
                if (length < 8) {
                    System.arraycopy(buffer, 0, header, length, Math.min(read, 8 - length));
                }
                length += read;
            }
        } finally {
            dataSource.close();
        }
        if (length < 8 || !new String(header, 4, 4, "ISO-8859-1").equals("ftyp")) {
            throw new IOException("unrecognised media: " + uri);
        }
    }
}
