/*
 * Turns each holiday record into one list row. A record is a map with a yyyy-MM-dd "date" and a
 * "title", and the row shows the date as day, short month name and year beside the title. Holidays
 * dated before the current moment are struck through and, on API 23 and above, drawn in red.
 */
package com.elronix.hroffice;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Paint;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.elronix.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class HolidayAdapter extends ArrayAdapter {
    ArrayList arr;
    Context context;
    public HolidayAdapter( Context context, int resource, ArrayList arr) {
        super(context,resource,arr);
        this.arr=arr;
        this.context=context;
    }
    @SuppressLint("SetTextI18n")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row is inflated on every call and convertView is not reused, so each row starts
        // with the layout's default paint flags and colours, and strike-through never carries over
        // from another holiday.
        View vi = ((LayoutInflater)context.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.holiday_raw, parent, false);
        TextView date,title;
        date=vi.findViewById(R.id.date);
        title=vi.findViewById(R.id.title);
        HashMap record=(HashMap) arr.get(position);
        SimpleDateFormat sdf1=new SimpleDateFormat("yyyy-MM-dd");
        SimpleDateFormat sdf2=new SimpleDateFormat("dd MMM yyyy");
        // If the date string fails to parse, neither text is set and the row keeps the layout's
        // defaults.
        try {
            Date dateTime=sdf1.parse((String) record.get("date"));
            String formattedDate=sdf2.format(dateTime);
            // The parsed date is midnight at the start of that day, so a holiday falling today
            // already counts as past once the day has begun.
            if(new Date().after(dateTime)){
                date.setPaintFlags(date.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                title.setPaintFlags(title.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                // Context.getColor(int) exists only from API 23, so older devices get the
                // strike-through without the red.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    date.setTextColor(context.getColor(R.color.red));
                    title.setTextColor(context.getColor(R.color.red));
                }
            }
            date.setText(formattedDate);
            title.setText((CharSequence) record.get("title"));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return vi;
    }
}
