/*
 * Shows one department's attendance for a chosen day as a list that can be switched between
 * present, absent and on-leave people. Picking a date through the calendar icon or the date text
 * writes it into tv_date and calls getData, which POSTs that text with the department id and keeps
 * the parsed reply in data. The first reply fills arrayList with present users, or with absent
 * users when none are present, and binds a new DayWiseAdapter to it. The three buttons then refill
 * that same list from data and mark the chosen button. Until a reply has arrived, data is null and
 * the buttons only ask for a date.
 */
package com.elronix.hroffice;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.elronix.IpConfig;
import com.elronix.R;
import com.elronix.utilities.CommonUtilities;

import in.rennevia.dynamiccomponent.utils.CommonUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class DayWiseAttendance extends Fragment {
    RequestQueue queue;
    Button presentButton, absentButton, leavesButton;
    DayWiseAdapter dayWiseAdapter;
    TextView tv_date,head;
    ImageView img;
    View view = null;
    ListView list;
    /**
     * Rows behind dayWiseAdapter. getData replaces this reference on each reply, while the buttons
     * clear and refill it in place so the adapter bound to it sees the change.
     */
    ArrayList arrayList = null;
    CommonUtils commonUtils;
    /**
     * Parsed reply of the last successful getData call, read by key as PresentUsers, AbsentUsers
     * and usersOnLeave. It is null before the first reply and is set back to null when a request
     * fails.
     */
    HashMap data;
    CommonUtilities commonUtilities;

    public DayWiseAttendance() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_day_wise_attendance, container, false);
        commonUtilities=new CommonUtilities(getActivity());
        commonUtils=new CommonUtils();
        queue = Volley.newRequestQueue(getActivity());
        // This must run before the listeners below, because they are attached to the views it
        // looks up.
        bindAllViews();

        // The icon and the date text open the same picker, so either one starts a new fetch.
        img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setDate(tv_date);
            }
        });
        tv_date.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setDate(tv_date);
            }
        });
        presentButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A map that exists but lacks this key gets the same prompt as having no date at
                // all.
                if(data!=null && data.containsKey("PresentUsers")){
                    // An empty list leaves the current rows and button colours as they are and
                    // only shows a message.
                    if(commonUtils.entityHasArray(data.get("PresentUsers").toString()).size()>0) {
                        // Clearing and refilling the existing list, instead of assigning a new
                        // one, keeps the adapter made in getData pointing at the rows on screen.
                        arrayList.clear();
                       arrayList.addAll(commonUtils.entityHasArray(data.get("PresentUsers").toString()));
                       dayWiseAdapter.notifyDataSetChanged();
                        head.setText("Time");
                        presentButton.setBackgroundResource(R.color.active);
                        absentButton.setBackgroundResource(R.color.reset);
                        leavesButton.setBackgroundResource(R.color.reset);
                    }else{
                        commonUtils.showSnack("No one is present from your department",presentButton);
                    }
                }else{
                    commonUtils.showSnack("Please Select Date",presentButton);
                }
            }
        });
        absentButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(data!=null && data.containsKey("AbsentUsers")){
                    if(commonUtils.entityHasArray(data.get("AbsentUsers").toString()).size()>0) {
                        arrayList.clear();
                        head.setText("Time");
                        arrayList.addAll(commonUtils.entityHasArray(data.get("AbsentUsers").toString()));
                        dayWiseAdapter.notifyDataSetChanged();
                        absentButton.setBackgroundResource(R.color.active);
                        presentButton.setBackgroundResource(R.color.reset);
                        leavesButton.setBackgroundResource(R.color.reset);
                    }else{
                        // All three buttons anchor their messages on presentButton.
                        commonUtils.showSnack("No one is absent from your department",presentButton);
                    }
                }else{
                    commonUtils.showSnack("Please Select Date",presentButton);
                }
            }
        });
        leavesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(data!=null && data.containsKey("usersOnLeave")){
                    if(commonUtils.entityHasArray(data.get("usersOnLeave").toString()).size()>0) {
                        arrayList.clear();
                        // Leave rows are headed Type, while present and absent rows are headed
                        // Time.
                        head.setText("Type");
                        arrayList.addAll(commonUtils.entityHasArray(data.get("usersOnLeave").toString()));
                        dayWiseAdapter.notifyDataSetChanged();
                        leavesButton.setBackgroundResource(R.color.active);
                        absentButton.setBackgroundResource(R.color.reset);
                        presentButton.setBackgroundResource(R.color.reset);
                    }else{
                        commonUtils.showSnack("No one is on leave from your department",presentButton);
                    }
                }else{
                    commonUtils.showSnack("Please Select Date",presentButton);
                }
            }
        });
        return view;
    }


    public void bindAllViews(){
        img=view.findViewById(R.id.date);
        tv_date=view.findViewById(R.id.date_tv);
        presentButton=view.findViewById(R.id.present);
        absentButton=view.findViewById(R.id.absent);
        list=view.findViewById(R.id.list);
        leavesButton=view.findViewById(R.id.leaves);
        head=view.findViewById(R.id.head);
    }
    /**
     * Opens a date picker that starts on today's date. On confirm it writes the chosen date into
     * the given TextView and then calls getData, which reads that text back as the request's date.
     */
    public void setDate(TextView date) {

        final Calendar c = Calendar.getInstance();
        int mYear = c.get(Calendar.YEAR); // current year
        int mMonth = c.get(Calendar.MONTH); // current month
        int mDay = c.get(Calendar.DAY_OF_MONTH); // current day


        // date picker dialog
        DatePickerDialog datePickerDialog = new DatePickerDialog(getActivity(),
                new DatePickerDialog.OnDateSetListener() {

                    @Override
                    public void onDateSet(DatePicker view, int year,
                                          int monthOfYear, int dayOfMonth) {

                        SimpleDateFormat sdf = new SimpleDateFormat("dd-mm-yyyy");

                        Date tempDate;
                        try {
                            // The picker's month is zero-based, so one is added: a picked March
                            // arrives as 2 and is written as 3.
                            tempDate = sdf.parse(dayOfMonth+"-"+(monthOfYear+1)+"-"+year);
                        } catch (ParseException e) {
                            e.printStackTrace();
                            tempDate = null;
                        }
                        date.setText(sdf.format(tempDate));

                        // Volley reads tv_date only when it builds the parameters, which happens
                        // after the text above is set, so the new date is the one sent.
                        getData();
                    }
                }, mYear, mMonth, mDay);
        datePickerDialog.show();
    }

    public void setListDate(String listDate){
    }

    /**
     * The progress dialog stays up until one of the two callbacks closes it. The method returns
     * before any reply arrives, so its result says nothing about the outcome.
     */
    public int getData() {


        String url = IpConfig.ip + "/Attendance/DayWiseAttendance";
        ProgressDialog progressDialog = ProgressDialog.show(getActivity(), "", "Fetching Data please wait..", true);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                            // response
                        try {
                            // data is replaced before the lists are read. If the reply lacks
                            // PresentUsers or AbsentUsers, get returns null and toString throws.
                            // The catch below takes it, so the old rows stay shown while data
                            // already holds the new map.
                            data=commonUtils.entityHas(response);
                            // For example, when no one is present the absent list is shown with
                            // the absent button marked. When both lists are empty, an empty absent
                            // list is shown.
                            if(commonUtils.entityHasArray(data.get("PresentUsers").toString()).size()>0) {
                                arrayList = commonUtils.entityHasArray(data.get("PresentUsers").toString());
                                presentButton.setBackgroundTintList(getResources().getColorStateList(R.color.active));
                                absentButton.setBackgroundTintList(getResources().getColorStateList(R.color.reset));
                                leavesButton.setBackgroundTintList(getResources().getColorStateList(R.color.reset));
                            }else{
                                arrayList = commonUtils.entityHasArray(data.get("AbsentUsers").toString());
                                absentButton.setBackgroundTintList(getResources().getColorStateList(R.color.active));
                                presentButton.setBackgroundTintList(getResources().getColorStateList(R.color.reset));
                                leavesButton.setBackgroundTintList(getResources().getColorStateList(R.color.reset));
                            }
                            // Each reply gets a new adapter over the new arrayList. The buttons'
                            // notifyDataSetChanged calls act on this latest one.
                            dayWiseAdapter = new DayWiseAdapter(getActivity(), R.layout.raw_day_wise, arrayList);
                            list.setAdapter(dayWiseAdapter);
                            head.setText("Time");
                        } catch (Exception e) {
                            Log.e("TAG", "onResponse: " + e);
                        }
                        // The dialog is dismissed after the try block, so it also closes when
                        // parsing throws.
                        progressDialog.dismiss();
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // error
                       progressDialog.dismiss();
                        Log.d("TAG", "onErrorResponse: " + error.toString());
                        // The date shown has no data, so no other day's rows stay under it.
                        data = null;
                        // arrayList is still null when no earlier reply has built a list. In that
                        // case there is no adapter to notify either.
                        if (arrayList != null) {
                            arrayList.clear();
                            dayWiseAdapter.notifyDataSetChanged();
                        }
                        commonUtils.showSnack("Something went wrong please try again",presentButton);
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                // The date is sent exactly as tv_date shows it, and the department comes from
                // commonUtilities.
                params.put("date", tv_date.getText().toString());
                params.put("deptId",commonUtilities.getDepartmentId());
                Log.d("TAG", "getParams: " + params);
                return params;
            }
        };
        queue.add(stringRequest);
        // The result is always 0.
        return 0;
    }
}
