/*
 * Shows the signed-in user's attendance for whichever month the calendar is on, as icons on days.
 * onCreateView and both page-change listeners turn the visible month into a first-day and last-day
 * "yyyy-MM-dd" pair and pass it to getAllAttendance. That method GETs the user's attendance,
 * leaves and holidays, turns them into EventDay markers, then hands the list to getAllAbsentDates.
 * That method POSTs the range, adds absent markers and only then calls calendarView.setEvents, so
 * the calendar updates once both requests succeed. queue, calendarView and commonUtilities are set
 * in onCreateView and must exist before either request runs.
 */
package com.elronix.hroffice;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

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
import com.applandeo.materialcalendarview.listeners.OnCalendarPageChangeListener;
import com.elronix.IpConfig;
import com.elronix.R;
import com.elronix.utilities.CommonUtilities;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class Attendance extends Fragment {
    /**
     * One Volley queue per fragment view, created in onCreateView and shared by both request
     * methods.
     */
    RequestQueue queue;
    /**
     * Source of the visible month for the range strings and the target of setEvents in
     * getAllAbsentDates.
     */
    CalendarView calendarView;
    /**
     * Supplies the user id for both requests and the joining date used to filter absent days.
     */
    CommonUtilities commonUtilities;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View root = inflater.inflate(R.layout.activity_attendance, container, false);
        commonUtilities = new CommonUtilities(getActivity());

        calendarView = root.findViewById(R.id.attendanceCalender);
        queue = Volley.newRequestQueue(getActivity());
        // Calendar.MONTH is zero-based, so one is added to get the month number used in the
        // request dates.
        int month = calendarView.getCurrentPageDate().get(Calendar.MONTH);
        month = month + 1;
        // getActualMaximum takes the page's month and year into account, so February gives 28 or
        // 29 and April gives 30.
        int lastDate = calendarView.getCurrentPageDate().getActualMaximum(Calendar.DAY_OF_MONTH);
        int firstDate = calendarView.getCurrentPageDate().getActualMinimum(Calendar.DAY_OF_MONTH);
        int year = calendarView.getCurrentPageDate().get(Calendar.YEAR);
        String strMonth = "";
        // Pads one-digit months to two digits: month index 2 becomes 3 and then "03", while 10 and
        // above are used as they are.
        if (String.valueOf(month).length() == 1) {
            strMonth = "0" + month;
        } else {
            strMonth = String.valueOf(month);
        }
        // The first day of a month is always 1, so prefixing "0" gives "01"; the last day is
        // always two digits and needs no padding.
        String strfrom = "0" + firstDate;
        String strto = lastDate + "";

        // For a March page this gives from "YYYY-03-01" and to "YYYY-03-31".
        String exampleDate = year + "-" + strMonth + "-" + strfrom;
        String exampleDate2 = year + "-" + strMonth + "-" + strto;
        // Loads markers for the month shown when the view first opens; the listeners below repeat
        // the same steps for each later page.
        getAllAttendance(exampleDate, exampleDate2);
        // Same range building as above, run after the user pages forward, so the markers follow
        // the new month.
        calendarView.setOnForwardPageChangeListener(new OnCalendarPageChangeListener() {
            @Override
            public void onChange() {
                int month = calendarView.getCurrentPageDate().get(Calendar.MONTH);
                month = month + 1;

                int lastDate = calendarView.getCurrentPageDate().getActualMaximum(Calendar.DAY_OF_MONTH);
                int firstDate = calendarView.getCurrentPageDate().getActualMinimum(Calendar.DAY_OF_MONTH);
                int year = calendarView.getCurrentPageDate().get(Calendar.YEAR);
                String strMonth = "";
                if (String.valueOf(month).length() == 1) {
                    strMonth = "0" + month;
                } else {
                    strMonth = String.valueOf(month);
                }
                String from = "0" + firstDate;
                String to = lastDate + "";

                String exampleDate = year + "-" + strMonth + "-" + from;
                String exampleDate2 = year + "-" + strMonth + "-" + to;
                getAllAttendance(exampleDate, exampleDate2);
            }
        });
        // Mirror of the forward listener for paging back; both must build identical strings or the
        // two directions would query different ranges.
        calendarView.setOnPreviousPageChangeListener(new OnCalendarPageChangeListener() {
            @Override
            public void onChange() {
                int month = calendarView.getCurrentPageDate().get(Calendar.MONTH);
                month = month + 1;

                int lastDate = calendarView.getCurrentPageDate().getActualMaximum(Calendar.DAY_OF_MONTH);
                int firstDate = calendarView.getCurrentPageDate().getActualMinimum(Calendar.DAY_OF_MONTH);
                int year = calendarView.getCurrentPageDate().get(Calendar.YEAR);
                String strMonth = "";
                if (String.valueOf(month).length() == 1) {
                    strMonth = "0" + month;
                } else {
                    strMonth = String.valueOf(month);
                }
                String strfrom = "0" + firstDate;
                String strto = lastDate + "";


                String exampleDate = year + "-" + strMonth + "-" + strfrom;
                String exampleDate2 = year + "-" + strMonth + "-" + strto;
                getAllAttendance(exampleDate, exampleDate2);
            }
        });
        return root;
    }

    /**
     * Gets the absent days for a range, adds them to the markers built by getAllAttendance, then
     * shows the whole list on the calendar. events is changed in place, so what was collected
     * earlier stays in the list. On a network error setEvents is never called, so nothing from
     * either request is shown.
     */
    public void getAllAbsentDates(String from, String to, List<EventDay> events) {

        // This dialog is separate from the one in getAllAttendance, which has already been
        // dismissed by the time this response arrives.
        ProgressDialog loading = ProgressDialog.show(getActivity(), "", "Loading Attendance please wait..", true);
        // The range and the user id go as POST form fields from getParams; the server is expected
        // to answer with a JSON array of objects that each have "selected_date".
        StringRequest sr = new StringRequest(Request.Method.POST, IpConfig.ip + "/Attendance/AbsentDates/", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONArray resp = new JSONArray(response);
                    for (int i = 0; i < resp.length(); i++) {
                        JSONObject obj = (JSONObject) resp.get(i);
                        Calendar calendar = Calendar.getInstance();
                        Calendar calendar1 = Calendar.getInstance();
                        Calendar calendar2 = Calendar.getInstance();
                        // selected_date is read as "yyyy-MM-dd": characters 0–3 are the year, 5–6
                        // the month (less one for zero-based Calendar months), 8 onward the day.
                        // Only the date fields are set, so the time of day stays at the moment
                        // getInstance was called.
                        calendar.set(Integer.parseInt(obj.getString("selected_date").substring(0, 4)), Integer.parseInt(obj.getString("selected_date").substring(5, 7)) - 1, Integer.parseInt(obj.getString("selected_date").substring(8)));
                        // The joining date from commonUtilities uses the same "yyyy-MM-dd" layout.
                        // It is parsed again on every pass of the loop. A badly formed value
                        // throws and stops the loop.
                        calendar1.set(Integer.parseInt(commonUtilities.getDoj().substring(0, 4)), Integer.parseInt(commonUtilities.getDoj().substring(5, 7)) - 1, Integer.parseInt(commonUtilities.getDoj().substring(8)));
                        // Mark only non-Sunday past dates after the joining date as absent
                        if (calendar.get(Calendar.DAY_OF_WEEK) != 1) {
                            // calendar2 is left at the current time. calendar1 is created after
                            // calendar, so its time of day is the same or later, and a date equal
                            // to the joining day is therefore not after it and is skipped.
                            if (calendar2.after(calendar) && calendar.after(calendar1)) {
                                events.add(new EventDay(calendar, R.drawable.mp));
                            }
                        }
                    }
                    // The dialog is dismissed on the success path, the catch path and again below.
                    // Any parse error therefore still clears it.
                    loading.dismiss();
                } catch (Exception e) {
                    loading.dismiss();
                    e.printStackTrace();
                }
                Log.d("TAG", "onResponse: " + String.valueOf(events));
                // Runs even when parsing failed partway, so the calendar shows everything added
                // before the failure, including the attendance, leave and holiday markers.
                calendarView.setEvents(events);
                loading.dismiss();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                loading.dismiss();
                Log.d("TAG", "onErrorResponse: " + error.toString());
            }
        }) {
            // Volley calls this when it builds the request body; from, to and the user id are
            // captured when getAllAbsentDates is called.
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("from", from);
                params.put("to", to);
                params.put("userId", commonUtilities.getUserId());
                return params;
            }
        };
        queue.add(sr);
    }

    /**
     * from and to are not part of this GET; the server returns the user's records by id alone, and
     * the range is only passed on to getAllAbsentDates. If the response cannot be parsed, the
     * absent request is never made and the calendar keeps its old markers.
     */
    public void getAllAttendance(String from, String to) {
        final ProgressDialog loading = ProgressDialog.show(getActivity(), "", "Loading Attendance please wait..", true);
        StringRequest sr = new StringRequest(Request.Method.GET, IpConfig.ip + "/Attendance/Attendance/" + commonUtilities.getUserId(), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                // A fresh list per response, so markers from a previously viewed month are not
                // carried over.
                List<EventDay> events = new ArrayList<>();
                try {
                    // The response must be an object with "attendance", "leaves" and "holidays"
                    // arrays. A missing key throws a JSONException into the catch and no markers
                    // are set.
                    JSONObject obj = new JSONObject(response);
                    JSONArray arr = obj.getJSONArray("attendance");
                    JSONArray leaves = obj.getJSONArray("leaves");
                    JSONArray holiday = obj.getJSONArray("holidays");
                    for (int i = 0; i < holiday.length(); i++) {
                        JSONObject obj1 = (JSONObject) holiday.get(i);
                        Calendar calendar = Calendar.getInstance();
                        // Holiday dates are "yyyy-MM-dd", unlike leave and attendance dates below,
                        // which are "dd-MM-yyyy".
                        int year = Integer.parseInt(obj1.getString("date").substring(0, 4));
                        int month = Integer.parseInt(obj1.getString("date").substring(5, 7));
                        int day = Integer.parseInt(obj1.getString("date").substring(8));
                        Log.d("TAG", "onErrorResponse holiday: " + year + " " + (month - 1) + " " + day);
                        calendar.set(year, month - 1, day);
                        events.add(new EventDay(calendar, R.drawable.ic_holiday));
                    }

                    // Each leave puts a marker on its end date, chosen by leaveTypeId. Types other
                    // than 1 also get a marker on every date that CommonUtilities.getDates returns
                    // for the from/to pair.
                    for (int i = 0; i < leaves.length(); i++) {
                        JSONObject obj1 = (JSONObject) leaves.get(i);

                        // "dd-MM-yyyy": characters 0–1 are the day, 3–4 the month, 6 onward the
                        // year.
                        int lday = Integer.parseInt(obj1.getString("dateTo").substring(0, 2));
                        int lmonth = Integer.parseInt(obj1.getString("dateTo").substring(3, 5));
                        int lyear = Integer.parseInt(obj1.getString("dateTo").substring(6));

                        int fday = Integer.parseInt(obj1.getString("dateFrom").substring(0, 2));
                        int fmonth = Integer.parseInt(obj1.getString("dateFrom").substring(3, 5));
                        int fyear = Integer.parseInt(obj1.getString("dateFrom").substring(6));

                        List<Date> dates = CommonUtilities.getDates(obj1.getString("dateFrom"), obj1.getString("dateTo"));

                        Calendar ldate = Calendar.getInstance();
                        ldate.set(lyear, lmonth - 1, lday);

                        Calendar fdate = Calendar.getInstance();
                        fdate.set(fyear, fmonth - 1, fday);

                        // Icon used for any leaveTypeId other than 1, 2 or 3.
                        int holidayType = R.drawable.ic_a;


                        // leaveTypeId comes as a string and is parsed on each check; a non-numeric
                        // value throws and ends the whole response in the catch.
                        if (Integer.parseInt(obj1.getString("leaveTypeId")) == 1) {
                            holidayType = R.drawable.ic_coff;
                            // Type 1 shows the start date as present (ic_p) and only the end date
                            // with the c-off icon, since the range loop below is skipped for it.
                            events.add(new EventDay(fdate, R.drawable.ic_p));
                        }
                        if (Integer.parseInt(obj1.getString("leaveTypeId")) == 2) {
                            holidayType = R.drawable.ic_lwp;
                        }
                        if (Integer.parseInt(obj1.getString("leaveTypeId")) == 3) {
                            holidayType = R.drawable.ic_cl;
                        }
                        // The end date is added here for every leave type, before the range loop
                        // adds the dates from getDates.
                        events.add(new EventDay(ldate, holidayType));
                        if (Integer.parseInt(obj1.getString("leaveTypeId")) != 1) {
                            for (int j = 0; j < dates.size(); j++) {
                                Calendar calendar = Calendar.getInstance();
                                calendar.setTime(dates.get(j));
                                events.add(new EventDay(calendar, holidayType));
                            }
                        }
                    }

                    // Attendance rows are added last, each as a present marker on its
                    // "attendanceDate" in "dd-MM-yyyy".
                    for (int i = 0; i < arr.length(); i++) {
                        JSONObject obj1 = (JSONObject) arr.get(i);
                        Calendar calendar = Calendar.getInstance();
                        int day = Integer.parseInt(obj1.getString("attendanceDate").substring(0, 2));
                        int month = Integer.parseInt(obj1.getString("attendanceDate").substring(3, 5));
                        int year = Integer.parseInt(obj1.getString("attendanceDate").substring(6));
                        Log.d("TAG", "onErrorResponse: " + year + " " + (month - 1) + " " + day);
                        calendar.set(year, month - 1, day);
                        events.add(new EventDay(calendar, R.drawable.ic_p));
                    }

                    // Hands the collected list on; it is shown only when the absent-dates response
                    // arrives.
                    getAllAbsentDates(from, to, events);
                    loading.dismiss();
                } catch (Exception e) {
                    loading.dismiss();
                    e.printStackTrace();
                }
                // Dismissing here does not wait for getAllAbsentDates, which shows its own dialog.
                loading.dismiss();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                loading.dismiss();
                Log.d("TAG", "onErrorResponse: " + error.toString());
            }
        });
        queue.add(sr);
    }
}
