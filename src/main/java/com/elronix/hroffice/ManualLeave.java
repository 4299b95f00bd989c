/*
 * A fragment holding the form where a user files a leave request of one of three types, chosen by
 * the cl, coff and lwp radio buttons. It loads the user's holidays from the server and the joining
 * date from CommonUtilities, and both later limit which dates are accepted. Dates are picked into
 * tv_start and tv_end, and those labels' text is the date value that the checks and the request
 * all read. Pressing apply first runs the Sunday and holiday check on the end date, then
 * applyLeave validates the input and POSTs to /Attendance/AddLeaves. On success it switches
 * SecActivity to the leave list.
 */
package com.elronix.hroffice;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.elronix.IpConfig;
import com.elronix.R;
import com.elronix.SecActivity;
import com.elronix.utilities.CommonUtilities;

import in.rennevia.dynamiccomponent.utils.CommonUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONObject;

public class ManualLeave extends Fragment {
    /**
     * Selects the leave type, and its listener keeps s_leaveType and the labels in step with the
     * checked button.
     */
    RadioGroup leaveType;
    Spinner fromSession, toSession;
    /**
     * Session names sent to the server, taken from the spinners or fixed for a C-off in
     * applyLeave.
     */
    String s_fromSession, s_toSession;
    ImageView start, end;
    TextView tv_start, tv_end;
    EditText ed_reason;
    RequestQueue queue;
    CommonUtilities commonUtilities;
    String reason;
    double totalLeaves;
    double coff;
    TextView startLabel, endLabel;
    CommonUtils commonUtils;
    TextView list;
    /**
     * Leave type code sent as leaveTypeId: "1" for coff, "2" for lwp, "3" for cl.
     */
    String s_leaveType;

    /**
     * Joining date rebuilt as dd-MM-yyyy by getUserJoiningDate, and used by setDate as the
     * earliest date a picker can select.
     */
    String userJoiningDate;
    /**
     * Result of the last checkSundayandHoliday run, and the gate on applyLeave in the apply
     * handler; it starts true, so a first submit with no checked dates still goes through.
     */
    boolean checkSundaysandHolidays = true;

    /**
     * Flags set by checkSundayandHolidayForWorkingDate for the start date; they only choose which
     * error message appears after a rejected submit.
     */
    boolean checkSundaysforWD = false;
    boolean isHolidayFOrWD = false;
    String dayOfWeek = "";

    /**
     * Spinner items and their positions; applyLeave indexes this array with
     * getSelectedItemPosition, so the order here must match the adapter built from it.
     */
    String[] sessions = {"First Session", "Second Session"};
    /**
     * Holiday dates as d-M-yyyy strings with no leading zeros, filled when the response to
     * getAllAttendance arrives. Until then it is empty and no date matches a holiday.
     */
    List<String> holidaysList = new ArrayList<>();

    Calendar coffDate;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_manual_leave, container, false);

        commonUtilities = new CommonUtilities(getActivity());
        commonUtils = new CommonUtils();

        // One request queue for the fragment, shared by the holiday fetch and the leave
        // submission.
        queue = Volley.newRequestQueue(getActivity());

        fromSession = root.findViewById(R.id.startSession);
        toSession = root.findViewById(R.id.endSession);
        start = root.findViewById(R.id.startDate);
        end = root.findViewById(R.id.endDate);
        tv_start = root.findViewById(R.id.startDate_tv);
        tv_end = root.findViewById(R.id.endDate_tv);
        startLabel = root.findViewById(R.id.start_label);
        endLabel = root.findViewById(R.id.end_label);
        leaveType = root.findViewById(R.id.leaveType);
        ed_reason = root.findViewById(R.id.reason);
        list = root.findViewById(R.id.seAll);

        // The holiday GET is asynchronous, so holidaysList fills later. The joining date is read
        // at once, before any picker can open, and setDate needs it.
        getAllAttendance();
        getUserJoiningDate();

        // Applies the layout's initially checked button. The coff labels here say "Working Date",
        // while the change listener below sets "Leave Date" for the same button.
        switch (leaveType.getCheckedRadioButtonId()) {
            case R.id.cl:
                s_leaveType = "3";

                startLabel.setText("Start Date :");
                endLabel.setText("End Date :");
                fromSession.setVisibility(View.VISIBLE);
                toSession.setVisibility(View.VISIBLE);
                break;

            case R.id.coff:
                s_leaveType = "1";

                startLabel.setText("Working Date :");
                endLabel.setText("C-off Date :");
                fromSession.setVisibility(View.GONE);
                toSession.setVisibility(View.GONE);
                break;

            case R.id.lwp:
                s_leaveType = "2";
                startLabel.setText("Start Date :");
                endLabel.setText("End Date :");
                fromSession.setVisibility(View.VISIBLE);
                toSession.setVisibility(View.VISIBLE);
                break;
        }
        // One adapter serves both spinners, so each offers the same two sessions, and position 0
        // is "First Session".
        ArrayAdapter ad = new ArrayAdapter(getActivity(), android.R.layout.select_dialog_item, sessions);
        fromSession.setAdapter(ad);
        toSession.setAdapter(ad);

        list.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the full leave list through the activity's static navigation. listType is
                // set before the menu item is selected, so the list screen can read it.
                SecActivity.listType = "SelectAllLeaves";
                SecActivity.navigationView.setCheckedItem(R.id.list);
                SecActivity.main.onNavigationItemSelected(SecActivity.navigationView.getMenu().findItem(R.id.list));
            }
        });

        // The start picker is capped at today and the end picker is not; both start no earlier
        // than the joining date.
        start.setOnClickListener(v -> setDate(tv_start, true));

        end.setOnClickListener(v -> setDate(tv_end, false));

        leaveType.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.cl:
                        s_leaveType = "3";
                        startLabel.setText("Start Date :");
                        endLabel.setText("End Date :");
                        fromSession.setVisibility(View.VISIBLE);
                        toSession.setVisibility(View.VISIBLE);
                        break;
                    case R.id.coff:
                        s_leaveType = "1";
                        startLabel.setText("Leave Date :");
                        endLabel.setText("Coff Date :");
                        fromSession.setVisibility(View.GONE);
                        toSession.setVisibility(View.GONE);
                        break;
                    case R.id.lwp:
                        s_leaveType = "2";
                        startLabel.setText("Start Date :");
                        endLabel.setText("End Date :");
                        fromSession.setVisibility(View.VISIBLE);
                        toSession.setVisibility(View.VISIBLE);
                        break;
                }
            }
        });

        // Every press re-checks the end date, whatever the leave type. The check is skipped while
        // either label still shows the "dd-mm-yyyy" placeholder, because checkSundayandHoliday
        // cuts the text by fixed positions.
        root.findViewById(R.id.applyLeave).setOnClickListener(v -> {

            if (!tv_start.getText().toString().equals("dd-mm-yyyy") && !tv_end.getText().toString().equals("dd-mm-yyyy")) {
                checkSundayandHoliday();
            }

            // If the check was skipped, the flag keeps the result of the previous check, or true
            // on the first press.
            if (checkSundaysandHolidays) {
                applyLeave();
            }


        });

        return root;
    }

    /**
     * Opens a date picker that writes the chosen date into the given label as dd-MM-yyyy. The
     * dialog first shows today's date.
     */
    public void setDate(TextView date, boolean isStart) {


        //  Getting today date

        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);

        // The variable is named DatePicker, which hides the widget class of that name inside this
        // method; the listener's parameter type still resolves to the widget class.
        final DatePickerDialog DatePicker = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {


                SimpleDateFormat simpleDateFormat1 = new SimpleDateFormat("dd-MM-yyyy");
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd-MM-yyyy");

                // strDate3 is the picked date, and strDate2 is whatever start date is shown now.
                // The picked date is parsed first, so it is set even when the start label still
                // holds the placeholder and its parse throws.
                Date strDate2 = null;
                Date strDate3 = null;
                try {
                    strDate3 = simpleDateFormat1.parse(dayOfMonth + "-" + (1 + month) + "-" + year);
                    strDate2 = simpleDateFormat.parse(tv_start.getText().toString());


                } catch (ParseException e) {
                    e.printStackTrace();
                }


                // Only a C-off needs its two dates to differ; a leave may start and end on one day.
                if ("1".equals(s_leaveType) && tv_start.getText().equals(simpleDateFormat1.format(strDate3))) {

                    commonUtils.showSnack("Working date and C-off date should not be same", date);


                } else if (!isStart) {
                    // A null strDate2 means no start date has been chosen yet, so the end date is
                    // accepted with no order check.
                    if (strDate2 != null && strDate3 != null) {


                        // Only a strictly earlier end date is refused, so for cl and lwp the end
                        // may equal the start. For example, start 10-03-2024 and picked 09-03-2024
                        // shows the snack and leaves the label unchanged.
                        if (strDate2.after(strDate3)) {

                            commonUtils.showSnack("C-off date should not be less than Working Date", date);
                            return;


                        } else {
                            date.setText(simpleDateFormat1.format(strDate3));
                            return;
                        }
                    }
                    date.setText(simpleDateFormat1.format(strDate3));
                } else {
                    date.setText(simpleDateFormat1.format(strDate3));
                }
            }
        }, year, month, day);


        SimpleDateFormat myFormat = new SimpleDateFormat("dd-MM-yyyy");

        Date date1 = null;
        try {
            // userJoiningDate comes from getUserJoiningDate, which must have run first. For
            // example, "14-07-2021" parses to that midnight, in local time.
            date1 = myFormat.parse(userJoiningDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }


        long now = Calendar.getInstance().getTimeInMillis();

        Calendar joiningDateCal = Calendar.getInstance();


        joiningDateCal.setTime(date1);

        long joiningDateLong = joiningDateCal.getTimeInMillis();

        Log.d("LeaveLog", "Now=" + now + "\nJoining Date=" + joiningDateLong);

        // Dates before the joining date cannot be chosen in either picker.
        DatePicker.getDatePicker().setMinDate(joiningDateLong);


        if (isStart) {
            try {

                // Only the start picker is limited to today, so a start date cannot lie in the
                // future while an end date can.
                DatePicker.getDatePicker().setMaxDate(new Date().getTime());
            } catch (Exception e) {
                e.printStackTrace();
            }


        }

        DatePicker.show();

    }


    public float getDifference(String text, String text1) {

        SimpleDateFormat myFormat = new SimpleDateFormat("dd-MM-yyyy");
        float daysBetween = 0;
        try {
            Date[] pDates = {myFormat.parse(text), myFormat.parse(text1)};
            long difference = pDates[0].getTime() - pDates[1].getTime();
            // The millisecond difference is rounded to whole days, since a day across a
            // daylight-saving change is 23 or 25 hours long, before the +1. For example,
            // 01-03-2024 to 03-03-2024 gives 2, counted inclusively as 3. Argument order does not
            // matter, and a parse failure returns 0.
            daysBetween = Math.abs(Math.round(difference / (1000.0 * 60 * 60 * 24)));
            daysBetween++;
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return daysBetween;
    }

    /**
     * Validates the form and queues the POST. Each path returns 0, whether it stops early or sends
     * the request, and every early return first dismisses the progress dialog shown below.
     */
    public int applyLeave() {

        ProgressDialog pd;
        // Shown before validation, so each failure path below has to dismiss it.
        pd = ProgressDialog.show(getActivity(), "", "Submitting please wait..", true);
        reason = ed_reason.getText().toString().trim();
        if (reason.length() > 0) {
        } else {
            pd.dismiss();
            commonUtilities.showPopup("Please Enter Reason");
            ed_reason.setError("Please Enter Reason");
            return 0;
        }

        // s_leaveType is null only when no radio button was checked at creation and none has been
        // checked since.
        if (s_leaveType == null) {
            pd.dismiss();
            commonUtilities.showPopup("Select Leave Type");
            return 0;

        } else {

            // A C-off always covers full days, so its sessions are fixed to the first and second
            // session, not read from the hidden spinners.
            if (s_leaveType.equals("1")) {

                coff = Double.parseDouble(commonUtilities.getRemainigCoff());
                s_fromSession = "First Session";
                s_toSession = "Second Session";

            } else if (s_leaveType.equals("3")) {
                // Casual leave must fit the remaining balance. getDifference counts days
                // inclusively and ignores sessions, so 01-03-2024 to 03-03-2024 needs 3 days, and
                // with 2.5 left the request is refused.
                totalLeaves = Double.parseDouble(commonUtilities.getRemainingLeaves());
                if (getDifference(tv_start.getText().toString().trim(), tv_end.getText().toString().trim()) > totalLeaves) {
                    pd.dismiss();
                    commonUtilities.showPopup("You Don't have enough Casual Leaves");
                    return 0;
                } else {
                    s_fromSession = sessions[fromSession.getSelectedItemPosition()];
                    s_toSession = sessions[toSession.getSelectedItemPosition()];
                }
            } else if (s_leaveType.equals("2")) {
                s_fromSession = sessions[fromSession.getSelectedItemPosition()];
                s_toSession = sessions[toSession.getSelectedItemPosition()];
            }


            // The request body is built in getParams when Volley sends it, so it reads the fields
            // as they are at that moment, not when the request was created.
            StringRequest stringRequest = new StringRequest(Request.Method.POST, IpConfig.ip + "/Attendance/AddLeaves",
                    response -> {

                        // Runs before the response is read, so the flags it sets are ready for
                        // choosing the message in the failure branch below.
                        if (!tv_start.getText().toString().equals("dd-mm-yyyy") && !tv_end.getText().toString().equals("dd-mm-yyyy")) {
                            checkSundayandHolidayForWorkingDate();
                        }

                        Log.d("RespLog", "onResponse resplog: " + response);

                        // entityHas turns the response into a map, and only its "status" key is
                        // used. "true" means the request was stored, and "taken" means this C-off
                        // was added before.
                        Map<String, String> map = commonUtils.entityHas(response);
                        boolean status = Boolean.parseBoolean(map.get("status"));
                        if (status) {
                            Log.d("LeaveLog", "In else-if of Success");
                            commonUtilities.showPopup("Submitted Successfully");
                            SecActivity.listType = "SelectAllLeaves";
                            SecActivity.navigationView.setCheckedItem(R.id.list);
                            SecActivity.main.onNavigationItemSelected(SecActivity.navigationView.getMenu().findItem(R.id.list));
                        } else if (!tv_start.getText().toString().equals("dd-mm-yyyy") && !tv_end.getText().toString().equals("dd-mm-yyyy")) {
                            String status1 = map.get("status");
                            if (status1.equalsIgnoreCase("taken")) {
                                Log.d("LeaveLog", "In else-if of taken");
                                commonUtilities.showPopup("You've already added this C-off");
                            } else {

                                if (isHolidayFOrWD || checkSundaysforWD) {

                                    commonUtilities.showPopup("Something went wrong please try again");
                                } else {

                                    commonUtilities.showPopup("You can't Apply C-off on " + tv_start.getText().toString().trim());
                                }

                            }

                        } else commonUtilities.showPopup("Please select dates");
                        // Dismissed at the end of every success or failure branch. The error
                        // listener dismisses it on its own.
                        pd.dismiss();


                    }, error -> {
                pd.dismiss();
                Log.d("TAG", "onErrorResponse: " + error.toString());
                commonUtilities.showPopup("Something went wrong please try again");
            }) {

                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    Map<String, String> params = new HashMap<>();
                    // The same user id is sent as both the leave owner and the one who added it.
                    params.put("userId", commonUtilities.getUserId());
                    params.put("addedBy", commonUtilities.getUserId());
                    // Dates go to the server in the dd-MM-yyyy form shown in the labels.
                    params.put("dateFrom", tv_start.getText().toString().trim());
                    params.put("dateTo", tv_end.getText().toString().trim());
                    params.put("fromSession", s_fromSession);
                    params.put("toSession", s_toSession);
                    params.put("leaveReason", reason);
                    params.put("leaveTypeId", s_leaveType);
                    Log.d("TAG", "getParams: " + params);
                    return params;
                }

            };
            queue.add(stringRequest);
        }


        return 0;
    }


    /**
     * Fetches the user's attendance data and collects only its "holidays" entries into
     * holidaysList. Each holiday's "date" is read by fixed positions as yyyy-MM-dd.
     */
    public void getAllAttendance() {

        ProgressDialog pd;
        pd = ProgressDialog.show(getActivity(), "", "Loading Holidays please wait..", true);
        StringRequest stringRequest = new StringRequest(Request.Method.GET, IpConfig.ip + "/Attendance/Attendance/" + commonUtilities.getUserId(), response -> {

            try {
                JSONObject object = new JSONObject(response);
                JSONArray jsonArray = object.getJSONArray("holidays");
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject object1 = (JSONObject) jsonArray.get(i);
                    // For example, "2024-03-05" gives year 2024, month 3 and day 5. Integer
                    // parsing drops the leading zeros, so the entry stored is "5-3-2024".
                    int year = Integer.parseInt(object1.getString("date").substring(0, 4));
                    int month = Integer.parseInt(object1.getString("date").substring(5, 7));
                    int date = Integer.parseInt(object1.getString("date").substring(8));
                    Log.d("TAG", "onErrorResponse holiday: " + year + " " + (month - 1) + " " + date);

                    String dateForComparison = String.valueOf(date);
                    String monthForComparison = String.valueOf(month);

                    dateForComparison.replaceFirst("0", "");
                    monthForComparison.replaceFirst("0", "");


                    // Holidays are kept as d-M-yyyy, without leading zeros
                    String dateForComparisonUniversal = dateForComparison + "-" + monthForComparison + "-" + year;

                    holidaysList.add(dateForComparisonUniversal);

                    Log.d("LeaveLog", "Holidays=\nyear=" + year + " month=" + month + " date=" + date);
                }
                // If an entry is malformed, the catch dismisses the dialog and the holidays read
                // before it stay in the list.
                pd.dismiss();
            } catch (Exception e) {
                pd.dismiss();
                e.printStackTrace();
            }
            pd.dismiss();
        }, error -> {
            pd.dismiss();
            Log.d("LeaveLog", "onErrorResponse: " + error.toString());
        });
        queue.add(stringRequest);

    }

    /**
     * Decides whether the end date in tv_end is a Sunday or a holiday, shows a popup if so, and
     * sets checkSundaysandHolidays for the apply handler. tv_end must hold a full dd-MM-yyyy date,
     * because the text is cut at fixed offsets.
     */
    public void checkSundayandHoliday() {

        String day = tv_end.getText().toString().substring(0, 2);
        String month = tv_end.getText().toString().substring(3, 5);
        String year = tv_end.getText().toString().substring(6);
        String coff_selected_date_ori = "";

        int count = 0;

        // Removing Zero
        for (int i = 0; i < month.length(); i++) {
            if (month.charAt(i) == '0')
                count++;
            else
                break;
        }
        // Removes the leading zeros counted above, so "03" becomes "3", which is the form
        // holidaysList uses.
        StringBuffer sb2 = new StringBuffer(month);
        String month_new = String.valueOf(sb2.replace(0, count, ""));

        // Removing Zero
        count = 0;
        for (int i = 0; i < day.length(); i++) {
            if (day.charAt(i) == '0')
                count++;
            else
                break;
        }
        StringBuffer sb = new StringBuffer(day);
        String day_new = String.valueOf(sb.replace(0, count, ""));


        // For example, "05-03-2024" becomes "5-3-2024". SimpleDateFormat still parses single-digit
        // day and month fields against dd-MM-yyyy.
        coff_selected_date_ori = day_new + "-" + month_new + "-" + year;
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd-MM-yyyy");

        Date date = null;
        try {
            date = simpleDateFormat.parse(coff_selected_date_ori);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        Log.d("LeaveLog", "Day=" + calendar.get(Calendar.DAY_OF_WEEK));
        Log.d("LeaveLog", "coff_selected_date=" + date);
        Log.d("LeaveLog", "coff_selected_date_ori=" + coff_selected_date_ori);

        boolean isMatch = false;

        // A plain string match against each holiday; the whole list is scanned even after a match.
        for (String i : holidaysList) {
            Log.d("LeaveLog", "i=" + i);

            Log.d("LeaveLog", "coff selected date=" + coff_selected_date_ori);

            if (Objects.equals(i, coff_selected_date_ori)) {
                isMatch = true;
            }
        }

        // A Sunday is tested before a holiday match, so a holiday that falls on a Sunday gets the
        // Sunday message.
        if (calendar.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY) {
            Log.d("LeaveLog", "In if of Sunday");

            commonUtilities.showPopup("You can't apply for C-off on Sunday");

            tv_end.setError(null);

            checkSundaysandHolidays = false;
        } else if (isMatch) {

            Log.d("LeaveLog", "In else-if of Holiday");
            commonUtilities.showPopup("You can't apply for C-off on Holidays");

            tv_end.setError(null);


            checkSundaysandHolidays = false;
        } else {
            // The flag is reset to true only here, so a date that passes clears an earlier
            // failure.
            checkSundaysandHolidays = true;
        }

    }

    /**
     * Checks the start date in tv_start the same way as checkSundayandHoliday, but only sets flags
     * and shows nothing. The flags are only ever set to true here, so once set they stay set for
     * the life of the fragment.
     */
    public void checkSundayandHolidayForWorkingDate() {

        // Getting Date & month
        String day = tv_start.getText().toString().substring(0, 2);
        String month = tv_start.getText().toString().substring(3, 5);
        String year = tv_start.getText().toString().substring(6);
        String coff_selected_date_ori = "";

        int count = 0;

        // Removing Zero
        for (int i = 0; i < month.length(); i++) {
            if (month.charAt(i) == '0')
                count++;
            else
                break;
        }
        StringBuffer sb2 = new StringBuffer(month);
        String month_new = String.valueOf(sb2.replace(0, count, ""));

        // Removing Zero
        count = 0;
        for (int i = 0; i < day.length(); i++) {
            if (day.charAt(i) == '0')
                count++;
            else
                break;
        }
        StringBuffer sb = new StringBuffer(day);
        String day_new = String.valueOf(sb.replace(0, count, ""));


        coff_selected_date_ori = day_new + "-" + month_new + "-" + year;
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd-MM-yyyy");

        Date date = null;
        try {
            date = simpleDateFormat.parse(coff_selected_date_ori);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        Calendar calendar = Calendar.getInstance();
        // If the parse fails, the calendar keeps the current date, and the Sunday test then
        // applies to today.
        if (date != null) {
            calendar.setTime(date);
        }

        for (String i : holidaysList) {
            if (Objects.equals(i, coff_selected_date_ori)) {
                isHolidayFOrWD = true;
            }
        }


        if (calendar.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY) {
            checkSundaysforWD = true;
        }

    }

    /**
     * Turns the stored joining date from yyyy-MM-dd into dd-MM-yyyy for setDate. For example,
     * "2021-07-14" becomes "14-07-2021".
     */
    public void getUserJoiningDate() {

        String jd = commonUtilities.getJoiningDate();

        // substring(8) keeps everything after the day's first digit, so a value with a time part
        // after the day would carry it along.
        String dateya = jd.substring(8);
        String monthya = jd.substring(5, 7);
        String yearya = jd.substring(0, 4);
        userJoiningDate = dateya + "-" + monthya + "-" + yearya;

        Log.d("LeaveLog", "UserJoiningDate=" + userJoiningDate);

    }


}
