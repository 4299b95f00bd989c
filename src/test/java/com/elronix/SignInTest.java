/*
 * Signs in with good and bad credentials and checks what is stored. A good sign-in sets the login
 * flag, the user id and the name, and a fresh MainActivity then forwards straight to SecActivity
 * and finishes. A wrong password shows a toast, starts nothing and leaves the stored details
 * empty.
 */
package com.elronix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;

import com.elronix.services.SharedPreferenceConfig;
import com.elronix.utilities.CommonUtilities;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class SignInTest extends AppTest {

    @Test
    public void signInStoresTheDetailsAndOpensTheHome() {
        SecActivity sec = signIn("ravi", "ravi123");
        assertTrue(new SharedPreferenceConfig(app).readLoginStatus());
        assertEquals("2", new CommonUtilities(app).getUserId());
        assertEquals("Ravi Kulkarni", new CommonUtilities(app).getName());
        assertEquals("0", sec.count.getText().toString());

        // A new launch after sign-in skips the form, because the stored login status is read on
        // start.
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(SecActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
        assertTrue(again.isFinishing());
    }

    @Test
    public void aWrongPasswordIsRefused() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((EditText) main.findViewById(R.id.username)).setText("ravi");
        ((EditText) main.findViewById(R.id.password)).setText("wrong");
        main.findViewById(R.id.login).performClick();
        waitUntil(() -> "Invalid username or password".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        assertNull(shadowOf(main).getNextStartedActivity());
        assertEquals("", new SharedPreferenceConfig(app).readUserDetails());
    }
}
