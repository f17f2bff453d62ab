/*
 * Launch screen that identifies the device to the server before routing the user. It requests
 * READ_PHONE_STATE; on grant it sends a "check_device" request with getDeviceIMEI() as device_id
 * through CustomActivity's sendRequest, and on denial it finishes. A true status stores user_name,
 * then opens OfflineVideosDirectories if IS_LOGIN is set, or LoginActivity otherwise. A false
 * status, malformed JSON and network errors all lead to LoginActivity. Every route calls
 * finishAffinity, so back cannot return to the splash.
 */
package com.briritia.civil.activity;

import android.Manifest;
import android.app.ActivityManager;
import android.app.ActivityOptions;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import com.briritia.civil.R;
import com.briritia.civil.utils.MyApp;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Collections;

public class SplashActivity extends CustomActivity implements CustomActivity.ResponseCallback {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);


        // The request code is not checked in onRequestPermissionsResult; only the first grant
        // result decides what happens.
        requestPermissions(new String[]{Manifest.permission.READ_PHONE_STATE},1);

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // grantResults can be empty when the permission request is interrupted, so its length is
        // checked before index 0 is read.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            setResponseListener(this);
            sendRequest("check_device", Collections.singletonMap("device_id", getDeviceIMEI()), 1);
        } else {
            Toast.makeText(getApplicationContext(), "the phone state permission is needed to identify this device", Toast.LENGTH_LONG).show();
            finish();
        }
    }

    /**
     * Matches services by fully qualified class name. Integer.MAX_VALUE is passed as the limit so
     * no running service is left out of the list.
     */
    @Override
    public boolean isMyServiceRunning(Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }



    @Override
    public void onJsonObjectResponseReceived(JSONObject response, int requestId) {

        try {
            Log.e("Login", ": " + response.toString());
            // getBoolean and getJSONObject throw JSONException when a key is missing, which sends
            // control to the catch block and so to the login screen.
            if (response.getBoolean("status") == true) {

                JSONObject data = response.getJSONObject("data");
                MyApp.setSharedPrefString("user_name", data.getString("user_name"));
                Intent i = null;
                  // IS_LOGIN comes from MyApp's stored state, not from this response. The server
                  // reply only confirms the device; whether login is skipped depends on what is
                  // stored locally.
                  if (MyApp.getStatus("IS_LOGIN") == true )
                {

                    i = new Intent(getApplicationContext(), OfflineVideosDirectories.class);
                } else {

                    i = new Intent(getApplicationContext(), LoginActivity.class);
                }
                startActivity(i, ActivityOptions.makeCustomAnimation(SplashActivity.this, R.anim.anim_slide_in_left, R.anim.anim_slide_out_left).toBundle());
                ActivityCompat.finishAffinity(SplashActivity.this);

            } else {
                Toast.makeText(getApplicationContext(), response.getString("msg"), Toast.LENGTH_LONG).show();

                Intent i = new Intent(getApplicationContext(), LoginActivity.class);
                startActivity(i, ActivityOptions.makeCustomAnimation(SplashActivity.this, R.anim.anim_slide_in_left, R.anim.anim_slide_out_left).toBundle());
                ActivityCompat.finishAffinity(SplashActivity.this);
            }

        } catch (JSONException e) {
            e.printStackTrace();

            Intent i = new Intent(getApplicationContext(), LoginActivity.class);
            startActivity(i, ActivityOptions.makeCustomAnimation(SplashActivity.this, R.anim.anim_slide_in_left, R.anim.anim_slide_out_left).toBundle());
            ActivityCompat.finishAffinity(SplashActivity.this);
        }
    }


    /**
     * The error text is ignored; any failed request falls back to the login screen.
     */
    @Override
    public void onErrorReceived(String error) {


        Intent i = new Intent(getApplicationContext(), LoginActivity.class);
        startActivity(i, ActivityOptions.makeCustomAnimation(SplashActivity.this, R.anim.anim_slide_in_left, R.anim.anim_slide_out_left).toBundle());
        ActivityCompat.finishAffinity(SplashActivity.this);
    }
}
