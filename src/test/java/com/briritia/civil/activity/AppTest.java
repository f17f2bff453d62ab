/*
 * Runs the app's screens under Robolectric against two test doubles: setUp starts the account
 * server stub on a free port and serves a temporary folder through the external-storage provider
 * stub, holding encrypted copies of VIDEO at Videos/b.mp4 and Videos/sub/a.mp4. The tests cover
 * splash and login, choosing the video folder, opening rows, a refused storage permission and
 * playback, with next waiting for replies from the request thread. Each test gets a fresh server,
 * so a device registered by a login stays known only within that test.
 */
package com.briritia.civil.activity;

import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.READ_PHONE_STATE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static android.content.Intent.FLAG_GRANT_READ_URI_PERMISSION;
import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.provider.DocumentsContract;
import android.provider.Settings;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupMenu;

import com.android.externalstorage.ExternalStorageProvider;
import com.briritia.civil.Database.SettingHandler;
import com.briritia.civil.R;
import com.briritia.civil.utils.MyApp;
import com.briritia.civil.utils.StaticData;
import com.google.android.exoplayer2.ExoPlayer;
import com.sun.net.httpserver.HttpServer;

import org.junit.*;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;

import java.io.File;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.HashSet;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import accountserver.AccountServer;

@RunWith(RobolectricTestRunner.class)
public class AppTest {

    /**
     * Plain sample bytes: stored encrypted, they must bring the player to STATE_READY; stored as
     * they are, they must leave it IDLE.
     */
    static final byte[] VIDEO = "\0\0\0\030ftypmp42".getBytes();
    /**
     * Tree Uri of document primary:Videos on the external-storage authority, the authority under
     * which setUp registers the provider stub.
     */
    static final Uri TREE = DocumentsContract.buildTreeDocumentUri("com.android.externalstorage.documents", "primary:Videos");

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    HttpServer server;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system pick a free port, which is read back on the next line; accounts
        // are given as name:password.
        server = AccountServer.start(0, "ali:secret");
        // The trailing slash is needed because sendRequest appends the call name directly.
        StaticData.SERVER_URL = "http://localhost:" + server.getAddress().getPort() + "/";
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(READ_PHONE_STATE, READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE);
        // Set before the provider is created, since the stub resolves every document id under this
        // static root.
        ExternalStorageProvider.root = folder.getRoot();
        Robolectric.setupContentProvider(ExternalStorageProvider.class, TREE.getAuthority());
        folder.newFolder("Videos", "sub");
        video("Videos/sub/a.mp4", encrypt(VIDEO));
        video("Videos/b.mp4", encrypt(VIDEO));
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    Uri video(String path, byte[] bytes) throws Exception {
        Files.write(new File(folder.getRoot(), path).toPath(), bytes);
        // The document id is primary: plus the path, for example primary:Videos/b.mp4, which the
        // stub maps back to the same file; equal paths give equal Uris, which rowsOpenThePlayer
        // relies on.
        return DocumentsContract.buildDocumentUriUsingTree(TREE, "primary:" + path);
    }

    static byte[] encrypt(byte[] video) throws Exception {
        // The AES key is the first 16 bytes of a SHA-1 digest of a fixed passphrase and also
        // serves as the IV; the player must decrypt with the same pair for encrypted playback to
        // reach READY.
        byte[] key = Arrays.copyOf(MessageDigest.getInstance("SHA-1").digest("YOUR_ENCRYPTION_PASSWORD".getBytes()), 16);
        Cipher cipher = Cipher.getInstance("AES/CTR/NoPadding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(key));
        // CTR without padding keeps the length: the 12 bytes of VIDEO encrypt to 12 bytes.
        return cipher.doFinal(video);
    }

    // The screen opened once the server answered, or null.
    static String next(Activity activity) throws InterruptedException {
        // Reset first so that a toast from an earlier step does not end the wait at once.
        ShadowToast.reset();
        // Polls up to 200 times 25 ms, about 5 seconds, idling the main looper each time so the
        // runOnUiThread callback from the request thread runs; it stops early once an activity has
        // been started or a toast shown.
        for (int i = 0; i < 200 && shadowOf(activity).peekNextStartedActivity() == null && ShadowToast.getLatestToast() == null; i++) {
            Thread.sleep(25);
            shadowOf(getMainLooper()).idle();
        }
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // The short class name is relative to the app package, for example
        // .activity.LoginActivity; null means only a toast appeared or time ran out.
        return intent == null ? null : intent.getComponent().getShortClassName();
    }

    static SplashActivity splash(int grant) {
        SplashActivity splash = Robolectric.setupActivity(SplashActivity.class);
        // Drops any activity started during setup, so next sees only what follows the permission
        // result.
        shadowOf(splash).getNextStartedActivity();
        // grant is a PackageManager result: 0 is PERMISSION_GRANTED and -1 is PERMISSION_DENIED.
        splash.onRequestPermissionsResult(1, new String[]{READ_PHONE_STATE}, new int[]{grant});
        return splash;
    }

    static String login(String password) throws InterruptedException {
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        ((EditText) login.findViewById(R.id.user_name)).setText("ali");
        ((EditText) login.findViewById(R.id.password)).setText(password);
        login.findViewById(R.id.login).performClick();
        return next(login);
    }

    @Test
    public void startAndLogin() throws Exception {
        // Order matters: the unknown device goes to login, a refusal finishes the splash, and a
        // good login registers the device with the stub server. After that the splash goes
        // straight to the folder list, and a wrong password starts nothing.
        assertEquals(".activity.LoginActivity", next(splash(0)));
        assertEquals("this device is not registered, please log in", ShadowToast.getTextOfLatestToast());
        assertTrue(splash(-1).isFinishing());
        assertEquals(".activity.OfflineVideosDirectories", login("secret"));
        assertTrue(MyApp.getStatus("IS_LOGIN"));
        assertEquals(".activity.OfflineVideosDirectories", next(splash(0)));
        assertNull(login("wrong"));
        assertEquals("wrong user name or password", ShadowToast.getTextOfLatestToast());
    }

    static void pick(OfflineVideosDirectories list, int flags) {
        // The Attention dialog's negative button starts the folder picker; idling runs it, and
        // receiveResult answers that ACTION_OPEN_DOCUMENT_TREE request with TREE and the given
        // grant flags.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(getMainLooper()).idle();
        shadowOf(list).receiveResult(new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE), Activity.RESULT_OK, new Intent().setData(TREE).addFlags(flags));
    }

    @Test
    public void chosenFolderIsSavedListedAndUpCloses() {
        OfflineVideosDirectories list = Robolectric.setupActivity(OfflineVideosDirectories.class);
        assertEquals("Attention !!", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        // With read and write grants, the tree is saved under DefaultOfflinePath, its permission
        // is persisted and its document id is toasted.
        pick(list, FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        assertEquals(TREE.toString(), new SettingHandler(list).SelectByCode("DefaultOfflinePath"));
        assertEquals(1, list.getContentResolver().getPersistedUriPermissions().size());
        assertEquals("new download path is : primary:Videos", ShadowToast.getTextOfLatestToast());
        list.findViewById(R.id.btn_download_progress).performClick();
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().endsWith("tree/primary:Videos"));
        pick(list, FLAG_GRANT_READ_URI_PERMISSION);
        assertEquals("you have no permission to write on this location", ShadowToast.getTextOfLatestToast());
        shadowOf(list).clickMenuItem(android.R.id.home);
        assertTrue(list.isFinishing());
    }

    @Test
    public void rowsOpenThePlayer() throws Exception {
        new SettingHandler(RuntimeEnvironment.getApplication()).UpdateCurrant("DefaultOfflinePath", TREE.toString());
        OfflineVideosDirectories list = Robolectric.setupActivity(OfflineVideosDirectories.class);
        ViewGroup rows = list.findViewById(R.id.directoriesrec);
        HashSet<Uri> links = new HashSet<>();
        for (int i = 0; i < rows.getChildCount(); i++) {
            rows.getChildAt(i).performClick();
            // When no activity was started, the row holds files and opened a chooser instead, and
            // its first item is played.
            if (shadowOf(list).peekNextStartedActivity() == null) {
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
            }
            links.add(shadowOf(list).getNextStartedActivity().getParcelableExtra("link"));
        }
        // A set is used because row order is not checked; video() is called here only for the
        // Uris, although it also rewrites the files after the clicks.
        assertEquals(new HashSet<>(Arrays.asList(video("Videos/b.mp4", VIDEO), video("Videos/sub/a.mp4", VIDEO))), links);
    }

    @Test
    public void refusedStorageShowsRationale() {
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE);
        OfflineVideosDirectories list = Robolectric.setupActivity(OfflineVideosDirectories.class);
        // Both storage permissions are refused, which leads to the rationale dialog; its positive
        // button must start the app settings page for a result with request code 20.
        list.onRequestPermissionsResult(1, null, new int[]{-1, -1});
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        ShadowActivity.IntentForResult settings = shadowOf(list).getNextStartedActivityForResult();
        assertEquals(20, settings.requestCode);
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.intent.getAction());
    }

    ActivityController<OfflineVideosPlayer> play(byte[] bytes) throws Exception {
        // Writes bytes to Videos/b.mp4 and opens the player on its Uri through create, start and
        // resume.
        return Robolectric.buildActivity(OfflineVideosPlayer.class, new Intent().putExtra("link", video("Videos/b.mp4", bytes))).setup();
    }

    @Test
    public void encryptedVideoPlaysAtChosenSpeedPausesAndExits() throws Exception {
        ActivityController<OfflineVideosPlayer> controller = play(encrypt(VIDEO));
        OfflineVideosPlayer player = controller.get();
        assertEquals(ExoPlayer.STATE_READY, player.player.getPlaybackState());
        assertTrue(player.player.getPlayWhenReady());
        player.findViewById(R.id.speed_playback).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        // Item 3 is 2x, the last of 0.5x, 1x, 1.5x and 2x.
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().getItem(3));
        assertEquals(2f, player.player.getPlaybackParams().getSpeed(), 0);
        // Pausing must turn off play-when-ready and release the screen wake lock.
        controller.pause();
        assertFalse(player.player.getPlayWhenReady());
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
        player.findViewById(R.id.videoexit).performClick();
        assertTrue(player.isFinishing());
        // Unencrypted bytes decrypt to unrecognised data, so prepare leaves the player IDLE.
        assertEquals(ExoPlayer.STATE_IDLE, play(VIDEO).get().player.getPlaybackState());
    }
}
