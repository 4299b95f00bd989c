/*
 * Drives the C-off forms through their views as a signed-in user, then checks the popups raised
 * and the rows the test API stores. The ManualLeave tests share the sec and manualLeave fields
 * that openManualLeave sets, so it must run first. After that, choose and apply fill the form
 * through its date pickers and reason box. Each submit is followed by awaitPopup before the stored
 * request is read back by index, so each index counts the submissions that came before it.
 */
package com.elronix.hroffice;

import static org.junit.Assert.assertEquals;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.TextView;

import com.elronix.AppTest;
import com.elronix.R;
import com.elronix.SecActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.temporal.TemporalAdjusters;
import java.util.Map;

/** C-offs: applying for one (ManualLeave) and adding a worked day (CompOff). */
public class CoffTest extends AppTest {

    /**
     * Day-month-year text as stored in requests, e.g. the fifth of March of some year gives
     * 05-03-yyyy.
     */
    private static final DateTimeFormatter DMY = DateTimeFormatter.ofPattern("dd-MM-yyyy");

    private SecActivity sec;
    private ManualLeave manualLeave;

    private void openManualLeave() {
        workingHours();
        sec = signIn("ravi", "ravi123");
        manualLeave = open(sec, R.id.acoff);
        // Waits for the holiday list to fill, so the checks that follow run against loaded form
        // data.
        waitUntil(() -> !manualLeave.holidaysList.isEmpty());
    }

    private void choose(int picker, LocalDate day) {
        manualLeave.getView().findViewById(picker).performClick();
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months run 0 to 11 while LocalDate months run 1 to 12, hence the minus one.
        dialog.updateDate(day.getYear(), day.getMonthValue() - 1, day.getDayOfMonth());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(() -> true);
    }

    private void apply(LocalDate worked, LocalDate coff, String reason) {
        choose(R.id.startDate, worked);
        choose(R.id.endDate, coff);
        ((EditText) manualLeave.getView().findViewById(R.id.reason)).setText(reason);
        manualLeave.getView().findViewById(R.id.applyLeave).performClick();
    }

    @Test
    public void aCoffIsAppliedForAWorkedDay() {
        openManualLeave();
        // The most recent Sunday, today included, is the day worked. The C-off date comes from
        // workdays applied to a date a week ahead.
        LocalDate worked = LocalDate.now().with(TemporalAdjusters.previousOrSame(DayOfWeek.SUNDAY));
        LocalDate coff = workdays(LocalDate.now().plusDays(7));
        // In C-off mode the start field is labelled as the working date.
        assertEquals("Working Date :", ((TextView) manualLeave.getView().findViewById(R.id.start_label)).getText().toString());

        apply(worked, coff, "Worked on the survey");
        awaitPopup("Submitted Successfully");
        waitUntil(() -> sec.getSupportFragmentManager().findFragmentById(R.id.content) instanceof SeeAll);
        // The first stored request is this submission. C-off is stored as leave type 1, here
        // spanning the first to the second session.
        Map<String, String> request = api.all("request").get(0);
        assertEquals("1", request.get("leaveTypeId"));
        assertEquals(worked.format(DMY), request.get("dateFrom"));
        assertEquals(coff.format(DMY), request.get("dateTo"));
        assertEquals("First Session", request.get("fromSession"));
        assertEquals("Second Session", request.get("toSession"));
        assertEquals("Worked on the survey", request.get("leaveReason"));

        // the same form takes a one-day PL under its own type
        manualLeave = open(sec, R.id.acoff);
        // The cl control switches the same form to another leave type, which is stored as type 3.
        manualLeave.getView().findViewById(R.id.cl).performClick();
        LocalDate day = workdays(LocalDate.now().minusDays(12));
        apply(day, day, "Doctor");
        awaitPopup("Submitted Successfully");
        // Index 1, because the C-off request submitted earlier in this test is still stored at
        // index 0.
        request = api.all("request").get(1);
        assertEquals("3", request.get("leaveTypeId"));
        assertEquals(day.format(DMY), request.get("dateFrom"));
        assertEquals(day.format(DMY), request.get("dateTo"));
    }

    @Test
    public void aCoffIsRefusedWithoutReasonOnSundaysHolidaysAndTwice() {
        LocalDate holiday = workdays(LocalDate.now().plusDays(10));
        // Holidays are stored as month and day with no year.
        seed("holiday", "date", holiday.format(DateTimeFormatter.ofPattern("MM-dd")), "title", "Founders Day");
        openManualLeave();
        LocalDate worked = LocalDate.now().minusDays(3);
        LocalDate coff = workdays(LocalDate.now().plusDays(20));

        // Each refused attempt leaves nothing stored. Only the fourth attempt is accepted, which
        // the final count of one confirms.
        apply(worked, coff, "");
        awaitPopup("Please Enter Reason");

        // The first Sunday strictly after two weeks from now, so the C-off date falls on a Sunday.
        apply(worked, LocalDate.now().plusDays(14).with(TemporalAdjusters.next(DayOfWeek.SUNDAY)), "Audit");
        awaitPopup("You can't apply for C-off on Sunday");

        apply(worked, holiday, "Audit");
        awaitPopup("You can't apply for C-off on Holidays");

        apply(worked, coff, "Audit");
        awaitPopup("Submitted Successfully");
        manualLeave = open(sec, R.id.acoff);
        // The same worked date with a different C-off date is still refused as already added.
        apply(worked, coff.plusDays(1), "Audit again");
        awaitPopup("You've already added this C-off");
        assertEquals(1, api.all("request").size());
    }

    @Test
    public void theDaysBetweenTwoDatesCountBothEnds() {
        ManualLeave leave = new ManualLeave();
        // 1 to 3 March gives 3 in either order, one day gives 1, and an unparsable date gives 0.
        assertEquals(3f, leave.getDifference("01-03-2024", "03-03-2024"), 0);
        assertEquals(3f, leave.getDifference("03-03-2024", "01-03-2024"), 0);
        assertEquals(1f, leave.getDifference("29-02-2024", "29-02-2024"), 0);
        assertEquals(0f, leave.getDifference("dd-mm-yyyy", "03-03-2024"), 0);
    }

    @Test
    public void aWorkedDayIsAddedOnce() {
        workingHours();
        SecActivity sec = signIn("ravi", "ravi123");
        CompOff compOff = open(sec, R.id.compoff);
        // Submitting before a day is tapped on the calendar is refused.
        compOff.getView().findViewById(R.id.applycoff).performClick();
        awaitPopup("Select c-off Date First");

        LocalDate worked = LocalDate.now().with(TemporalAdjusters.previousOrSame(DayOfWeek.SUNDAY));
        tap(compOff.coffCalendar, worked);
        ((EditText) compOff.getView().findViewById(R.id.reason)).setText("Village meeting");
        compOff.getView().findViewById(R.id.applycoff).performClick();
        awaitPopup("Submitted Successfully");
        Map<String, String> coff = api.all("coff").get(0);
        assertEquals(worked.format(DMY), coff.get("date"));
        assertEquals("Village meeting", coff.get("coffReason"));
        // The record is tied to the signed-in user, whose id is 2.
        assertEquals("2", coff.get("userId"));

        // Resubmitting the same day is refused and stores no second record.
        compOff.getView().findViewById(R.id.applycoff).performClick();
        awaitPopup("You've already added this C-off");
        assertEquals(1, api.all("coff").size());

        // The apply control moves on to the ManualLeave form in the content container.
        compOff.getView().findViewById(R.id.applyforcoff).performClick();
        waitUntil(() -> sec.getSupportFragmentManager().findFragmentById(R.id.content) instanceof ManualLeave);
    }
}
