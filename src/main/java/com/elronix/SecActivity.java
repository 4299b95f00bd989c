/*
 * Hosts the signed-in screens in one activity. onCreate stores this instance and the navigation
 * view in static fields, gives ConnectivityReceiver the application context and sets up the drawer
 * and the count badge. It then starts GPS updates and, only on first creation, selects the home
 * item. onNavigationItemSelected does one of four things: it swaps a fragment into R.id.content,
 * starts another activity, uploads local surveys or shows the project dialog. Each GPS fix stores
 * the coordinates in CommonUtils and updates the location label until onDestroy removes the
 * listener.
 */
package com.elronix;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.elronix.Fragments.Starter;
import com.elronix.Fragments.eventupdate.Event_Update;
import com.elronix.Fragments.storyupdate.Story_Update;
import com.elronix.adapters.ProjectAdapter;
import com.elronix.helper.DatabaseHelper;
import com.elronix.hroffice.Attendance;
import com.elronix.hroffice.Birthdays;
import com.elronix.hroffice.CompOff;
import com.elronix.hroffice.DayWiseAttendance;
import com.elronix.hroffice.Hod;
import com.elronix.hroffice.Holidays;
import com.elronix.hroffice.Leave;
import com.elronix.hroffice.ManualLeave;
import com.elronix.hroffice.SeeAll;
import com.elronix.policies.Policy;
import com.elronix.services.ConnectivityReceiver;
import com.elronix.surveyform.SurveyForm;
import com.elronix.surveyform.SurveyList;
import com.elronix.utilities.CommonUtilities;
import com.elronix.utilities.SetDailyNotifications;
import com.google.android.material.navigation.NavigationView;

import in.rennevia.dynamiccomponent.utils.CommonUtils;

import java.util.HashMap;

/**
 * The signed-in host: a toolbar with the pending-request count, the device's location, and a
 * drawer whose items show the app's screens.
 */
public class SecActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener, LocationListener {

    /**
     * Static, so code outside this activity can check and select drawer items on the current
     * instance.
     */
    public static NavigationView navigationView;
    public static SecActivity main;
    /**
     * The list SeeAll shows when the list item is chosen: "SelectAllLeaves" or "SelectAllCoff".
     */
    public static String listType = "SelectAllLeaves";
    public TextView count;
    TextView location;
    DrawerLayout drawer;
    /**
     * The source of the pending-request count, the project list and the address shown for a
     * location.
     */
    CommonUtilities commonUtilities;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sec);
        main = this;
        // ConnectivityReceiver.isConnected dereferences this static context, so it has to be set
        // before anything asks about the network.
        ConnectivityReceiver.context = getApplicationContext();
        commonUtilities = new CommonUtilities(this);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        drawer = findViewById(R.id.drawer);
        // The app_name string serves as both the open and the close description of the toggle.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawer, toolbar, R.string.app_name, R.string.app_name);
        drawer.addDrawerListener(toggle);
        toggle.syncState();
        navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        count = findViewById(R.id.notifications);
        // The count is a String, so the check below compares it with "0" as text.
        count.setText(commonUtilities.getNotificationCount());
        // Only a head of department has pending requests to answer
        count.setOnClickListener(v -> {
            // The count is read again on each click, so the text already on the badge does not
            // decide whether Hod opens.
            if (!commonUtilities.getNotificationCount().equals("0")) {
                startActivity(new Intent(this, Hod.class));
            }
        });
        location = findViewById(R.id.location);
        startLocationUpdates();
        new SetDailyNotifications(this).setRemainderForHOD();

        // On recreation the FragmentManager restores the fragment that was shown, and selecting
        // home here would replace it.
        if (savedInstanceState == null) {
            navigationView.setCheckedItem(R.id.home);
            onNavigationItemSelected(navigationView.getMenu().findItem(R.id.home));
        }
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        // The fragment stays null for the survey, survey list, upload, policy and project items,
        // so the content and the title are left as they were.
        Fragment fragment = null;
        int id = item.getItemId();
        if (id == R.id.home) {
            fragment = new Starter();
        } else if (id == R.id.attendance) {
            fragment = new Attendance();
        } else if (id == R.id.leave) {
            fragment = new Leave();
        } else if (id == R.id.compoff) {
            fragment = new CompOff();
        } else if (id == R.id.acoff) {
            fragment = new ManualLeave();
        } else if (id == R.id.list) {
            fragment = new SeeAll();
            Bundle arguments = new Bundle();
            // listType is read each time the item is chosen, so a change to it takes effect the
            // next time the list is opened.
            arguments.putString("type", listType);
            fragment.setArguments(arguments);
        } else if (id == R.id.holidays) {
            fragment = new Holidays();
        } else if (id == R.id.birthdays) {
            fragment = new Birthdays();
        } else if (id == R.id.daywise) {
            fragment = new DayWiseAttendance();
        } else if (id == R.id.event) {
            fragment = new Event_Update();
        } else if (id == R.id.story) {
            fragment = new Story_Update();
        } else if (id == R.id.survey) {
            startActivity(new Intent(this, SurveyForm.class));
        } else if (id == R.id.surveylist) {
            startActivity(new Intent(this, SurveyList.class));
        } else if (id == R.id.upload) {
            uploadLocalSurveys();
        } else if (id == R.id.policy) {
            startActivity(new Intent(this, Policy.class).putExtra("url", IpConfig.domain + "policy").putExtra("title", item.getTitle()));
        } else if (id == R.id.projects) {
            ListView projects = new ListView(this);
            // The ListView is built in code and becomes the whole body of the dialog, with one
            // single_project row for each project.
            projects.setAdapter(new ProjectAdapter(this, R.layout.single_project, commonUtilities.getMyProjects()));
            new AlertDialog.Builder(this).setTitle(item.getTitle()).setView(projects).show();
        }
        if (fragment != null) {
            setTitle(item.getTitle());
            // replace drops the previous fragment, and nothing is added to the back stack, so Back
            // leaves the activity instead of stepping back through screens.
            getSupportFragmentManager().beginTransaction().replace(R.id.content, fragment).commit();
        }
        drawer.closeDrawer(GravityCompat.START);
        // The drawer closes and true is returned for every item, including those that only start
        // an activity or show a dialog.
        return true;
    }

    /**
     * Sends every survey form still marked "local"; each reply marks its row "server".
     */
    private void uploadLocalSurveys() {
        // One helper serves every form in the loop and is passed into each send.
        DatabaseHelper db = new DatabaseHelper(this);
        for (HashMap<String, String> form : db.getAllLocalForms()) {
            // The constant comes first, so a form with no Status is skipped instead of throwing.
            if ("local".equals(form.get("Status"))) {
                new SurveyForm().sendAllLocalFormsToServer(this, form, db);
            }
        }
    }

    private void startLocationUpdates() {
        // Without the permission, this asks for it and stops; onRequestPermissionsResult calls
        // this method again once it is granted. With the permission, GPS reports at most once
        // every 60000 ms and only after a move of 10 metres.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 1);
            return;
        }
        ((LocationManager) getSystemService(LOCATION_SERVICE)).requestLocationUpdates(LocationManager.GPS_PROVIDER, 60000, 10, this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // grantResults is empty when the request is cancelled; only one permission is asked for,
        // so only the first result is checked.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            startLocationUpdates();
        }
    }

    /**
     * The address of the new location, or its coordinates when no address is known for them.
     */
    @Override
    public void onLocationChanged(@NonNull Location newLocation) {
        // The coordinates are stored as strings in CommonUtils, and the fallback text below reads
        // them back from CommonUtils.latitude and CommonUtils.longitude.
        CommonUtils.setLat(String.valueOf(newLocation.getLatitude()));
        CommonUtils.setLongi(String.valueOf(newLocation.getLongitude()));
        String address;
        try {
            address = commonUtilities.getLocation();
        } catch (RuntimeException e) {
            address = "";
        }
        // For example, an empty address with a latitude of 18.52 and a longitude of 73.85 stored
        // shows "18.52,73.85".
        location.setText(address.isEmpty() ? CommonUtils.latitude + "," + CommonUtils.longitude : address);
    }

    @Override
    protected void onDestroy() {
        ((LocationManager) getSystemService(LOCATION_SERVICE)).removeUpdates(this);
        // Updates are removed before the activity is torn down, so the listener is not called on a
        // destroyed activity.
        super.onDestroy();
    }
}
