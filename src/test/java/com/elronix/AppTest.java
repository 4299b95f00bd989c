package com.elronix;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.applandeo.materialcalendarview.CalendarView;
import com.applandeo.materialcalendarview.EventDay;
import com.applandeo.materialcalendarview.utils.CalendarProperties;
import com.applandeo.materialcalendarview.utils.EventImage;
import com.elronix.Fragments.Starter;
import com.squareup.picasso.PicassoProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.IOException;
import java.lang.reflect.Field;
import java.io.UncheckedIOException;
import java.nio.file.Paths;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.TreeSet;
import java.util.function.BiPredicate;
import java.util.function.BooleanSupplier;

import standin.HrApiStandIn;

/**
 * Runs the app under Robolectric against the API stand-in, started once on a loopback port with
 * IpConfig pointed at it, and reset before each test.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppTest.KnownAddress.class)
public abstract class AppTest {

    /** The device's geocoder knows the address of every place. */
    @Implements(Geocoder.class)
    public static class KnownAddress {
        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            Address address = new Address(Locale.getDefault());
            address.setAddressLine(0, "12 Station Road, Pune");
            return Collections.singletonList(address);
        }
    }

    protected static final HrApiStandIn api;
    private static final java.nio.file.Path STORAGE;

    static {
        try {
            STORAGE = java.nio.file.Files.createTempDirectory("device-storage");
            api = new HrApiStandIn(Paths.get("stubs/api/standin/seed.txt"));
            System.setProperty("hroffice.domain", "http://127.0.0.1:" + api.start(0) + "/");
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static int popupsSeen;
    protected Application app;
    private final TimeZone zone = TimeZone.getDefault();

    @Before
    public void device() throws IOException {
        api.reset();
        popupsSeen = 0;
        SecActivity.listType = "SelectAllLeaves";
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_ANY, true);
        // as on a device, the public folders lie in external storage, one folder for the run
        ShadowEnvironment.setExternalStorageDirectory(STORAGE);
        ShadowEnvironment.setExternalStoragePublicDirectory(STORAGE);
        Robolectric.setupContentProvider(PicassoProvider.class);
    }

    @After
    public void restoreZone() {
        // replies still on their way are delivered within the test that asked for them
        long end = System.currentTimeMillis() + 300;
        waitUntil(() -> System.currentTimeMillis() > end);
        TimeZone.setDefault(zone);
    }

    /**
     * Moves local time, the app's and the stand-in's (one JVM), to a zone where it is now a day and
     * hour that the condition accepts, so that tests pass whenever they run.
     */
    protected static LocalDateTime clockAt(BiPredicate<DayOfWeek, Integer> condition) {
        // half-hour offsets too, so that some zone is clear of the hour's last minutes
        for (int halfHours = -36; halfHours <= 36; halfHours++) {
            ZoneOffset offset = ZoneOffset.ofTotalSeconds(halfHours * 1800);
            LocalDateTime now = LocalDateTime.now(offset);
            if (condition.test(now.getDayOfWeek(), now.getHour()) && now.getMinute() < 55) {
                TimeZone.setDefault(TimeZone.getTimeZone(offset));
                return now;
            }
        }
        throw new AssertionError("no zone has such a time now");
    }

    /** Working hours of a weekday other than Sunday. */
    protected static LocalDateTime workingHours() {
        return clockAt((day, hour) -> day != DayOfWeek.SUNDAY && hour >= 8 && hour <= 20);
    }

    /** Adds a record to the stand-in's data, as if the app or the office had posted it. */
    protected static Map<String, String> seed(String kind, String... fieldsAndValues) {
        Map<String, String> record = new java.util.LinkedHashMap<>();
        for (int i = 0; i < fieldsAndValues.length; i += 2) {
            record.put(fieldsAndValues[i], fieldsAndValues[i + 1]);
        }
        api.all(kind).add(record);
        return record;
    }

    /** Signs in through MainActivity as a user does and opens the SecActivity it starts. */
    protected SecActivity signIn(String username, String password) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((EditText) main.findViewById(R.id.username)).setText(username);
        ((EditText) main.findViewById(R.id.password)).setText(password);
        main.findViewById(R.id.login).performClick();
        waitUntil(main::isFinishing);
        Intent next = shadowOf(main).getNextStartedActivity();
        SecActivity sec = Robolectric.buildActivity(SecActivity.class, next).setup().get();
        // the home screen asks whether today is punched; its answer comes before the user moves on
        waitUntil(() -> ((TextView) sec.findViewById(R.id.punchedText)).length() > 0);
        return sec;
    }

    /** Takes the steps while the API cannot be reached, and serves it again on its port after them. */
    protected static void withApiDown(Runnable steps) throws IOException {
        int port = java.net.URI.create(IpConfig.domain).getPort();
        api.stop();
        try {
            steps.run();
        } finally {
            api.start(port);
        }
    }

    /** Runs the main looper, where Volley delivers its replies, until the condition holds. */
    protected static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Waits for a dialog with the message, as showPopup shows it, among those shown since the last wait. */
    protected static void awaitPopup(String message) {
        waitUntil(() -> {
            List<Dialog> shown = ShadowDialog.getShownDialogs();
            for (int i = popupsSeen; i < shown.size(); i++) {
                if (shown.get(i) instanceof AlertDialog && message.equals(String.valueOf(shadowOf((AlertDialog) shown.get(i)).getMessage()))) {
                    popupsSeen = i + 1;
                    return true;
                }
            }
            return false;
        });
    }


    /** Pulls the view down as a finger does, and lets the refresh indicator run its time, within which the details arrive. */
    protected static void pull(View view) {
        long start = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(start, start, MotionEvent.ACTION_DOWN, 10, 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(start, start + 50, MotionEvent.ACTION_MOVE, 10, 400, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(start, start + 100, MotionEvent.ACTION_UP, 10, 400, 0));
        waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(2500));
    }

    /** Whether a shown TextView under the view reads the text. */
    protected static boolean shows(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return false;
        }
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** The device's GPS reports a position. */
    protected void locate(double latitude, double longitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(android.content.Context.LOCATION_SERVICE)).simulateLocation(location);
        waitUntil(() -> true);
    }

    /** Taps a day of a calendar, as its day click listener hears it. */
    protected static void tap(CalendarView calendar, LocalDate day) {
        properties(calendar).getOnDayClickListener().onDayClick(new EventDay(calendarOf(day)));
        waitUntil(() -> true);
    }

    /** The calendar's marks, each as "yyyy-MM-dd drawable". */
    protected static Set<String> marks(CalendarView calendar) {
        Set<String> marks = new TreeSet<>();
        for (EventDay event : properties(calendar).getEventDays()) {
            int drawable = ((EventImage.EventImageResource) event.getImageDrawable$library_release()).getDrawableRes();
            marks.add(LocalDate.of(event.getCalendar().get(Calendar.YEAR), event.getCalendar().get(Calendar.MONTH) + 1,
                    event.getCalendar().get(Calendar.DAY_OF_MONTH)) + " " + RuntimeEnvironment.getApplication().getResources().getResourceEntryName(drawable));
        }
        return marks;
    }

    private static CalendarProperties properties(CalendarView calendar) {
        try {
            Field field = CalendarView.class.getDeclaredField("calendarProperties");
            field.setAccessible(true);
            return (CalendarProperties) field.get(calendar);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    protected static Calendar calendarOf(LocalDate day) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(day.getYear(), day.getMonthValue() - 1, day.getDayOfMonth());
        return calendar;
    }

    /** The first day from that one on that is neither a Sunday nor a holiday of the stand-in, nor is the day after it. */
    protected static LocalDate workdays(LocalDate from) {
        LocalDate day = from;
        while (!isWorkday(day) || !isWorkday(day.plusDays(1))) {
            day = day.plusDays(1);
        }
        return day;
    }

    private static boolean isWorkday(LocalDate day) {
        String monthDay = day.format(DateTimeFormatter.ofPattern("MM-dd"));
        return day.getDayOfWeek() != DayOfWeek.SUNDAY && api.all("holiday").stream().noneMatch(h -> h.get("date").equals(monthDay));
    }

    /**
     * Waits, as a user does before leaving a screen, until the one shown has loaded: no progress
     * dialog is showing, and the home has its punch text.
     */
    protected static void awaitLoaded(SecActivity sec) {
        waitUntil(() -> {
            Fragment shown = sec.getSupportFragmentManager().findFragmentById(R.id.content);
            return ShadowDialog.getShownDialogs().stream().noneMatch(d -> d instanceof ProgressDialog && d.isShowing())
                    && (!(shown instanceof Starter) || ((TextView) shown.getView().findViewById(R.id.punchedText)).length() > 0);
        });
    }

    /** Opens a drawer item, once the screen shown has loaded, and returns the fragment it shows. */
    @SuppressWarnings("unchecked")
    protected static <T extends Fragment> T open(SecActivity sec, int item) {
        awaitLoaded(sec);
        SecActivity.navigationView.setCheckedItem(item);
        sec.onNavigationItemSelected(SecActivity.navigationView.getMenu().findItem(item));
        waitUntil(() -> true);
        return (T) sec.getSupportFragmentManager().findFragmentById(R.id.content);
    }
}
