/*
 * Checks the list screens a user reaches from the drawer: their own leave and C-off history,
 * holidays, birthdays, projects and the policy web page. Data is seeded or edited through the test
 * API before sign-in, since each screen reads it when opened. Rows are built straight from each
 * adapter and read by view id. Two tests also leave a screen before its reply arrives and then
 * check what the next screen shows.
 */
package com.elronix.hroffice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Paint;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.elronix.AppTest;
import com.elronix.R;
import com.elronix.SecActivity;
import com.elronix.policies.Policy;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWebView;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

/** My leaves and c-offs, holidays, birthdays, my projects and the policy page. */
public class ListsTest extends AppTest {

    private static final DateTimeFormatter DMY = DateTimeFormatter.ofPattern("dd-MM-yyyy");

    /**
     * Asks the adapter for a fresh view at each position, so the rows reflect adapter data rather
     * than what is laid out on screen.
     */
    private static List<View> rows(ListView list) {
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            rows.add(list.getAdapter().getView(i, null, list));
        }
        return rows;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void myLeavesAreListedAndAPendingOneIsWithdrawn() {
        LocalDate day = LocalDate.now().plusDays(9);
        // Requests 70, 71 and 73 belong to user 2 and are expected in seed order. 72 is a C-off
        // and stays out of the leave list, hence the count of three.
        seed("request", "id", "70", "userId", "2", "leaveTypeId", "3", "dateFrom", day.format(DMY), "dateTo", day.format(DMY),
                "fromSession", "First Session", "toSession", "Second Session", "action", "approved", "leaveReason", "Wedding", "actionReason", "ok");
        seed("request", "id", "71", "userId", "2", "leaveTypeId", "2", "dateFrom", day.plusDays(7).format(DMY), "dateTo", day.plusDays(7).format(DMY),
                "fromSession", "First Session", "toSession", "First Session", "action", "pending", "leaveReason", " ", "actionReason", "");
        seed("request", "id", "73", "userId", "2", "leaveTypeId", "3", "dateFrom", day.plusDays(8).format(DMY), "dateTo", day.plusDays(8).format(DMY),
                "fromSession", "First Session", "toSession", "Second Session", "action", "pending", "leaveReason", "Trip", "actionReason", "");
        seed("coff", "id", "72", "userId", "2", "date", day.minusDays(20).format(DMY), "action", "pending");
        workingHours();
        SecActivity sec = signIn("ravi", "ravi123");
        SeeAll seeAll = open(sec, R.id.list);
        ListView list = seeAll.getView().findViewById(R.id.list);
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
        View approved = rows(list).get(0);
        assertEquals("Type : PL", text(approved, R.id.type));
        assertEquals("approved", text(approved, R.id.status));
        assertEquals("Reason : Wedding", text(approved, R.id.reason));
        // The blank reason on the second row hides its reason line instead of showing it empty.
        assertEquals(View.GONE, rows(list).get(1).findViewById(R.id.reason).getVisibility());

        // Clicking the approved row opens no dialog, so the latest dialog stays the same object.
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        list.performItemClick(null, 0, 0);
        assertEquals(before, ShadowAlertDialog.getLatestAlertDialog());
        // A pending row asks for confirmation. Confirming it turns both the row's status and the
        // stored action into Withdraw.
        list.performItemClick(null, 1, 1);
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Are you sure want to Remove Leave", shadowOf(confirm).getTitle().toString());
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        awaitPopup("withdraw Successfully");
        waitUntil(() -> "Withdraw".equals(text(rows(list).get(1), R.id.status)));
        assertEquals("Withdraw", api.all("request").get(1).get("action"));

        // another withdraw, and the list is left before its reply
        seeAll.withdraw("73");
        // The static listType picks what the list screen shows when next opened; SelectAllCoff
        // makes it the C-off list.
        SecActivity.listType = "SelectAllCoff";
        sec.onNavigationItemSelected(SecActivity.navigationView.getMenu().findItem(R.id.list));
        sec.getSupportFragmentManager().executePendingTransactions();
        // The withdraw reply still arrives and raises its popup after the list has been replaced.
        awaitPopup("withdraw Successfully");
        assertEquals("Withdraw", api.all("request").get(2).get("action"));
        SeeAll coffs = (SeeAll) sec.getSupportFragmentManager().findFragmentById(R.id.content);
        ListView coffList = coffs.getView().findViewById(R.id.list);
        waitUntil(() -> coffList.getAdapter() != null && coffList.getAdapter().getCount() == 1);
        // C-off rows are plain TextViews reading the status, a colon and the date.
        assertEquals("pending: " + day.minusDays(20).format(DMY), ((TextView) rows(coffList).get(0)).getText().toString());
        assertEquals("C-off List", sec.getTitle().toString());
    }

    @Test
    public void holidaysAreListedAndPastOnesStruckThrough() {
        workingHours();
        SecActivity sec = signIn("ravi", "ravi123");
        // left before its reply comes, the screen builds no list
        awaitLoaded(sec);
        // Holidays is opened and at once replaced by Birthdays, so its reply lands after it has
        // gone.
        sec.onNavigationItemSelected(SecActivity.navigationView.getMenu().findItem(R.id.holidays));
        sec.getSupportFragmentManager().executePendingTransactions();
        sec.onNavigationItemSelected(SecActivity.navigationView.getMenu().findItem(R.id.birthdays));
        sec.getSupportFragmentManager().executePendingTransactions();
        awaitLoaded(sec);

        // Opened again and left to load, it lists eight holidays, the first being 26 January.
        Holidays holidays = open(sec, R.id.holidays);
        ListView list = holidays.getView().findViewById(R.id.holidays);
        waitUntil(() -> list.getAdapter() != null);
        assertEquals(8, list.getAdapter().getCount());
        int year = LocalDate.now().getYear();
        View republicDay = rows(list).get(0);
        assertEquals("26 Jan " + year, text(republicDay, R.id.date));
        assertEquals("Republic Day", text(republicDay, R.id.title));
        // The title is struck through only once its date has passed, so the expectation for 26
        // January depends on today. The fifth row is expected never struck.
        boolean past = LocalDate.of(year, 1, 26).isBefore(LocalDate.now());
        assertEquals(past, (((TextView) republicDay.findViewById(R.id.title)).getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0);
        assertEquals(0, ((TextView) rows(list).get(4).findViewById(R.id.title)).getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG);
    }

    @Test
    public void birthdaysOfTodayAreListed() {
        workingHours();
        // Sets the user record at index 2 to have its birthday today, as month and day only.
        api.all("user").get(2).put("birthday", LocalDate.now().format(DateTimeFormatter.ofPattern("MM-dd")));
        SecActivity sec = signIn("ravi", "ravi123");
        Birthdays birthdays = open(sec, R.id.birthdays);
        ListView list = birthdays.getView().findViewById(R.id.birthdayList);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Meena Patil", list.getAdapter().getItem(0));
    }

    @Test
    public void myProjectsShowMyRoleInEach() {
        workingHours();
        SecActivity sec = signIn("meena", "meena123");
        sec.onNavigationItemSelected(SecActivity.navigationView.getMenu().findItem(R.id.projects));
        // Projects open in a dialog whose content view is the list itself.
        ListView list = (ListView) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
        assertEquals(2, list.getAdapter().getCount());
        View watershed = rows(list).get(0);
        assertEquals("Watershed Development", text(watershed, R.id.projectName));
        assertEquals("Department : Field Operations", text(watershed, R.id.department));
        assertEquals("Your Role : Project Field Worker", text(watershed, R.id.yourRole));
        assertEquals("Project Head : Asha Rao", text(watershed, R.id.projectHead));
        // a coordinator who is also a field worker is shown as the field worker
        assertEquals("Your Role : Project Field Worker", text(rows(list).get(1), R.id.yourRole));
    }

    @Test
    public void thePolicyPageLoadsTheUrlItIsGiven() {
        workingHours();
        SecActivity sec = signIn("ravi", "ravi123");
        sec.onNavigationItemSelected(SecActivity.navigationView.getMenu().findItem(R.id.policy));
        Intent intent = shadowOf(sec).getNextStartedActivity();
        // The drawer passes the page address as the url extra, whose path ends in /policy.
        assertTrue(intent.getStringExtra("url").endsWith("/policy"));
        Policy policy = Robolectric.buildActivity(Policy.class, intent).setup().get();
        // The WebView loads exactly the address carried by the intent.
        assertEquals(intent.getStringExtra("url"), shadowOf((android.webkit.WebView) policy.findViewById(R.id.web_policy)).getLastLoadedUrl());
        assertEquals("Policy", policy.getTitle().toString());
        // a redirect of the page's load stays here; a tapped link that no app opens leaves the page up
        android.webkit.WebView web = policy.findViewById(R.id.web_policy);
        // Returning false lets the WebView load the redirect itself.
        assertFalse(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, intent.getStringExtra("url") + "/"));
        // Marks the URL as a tapped anchor whose scheme no installed activity handles.
        // checkActivities makes starting an unresolved intent throw, as it would on a device.
        shadowOf(web).setHitTestResult(ShadowWebView.createHitTestResult(android.webkit.WebView.HitTestResult.SRC_ANCHOR_TYPE, "intranet://forms"));
        shadowOf(app).checkActivities(true);
        // The link is consumed (true), and the page keeps running despite the failed start.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "intranet://forms"));
        assertFalse(policy.isFinishing());
    }
}
