/*
 * Lets the user pick a day on a calendar, add a reason and file a comp-off request with the
 * server. A day click stores the chosen Calendar in date. The apply button refuses to submit until
 * a day is picked, then applyCoff POSTs it and shows a popup based on the returned status. Two
 * other controls switch screens through SecActivity's static navigationView and main, one to the
 * comp-off form item and one to the shared list screen.
 */
package com.elronix.hroffice;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.applandeo.materialcalendarview.CalendarView;
import com.applandeo.materialcalendarview.EventDay;
import com.applandeo.materialcalendarview.listeners.OnDayClickListener;
import com.elronix.IpConfig;
import com.elronix.R;
import com.elronix.SecActivity;
import com.elronix.utilities.CommonUtilities;

import in.rennevia.dynamiccomponent.utils.CommonUtils;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

public class CompOff extends Fragment {
    CalendarView coffCalendar;
    Button apply;
    CommonUtilities commonUtilities;
    CommonUtils commonUtils;
    EditText reason;
    TextView list;
    RequestQueue queue;
    /**
     * Stays null until a day is clicked; the apply handler checks it so getStringDate is never
     * called with null from that path.
     */
    Calendar date = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_comp_off, container, false);

        commonUtilities = new CommonUtilities(getActivity());
        commonUtils = new CommonUtils();
        queue = Volley.newRequestQueue(getActivity());
        coffCalendar = root.findViewById(R.id.coffCalender);
        apply = root.findViewById(R.id.applycoff);
        reason = root.findViewById(R.id.reason);
        list = root.findViewById(R.id.seAll);
        coffCalendar.setOnDayClickListener(new OnDayClickListener() {
            @Override
            public void onDayClick(EventDay eventDay) {
                date = eventDay.getCalendar();
            }
        });
        root.findViewById(R.id.applyforcoff).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Marks the menu item as checked and then fires the same selection handler a menu
                // tap would, so the highlight and the shown screen match.
                SecActivity.navigationView.setCheckedItem(R.id.acoff);
                SecActivity.main.onNavigationItemSelected(SecActivity.navigationView.getMenu().findItem(R.id.acoff));
            }
        });
        apply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String reasons = reason.getText().toString();
                // Only the date is required; the reason may be empty and is sent as it stands.
                if (date == null) {
                    commonUtilities.showPopup("Select c-off Date First");
                } else {
                    applyCoff();
                }
            }
        });

        list.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Set before the navigation call, so the list screen is selected with this list
                // type already in place.
                SecActivity.listType = "SelectAllCoff";
                SecActivity.navigationView.setCheckedItem(R.id.list);
                SecActivity.main.onNavigationItemSelected(SecActivity.navigationView.getMenu().findItem(R.id.list));
            }
        });

        return root;
    }

    /**
     * Sends the comp-off for date with the current user as both the employee and the one adding
     * it. The response is read through CommonUtils.entityHas as a map with a "status" entry.
     * "true" (any case) means success, "taken" means this c-off was already added, and anything
     * else gives the generic failure popup.
     */
    public void applyCoff() {
        final ProgressDialog loading = ProgressDialog.show(getActivity(), "", "Submitting please wait..", true);
        StringRequest sr = new StringRequest(Request.Method.POST, IpConfig.ip + "/Attendance/AddCoff", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if (Boolean.parseBoolean(commonUtils.entityHas(response).get("status"))) {
                    commonUtilities.showPopup("Submitted Successfully");
                } else {
                    // Reached when status is not "true"; the response is parsed a second time to
                    // read the same field.
                    if (commonUtils.entityHas(response).get("status").equalsIgnoreCase("taken")) {
                        commonUtilities.showPopup("You've already added this C-off");
                    } else {


                        commonUtilities.showPopup("Something went wrong please try again");
                    }
                }

                loading.dismiss();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                loading.dismiss();
                Log.d("TAG", "onErrorResponse: " + error.toString());
                commonUtilities.showPopup("Something went wrong please try again");
            }
        }) {
            // Volley calls this when it builds the body, so the reason is read from the EditText
            // at send time.
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("userId", commonUtilities.getUserId());
                params.put("addedBy", commonUtilities.getUserId());
                // The server gets the day as "d-M-yyyy" from getStringDate below.
                params.put("date", getStringDate(date));
                params.put("coffReason", reason.getText().toString());
                Log.d("TAG", "getParams: " + params);
                return params;
            }
        };
        queue.add(sr);
    }

    /**
     * Builds day-month-year without zero padding: day 5 with MONTH index 0 gives "5-1-YYYY". The
     * month is shifted by one because Calendar months start at 0.
     */
    public String getStringDate(Calendar calendar) {
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        month = month + 1;
        int date = calendar.get(Calendar.DAY_OF_MONTH);
        return date + "-" + month + "-" + year;
    }

}
