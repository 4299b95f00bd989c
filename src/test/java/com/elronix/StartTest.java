package com.elronix;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.Intent;
import android.view.Menu;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class StartTest extends AppTest {

    @Test
    public void aSignedInUserReachesEveryScreenThroughTheDrawer() {
        workingHours();
        SecActivity sec = signIn("asha", "asha123");
        Menu menu = SecActivity.navigationView.getMenu();
        List<String> screens = new ArrayList<>();
        for (int i = 0; i < menu.size(); i++) {
            sec.onNavigationItemSelected(menu.getItem(i));
            // each screen has loaded once its progress dialogs are gone
            waitUntil(() -> ShadowDialog.getShownDialogs().stream().noneMatch(d -> d instanceof ProgressDialog && d.isShowing()));
            Intent started = shadowOf(sec).getNextStartedActivity();
            screens.add(started != null ? started.getComponent().getShortClassName()
                    : sec.getSupportFragmentManager().findFragmentById(R.id.content).getClass().getSimpleName());
        }
        assertEquals("[Starter, Attendance, Leave, CompOff, ManualLeave, SeeAll, Holidays, Birthdays, DayWiseAttendance, "
                + "Event_Update, Story_Update, .surveyform.SurveyForm, .surveyform.SurveyList, Story_Update, .policies.Policy, Story_Update]",
                screens.toString());
    }
}
