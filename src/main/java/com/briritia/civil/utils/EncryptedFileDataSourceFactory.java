/*
 * Lets ExoPlayer read encrypted videos: each DataSource from createDataSource opens the content
 * Uri through the content resolver and decrypts it with the factory's cipher, key and IV while
 * bytes are read. Every source shares the one Cipher object, and open must come before read.
 */
package com.briritia.civil.utils;

import android.content.Context;

import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;

import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class EncryptedFileDataSourceFactory implements DataSource.Factory {

    private final Context context;
    private final Cipher cipher;
    private final SecretKeySpec secretKeySpec;
    private final IvParameterSpec ivParameterSpec;

    public EncryptedFileDataSourceFactory(Context context, Cipher cipher, SecretKeySpec secretKeySpec, IvParameterSpec ivParameterSpec, DefaultBandwidthMeter bandwidthMeter) {
        this.context = context;
        this.cipher = cipher;
        this.secretKeySpec = secretKeySpec;
        this.ivParameterSpec = ivParameterSpec;
    }

    @Override
    public DataSource createDataSource() {
        return new EncryptedFileDataSource();
    }

    // Decrypts the Uri from its start as it reads.
    class EncryptedFileDataSource implements DataSource {

        private InputStream inputStream;

        @Override
        public long open(DataSpec dataSpec) throws IOException {
            try {
                // Re-initialising on each open resets the cipher, so a reopened source decrypts
                // from the first byte again instead of continuing from the state left by an
                // earlier read.
                cipher.init(Cipher.DECRYPT_MODE, secretKeySpec, ivParameterSpec);
            } catch (GeneralSecurityException e) {
                throw new IOException(e);
            }
            inputStream = new CipherInputStream(context.getContentResolver().openInputStream(dataSpec.uri), cipher);
            // -1 is ExoPlayer's C.LENGTH_UNSET, so the player reads until read reports the end of
            // input.
            return -1;
        }

        @Override
        public int read(byte[] buffer, int offset, int readLength) throws IOException {
            // InputStream's end-of-stream value, -1, equals ExoPlayer's RESULT_END_OF_INPUT, so it
            // passes through unchanged.
            return inputStream.read(buffer, offset, readLength);
        }

        @Override
        public void close() throws IOException {
            // Covers a close after an open that failed before the stream was assigned.
            if (inputStream != null) {
                inputStream.close();
            }
        }
    }
}
