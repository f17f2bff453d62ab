/*
 * Login screen: the button posts the typed user name and password with the device identifier to
 * the login call. The reply, handled here, either records the login and user name in shared
 * preferences and moves to OfflineVideosDirectories, or shows the server's message.
 */
package com.briritia.civil.activity;

import android.app.ActivityOptions;
import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import com.briritia.civil.R;
import com.briritia.civil.utils.MyApp;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class LoginActivity extends CustomActivity implements CustomActivity.ResponseCallback {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // Registers before any click so replies to the login request reach this activity.
        setResponseListener(this);
        final EditText userName = findViewById(R.id.user_name);
        final EditText password = findViewById(R.id.password);
        findViewById(R.id.login).setOnClickListener(v -> {
            Map<String, String> params = new HashMap<>();
            params.put("user_name", userName.getText().toString());
            params.put("password", password.getText().toString());
            params.put("device_id", getDeviceIMEI());
            sendRequest("login", params, 2);
        });
    }

    @Override
    public void onJsonObjectResponseReceived(JSONObject response, int requestId) {
        try {
            // Expects status, then data.user_name on success or msg on failure; a missing key
            // throws JSONException, and its message is shown as an error.
            if (response.getBoolean("status")) {
                MyApp.setStatus("IS_LOGIN", true);
                MyApp.setSharedPrefString("user_name", response.getJSONObject("data").getString("user_name"));
                startActivity(new Intent(getApplicationContext(), OfflineVideosDirectories.class),
                        ActivityOptions.makeCustomAnimation(LoginActivity.this, R.anim.anim_slide_in_left, R.anim.anim_slide_out_left).toBundle());
                // Finishes this and every activity below it in the same task, so Back from the
                // folder list does not return to login.
                ActivityCompat.finishAffinity(LoginActivity.this);
            } else {
                Toast.makeText(getApplicationContext(), response.getString("msg"), Toast.LENGTH_LONG).show();
            }
        } catch (JSONException e) {
            onErrorReceived(e.getMessage());
        }
    }

    @Override
    public void onErrorReceived(String error) {
        Toast.makeText(getApplicationContext(), error, Toast.LENGTH_LONG).show();
    }
}
