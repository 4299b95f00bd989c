/*
 * A fragment that lets a user request leave. It first loads the user's holidays from the server
 * and marks them on a calendar. The user taps a start day and an end day, and picks a session for
 * each in a dialog. Picking the end session recomputes the inclusive day count, with half-day
 * deductions, through ascDates and shows how it splits between PL and LWP. Apply then checks the
 * PL balance and the joining date, and posts the request. The dates, sessions, day count and
 * isDatesSelected are shared fields that every step reads, and ascDates rebuilds them each time it
 * is called.
 */
package com.elronix.hroffice;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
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

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

public class Leave extends Fragment {

    public CalendarView leaveCalender;

    /**
     * Labels for the chosen range and the counters. resetCounters rewrites them, and
     * setLeaveCounters fills them once a valid range exists.
     */
    TextView tv_fromDate, tv_toDate, list,totalDays, totalCL, totalCoff, totalLWP;
    Button applyLeave;
    EditText ed_reason;
    RequestQueue queue;

    CommonUtilities commonUtilities;
    CommonUtils commonUtils;
    /**
     * Each session holds "First Session" or "Second Session", as set by the day-session dialog,
     * and is sent as is in the request.
     */
    String reason, fromSession, toSession;

    Calendar fromDate, toDate;
    /**
     * totalLeaves is the remaining PL balance read at view creation. days is the last count
     * computed by ascDates, in half-day steps.
     */
    double totalLeaves, days, coff;
    /**
     * This is true only after ascDates accepts a range of at most 5 days. A new start tap, a reset
     * or a rejected range sets it back to false.
     */
    boolean isDatesSelected = false;
    /**
     * Counts calendar taps within one selection: 1 means the start day and 2 means the end day,
     * and it returns to 0 after the end tap.
     */
    int clickCount = 0;
    /**
     * Holiday days as unpadded "d-M-yyyy" strings, filled by getAllAttendance and matched against
     * the start and end days after a failed submit.
     */
    List<String> holidaysList = new ArrayList<>();

    String leaveType;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_leave, container, false);
        commonUtilities = new CommonUtilities(getActivity());
        commonUtils = new CommonUtils();

        // The stored balances are strings, so a value that is not a number throws
        // NumberFormatException here and the view is not created.
        totalLeaves = Double.parseDouble(commonUtilities.getRemainingLeaves());
        coff = Double.parseDouble(commonUtilities.getRemainigCoff());

        leaveCalender = view.findViewById(R.id.leaveCalender);
        tv_fromDate = view.findViewById(R.id.fromDate);
        tv_toDate = view.findViewById(R.id.toDate);
        list = view.findViewById(R.id.seAll);
        totalDays = view.findViewById(R.id.totalLeave);
        totalCL = view.findViewById(R.id.totalCL);
        totalCoff = view.findViewById(R.id.totalCoff);
        totalLWP = view.findViewById(R.id.totalLWP);
        applyLeave = view.findViewById(R.id.applyLeave);
        ed_reason = view.findViewById(R.id.reason);

        queue = Volley.newRequestQueue(getActivity());

        // The holidays are requested as soon as the view exists, so the calendar icons and
        // holidaysList are ready before the user submits.
        getAllAttendance();

        applyLeave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reason = ed_reason.getText().toString();
                // An empty reason is replaced by "Leave", so the request always carries a reason.
                reason = reason.length() > 0 ? reason : "Leave";

                if (isDatesSelected) {
                    // Every call to ascDates recomputes the range, and these offsets rely on its
                    // zero-padded "dd-MM-yyyy" output: characters 0 to 2 are the day, 3 to 5 the
                    // month, and 6 onward the year.
                    String inputDateStr = ascDates().get(0).substring(0, 2);
                    String inputMonthStr = ascDates().get(0).substring(3, 5);
                    String inputYearStr = ascDates().get(0).substring(6);
                    // The PL shortfall is blocked only while some balance remains. With a balance
                    // of 2 and 3 days chosen, the user is told to apply PL first. With a balance
                    // of 0, the request goes on and is sent with leave type "2".
                    if (totalLeaves > 0 && days > totalLeaves) {
                        commonUtilities.showPopup("Apply PL First");
                    } else {
                        if (isAfterToday(inputYearStr, inputMonthStr, inputDateStr)) {
                            applyLeaves();
                        } else {
                            commonUtilities.showPopup("You can't apply leaves before Joining Date");
                        }
                    }
                } else commonUtilities.showPopup("Select Leave Dates");

            }
        });
        leaveCalender.setOnDayClickListener(new OnDayClickListener() {
            public void onDayClick(EventDay day) {
                // Taps alternate between start and end. An end day before the start day resets the
                // count without opening a session dialog, so the next tap starts a new range.
                clickCount++;
                if (clickCount == 1) {
                    fromDate = day.getCalendar();
                    // A new start date begins a new range, so the last one is no longer selected.
                    isDatesSelected = false;
                    // This dialog only stores the start session. The counters are computed after
                    // the end session is chosen.
                    setDaySession("from");
                } else if (clickCount == 2) {
                    toDate = day.getCalendar();
                    if (fromDate.after(toDate)) {
                        commonUtilities.showPopup("Please Select Proper Dates");
                        clickCount = 0;
                        return;
                    }
                    setDaySession("to");
                    clickCount = 0;
                }
            }
        });
        list.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SecActivity.listType = "SelectAllLeaves";
                SecActivity.navigationView.setCheckedItem(R.id.list);
                SecActivity.main.onNavigationItemSelected(SecActivity.navigationView.getMenu().findItem(R.id.list));
            }
        });

        return view;
    }

    /**
     * Shows a modal session picker that cannot be dismissed without a choice, so a session is
     * always set before the next step. Passing "from" stores the start session; any other value
     * stores the end session and then recomputes the counters.
     */
    public void setDaySession(final String session) {
        View view = View.inflate(getActivity(), R.layout.day_sessions, null);
        final AlertDialog alert = new AlertDialog.Builder(getActivity()).create();
        alert.setView(view);
        alert.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        alert.setCancelable(false);
        alert.show();

        TextView first = view.findViewById(R.id.firstSession);
        TextView second = view.findViewById(R.id.secondSession);

        first.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (session == "from") {
                    fromSession = "First Session";
                } else {
                    toSession = "First Session";
                    setLeaveCounters();
                }
                alert.dismiss();
            }
        });
        second.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (session == "from") {
                    fromSession = "Second Session";
                } else {
                    toSession = "Second Session";
                    setLeaveCounters();
                }
                alert.dismiss();
            }
        });
    }

    /**
     * The reset runs first because it clears isDatesSelected; the ascDates call that follows sets
     * it again when the range is accepted. The list has more than two entries only when both dates
     * parsed and the count is within 5 days, since a rejected range empties it. When the balance
     * covers the count, the whole count is shown as PL. Otherwise the balance is shown as PL and
     * the shortfall as LWP. Example: a balance of 2 and 3.5 days gives rest -1.5, shown as "2.0
     * PL" and "1.5 LWP".
     */
    public void setLeaveCounters() {
        resetCounters();
        double pl;
        if (ascDates().size() > 2) {
            tv_fromDate.setText(ascDates().get(0) + "\n" + fromSession);
            tv_toDate.setText(ascDates().get(1) + "\n" + toSession);

            String d = ascDates().get(2);
            totalDays.setText("Total " + d + " days");

            pl = Double.parseDouble(d);

            double rest = totalLeaves - Math.abs(pl);

            if (rest >= 0){
                if (rest < 0) totalCL.setText(Math.abs(rest) + " PL");
                else totalCL.setText(pl + " PL");
            } else {
                totalCL.setText(totalLeaves + " PL");
                totalLWP.setText(Math.abs(rest) + " LWP");
            }

        }
    }

    /**
     * Besides the labels, this also clears the typed reason and marks the dates as unselected, so
     * Apply asks for dates again until a new range is accepted.
     */
    public void resetCounters(){
        totalLWP.setText("0.0 LWP");
        totalCL.setText("0.0 PL");
        totalCoff.setText("0.0 C-off");
        totalDays.setText("0.0 days");
        tv_fromDate.setText("dd-mm-yyyy");
        tv_toDate.setText("dd-mm-yyyy");
        ed_reason.setText("");
        isDatesSelected = false;
    }
    public String getStringDate(Calendar date) {
        // Calendar months start at 0, hence the +1. The fields are not zero-padded: day 5 in
        // Calendar month 2 becomes "5-3-" followed by the year.
        String formattedDate = date.get(Calendar.DAY_OF_MONTH) + "-" + (date.get(Calendar.MONTH) + 1) + "-" + date.get(Calendar.YEAR);
        return formattedDate;
    }

    /**
     * Returns the start date, the end date and the day count, with both dates formatted as
     * zero-padded "dd-MM-yyyy". As side effects it sets days and isDatesSelected, and on a range
     * over 5 days it clears the calendar and shows a popup. Because it is called again from the
     * click handler, getParams and onResponse, those side effects repeat on each call.
     */
    public ArrayList<String> ascDates() {
        ArrayList<String> dates = new ArrayList<>();
        try {
            SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy");
            Date[] selectedDates = {dateFormat.parse(getStringDate(fromDate)), dateFormat.parse(getStringDate(toDate))};

            Log.d("Holiday", "fromdates=" + dateFormat.parse(getStringDate(fromDate)));

            // The pair is sorted only when the start date's text contains this value; otherwise it
            // keeps tap order, which the day-click check already keeps as start before end.
            if (selectedDates[0].toString().contains("Jan 01 ")) Arrays.sort(selectedDates);
            // For a forward range diff is negative, so its absolute value plus one gives the
            // inclusive count: the 10th to the 12th is -2 days, which becomes 3.
            long diff = selectedDates[0].getTime() - selectedDates[1].getTime();
            // Rounded, since a day across a daylight-saving change is 23 or 25 hours long.
            float daysCount = Math.round(diff / (24 * 60 * 60 * 1000.0));


            dates.add(dateFormat.format(selectedDates[0]));
            dates.add(dateFormat.format(selectedDates[1]));

            days = Math.abs(daysCount) + 1;
            System.out.println("Days: " + TimeUnit.DAYS.convert(diff, TimeUnit.MILLISECONDS));

            // A half day is taken off for a start in the second session and another for an end in
            // the first. Example: the 10th to the 12th is 3 days; starting in the second session
            // makes it 2.5, and also ending in the first makes it 2.
            if (fromSession.equals("Second Session"))
                days = days - 0.5;
            if (toSession.equals("First Session"))
                days = days - 0.5;
            dates.add(String.valueOf(days));
            // Over 5 days, the list is emptied, so callers that check its size see no range.
            if (days > 5){
                dates.clear();
                leaveCalender.clearSelectedDays();
                isDatesSelected = false;
                commonUtilities.showPopup("You can't apply leaves more than 5 days");
            } else {
                isDatesSelected = true;
            }
        } catch (Exception e) {
            Log.e("TAG", "ascDates: " + e);
        }
        return dates;
    }

    public void applyLeaves() {
        final ProgressDialog progressDialog = ProgressDialog.show(getActivity(), "", "Submitting please wait..", true);

        // Leave type "3" is sent when the balance covers the whole count and "2" otherwise.
        // Example: a balance of 2 with 2.5 days gives "2".
        if (days <= totalLeaves)
            leaveType = "3";
        else
            leaveType = "2";

        StringRequest applyLeaves = new StringRequest(Request.Method.POST, IpConfig.ip + "/Attendance/AddLeaves", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d("TAG", "response=: "+response);
                // The chosen dates are turned back into unpadded "d-M-yyyy" form so they can match
                // the holidaysList entries.
                ArrayList<String> listCheck = ascDates();

                String inputDateStr = listCheck.get(0).substring(0, 2);
                String inputMonthStr = ascDates().get(0).substring(3, 5);
                String inputYearStr = ascDates().get(0).substring(6);

                // The leading zeros of the month are counted and then cut off, turning "03" into
                // "3". The same is done for the day below.
                int i = 0;
                for (; i < inputMonthStr.length(); i++) {
                    if (inputMonthStr.charAt(i) != '0') break;
                } //To skip zeros
                CharSequence monthCharSequence = new StringBuffer(inputMonthStr).replace(0, i, "");
                String formattedCharSequenceMonth = String.valueOf(monthCharSequence);

                i=0;
                for (; i < inputDateStr.length(); i++) {
                    if (inputDateStr.charAt(i) != '0') break;
                } //To skip zeros
                CharSequence charSequenceDate = new StringBuffer(inputDateStr).replace(0, i, "");


                String formattedCharSequenceDate = charSequenceDate+"-"+formattedCharSequenceMonth+"-"+inputYearStr;

                String inputDateStrTo = ascDates().get(1).substring(0, 2);
                String inputMonthStrTo = ascDates().get(1).substring(3, 5);
                String inputYearStrTo = ascDates().get(1).substring(6);
                // The end date is unpadded by removing a single leading "0", which is enough for
                // the two-digit day and month.
                String formattedCharSequenceDateTo = inputDateStrTo.replaceFirst("^0","")+"-"+inputMonthStrTo.replaceFirst("^0","")+"-"+inputYearStrTo;

                boolean isHolidays = false;
                // Only the start and end days are compared with the holidays, not the days between
                // them.
                for ( String holiday : holidaysList){
                    Log.d("IsEqual", "i="+holiday+",DateFrom=" + formattedCharSequenceDate + ",ToDate="+formattedCharSequenceDateTo);
                    if (Objects.equals(holiday, formattedCharSequenceDate) ||  Objects.equals(holiday, formattedCharSequenceDateTo)) {
                        isHolidays = true;
                    }
                }

                // A status of "true" counts as success. The fragment then resets itself, switches
                // the screen to the leave list and refreshes the stored user details, which
                // include the balances read at view creation.
                if (Boolean.parseBoolean(commonUtils.entityHas(response).get("status"))) {
                    commonUtilities.showPopup("Submitted Successfully");
                    SecActivity.listType = "SelectAllLeaves";
                    resetCounters();
                    SecActivity.navigationView.setCheckedItem(R.id.list);
                    SecActivity.main.onNavigationItemSelected(SecActivity.navigationView.getMenu().findItem(R.id.list));
                    commonUtilities.fetchUserdetails();
                } else if (commonUtils.entityHas(response).get("status").equalsIgnoreCase("taken")) {
                    commonUtilities.showPopup("You've already applied leave for these Sessions");
                } else if (fromDate.get(Calendar.DAY_OF_WEEK) == 1) {
                    commonUtilities.showPopup("You can't apply for leaves on Sunday");
                }else if (toDate.get(Calendar.DAY_OF_WEEK) == 1) {
                    commonUtilities.showPopup("You can't apply for leaves on Sunday");
                } else if(isHolidays){
                    commonUtilities.showPopup("You can't apply for leaves on Holidays");
                } else {
                    commonUtilities.showPopup("You can't apply for leaves");
                }
                progressDialog.dismiss();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                Log.d("TAG", "onErrorResponse: " + error.toString());
                commonUtilities.showPopup("Something went wrong please try again");
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> param = new HashMap<>();
                param.put("userId", commonUtilities.getUserId());
                param.put("addedBy", commonUtilities.getUserId());
                param.put("dateFrom", ascDates().get(0));
                param.put("dateTo", ascDates().get(1));
                param.put("fromSession", fromSession);
                param.put("toSession", toSession);
                param.put("leaveReason", reason);
                param.put("leaveTypeId", leaveType);
                Log.d("TAG", "getParams: " + param);
                return param;
            }
        };

        queue.add(applyLeaves);
    }

    /**
     * Fetches the user's attendance data and reads only its "holidays" array. Each entry adds a
     * calendar icon and a holidaysList string. Entries are appended without clearing, so a
     * repeated load repeats them; the list is only used for membership tests.
     */
    public void getAllAttendance() {
        final ProgressDialog progressDialog = ProgressDialog.show(getActivity(), "", "Loading Holidays please wait..", true);
        StringRequest getAllattendance1 = new StringRequest(Request.Method.GET, IpConfig.ip + "/Attendance/Attendance/" + commonUtilities.getUserId(), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                List<EventDay> events = new ArrayList<>();
                JSONArray jsonArray;

                JSONObject jsonObject;

                try {
                    jsonObject = new JSONObject(response);
                    jsonArray = jsonObject.getJSONArray("holidays");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject item = (JSONObject) jsonArray.get(i);
                        Calendar calendar = Calendar.getInstance();
                        int date, month, year;
                        // The "date" value is split by position as "yyyy-MM-dd" and the rest of
                        // the string is taken as the day.
                        year = Integer.parseInt(item.getString("date").substring(0, 4));
                        month = Integer.parseInt(item.getString("date").substring(5, 7));
                        date = Integer.parseInt(item.getString("date").substring(8));

                        Log.d("TAG", "onErrorResponse holiday: " + year + " " + (month - 1) + " " + date);
                        // The month is reduced by 1 because Calendar months start at 0.
                        calendar.set(year, month - 1, date);

                        String inputDateToInt = String.valueOf(date);
                        String inputMonthToInt = String.valueOf(month);
                        inputDateToInt.replaceFirst("0","");
                        inputMonthToInt.replaceFirst("0","");
                        // The fields come from parsed integers and so have no leading zeros, which
                        // matches the unpadded form built in onResponse.
                        String holidayDate = inputDateToInt+"-"+inputMonthToInt+"-"+year;
                        holidaysList.add(holidayDate);
                        Log.d("TAG", "Holidays=\nyear=" + year + " month=" + month + " date=" + date);
                        events.add(new EventDay(calendar, R.drawable.ic_holiday));
                        Log.d("TAG", "Item=" + item);
                    }
                    progressDialog.dismiss();
                    leaveCalender.setEvents(events);
                } catch (Exception e) {
                    progressDialog.dismiss();
                    e.printStackTrace();
                }
                Log.d("TAG", "events: " + events);
                progressDialog.dismiss();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                Log.d("TAG", "onErrorResponse: " + error.toString());
            }
        });
        queue.add(getAllattendance1);
    }
    /**
     * Despite its name, this compares the start date with the stored joining date, not with today.
     * It returns true when the start falls on or after the joining date. If either string fails to
     * parse, that side keeps the current time from Calendar.getInstance.
     */
    public boolean isAfterToday(String inputYearStr, String inputMonthStr, String inputDateStr) {
        commonUtilities = new CommonUtilities(getActivity());
        String inputDate,joiningDate;
        joiningDate = commonUtilities.getJoiningDate();
        inputDate = inputYearStr+"-"+inputMonthStr+"-"+inputDateStr;
        Log.d("Alex", "JoiningDate="+joiningDate+"selectedDate="+inputDate);
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        Date inputStringDate = null;
        try {
            inputStringDate = format.parse(inputDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        Calendar c1 = Calendar.getInstance();
        if (inputStringDate != null) {
            c1.setTime(inputStringDate);
        }
        Date joiningDateNew = null;
        try {
            joiningDateNew = format.parse(joiningDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        Calendar c2 = Calendar.getInstance();
        if (joiningDateNew != null) {
            c2.setTime(joiningDateNew);
        }
        return (c1.before(c2) == false);
    }
}
