/*
 * Drives the event and story update screens through one signed-in activity. Helpers take or cancel
 * a camera photo, fill the description and press Send, edit or delete a list row through its
 * dialogs, and write rows straight into the local tables. The connectivity shadow switches between
 * the network captured at sign-in and none, which decides whether a form sends to the API or keeps
 * the row on the device. Tests then compare what the API recorded, what the local tables hold and
 * what the list rows show. openUpdates must run before online, takePhoto, edit or a second screen,
 * since it sets the activity and saved network they read.
 */
package com.elronix.Fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.elronix.AppTest;
import com.elronix.IpConfig;
import com.elronix.R;
import com.elronix.SecActivity;
import com.elronix.Fragments.eventupdate.Event_Update;
import com.elronix.Fragments.storyupdate.Story_Update;
import com.elronix.helper.DatabaseHelper;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/** Event and story updates: sent online, kept offline, listed, uploaded, edited and deleted. */
public class UpdatesTest extends AppTest {

    /**
     * The signed-in activity, set by openUpdates; the photo helpers peek at the activities it
     * starts and feed it their results.
     */
    private SecActivity sec;
    /**
     * The active network seen right after sign-in, kept so that online(true) can put it back after
     * online(false) cleared it.
     */
    private NetworkInfo network;

    /**
     * Sets a working hour, signs in and captures the network, then opens the navigation item
     * given; the fragment comes back cast to whatever type the caller assigns it to.
     */
    private <T extends Fragment> T openUpdates(int item) {
        workingHours();
        sec = signIn("ravi", "ravi123");
        // Read before any online(false), since a later read would give null and online(true) could
        // then never restore a connection.
        network = ((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        return open(sec, item);
    }

    private void online(boolean connected) {
        // A null active network is how the shadow reports no connection; true restores the one
        // captured by openUpdates.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(connected ? network : null);
    }

    private void takePhoto(Fragment form) throws IOException {
        // Uses the form's own photo view; edit passes the edit dialog's photo view to the same
        // helper instead.
        takePhoto(form.getView().findViewById(R.id.img));
    }

    /** The camera is chosen from the photo's popup, and the camera app writes the photo. */
    private String takePhoto(View photo) throws IOException {
        // The photo view's click opens a chooser dialog, and its camera entry starts the capture
        // activity for a result.
        photo.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.camera).performClick();
        // Peeking leaves the intent queued; it is needed only so the result can be delivered to
        // the matching request.
        Intent capture = shadowOf(sec).peekNextStartedActivityForResult().intent;
        // The file is written before RESULT_OK arrives with no data, so any picture the form gets
        // can only come from this path; story screens use the same Event_Update path.
        String path = writePhoto(Event_Update.imageStoragePath);
        shadowOf(sec).receiveResult(capture, Activity.RESULT_OK, null);
        waitUntil(() -> true);
        // Returned so callers can compare it with the photo path a local row ends up holding.
        return path;
    }

    /** The camera opens from the form's photo and is cancelled; Send then asks for a photo. */
    private void cancelPhotoAndSend(Fragment form) {
        form.getView().findViewById(R.id.img).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.camera).performClick();
        // A cancelled result with no data leaves the form without a photo.
        shadowOf(sec).receiveResult(shadowOf(sec).peekNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        waitUntil(() -> true);
        // A description is given, so the toast that follows can only be about the missing photo.
        describe(form, "No photo");
        assertEquals("Please select or capture image", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Creates missing parent folders, then writes a 64 by 48 blank bitmap as JPEG at quality 90;
     * try-with-resources closes the stream even if compress throws.
     */
    private static String writePhoto(String path) throws IOException {
        new File(path).getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(path)) {
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return path;
    }

    /**
     * Fills the description and presses Send without waiting, so each caller waits for the popup,
     * toast or table it checks.
     */
    private static void describe(Fragment form, String text) {
        ((EditText) form.getView().findViewById(R.id.discription)).setText(text);
        form.getView().findViewById(R.id.send).performClick();
    }

    private static void waitOutTheOfflineNotice() {
        // Moves the main looper's clock on by five seconds and runs what falls due; tests do this
        // after an offline Send before reading the local tables.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
    }

    /**
     * Builds the row straight from the adapter with no recycled view, so rows can be read even
     * when the list was never laid out.
     */
    private static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    /** Keeps a row with a photo in the local table, as the offline form does, under the id given. */
    private String keep(String table, String id, String report) throws IOException {
        HashMap<String, String> local = new HashMap<>();
        local.put("id", id);
        local.put("userId", "2");
        local.put("sysdate", "02-12-2026");
        local.put("timef", "10:0");
        local.put("timet", "12:0");
        local.put("report", report);
        local.put("projectId", "2");
        // Named from table and id, so table event_update with id 1 gives event_update1.jpg and
        // each kept row has its own file.
        local.put("photo", writePhoto(app.getFilesDir() + "/" + table + id + ".jpg"));
        new DatabaseHelper(app).insertUpdate(local, table);
        return local.get("photo");
    }

    /** Taps a row and gives it a new text, and a new photo when asked; returns the photo taken. */
    private String edit(ListView list, int position, String text, boolean newPhoto) throws IOException {
        // Tapping a row opens a dialog: its positive button saves an edit, and its negative button
        // starts a delete.
        list.performItemClick(row(list, position), position, position);
        AlertDialog edit = ShadowAlertDialog.getLatestAlertDialog();
        // The dialog's view is read by position: child 0 is the photo and child 2 the text field.
        ViewGroup fields = (ViewGroup) shadowOf(edit).getView();
        // The photo goes through the dialog's own photo view, so it uses the same chooser and
        // camera path as the form.
        String photo = newPhoto ? takePhoto(fields.getChildAt(0)) : null;
        ((EditText) fields.getChildAt(2)).setText(text);
        edit.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitUntil(() -> true);
        return photo;
    }

    /** Taps a row, chooses Delete and confirms; waits for what that sends to be answered. */
    private static void delete(ListView list, int position) {
        list.performItemClick(row(list, position), position, position);
        // The row dialog's negative button leads to a confirmation whose title must be the delete
        // message before it is confirmed.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        waitUntil(() -> true);
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.deleteMsg), shadowOf(confirm).getTitle().toString());
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Returns once the latest dialog is no longer showing, which is taken to mean the delete
        // has been answered.
        waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void anEventIsSentOnlineAndKeptOnTheDeviceOffline() throws IOException {
        Event_Update event = openUpdates(R.id.event);
        // Send with neither photo nor text: only the missing photo is reported.
        event.getView().findViewById(R.id.send).performClick();
        assertEquals("Please select or capture image", ShadowToast.getTextOfLatestToast());
        cancelPhotoAndSend(event);

        // With a photo but an empty description, Send is stopped by an error on the field rather
        // than a toast.
        takePhoto(event);
        describe(event, "");
        assertEquals("Write Something About Event", ((EditText) event.getView().findViewById(R.id.discription)).getError().toString());

        describe(event, "Tree plantation");
        // A successful online send shows the submit popup; the API then holds one record from user
        // 2, and the field is cleared for the next entry.
        awaitPopup(app.getString(R.string.successfullSubmitMsg));
        Map<String, String> sent = api.all("Event_Update").get(0);
        assertEquals("Tree plantation", sent.get("report"));
        assertEquals("2", sent.get("userId"));
        // Either project id is accepted, so the test does not depend on which project the form
        // picks.
        assertTrue(sent.get("projectId").equals("1") || sent.get("projectId").equals("2"));
        assertEquals("", ((EditText) event.getView().findViewById(R.id.discription)).getText().toString());

        // With no network the same Send keeps the row locally: one row with status local and the
        // photo path, while the API still has only the first record.
        online(false);
        takePhoto(event);
        // Read right after the photo is taken, because the path is a static field that the next
        // photo replaces.
        String photo = Event_Update.imageStoragePath;
        describe(event, "Offline drive");
        awaitPopup(app.getString(R.string.offlineMsg));
        waitOutTheOfflineNotice();
        ArrayList<HashMap<String, String>> kept = new DatabaseHelper(app).getAllLocalData("event_update");
        assertEquals(1, kept.size());
        assertEquals("Offline drive", kept.get(0).get("report"));
        assertEquals(photo, kept.get(0).get("photo"));
        assertEquals("local", kept.get(0).get("status"));
        assertEquals(1, api.all("Event_Update").size());
    }

    @Test
    public void theEventListShowsLocalAndServerRowsToUploadEditAndDelete() throws IOException {
        // One server row with id 500 is seeded; the kept local row is added after the screen
        // opens, and the list shows the local row first.
        seed("Event_Update", "id", "500", "userId", "2", "sysdate", "01-12-2026", "timef", "9:0", "timet", "11:30",
                "report", "Server row", "projectId", "1");
        Event_Update event = openUpdates(R.id.event);
        keep("event_update", "1", "Kept row");

        event.getView().findViewById(R.id.showUpdate).performClick();
        ListView list = event.getView().findViewById(R.id.list);
        // The list fills asynchronously, so the count is awaited before any row is read.
        waitUntil(() -> list.getAdapter().getCount() == 2);
        View kept = row(list, 0);
        assertEquals("local", ((TextView) kept.findViewById(R.id.status)).getText().toString());
        assertEquals("Project : Household Survey", ((TextView) kept.findViewById(R.id.project)).getText().toString());
        // Only a local row shows an upload button; a server row has it gone.
        assertEquals(View.VISIBLE, kept.findViewById(R.id.upload).getVisibility());
        assertEquals(View.GONE, row(list, 1).findViewById(R.id.upload).getVisibility());

        // an upload that meets no server leaves the row to be uploaded again
        withApiDown(() -> {
            kept.findViewById(R.id.upload).performClick();
            waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        });
        // With the API back, the same row uploads: the local table empties, the API gains the kept
        // text as its second record, and the list keeps only the server row.
        row(list, 0).findViewById(R.id.upload).performClick();
        waitUntil(() -> Event_Update.listData.size() == 1);
        assertEquals(0, new DatabaseHelper(app).getAllLocalData("event_update").size());
        assertEquals("Kept row", api.all("Event_Update").get(1).get("report"));
        assertEquals("Server row", ((TextView) row(list, 0).findViewById(R.id.description)).getText().toString());

        // A text-only edit of the server row changes its report on the API; after reloading, the
        // list holds both server records, the seeded one and the uploaded one.
        edit(list, 0, "Edited row", false);
        waitUntil(() -> "Edited row".equals(api.all("Event_Update").get(0).get("report")));
        waitUntil(() -> Event_Update.listData.size() == 2);

        // Deleting row 0, the seeded record, leaves only the uploaded record on the API.
        delete(list, 0);
        assertEquals(1, api.all("Event_Update").size());
        assertEquals("Kept row", api.all("Event_Update").get(0).get("report"));
    }

    @Test
    public void eachListDeletesAndEditsARowAsALocalOrAServerRow() throws IOException {
        // Both kinds run in one test on one sign-in: openUpdates opens the event screen, then open
        // switches the same activity to stories.
        deletesAndEditsByKind(openUpdates(R.id.event), "Event_Update", "event_update");
        deletesAndEditsByKind(open(sec, R.id.story), "Story_Update", "story_update");
    }

    /** Server and local rows that share ids: each is deleted where it lives; an edit keeps its row's photo unless it takes one, and the list shows it. */
    private void deletesAndEditsByKind(Fragment screen, String kind, String table) throws IOException {
        // Server ids 500 and 501 are reused as local ids, so each delete must act only where its
        // row lives.
        seed(kind, "id", "500", "userId", "2", "sysdate", "01-12-2026", "timef", "9:0", "timet", "11:30", "report", "Server row", "projectId", "1");
        seed(kind, "id", "501", "userId", "2", "sysdate", "01-12-2026", "timef", "9:0", "timet", "11:30", "report", "Other row", "projectId", "1");
        String photo = keep(table, "500", "Kept row");
        keep(table, "501", "Spare row");
        DatabaseHelper db = new DatabaseHelper(app);
        screen.getView().findViewById(R.id.showUpdate).performClick();
        ListView list = screen.getView().findViewById(R.id.list);
        // Four rows: the local rows newest first (501 Spare, 500 Kept), then the server rows 500
        // and 501.
        waitUntil(() -> list.getAdapter().getCount() == 4);

        // Index 2 is server row 500: the API keeps only 501, while both local rows stay, including
        // the one that also has id 500.
        delete(list, 2);
        assertEquals(1, api.all(kind).size());
        assertEquals("501", api.all(kind).get(0).get("id"));
        assertEquals(2, db.getAllLocalData(table).size());
        assertEquals(3, list.getAdapter().getCount());
        // the form's photo still opens its chooser
        screen.getView().findViewById(R.id.img).performClick();
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.camera));
        ShadowDialog.getLatestDialog().dismiss();

        // Index 0 is local Spare row 501: Kept row remains locally and server row 501 stays on the
        // API.
        delete(list, 0);
        assertEquals(1, api.all(kind).size());
        assertEquals("Kept row", db.getAllLocalData(table).get(0).get("report"));
        assertEquals(2, list.getAdapter().getCount());

        // a photo taken on the form goes with no text-only edit of a server row
        takePhoto(screen);
        edit(list, 1, "Other row, text only", false);
        waitUntil(() -> "Other row, text only".equals(api.all(kind).get(0).get("report")) && list.getAdapter().getCount() == 2);
        // The API's photo address for row 501 answers 404, so no photo was stored with the
        // text-only edit.
        assertEquals(404, ((java.net.HttpURLConnection) new java.net.URL(IpConfig.ip + "Photos/" + kind + "-501").openConnection()).getResponseCode());

        // a new photo for the server row online, then the local row's text offline
        edit(list, 1, "Other row, edited", true);
        waitUntil(() -> "Other row, edited".equals(api.all(kind).get(0).get("report")) && list.getAdapter().getCount() == 2);
        // Offline, editing local row 0 changes its text in the table and on the list, while its
        // photo path stays the one keep wrote.
        online(false);
        edit(list, 0, "Kept row, edited", false);
        assertEquals("Kept row, edited", db.getAllLocalData(table).get(0).get("report"));
        assertEquals(photo, db.getAllLocalData(table).get(0).get("photo"));
        assertEquals("Kept row, edited", ((TextView) row(list, 0).findViewById(R.id.description)).getText().toString());

        // A second offline edit with a new photo stores the taken path; tapping the row again must
        // show that file, checked through the path the bitmap was decoded from.
        String taken = edit(list, 0, "Kept row, new photo", true);
        assertEquals(taken, db.getAllLocalData(table).get(0).get("photo"));
        list.performItemClick(row(list, 0), 0, 0);
        ImageView shown = (ImageView) ((ViewGroup) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView()).getChildAt(0);
        assertEquals(taken, shadowOf(((BitmapDrawable) shown.getDrawable()).getBitmap()).getCreatedFromPath());
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        // Restored so that the story run, which follows in the same test, starts online.
        online(true);
    }

    @Test
    public void aStoryKeptOfflineIsUploadedFromTheStoryList() throws IOException {
        Story_Update story = openUpdates(R.id.story);
        // The toolbar title shows that the navigation item opened the story screen.
        assertEquals("Story Update", ((androidx.appcompat.widget.Toolbar) sec.findViewById(R.id.toolbar)).getTitle().toString());
        cancelPhotoAndSend(story);
        online(false);
        takePhoto(story);
        describe(story, "Women's group story");
        waitOutTheOfflineNotice();
        // The row kept offline has status local before the list is opened online.
        assertEquals("local", new DatabaseHelper(app).getAllStatusByTable("story_update").get(0));

        online(true);
        story.getView().findViewById(R.id.showUpdate).performClick();
        ListView list = story.getView().findViewById(R.id.list);
        waitUntil(() -> list.getAdapter().getCount() == 1);
        // Uploading the only row empties both the list and the local table, and the API stores the
        // row with an id.
        row(list, 0).findViewById(R.id.upload).performClick();
        waitUntil(() -> Story_Update.listData.isEmpty());
        assertEquals("Women's group story", api.all("Story_Update").get(0).get("report"));
        assertNotNull(api.all("Story_Update").get(0).get("id"));
        assertEquals(0, new DatabaseHelper(app).getAllLocalData("story_update").size());
    }

    @Test
    public void theLocalUpdateTablesKeepRowsNewestFirstWithTheirStatus() {
        DatabaseHelper db = new DatabaseHelper(app);
        // Two rows inserted with no id and with status server.
        for (String report : new String[]{"first", "second"}) {
            HashMap<String, String> row = new HashMap<>();
            row.put("report", report);
            row.put("status", "server");
            row.put("photo", report + ".jpg");
            db.insertUpdate(row, "event_update");
        }
        ArrayList<HashMap<String, String>> rows = db.getAllLocalData("event_update");
        // Newest first: the second insert is read first, its status is local even though server
        // was given, and a timestamp has been added.
        assertEquals("second", rows.get(0).get("report"));
        assertEquals("local", rows.get(0).get("status"));
        assertNotNull(rows.get(0).get("TimeStamp"));
        // The photo list follows the same newest-first order.
        assertEquals("second.jpg", db.getAllPhotosByTable("event_update").get(0));

        // Index 1 is the first insert; the table assigned its id.
        String firstId = rows.get(1).get("id");
        // Each call returns the number of rows changed, 1 here.
        assertEquals(1, db.updateStatusByTable("event_update", "server", firstId));
        assertEquals(1, db.updateByTable("event_update", firstId, "renamed", "report"));
        // Statuses come in list order: the untouched newer row is still local, and the updated
        // older one is server.
        assertEquals("[local, server]", db.getAllStatusByTable("event_update").toString());
        assertEquals("renamed", db.getAllLocalData("event_update").get(1).get("report"));
        assertEquals(1, db.deleteByTable("event_update", firstId));
        // A second delete of the same id changes nothing and returns 0; a table with no rows gives
        // an empty list.
        assertEquals(0, db.deleteByTable("event_update", firstId));
        assertEquals(0, db.getAllLocalData("daily_update").size());
    }
}
