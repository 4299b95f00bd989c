/*
 * Loads the holiday list each time the view is created and shows it through HolidayAdapter.
 * fetchList GETs the holidays address under IpConfig.ip and keeps a modal progress dialog open
 * until Volley answers. The reply string is turned into a list of records by
 * CommonUtils.entityHasArray and bound to the ListView. A failed request only closes the dialog
 * and logs the error, so the list stays empty.
 */
package com.elronix.hroffice;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.elronix.IpConfig;
import com.elronix.R;

import in.rennevia.dynamiccomponent.utils.CommonUtils;

import java.util.ArrayList;

public class Holidays extends Fragment {

    ListView list;
    View view;
    RequestQueue queue;
    public Holidays() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view= inflater.inflate(R.layout.fragment_holidays, container, false);
        list=view.findViewById(R.id.holidays);
        queue= Volley.newRequestQueue(getActivity());
        // fetchList uses list and queue, so it is called only after both are set.
        fetchList();
        return view;
    }

    public void fetchList() {

        // The dialog is created before the request so that both callbacks can close it.
        ProgressDialog progressDialog = ProgressDialog.show(getActivity(), "", "fetching please wait..", true);
        String url = IpConfig.ip + "Attendance/AllHolidays/";
        StringRequest stringRequest1 = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        // A reply that comes after the screen has gone builds no list; it closes
                        // the dialog while its window is still there.
                        if (getActivity() == null) {
                            if (progressDialog.getWindow().getDecorView().isAttachedToWindow()) progressDialog.dismiss();
                            return;
                        }
                        CommonUtils commonUtils = new CommonUtils();
                        ArrayList holidayList = commonUtils.entityHasArray(response);
                        Log.d("Holidays", "Holidays List" + holidayList);

                        // Each fetch binds a new adapter, which replaces any earlier list instead
                        // of adding to it.
                        HolidayAdapter holidayAdapter = new HolidayAdapter(getActivity(), R.layout.holiday_raw, holidayList);
                        list.setAdapter(holidayAdapter);
                        progressDialog.dismiss();
                    }
                },

                new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {

                        // On failure no adapter is set, so the list stays empty and the user sees
                        // no message.
                        progressDialog.dismiss();
                        Log.d("TAG", "onErrorResponse: " + error);
                    }
                }
        );
        queue.add(stringRequest1);
    }
}
