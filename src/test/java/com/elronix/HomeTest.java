/*
 * Checks the signed-in home screen against records seeded into the test API: the punch text, the
 * request count, the coff and leave counts, a pull-to-refresh that picks up a new leave, and
 * punching once a location is known. The clock is set by workingHours or clockAt before sign-in,
 * so the punch text depends on that hour and on any holiday or approved leave for the day. Two
 * notifications are checked. Id 0 is the punch reminder posted from the daily repeating alarm and
 * cleared by a punch. Id 1 counts pending requests and opens Hod.
 */
package com.elronix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.widget.TextView;

import com.elronix.hroffice.Hod;
import com.elronix.utilities.CommonUtilities;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.text.DateFormat;
import java.text.ParseException;
import java.time.DayOfWeek;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Map;

/** The home screen: counts, refresh, punching and the two reminders. */
public class HomeTest extends AppTest {

    /**
     * Day, month and year with dashes, the form of each full date seeded here and of the punch's
     * attendanceDate.
     */
    private static final DateTimeFormatter DMY = DateTimeFormatter.ofPattern("dd-MM-yyyy");

    private static String text(SecActivity sec, int id) {
        return ((TextView) sec.findViewById(id)).getText().toString();
    }

    /**
     * The punch line fills in only after replies arrive, so tests wait for the exact text instead
     * of reading it once.
     */
    private static void awaitPunchText(SecActivity sec, String text) {
        waitUntil(() -> text.equals(text(sec, R.id.punchedText)));
    }

    @Test
    public void homeShowsTheCountsAndARefreshFetchesThemAgain() {
        LocalDateTime now = workingHours();
        seed("punch", "userId", "2", "attendanceDate", now.format(DMY), "attendanceTime", "9:30:00 AM");
        // Two approved coff records give a total of 2; request 89, type 1, one day in both
        // sessions, counts as 1.0 applied, leaving 1. Leave stays 18 of 18 with 0.0 applied.
        seed("coff", "id", "80", "userId", "2", "date", now.minusDays(30).format(DMY), "action", "approved");
        seed("coff", "id", "81", "userId", "2", "date", now.minusDays(20).format(DMY), "action", "approved");
        seed("request", "id", "89", "userId", "2", "leaveTypeId", "1", "dateFrom", now.minusDays(10).format(DMY),
                "dateTo", now.minusDays(10).format(DMY), "fromSession", "First Session", "toSession", "Second Session", "action", "approved");
        SecActivity sec = signIn("ravi", "ravi123");
        awaitPunchText(sec, "Punched at 9:30:00 AM");
        assertEquals("1", text(sec, R.id.count));
        assertEquals("2", text(sec, R.id.totalcoffCount));
        assertEquals("1", text(sec, R.id.remainingcoffCount));
        assertEquals("1.0", text(sec, R.id.appliedcoffCount));
        assertEquals("18", text(sec, R.id.totalLeaveCount));
        assertEquals("18", text(sec, R.id.remainingLeaveCount));
        assertEquals("0.0", text(sec, R.id.appliedLeaveCount));

        // Request 90, type 3, covers two days from first to second session, so after the refresh
        // 2.0 is applied and 18 remaining drops to 16.
        seed("request", "id", "90", "userId", "2", "leaveTypeId", "3", "dateFrom", now.plusDays(7).format(DMY),
                "dateTo", now.plusDays(8).format(DMY), "fromSession", "First Session", "toSession", "Second Session", "action", "approved");
        pull(sec.findViewById(R.id.pull_to_refresh));
        assertEquals("16", text(sec, R.id.remainingLeaveCount));
        assertEquals("2.0", text(sec, R.id.appliedLeaveCount));
        // the stored details hold the password, and no log line gives it away
        assertTrue(ShadowLog.getLogs().stream().noneMatch(line -> line.msg.contains("ravi123")));
    }

    @Test
    public void punchingPostsTheDayTimeAndPlace() throws ParseException {
        LocalDateTime now = workingHours();
        SecActivity sec = signIn("ravi", "ravi123");
        awaitPunchText(sec, "Punch For Today");

        // Without a location, the first press only shows the fetching message and posts nothing.
        sec.findViewById(R.id.punch).performClick();
        waitUntil(() -> shows(sec.getWindow().getDecorView(), "Please Wait Fetching Location..."));
        assertTrue(api.all("punch").isEmpty());

        // Once a fix is given, the home shows its address, and the punch sends the address along
        // with latitude and longitude joined by a comma.
        locate(18.52, 73.85);
        assertEquals("12 Station Road, Pune", text(sec, R.id.location));
        sec.findViewById(R.id.punch).performClick();
        // Longer than the 11-character prefix, so some time text has followed it.
        waitUntil(() -> text(sec, R.id.punchedText).startsWith("Punched at ") && text(sec, R.id.punchedText).length() > 11);
        Map<String, String> punch = api.all("punch").get(0);
        assertEquals("2", punch.get("userId"));
        assertEquals(now.format(DMY), punch.get("attendanceDate"));
        assertEquals("12 Station Road, Pune", punch.get("location"));
        assertEquals("18.52,73.85", punch.get("coordinates"));
        // the home shows the time of the reply: the second the punch was sent, or one just after
        long sent = DateFormat.getTimeInstance().parse(punch.get("attendanceTime")).getTime();
        long shown = DateFormat.getTimeInstance().parse(text(sec, R.id.punchedText).substring("Punched at ".length())).getTime();
        assertTrue(shown >= sent && shown - sent <= 2000);
        assertEquals("1", text(sec, R.id.count));
    }

    @Test
    public void punchingIsRefusedOutsideHoursOnHolidaysAndLeave() {
        // A time on a day other than Sunday with the hour below 4 or equal to 23, outside 5 AM to
        // 11 PM: the punch line shows the hours text and a press only toasts.
        clockAt((day, hour) -> day != DayOfWeek.SUNDAY && (hour < 4 || hour == 23));
        SecActivity sec = signIn("ravi", "ravi123");
        awaitPunchText(sec, sec.getString(R.string.am_to_pm));
        sec.findViewById(R.id.punch).performClick();
        assertEquals("Please Punch Between 5 AM to 11 PM", ShadowToast.getTextOfLatestToast());

        LocalDateTime now = workingHours();
        // The holiday is keyed by month and day only, matching today.
        seed("holiday", "date", now.format(DateTimeFormatter.ofPattern("MM-dd")), "title", "Founders Day");
        // Selecting home again reloads it, so the new holiday record is read.
        sec.onNavigationItemSelected(SecActivity.navigationView.getMenu().findItem(R.id.home));
        awaitPunchText(sec, "Holiday");

        // The holiday is cleared first so that the leave, not the holiday, decides the text.
        api.all("holiday").clear();
        seed("request", "id", "91", "userId", "2", "leaveTypeId", "3", "dateFrom", now.format(DMY), "dateTo", now.format(DMY),
                "fromSession", "First Session", "toSession", "Second Session", "action", "approved");
        sec.onNavigationItemSelected(SecActivity.navigationView.getMenu().findItem(R.id.home));
        awaitPunchText(sec, "You are on Leave");
    }

    @Test
    public void theDailyAlarmPostsThePunchReminderUntilThePunch() throws Exception {
        workingHours();
        SecActivity sec = signIn("ravi", "ravi123");
        awaitPunchText(sec, "Punch For Today");
        // Sign-in leaves a repeating alarm with a one-day interval.
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
        assertNotNull(alarm);
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());

        // Sending the alarm's PendingIntent by hand posts reminder 0, whose tap opens SecActivity.
        alarm.operation.send();
        waitUntil(() -> true);
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification reminder = shadowOf(notifications).getNotification(0);
        assertEquals("Punch for today..", shadowOf(reminder).getContentText().toString());
        assertEquals(SecActivity.class.getName(), shadowOf(reminder.contentIntent).getSavedIntent().getComponent().getClassName());

        locate(18.52, 73.85);
        sec.findViewById(R.id.punch).performClick();
        waitUntil(() -> text(sec, R.id.punchedText).startsWith("Punched at "));
        // The punch removes the reminder.
        assertEquals(null, shadowOf(notifications).getNotification(0));

        // once the home knows of the punch, the alarm reminds no more
        sec.onNavigationItemSelected(SecActivity.navigationView.getMenu().findItem(R.id.home));
        // Waits until the shared punch context records presence before firing the alarm again;
        // this time no reminder 0 appears.
        waitUntil(() -> "true".equals(CommonUtilities.getPunchContext().get("isPresent")));
        alarm.operation.send();
        waitUntil(() -> true);
        assertEquals(null, shadowOf(notifications).getNotification(0));
    }

    @Test
    public void aHeadWithPendingRequestsIsRemindedAndTheReminderOpensHod() {
        LocalDateTime now = workingHours();
        // A pending request from user 3 is what the signed-in head is reminded of: notification 1
        // counts it and opens Hod, and so does tapping the count.
        seed("request", "id", "92", "userId", "3", "leaveTypeId", "3", "dateFrom", now.plusDays(3).format(DMY),
                "dateTo", now.plusDays(3).format(DMY), "fromSession", "First Session", "toSession", "Second Session", "action", "pending");
        SecActivity sec = signIn("asha", "asha123");
        Notification reminder = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1);
        assertEquals("You've '1' pending requests..", shadowOf(reminder).getContentText().toString());
        assertEquals(Hod.class.getName(), shadowOf(reminder.contentIntent).getSavedIntent().getComponent().getClassName());

        assertEquals("1", sec.count.getText().toString());
        sec.count.performClick();
        assertEquals(Hod.class.getName(), shadowOf(sec).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void someoneWithoutPendingRequestsGetsNoHodReminder() {
        workingHours();
        SecActivity sec = signIn("ravi", "ravi123");
        assertFalse(shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications()
                .stream().anyMatch(n -> shadowOf(n).getContentText().toString().contains("pending requests")));
        // With no pending requests, tapping the count starts nothing.
        sec.count.performClick();
        assertEquals(null, shadowOf(sec).getNextStartedActivity());
    }
}
