/*
 * Exercises three screens that read other users' data: the attendance calendar's day marks, the
 * day-wise list of present, absent and on-leave staff for a picked date, and the approval screen a
 * head reaches from the pending count. Each test seeds punches or requests before signing in,
 * because the screens read them when opened. request() fixes full-day sessions, a reason and an
 * empty action reason, so only id, user, type, dates and state vary between rows.
 */
package com.elronix.hroffice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.applandeo.materialcalendarview.CalendarView;
import com.elronix.AppTest;
import com.elronix.R;
import com.elronix.SecActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Map;
import java.util.Set;

/** The attendance calendar, the department's day-wise attendance and the HOD's answers to requests. */
public class DepartmentTest extends AppTest {

    private static final DateTimeFormatter DMY = DateTimeFormatter.ofPattern("dd-MM-yyyy");

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static Map<String, String> request(String id, String userId, String type, LocalDate from, LocalDate to, String action) {
        return seed("request", "id", id, "userId", userId, "leaveTypeId", type, "dateFrom", from.format(DMY), "dateTo", to.format(DMY),
                "fromSession", "First Session", "toSession", "Second Session", "action", action, "leaveReason", "Trip", "actionReason", "");
    }

    @Test
    public void theCalendarMarksPresenceLeaveHolidaysAndAbsenceAndPagingReloadsIt() {
        workingHours();
        LocalDate today = LocalDate.now();
        // A morning punch today for user 2, so today should carry the present mark.
        seed("punch", "userId", "2", "attendanceDate", today.format(DMY), "attendanceTime", "9:00:00 AM");
        // a rejected and an approved leave on two working days well before the month it pages to
        LocalDate rejected = workdays(today.minusDays(76));
        // The approved type 3 day is expected as an ic_cl mark, while the rejected day before it
        // must get no mark of any kind.
        request("60", "2", "3", rejected.plusDays(1), rejected.plusDays(1), "approved");
        request("61", "2", "2", rejected, rejected, "rejected");
        SecActivity sec = signIn("ravi", "ravi123");
        Attendance attendance = open(sec, R.id.attendance);
        CalendarView calendar = attendance.getView().findViewById(R.id.attendanceCalender);
        // Marks are compared as strings of the form yyyy-MM-dd followed by the drawable name, e.g.
        // today's presence as the date plus ic_p.
        waitUntil(() -> marks(calendar).contains(today + " ic_p"));
        Set<String> marks = marks(calendar);
        // 25 December of the current year is expected as a holiday although no holiday is seeded
        // here.
        assertTrue(marks.contains(today.getYear() + "-12-25 ic_holiday"));
        assertTrue(marks.contains(rejected.plusDays(1) + " ic_cl"));
        assertTrue(marks.stream().noneMatch(mark -> mark.startsWith(rejected.toString())));

        // Paging back one month must load that month's marks. The first working day of last month
        // is expected as mp, and today's mark must survive the reload.
        LocalDate lastMonth = workdays(today.minusMonths(1).withDayOfMonth(1));
        calendar.findViewById(com.applandeo.materialcalendarview.R.id.previousButton).performClick();
        waitUntil(() -> marks(calendar).contains(lastMonth + " mp"));
        assertTrue(marks(calendar).contains(today + " ic_p"));
    }

    @Test
    public void theDayWiseAttendanceSwitchesBetweenPresentAbsentAndOnLeave() throws java.io.IOException {
        workingHours();
        LocalDate today = LocalDate.now();
        seed("punch", "userId", "2", "attendanceDate", today.format(DMY), "attendanceTime", "9:15:00 AM");
        // User 3 is on approved leave today, so they should appear under the leaves tab.
        request("62", "3", "3", today, today, "approved");
        SecActivity sec = signIn("asha", "asha123");
        DayWiseAttendance dayWise = open(sec, R.id.daywise);
        View view = dayWise.getView();
        // Switching lists before a date is picked only prompts for one.
        view.findViewById(R.id.present).performClick();
        waitUntil(() -> shows(sec.getWindow().getDecorView(), "Please Select Date"));

        view.findViewById(R.id.date_tv).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(today.getYear(), today.getMonthValue() - 1, today.getDayOfMonth());
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ListView list = view.findViewById(R.id.list);
        // The list adapter appears only once the picked date's data has arrived.
        waitUntil(() -> list.getAdapter() != null);
        assertEquals(today.format(DMY), text(view, R.id.date_tv));
        // Only user 2 punched today, so the present list holds one row, and that row shows the
        // punch time.
        assertEquals(1, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Ravi Kulkarni", text(row, R.id.name));
        assertEquals("9:15:00 AM", text(row, R.id.time));

        // The tabs switch the same list without a new pick. The signed-in user, who has no punch,
        // heads the absent list.
        view.findViewById(R.id.absent).performClick();
        assertEquals("Asha Rao", text(list.getAdapter().getView(0, null, list), R.id.name));
        view.findViewById(R.id.leaves).performClick();
        // On the leaves tab the second column is headed Type and holds the leave type in place of
        // a time.
        assertEquals("Type", text(view, R.id.head));
        row = list.getAdapter().getView(0, null, list);
        assertEquals("Meena Patil", text(row, R.id.name));
        assertEquals("PL", text(row, R.id.time));

        // a date whose data cannot be had keeps no other day's rows under it, and says so
        withApiDown(() -> {
            view.findViewById(R.id.date_tv).performClick();
            DatePickerDialog again = (DatePickerDialog) ShadowDialog.getLatestDialog();
            again.updateDate(today.getYear(), today.getMonthValue() - 1, today.getDayOfMonth());
            again.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            waitUntil(() -> shows(sec.getWindow().getDecorView(), "Something went wrong please try again"));
        });
        assertEquals(0, list.getAdapter().getCount());
    }

    @Test
    public void theHeadApprovesALeaveAndRejectsACoff() {
        LocalDate day = LocalDate.now().plusDays(12);
        // Three pending requests: leave type 3 from user 2, a C-off (type 1) from user 3 that
        // starts in the past, and one from user 4. The last stays pending throughout and never
        // shows in this head's lists.
        request("80", "2", "3", day, day.plusDays(1), "pending");
        request("81", "3", "1", LocalDate.now().minusDays(4), day, "pending");
        request("82", "4", "3", day, day, "pending");
        workingHours();
        SecActivity sec = signIn("asha", "asha123");
        // The badge counts the two requests this head answers, not the third.
        assertEquals("2", sec.count.getText().toString());
        sec.count.performClick();
        // The badge click starts Hod, so the activity is built from that started intent.
        ActivityController<Hod> screen = Robolectric.buildActivity(Hod.class, shadowOf(sec).getNextStartedActivity()).setup();
        Hod hod = screen.get();
        ListView list = hod.findViewById(R.id.list);
        waitUntil(() -> list.getAdapter() != null);
        // Leave requests are listed first, and C-offs sit behind their own button.
        assertEquals(1, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Ravi Kulkarni", text(row, R.id.name));
        assertEquals("Type : CL", text(row, R.id.type));

        list.performItemClick(row, 0, 0);
        AlertDialog action = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Leave Action", shadowOf(action).getTitle().toString());
        action.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Approving drops the row and writes approved onto the stored request.
        waitUntil(() -> list.getAdapter().getCount() == 0);
        Map<String, String> leave = api.all("request").get(0);
        assertEquals("approved", leave.get("action"));

        hod.findViewById(R.id.coffRequests).performClick();
        waitUntil(() -> {
            ListView coffs = hod.findViewById(R.id.list);
            return coffs.getAdapter() != null && coffs.getAdapter().getCount() == 1;
        });
        // created again, as on a turn, the screen keeps the c-off requests
        screen.recreate();
        waitUntil(() -> {
            ListView coffs = screen.get().findViewById(R.id.list);
            return coffs.getAdapter() != null && coffs.getAdapter().getCount() == 1;
        });
        ListView coffs = screen.get().findViewById(R.id.list);
        assertEquals("Type :  C-off", text(coffs.getAdapter().getView(0, null, coffs), R.id.type));
        // A null view suffices for the click; the position alone picks the request.
        coffs.performItemClick(null, 0, 0);
        action = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("C-off Action", shadowOf(action).getTitle().toString());
        // The negative button rejects, and the third request must remain pending afterwards.
        action.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        waitUntil(() -> coffs.getAdapter().getCount() == 0);
        assertEquals("rejected", api.all("request").get(1).get("action"));
        assertEquals("pending", api.all("request").get(2).get("action"));
    }
}
