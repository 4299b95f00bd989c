/*
 * Signs in, selects each navigation drawer item in menu order and checks the whole sequence of
 * screens they reach. Adding, removing or reordering drawer items changes the expected list.
 */
package com.elronix;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.Menu;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class StartTest extends AppTest {

    @Test
    public void aSignedInUserReachesEveryScreenThroughTheDrawer() {
        workingHours();
        SecActivity sec = signIn("asha", "asha123");
        Menu menu = SecActivity.navigationView.getMenu();
        List<String> screens = new ArrayList<>();
        for (int i = 0; i < menu.size(); i++) {
            sec.onNavigationItemSelected(menu.getItem(i));
            awaitLoaded(sec);
            // An item either starts an activity, recorded by its short class name, or swaps the
            // fragment in the content container, recorded by its simple class name.
            Intent started = shadowOf(sec).getNextStartedActivity();
            screens.add(started != null ? started.getComponent().getShortClassName()
                    : sec.getSupportFragmentManager().findFragmentById(R.id.content).getClass().getSimpleName());
        }
        assertEquals("[Starter, Attendance, Leave, CompOff, ManualLeave, SeeAll, Holidays, Birthdays, DayWiseAttendance, "
                + "Event_Update, Story_Update, .surveyform.SurveyForm, .surveyform.SurveyList, Story_Update, .policies.Policy, Story_Update]",
                screens.toString());
    }
}
