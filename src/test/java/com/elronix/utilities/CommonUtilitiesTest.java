/*
 * Checks CommonUtilities against user details written through SharedPreferenceConfig. The details
 * are missing, malformed or partial, or they carry leave counts, attendance and projects. Also
 * checks the day list that getDates builds between two dates.
 */
package com.elronix.utilities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;
import android.content.SharedPreferences;

import com.elronix.services.SharedPreferenceConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/** The user-detail getters on missing or bad details, the leave arithmetic, date ranges and project roles. */
@RunWith(RobolectricTestRunner.class)
public class CommonUtilitiesTest {

    /**
     * Writes the details into the "test" preferences file and builds CommonUtilities on that same
     * file. Each call overwrites the stored details, so no call sees the details of the one before
     * it.
     */
    private CommonUtilities withDetails(String details) {
        Context context = RuntimeEnvironment.getApplication();
        SharedPreferences preferences = context.getSharedPreferences("test", Context.MODE_PRIVATE);
        new SharedPreferenceConfig(context, preferences).writeLoginId(details);
        return new CommonUtilities(preferences, context);
    }

    @Test
    public void gettersFallBackOnMissingOrBadDetails() {
        // An empty string, text that is not JSON, and a user object with no fields must all give
        // the same defaults: "" for ids and counts read as text, "0" for counts, and "[]" for
        // birthdays.
        for (String details : new String[]{"", "not json", "{\"user\":{}}"}) {
            CommonUtilities utilities = withDetails(details);
            assertEquals("", utilities.getUserId());
            assertEquals("", utilities.getRemainingLeaves());
            assertEquals("0", utilities.getLwpCount());
            assertEquals("0", utilities.getNotificationCount());
            assertEquals("[]", utilities.getBirthdays());
            assertEquals("0", utilities.getAppliedLeaves());
            assertEquals("", utilities.getAttendenceCount());
        }
        CommonUtilities utilities = withDetails("{\"user\":{\"leaves\":\"20\",\"remainingLeaves\":\"12.5\"},\"attendanceCount\":\"7\"}");
        // Applied leaves are the total minus the remaining: 20 − 12.5 = 7.5. attendanceCount is
        // read from the top level, outside "user".
        assertEquals("7.5", utilities.getAppliedLeaves());
        assertEquals("7", utilities.getAttendenceCount());
        assertEquals("0", utilities.getNotificationCount());
    }

    @Test
    public void theDaysBetweenTwoDatesLeaveTheEndOut() {
        // From the 1st to the 4th of March yields the 1st, 2nd and 3rd, so the end date is
        // excluded. A start on or after the end yields no days.
        List<Date> days = CommonUtilities.getDates("01-03-2024", "04-03-2024");
        assertEquals(3, days.size());
        Calendar last = Calendar.getInstance();
        last.setTime(days.get(2));
        assertEquals(3, last.get(Calendar.DAY_OF_MONTH));
        assertEquals(0, CommonUtilities.getDates("04-03-2024", "04-03-2024").size());
        assertEquals(0, CommonUtilities.getDates("05-03-2024", "04-03-2024").size());
    }

    @Test
    public void aProjectRoleIsTheLastOneThatMatches() {
        String project = "{\"id\":\"%s\",\"projectName\":\"P%s\",\"headName\":\"H\",\"DepartmentName\":\"D\","
                + "\"HeadId\":\"%s\",\"DeveloperId\":\"%s\",\"CordinatorId\":\"%s\",\"FieldWorkerId\":\"%s\"}";
        // The user is 34, and the placeholders fill id, name suffix, HeadId, DeveloperId,
        // CordinatorId and FieldWorkerId. Project 2 matches as head and as developer and gets PD,
        // and project 4 ends on Field Worker, because a later matching role replaces an earlier
        // one. "12,34" matches as a comma list.
        CommonUtilities utilities = withDetails("{\"user\":{\"id\":\"34\"},\"projects\":["
                + String.format(project, 1, 1, "34", "9", "9", "9") + ","
                + String.format(project, 2, 2, "34", "34", "9", "9") + ","
                + String.format(project, 3, 3, "9", "9", "12,34", "9") + ","
                + String.format(project, 4, 4, "34", "9", "34", "9,34") + ","
                + String.format(project, 5, 5, "9", "9", "12, 34", "340") + "]}");
        ArrayList<HashMap<String, String>> projects = utilities.getMyProjects();
        assertEquals("HOD", projects.get(0).get("role"));
        assertEquals("PD", projects.get(1).get("role"));
        assertEquals("Project Coordinator", projects.get(2).get("role"));
        assertEquals("Project Field Worker", projects.get(3).get("role"));
        // "12, 34" with a space and "340" give no role, so ids must match whole, without trimming.
        assertFalse(projects.get(4).containsKey("role"));
        assertEquals("P5", projects.get(4).get("name"));
    }
}
