/*
 * Base screen for the app's activities: sendRequest posts string parameters as JSON to
 * StaticData.SERVER_URL plus a call name, and hands the parsed reply with the caller's request id
 * to the one listener set through setResponseListener. The other methods are helpers that
 * subclasses call directly: a running-service check, a playback-speed menu, start and pause for a
 * player, a dialog leading to the app's settings page, and a device identifier.
 */
package com.briritia.civil.activity;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.media.PlaybackParams;
import android.net.Uri;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.PopupMenu;

import androidx.appcompat.app.AppCompatActivity;

import com.briritia.civil.utils.StaticData;
import com.google.android.exoplayer2.SimpleExoPlayer;

import org.json.JSONObject;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.Scanner;

public class CustomActivity extends AppCompatActivity {

    public interface ResponseCallback {
        void onJsonObjectResponseReceived(JSONObject response, int requestId);

        void onErrorReceived(String error);
    }

    /**
     * Only one listener is kept, and both outcomes of sendRequest call it without a null check, so
     * set it before the first request.
     */
    private ResponseCallback responseCallback;

    public void setResponseListener(ResponseCallback responseCallback) {
        this.responseCallback = responseCallback;
    }

    // A JSON POST on a background thread, answered on the UI thread.
    public void sendRequest(String call, Map<String, String> params, int requestId) {
        new Thread(() -> {
            try {
                // The call name is appended as is, so SERVER_URL must end with a slash; for the
                // login call the request goes to SERVER_URL followed by login.
                HttpURLConnection connection = (HttpURLConnection) new URL(StaticData.SERVER_URL + call).openConnection();
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                try (OutputStream out = connection.getOutputStream()) {
                    // The map becomes a flat JSON object of strings, such as user_name, password
                    // and device_id for the login call.
                    out.write(new JSONObject(params).toString().getBytes("UTF-8"));
                }
                // The \A delimiter makes Scanner return the whole body as one token; an empty
                // body, a non-JSON body or an HTTP error status throws here and ends in
                // onErrorReceived.
                final JSONObject response = new JSONObject(new Scanner(connection.getInputStream(), "UTF-8").useDelimiter("\\A").next());
                runOnUiThread(() -> responseCallback.onJsonObjectResponseReceived(response, requestId));
            } catch (Exception e) {
                // Any failure, from connecting to parsing, reaches the listener as the exception's
                // toString, its class name and message.
                runOnUiThread(() -> responseCallback.onErrorReceived(e.toString()));
            }
        }).start();
    }

    public boolean isMyServiceRunning(Class<?> serviceClass) {
        for (ActivityManager.RunningServiceInfo service : ((ActivityManager) getSystemService(ACTIVITY_SERVICE)).getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    public void onClickSpeedPlayback(View v, final SimpleExoPlayer player, Context context) {
        PopupMenu popupMenu = new PopupMenu(context, v);
        for (String speed : new String[]{"0.5x", "1x", "1.5x", "2x"}) {
            popupMenu.getMenu().add(speed);
        }
        popupMenu.setOnMenuItemClickListener(item -> {
            // Strips the x from the chosen title to get the speed: 1.5x gives 1.5f and 2x gives
            // 2.0f.
            player.setPlaybackParams(new PlaybackParams().setSpeed(Float.parseFloat(item.getTitle().toString().replace("x", ""))));
            return true;
        });
        popupMenu.show();
    }

    public void startPlayer(SimpleExoPlayer player) {
        // A null player is ignored, so these can run before a player is built.
        if (player != null) {
            player.setPlayWhenReady(true);
        }
    }

    public void pausePlayer(SimpleExoPlayer player) {
        if (player != null) {
            player.setPlayWhenReady(false);
        }
    }

    public void shouldShowRequestPermissionRationale(final Activity activity, final int requestCode) {
        // The positive button opens this app's details page in system settings, and the result
        // comes back to the activity with the given requestCode.
        new AlertDialog.Builder(activity).setMessage("the offline videos can't be read without the storage permission")
                .setPositiveButton("Settings", (dialog, which) -> activity.startActivityForResult(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                        Uri.fromParts("package", activity.getPackageName(), null)), requestCode))
                .show();
    }

    public String getDeviceIMEI() {
        String deviceUniqueIdentifier = null;
        TelephonyManager tm = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
        if (null != tm) {
            deviceUniqueIdentifier = tm.getDeviceId();
        }
        // Falls back to ANDROID_ID when there is no telephony service or it reports a null or
        // empty id.
        if (null == deviceUniqueIdentifier || 0 == deviceUniqueIdentifier.length()) {
            deviceUniqueIdentifier = Settings.Secure.getString(this.getContentResolver(), Settings.Secure.ANDROID_ID);
        }
        return deviceUniqueIdentifier;
    }
}
