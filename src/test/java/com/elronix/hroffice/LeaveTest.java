/*
 * Drives the Leave screen's calendar, session dialogs and apply button as signed-in users. It
 * checks the counters shown, the popups raised and the requests the test API stores. openLeave
 * sets the shared leave and sec fields and waits for holidays to load, so it must precede pick,
 * session, shown and apply. pick taps a start day and answers its session dialog, then taps an end
 * day; it answers a second session dialog only when the start is not after the end.
 */
package com.elronix.hroffice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.widget.EditText;
import android.widget.TextView;

import com.elronix.AppTest;
import com.elronix.R;
import com.elronix.SecActivity;
import com.elronix.services.SharedPreferenceConfig;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.temporal.TemporalAdjusters;
import java.util.Map;
import java.util.stream.Stream;

/** Applying for leave: the request, its refusals, and the counters it rests on. */
public class LeaveTest extends AppTest {

    private static final DateTimeFormatter DMY = DateTimeFormatter.ofPattern("dd-MM-yyyy");
    private static final String FIRST = "First Session", SECOND = "Second Session";

    private Leave leave;
    private SecActivity sec;

    private Leave openLeave(String user, String password) {
        workingHours();
        sec = signIn(user, password);
        leave = open(sec, R.id.leave);
        waitUntil(() -> !leave.holidaysList.isEmpty());
        return leave;
    }

    private void pick(LocalDate from, String fromSession, LocalDate to, String toSession) {
        tap(leave.leaveCalender, from);
        session(fromSession);
        tap(leave.leaveCalender, to);
        if (!from.isAfter(to)) {
            session(toSession);
        }
    }

    /**
     * Clicks the first or second session option in the latest dialog; any string other than FIRST
     * picks the second.
     */
    private static void session(String session) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.findViewById(session.equals(FIRST) ? R.id.firstSession : R.id.secondSession).performClick();
    }

    private String shown(int id) {
        return ((TextView) leave.getView().findViewById(id)).getText().toString();
    }

    private void apply(String reason) {
        ((EditText) leave.getView().findViewById(R.id.reason)).setText(reason);
        leave.getView().findViewById(R.id.applyLeave).performClick();
    }

    @Test
    public void aLeaveIsAppliedForAndMyLeavesOpen() {
        openLeave("ravi", "ravi123");
        LocalDate from = workdays(LocalDate.now().plusDays(7));
        // From the first session of one day to the second session of the next counts 2.0 days, all
        // charged as PL.
        pick(from, FIRST, from.plusDays(1), SECOND);
        assertEquals("Total 2.0 days", shown(R.id.totalLeave));
        assertEquals("2.0 PL", shown(R.id.totalCL));
        // The from field shows the date and its session on two lines.
        assertEquals(from.format(DMY) + "\n" + FIRST, shown(R.id.fromDate));

        apply("Family function");
        awaitPopup("Submitted Successfully");
        waitUntil(() -> sec.getSupportFragmentManager().findFragmentById(R.id.content) instanceof SeeAll);
        Map<String, String> request = api.all("request").get(0);
        assertEquals("2", request.get("userId"));
        // This screen stores PL as type 3, and a new request starts as pending.
        assertEquals("3", request.get("leaveTypeId"));
        assertEquals(from.format(DMY), request.get("dateFrom"));
        assertEquals(from.plusDays(1).format(DMY), request.get("dateTo"));
        assertEquals(FIRST, request.get("fromSession"));
        assertEquals(SECOND, request.get("toSession"));
        assertEquals("Family function", request.get("leaveReason"));
        assertEquals("pending", request.get("action"));
    }

    @Test
    public void leavesAreRefusedWithoutDatesOverFiveDaysBeforeJoiningTwiceOnSundaysAndOnHolidays() {
        // a holiday on the 10th, 20th or 30th, after a working day, so that only the end date meets it
        LocalDate holiday = Stream.iterate(LocalDate.now().plusDays(2), day -> day.plusDays(1))
                .filter(day -> day.getDayOfMonth() % 10 == 0 && workdays(day.minusDays(1)).equals(day.minusDays(1))).findFirst().get();
        seed("holiday", "date", holiday.format(DateTimeFormatter.ofPattern("MM-dd")), "title", "Founders Day");
        // A pending two-session request on this date, so a later pick of either session of it is
        // refused as a duplicate.
        LocalDate from = workdays(LocalDate.now().plusDays(20));
        seed("request", "id", "50", "userId", "2", "leaveTypeId", "3", "dateFrom", from.format(DMY), "dateTo", from.format(DMY),
                "fromSession", FIRST, "toSession", SECOND, "action", "pending", "actionReason", "");
        openLeave("ravi", "ravi123");

        apply("");
        awaitPopup("Select Leave Dates");

        // Seven days counting both ends exceeds five, so the pick is refused at once and the total
        // resets to zero, leaving no dates to apply.
        pick(from, FIRST, from.plusDays(6), SECOND);
        awaitPopup("You can't apply leaves more than 5 days");
        assertEquals("0.0 days", shown(R.id.totalLeave));
        apply("");
        awaitPopup("Select Leave Dates");

        // a chosen range, then only a new start date far from its end
        pick(from, FIRST, from.plusDays(1), SECOND);
        tap(leave.leaveCalender, from.plusDays(9));
        session(FIRST);
        apply("");
        awaitPopup("Select Leave Dates");
        tap(leave.leaveCalender, from.plusDays(9));
        session(SECOND);

        // Fixed past dates that are expected to fall before the user's joining date.
        pick(LocalDate.of(2021, 6, 1), FIRST, LocalDate.of(2021, 6, 2), SECOND);
        apply("");
        awaitPopup("You can't apply leaves before Joining Date");

        // The second session of the seeded date overlaps the pending request, which covers both
        // sessions.
        pick(from, SECOND, from, SECOND);
        apply("");
        awaitPopup("You've already applied leave for these Sessions");

        // The first Sunday after thirty days from now.
        LocalDate sunday = LocalDate.now().plusDays(30).with(TemporalAdjusters.next(DayOfWeek.SUNDAY));
        pick(sunday, FIRST, sunday, SECOND);
        apply("");
        awaitPopup("You can't apply for leaves on Sunday");

        // Only the end date is the holiday, so the holiday check reaches the end of the range, not
        // just its start.
        pick(holiday.minusDays(1), FIRST, holiday, SECOND);
        apply("");
        awaitPopup("You can't apply for leaves on Holidays");
        // Every refusal above stored nothing, so only the seeded request exists.
        assertEquals(1, api.all("request").size());
    }

    @Test
    public void halfSessionsAndTheRemainingBalanceShapeTheCountersAndTheLeaveType() throws Exception {
        // Cuts the leave balance of the user record at index 1 to 2, the cap the PL counter shows
        // below.
        api.all("user").get(1).put("leaves", "2");
        openLeave("ravi", "ravi123");
        LocalDate day = workdays(LocalDate.now().plusDays(7));

        // The second session of one day to the first session of the next is two half days, 1.0 in
        // total.
        pick(day, SECOND, day.plusDays(1), FIRST);
        assertEquals("Total 1.0 days", shown(R.id.totalLeave));
        assertEquals("1.0 PL", shown(R.id.totalCL));

        // The second session of one day through the second session two days on gives 0.5 + 1 + 1 =
        // 2.5. With 2 left, 2.0 go to PL and 0.5 to LWP.
        pick(day, SECOND, day.plusDays(2), SECOND);
        assertEquals("Total 2.5 days", shown(R.id.totalLeave));
        assertEquals("2.0 PL", shown(R.id.totalCL));
        assertEquals("0.5 LWP", shown(R.id.totalLWP));
        apply("");
        // A mix of PL and LWP is refused with a prompt to apply PL first, and nothing is stored.
        awaitPopup("Apply PL First");
        assertTrue(api.all("request").isEmpty());

        api.reset();
        api.all("user").get(2).put("leaves", "0");
        // Clearing the stored login status lets the next openLeave sign in as a different user.
        new SharedPreferenceConfig(app).writeLoginStatus(false);
        openLeave("meena", "meena123");
        // With no balance, the whole day is LWP and is accepted. It is stored as type 2 with Leave
        // as the reason when none is typed.
        pick(day, FIRST, day, SECOND);
        assertEquals("0.0 PL", shown(R.id.totalCL));
        assertEquals("1.0 LWP", shown(R.id.totalLWP));
        apply("");
        awaitPopup("Submitted Successfully");
        assertEquals("2", api.all("request").get(0).get("leaveTypeId"));
        assertEquals("Leave", api.all("request").get(0).get("leaveReason"));
    }
}
