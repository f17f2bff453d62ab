/*
 * Plays one locally stored, AES-CTR encrypted video whose URI arrives in the "link" intent extra.
 * setUpUi wires the controls and calls playVideo. playVideo builds an ExoPlayer, derives a 16-byte
 * key and IV by SHA-1 hashing a fixed string, initialises a decrypting Cipher and wraps it in
 * EncryptedFileDataSourceFactory. PickiT is then asked for a file path for the link, and its
 * completion callback prepares the media source and starts playback. Lifecycle methods pause and
 * start the player through CustomActivity helpers and hold a screen-dim wake lock from onResume
 * until onPause.
 */
package com.briritia.civil.activity;

import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.extractor.ExtractorsFactory;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.AdaptiveVideoTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.ui.SimpleExoPlayerView;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.hbisoft.pickit.PickiT;
import com.hbisoft.pickit.PickiTCallbacks;
import com.briritia.civil.R;
import com.briritia.civil.utils.EncryptedFileDataSourceFactory;
import com.briritia.civil.utils.StaticData;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class OfflineVideosPlayer extends CustomActivity implements ExoPlayer.EventListener {


    SimpleExoPlayerView mSimpleExoPlayerView;
    ImageView videoexit;
    /**
     * Created in playVideo; onDestroy, onPause, onResume and onStart all act on it.
     */
    SimpleExoPlayer player;
    private Uri link;
    protected PowerManager.WakeLock mWakeLock;
    /**
     * Set in the PickiT callback to whichever URI was finally handed to the player.
     */
    Uri uri;


    /**
     * setUpUi, and with it the start of playback setup, runs before the wake lock exists. onResume
     * later acquires that lock. Any exception from either step is caught and its message
     * discarded.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            setContentView(R.layout.activity_offline_videos_player);
            setUpUi();

            final PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
            mWakeLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "My Tag");
        } catch (Exception e) {
            e.getMessage();
        }
    }

    private SecretKeySpec mSecretKeySpec;
    private IvParameterSpec mIvParameterSpec;
    Cipher mCipher;
    /**
     * Counter mode without padding decrypts the stream byte for byte, so the decrypted data has
     * exactly the length of the encrypted file.
     */
    public static final String AES_TRANSFORMATION = "AES/CTR/NoPadding";
    public static final String AES_ALGORITHM = "AES";


    /**
     * The cipher is initialised here in DECRYPT_MODE and passed to the data source factory
     * together with its key and IV. Nothing plays until PickiT's completion callback prepares the
     * player.
     */
    public void playVideo() throws UnsupportedEncodingException, NoSuchAlgorithmException, NoSuchPaddingException, InvalidAlgorithmParameterException, InvalidKeyException {

        DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
        AdaptiveVideoTrackSelection.Factory videoTrackSelectionFactory = new AdaptiveVideoTrackSelection.Factory(bandwidthMeter);
        player = ExoPlayerFactory.newSimpleInstance(OfflineVideosPlayer.this, new DefaultTrackSelector(videoTrackSelectionFactory), new DefaultLoadControl());
        mSimpleExoPlayerView.setPlayer(player);
        Log.e("SELECT ", StaticData.SUBJECTTYPE+"dasolid");

        byte[] password = "YOUR_ENCRYPTION_PASSWORD".getBytes("UTF-8");
        byte[] ivPassword = "YOUR_ENCRYPTION_PASSWORD".getBytes("UTF-8");
        MessageDigest sha = MessageDigest.getInstance("SHA-1");

        // SHA-1 yields 20 bytes and copyOf keeps the first 16, the key length AES-128 needs. The
        // IV below is cut to 16 bytes the same way, matching the AES block size that CTR mode
        // requires.
        byte[] key = sha.digest(password);
        key = Arrays.copyOf(key, 16);

        byte[] iv = sha.digest(ivPassword);
        iv = Arrays.copyOf(iv, 16);

        Log.e("key", "--> " + key);

        Log.e("iv", "--> " + iv);

        mSecretKeySpec = new SecretKeySpec(key, AES_ALGORITHM);
        mIvParameterSpec = new IvParameterSpec(iv);

        mCipher = Cipher.getInstance(AES_TRANSFORMATION);
        mCipher.init(Cipher.DECRYPT_MODE, mSecretKeySpec, mIvParameterSpec);

         DataSource.Factory dataSourceFactory = new EncryptedFileDataSourceFactory(OfflineVideosPlayer.this,
                mCipher,
                mSecretKeySpec,
                mIvParameterSpec,
                bandwidthMeter
        );

        final ExtractorsFactory extractorsFactory = new DefaultExtractorsFactory();

        try {

            // Only the completion callback touches the player; the start and progress callbacks
            // are left empty.
            PickiT pickiT = new PickiT(getApplicationContext(), new PickiTCallbacks() {
                @Override
                public void PickiTonStartListener() {

                }

                @Override
                public void PickiTonProgressUpdate(int progress) {

                }

                @Override
                public void PickiTonCompleteListener(String path, boolean wasDriveFile, boolean wasUnknownProvider, boolean wasSuccessful, String Reason) {
                    // If PickiT could not produce a local path, the original URI from the intent
                    // is played instead. Either way the same decrypting data source reads it.
                    uri = wasSuccessful ? Uri.fromFile(new File(path)) : link;
                    // The two nulls are the event handler and listener, so load errors from this
                    // source are not reported to this activity.
                    ExtractorMediaSource videoSource = new ExtractorMediaSource(uri, dataSourceFactory, extractorsFactory, null, null);
                    player.prepare(videoSource);
                    player.setPlayWhenReady(true);
                }
            });

             pickiT.getPath(link, Build.VERSION.SDK_INT);


        } catch (Exception e) {
            e.printStackTrace();
        }


    }


    /**
     * link must be read before playVideo runs, since PickiT resolves it there. The speed button
     * passes the player field at click time, so it sees the instance playVideo created.
     */
    private void setUpUi() {

        link = getIntent().getParcelableExtra("link");
        mSimpleExoPlayerView = findViewById(R.id.offline_video_player);
        ImageView speedPlayback = findViewById(R.id.speed_playback);
        View line1 = findViewById(R.id.line_1);

        speedPlayback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickSpeedPlayback(v, player, OfflineVideosPlayer.this);
            }
        });

        videoexit = findViewById(R.id.videoexit);
        videoexit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });


        // Below Lollipop the speed control and its divider line are hidden.
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.LOLLIPOP) {
            speedPlayback.setVisibility(View.GONE);
            line1.setVisibility(View.GONE);
        }


        // The player is created at the top of playVideo, so a failure in the crypto setup leaves a
        // player that exists but is never prepared. Such failures are only printed.
        try {
            playVideo();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        } catch (InvalidAlgorithmParameterException e) {
            e.printStackTrace();
        }

    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return (super.onCreateOptionsMenu(menu));
    }

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {

    }

    @Override
    public void onPlayerError(ExoPlaybackException error) {

    }

    @Override
    public void onTimelineChanged(Timeline timeline, Object manifest) {

    }

    @Override
    public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {

    }

    @Override
    public void onLoadingChanged(boolean isLoading) {

    }

    @Override
    public void onPositionDiscontinuity() {

    }

    /**
     * Frees the player's resources once the activity itself is torn down.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        player.release();
    }

    /**
     * Releasing the wake lock here balances the acquire in onResume, so the screen can dim while
     * the activity is not in the foreground.
     */
    @Override
    protected void onPause() {
        super.onPause();
        pausePlayer(player);
        mWakeLock.release();
    }

    @Override
    protected void onStop() {
        super.onStop();

    }

    @Override
    protected void onResume() {
        super.onResume();
        mWakeLock.acquire();
        startPlayer(player);
    }

    @Override
    protected void onStart() {
        super.onStart();
        startPlayer(player);
    }
}
