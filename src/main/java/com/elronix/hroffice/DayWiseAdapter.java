/*
 * Adapter for a day-wise list where each item is a string map: every row shows the person's "name"
 * and, in the second text view, either their "attendanceTime" or a short label for their leave
 * type. The list given to the constructor is passed to ArrayAdapter and also kept in arr, which
 * getView reads by position.
 */
package com.elronix.hroffice;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.elronix.R;

import java.util.ArrayList;
import java.util.HashMap;

public class DayWiseAdapter extends ArrayAdapter {
    ArrayList arr;
    Context context;

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row is inflated for each call; convertView is not used.
        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View root =  inflater.inflate(R.layout.raw_day_wise,parent,false);
        HashMap<String, String> obj = (HashMap<String, String>) arr.get(position);
        TextView name,time;
        name = root.findViewById(R.id.name);
        time = root.findViewById(R.id.time);
        name.setText(obj.get("name"));
        // An attendance time takes precedence; the leave label is used only when there is no time.
        // A row with neither key keeps the layout's default text.
        if(obj.containsKey("attendanceTime")){
            time.setText(obj.get("attendanceTime"));
        }else if(obj.containsKey("leaveTypeId")){
            // Leave type "1" shows "C-off", "2" shows "LWP", and any other value, including "3",
            // shows "PL".
            String holidayType = "PL";
            if(obj.get("leaveTypeId").equals("1")){
                holidayType = "C-off";
            }else if(obj.get("leaveTypeId").equals("2")){
                holidayType = "LWP";
            }
            time.setText(holidayType);
        }
        return root;
    }

    /**
     * The same list goes to the superclass, which drives the row count, and to arr, which getView
     * reads, so both see the same items.
     */
    public DayWiseAdapter(Context context, int resource,  ArrayList arr) {
        super(context, resource,arr);
        this.arr = arr;
        this.context = context;
    }
}
