package com.elronix;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.os.Looper;
import android.widget.EditText;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowGeocoder;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.Locale;
import java.util.function.BooleanSupplier;

import standin.HrApiStandIn;

/**
 * Runs the app under Robolectric against the API stand-in, started once on a loopback port with
 * IpConfig pointed at it, and reset before each test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    protected static final HrApiStandIn api;

    static {
        try {
            api = new HrApiStandIn(Paths.get("stubs/api/standin/seed.txt"));
            System.setProperty("hroffice.domain", "http://127.0.0.1:" + api.start(0) + "/");
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    protected Application app;

    @Before
    public void device() throws IOException {
        api.reset();
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_ANY, true);
        Address address = new Address(Locale.getDefault());
        address.setAddressLine(0, "12 Station Road, Pune");
        ((ShadowGeocoder) Shadow.extract(new Geocoder(app))).setFromLocation(Collections.singletonList(address));
    }

    /** Signs in through MainActivity as a user does and opens the SecActivity it starts. */
    protected SecActivity signIn(String username, String password) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((EditText) main.findViewById(R.id.username)).setText(username);
        ((EditText) main.findViewById(R.id.password)).setText(password);
        main.findViewById(R.id.login).performClick();
        waitUntil(main::isFinishing);
        Intent next = shadowOf(main).getNextStartedActivity();
        return Robolectric.buildActivity(SecActivity.class, next).setup().get();
    }

    /** Runs the main looper, where Volley delivers its replies, until the condition holds. */
    protected static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Waits for the dialog message shown last, as showPopup shows it. */
    protected static String awaitPopup(String message) {
        waitUntil(() -> {
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            return dialog != null && message.equals(String.valueOf(shadowOf(dialog).getMessage()));
        });
        return message;
    }
}
