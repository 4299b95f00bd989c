/*
 * Polls the main looper up to 100 times, 50 ms apart, stopping once the sign-in screen is
 * finishing. It then builds SecActivity from the intent that screen started, if any, and gives it
 * 40 more rounds. The visible texts are printed as an indented tree; if no activity was started,
 * the sign-in screen itself is printed.
 */
package com.elronix;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app in its host, Robolectric, against the API named by -Dhroffice.domain: MainActivity,
 * signed in with -Dhroffice.user and -Dhroffice.password, then prints the texts of the screen it
 * reaches. Run by the README's start command, not by the test run.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchApp {

    @Test
    public void launch() throws InterruptedException {
        Activity screen = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((EditText) screen.findViewById(R.id.username)).setText(System.getProperty("hroffice.user", "asha"));
        ((EditText) screen.findViewById(R.id.password)).setText(System.getProperty("hroffice.password", "asha123"));
        screen.findViewById(R.id.login).performClick();
        // At most about five seconds. The sleeps give work outside the main looper time to post
        // back, since idle only runs what is already queued.
        for (int i = 0; i < 100 && !screen.isFinishing(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        Intent next = shadowOf(screen).getNextStartedActivity();
        if (next != null) {
            screen = Robolectric.buildActivity(SecActivity.class, next).setup().get();
            // A fixed two seconds for the home to load, since there is no finishing signal to stop
            // on.
            for (int i = 0; i < 40; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(50);
            }
        }
        System.out.println("Screen reached: " + screen.getClass().getSimpleName());
        print(screen.getWindow().getDecorView(), "");
    }

    /**
     * A view that is not visible is skipped along with its whole subtree; each level of depth adds
     * two spaces.
     */
    private static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}
