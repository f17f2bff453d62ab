// ExoPlayer r2 stand-in.
package com.google.android.exoplayer2.extractor;

public interface ExtractorsFactory {
}
