/*
 * Signs a user in and hands over to SecActivity. onCreate reads the stored login status first;
 * when it is set, the home opens before any layout or request queue exists. Otherwise the login
 * button posts the two fields through a Volley queue. A reply other than "false" is stored with
 * the login status through SharedPreferenceConfig, and then openHome finishes this screen.
 */
package com.elronix;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.elronix.services.SharedPreferenceConfig;

import java.util.HashMap;
import java.util.Map;

/**
 * Sign-in screen and the app's start. The Login reply is stored as the user's details and
 * SecActivity opens; someone already signed in goes straight there.
 */
public class MainActivity extends AppCompatActivity {

    SharedPreferenceConfig sh;
    RequestQueue queue;
    EditText username, password;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sh = new SharedPreferenceConfig(this);
        if (sh.readLoginStatus()) {
            openHome();
            // The views and the queue were never created on this path, so going on would inflate a
            // screen that is already finishing.
            return;
        }
        setContentView(R.layout.activity_main);
        queue = Volley.newRequestQueue(this);
        username = findViewById(R.id.username);
        password = findViewById(R.id.password);
        findViewById(R.id.login).setOnClickListener(v -> login());
    }

    /**
     * Posts the credentials to Login as CommonUtilities.fetchUserdetails does; "false" means they
     * were refused.
     */
    public void login() {
        final ProgressDialog dialog = ProgressDialog.show(this, "", "Signing in please wait..", true);
        StringRequest request = new StringRequest(Request.Method.POST, IpConfig.ip + "Login", response -> {
            dialog.dismiss();
            if (response.equalsIgnoreCase("false")) {
                Toast.makeText(this, "Invalid username or password", Toast.LENGTH_LONG).show();
            } else {
                // Both values are committed before openHome, so SecActivity and the screens it
                // opens can already read them.
                sh.writeLoginId(response);
                sh.writeLoginStatus(true);
                openHome();
            }
        }, error -> {
            // Any Volley error, including a server error, closes the dialog and shows the same
            // connection message.
            dialog.dismiss();
            Toast.makeText(this, "No internet connection", Toast.LENGTH_LONG).show();
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("username", username.getText().toString().trim());
                // The username is trimmed, but the password is sent exactly as typed.
                params.put("password", password.getText().toString());
                return params;
            }
        };
        queue.add(request);
    }

    private void openHome() {
        startActivity(new Intent(this, SecActivity.class));
        // Finishing removes the sign-in screen from the back stack, so Back from the home does not
        // return to it.
        finish();
    }
}
