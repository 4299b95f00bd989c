/*
 * Shows an employee dashboard in a fragment: today's date, the attendance count, leave and
 * comp-off figures read from CommonUtilities, and a punch card. On view creation it binds the
 * views, fills the figures, and sends a GET asking the server whether the user is present today.
 * The reply is stored as a shared punch-context map, and updatePunchButton reads that map to
 * choose the card's text and click behaviour. An allowed tap posts today's attendance through
 * punchedForToday. Pull-to-refresh repeats the presence check and the user-details fetch, then
 * re-reads the figures two seconds later.
 */
package com.elronix.Fragments;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;

import applikeysolutions.com.moonrefresh.MoonRefresh;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.elronix.IpConfig;
import com.elronix.R;
import com.elronix.SecActivity;
import com.elronix.services.ConnectivityReceiver;
import com.elronix.services.SharedPreferenceConfig;
import com.elronix.utilities.CommonUtilities;
import com.elronix.utilities.PunchReceiver;
import com.elronix.utilities.SetDailyNotifications;
import com.google.android.material.snackbar.Snackbar;

import in.rennevia.dynamiccomponent.utils.CommonUtils;

import java.util.HashMap;
import java.util.Map;

public class Starter extends Fragment {

    View view;
    TextView punchedText;
    TextView month;
    TextView appliedLeaves, totalLeaves, remainingLeaves;
    TextView totalcoff, appliedcoff, remainingcoff;
    RequestQueue queue;
    CommonUtilities commonUtilities;
    SharedPreferenceConfig sh;
    String []months={"January","February","March","April","May","June","July","August","September","October","November","December"};
    CardView punch;
    public static final int MEDIA_TYPE_IMAGE = 1, MEDIA_TYPE_VIDEO = 2;
    public static final String GALLERY_DIRECTORY_NAME = "dims",
      IMAGE_EXTENSION = "jpg",
      VIDEO_EXTENSION = "mp4";
    /**
     * Static, so it holds the count view of whichever instance created its view last;
     * punchedForToday writes to it after a successful punch.
     */
    public static TextView count;

    public Starter() {
        // Required empty public constructor
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view=inflater.inflate(R.layout.fragment_starter, container, false);
        TextView viewAttendance=view.findViewById(R.id.viewAttendance);
        // Must be created before isPresent runs below, since both isPresent and punchedForToday
        // add their requests to this queue.
        queue = Volley.newRequestQueue(getActivity());
        commonUtilities=new CommonUtilities(getActivity());
        // Loads the user details before setData copies the cached figures into the views.
        commonUtilities.fetchUserdetails();
        TextView date=view.findViewById(R.id.date);
        punchedText=view.findViewById(R.id.punchedText);
        month = view.findViewById(R.id.month);
        count=view.findViewById(R.id.count);
        appliedLeaves = view.findViewById(R.id.appliedLeaveCount);
        totalLeaves = view.findViewById(R.id.totalLeaveCount);
        remainingLeaves = view.findViewById(R.id.remainingLeaveCount);
        appliedcoff = view.findViewById(R.id.appliedcoffCount);
        totalcoff = view.findViewById(R.id.totalcoffCount);
        remainingcoff = view.findViewById(R.id.remainingcoffCount);
        setData();
        // The toolbar belongs to the host activity's layout, so that layout must contain
        // R.id.toolbar or this line throws.
        Toolbar toolbar = getActivity().findViewById(R.id.toolbar);
        toolbar.setTitle("Employee Profile");

        punchedText=view.findViewById(R.id.punchedText);
        final MoonRefresh moonRefresh= view.findViewById(R.id.pull_to_refresh);
        moonRefresh.setOnRefreshListener(new MoonRefresh.OnRefreshListener() {
            @Override
            public void onRefresh() {
                isPresent();
                commonUtilities.fetchUserdetails();
                // setData runs after a fixed 2000 ms delay and shows whatever figures
                // CommonUtilities holds at that moment, then setRefreshing is called on the
                // widget.
                moonRefresh.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        setData();
                        moonRefresh.setRefreshing();
                    }
                }, 2000);
            }
        });

        date.setText(CommonUtilities.getTodaysDate(false));
        // sh is read only inside punchedForToday's success listener, which can only run after this
        // assignment.
        sh=new SharedPreferenceConfig(getActivity());
        viewAttendance.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Navigation goes through SecActivity's static fields, so SecActivity must be the
                // host and have set them.
                SecActivity.navigationView.setCheckedItem(R.id.attendance);
                SecActivity.main.onNavigationItemSelected(SecActivity.navigationView.getMenu().findItem(R.id.attendance));
            }
        });
        setData();
        // Must be assigned before isPresent, because updatePunchButton attaches click listeners to
        // this card.
        punch = view.findViewById(R.id.punch);
        isPresent();
        return view;
    }

    /**
     * The response string is turned into a map by CommonUtils.entityHas and stored as the punch
     * context, then the card is updated. On error the request is only logged, so the card keeps
     * its current text and listener.
     */
    public void isPresent() {
        StringRequest stringRequest = new StringRequest(Request.Method.GET,
          IpConfig.ip + "/Attendance/isPresent/" + commonUtilities.getUserId(),
          new Response.Listener<String>() {
              @Override
              public void onResponse(String response) {
                  CommonUtilities.setPunchContext(new CommonUtils().entityHas(response));
                  Log.d("Constraints", "onResponse: " + response);
                  updatePunchButton();
              }
          }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("TAG", "onErrorResponse: tester" + error);
            }
        });
        queue.add(stringRequest);
    }

    /**
     * Flags are read from the map as strings through Boolean.parseBoolean, so a missing key counts
     * as false. Example: isBetweenTime "true", isAbleToPunch "true", isHoliday "false", isPresent
     * "false" ends in "Punch For Today". The Sunday, holiday and leave branches set no listener,
     * so the card keeps any listener it had before.
     */
    private void updatePunchButton() {
        if (CommonUtilities.isSunday()) {
            punchedText.setText("SUNDAY");
        }
        else if (Boolean.parseBoolean(CommonUtilities.getPunchContext().get("isBetweenTime"))) {
            if (Boolean.parseBoolean(CommonUtilities.getPunchContext().get("isAbleToPunch"))
              && !Boolean.parseBoolean(CommonUtilities.getPunchContext().get("isHoliday"))) {
                if (Boolean.parseBoolean(CommonUtilities.getPunchContext().get("isPresent"))) {
                    punchedText.setText("Punched at " + CommonUtilities.getPunchContext().get("presentTime"));
                    SetDailyNotifications sdn = new SetDailyNotifications(getContext());
                    if (sdn.isNotificationOn()) {
                        // Cancels notification id 0 and clears the static manager, but only when
                        // daily notifications are switched on.
                        PunchReceiver.notificationManager.cancel(0);
                        PunchReceiver.notificationManager = null;
                    }
                }
                else {
                    punchedText.setText("Punch For Today");
                    SetDailyNotifications setDailyNotifications = new SetDailyNotifications(getActivity());
                    setDailyNotifications.setDailyRemainderForEveryOne();

                    // Only this branch makes the card punch. Any other branch leaves the tap
                    // without a punch.
                    punch.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Compares the activity's location text with the fetching placeholder.
                            // While they match, a snackbar asks the user to wait, and its Okay
                            // action does nothing beyond dismissing it.
                            if (((TextView)getActivity().findViewById(R.id.location)).getText().toString().equals(getString(R.string.fetching))) {

                                Snackbar.make(Starter.this.view, "Please Wait Fetching Location...", Snackbar.LENGTH_INDEFINITE)
                                  .setAction("Okay", new View.OnClickListener() {
                                      @Override
                                      public void onClick(View view) {

                                      }
                                  })
                                  .setActionTextColor(getResources().getColor(android.R.color.white))
                                  .show();
                            } else {
                                // Checks connectivity first so that no POST is sent while offline.
                                if (ConnectivityReceiver.isConnected())
                                    punchedForToday();
                                else
                                    commonUtilities.showNoNetworkPopup();
                            }
                        }
                    });
                }
            }
            else {
                // Reached when the user is not able to punch or today is a holiday. The holiday
                // flag picks the wording, and every other case reads as leave.
                String punchText = Boolean.parseBoolean(CommonUtilities.getPunchContext().get("isHoliday")) ? "Holiday" : "You are on Leave";
                punchedText.setText(punchText);
            }
        }
        else {
            // Outside the allowed time window the tap only shows a toast and never punches.
            punchedText.setText(getString(R.string.am_to_pm));
            punch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Toast.makeText(getActivity(), "Please Punch Between 5 AM to 11 PM", Toast.LENGTH_LONG).show();
                }
            });

        }
    }

    /**
     * Shows a progress dialog until the POST ends. On success it saves today's date with the
     * current time in shared preferences and reads it back for the label, cancels the reminder,
     * and clears the card's listener so the same session cannot punch twice. On error the listener
     * stays in place, so the user can tap again.
     */
    public void punchedForToday()
    {
        final ProgressDialog progressDialog = ProgressDialog.show(getActivity(), "", "Punching please wait..",true);
        StringRequest postRequest = new StringRequest(Request.Method.POST, IpConfig.ip + "/Attendance/AttendanceFill",
                new Response.Listener<String>()
                {
                    @Override
                    public void onResponse(String response) {
                        sh.setTodaysPunch(CommonUtilities.getTodaysDate(false),CommonUtilities.getCurrentTime());
                        punchedText.setText("Punched at " + sh.isPunchedToday(CommonUtilities.getTodaysDate(false)));
                        SetDailyNotifications sdn = new SetDailyNotifications(getContext());
                        if (sdn.isNotificationOn()) {
                            PunchReceiver.notificationManager.cancel(0);
                            PunchReceiver.notificationManager = null;
                        }
                        // The count is raised locally from the cached value, for example "7"
                        // becomes "8". A cached value that is not numeric makes parseInt throw
                        // here.
                        count.setText(String.valueOf(Integer.parseInt(commonUtilities.getAttendenceCount())+1));
                        commonUtilities.fetchUserdetails();
                        punch.setOnClickListener(null);
                        progressDialog.dismiss();
                    }
                },
                new Response.ErrorListener()
                {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        progressDialog.dismiss();
                        Log.d("TAG", "onErrorResponse: "+error.toString());
                        commonUtilities.showPopup("Something went wrong please try again");
                    }
                }
        ) {
            // Volley calls this when it builds the request body, so attendanceTime is taken at
            // send time. The time saved on success is read again later and may differ slightly.
            @Override
            protected Map<String, String> getParams() throws AuthFailureError
            {
                Map<String, String>  params = new HashMap<String, String>();
                params.put("userId", commonUtilities.getUserId());
                params.put("attendanceDate", CommonUtilities.getTodaysDate(true));
                params.put("attendanceTime", CommonUtilities.getCurrentTime());
                params.put("location", commonUtilities.getLocation());
                // Latitude and longitude come from CommonUtils' static fields and are joined with
                // a comma.
                params.put("coordinates", CommonUtils.latitude+","+CommonUtils.longitude);
                return params;
            }
        };
        queue.add(postRequest);
    }

    /**
     * Copies the figures already cached in CommonUtilities into the views without any network
     * call, and sets a fixed "Count" label in the month view.
     */
    public void setData()
    {
        count.setText(commonUtilities.getAttendenceCount());
        month.setText("Count");
        appliedLeaves.setText(commonUtilities.getAppliedLeaves());
        totalLeaves.setText(commonUtilities.getTotalLeaves());
        remainingLeaves.setText(commonUtilities.getRemainingLeaves());
        appliedcoff.setText(commonUtilities.getAppliedCoff());
        totalcoff.setText(commonUtilities.getTotalCoff());
        remainingcoff.setText(commonUtilities.getRemainigCoff());
    }

}
