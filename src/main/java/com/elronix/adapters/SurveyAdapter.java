/*
 * Shows survey entries as rows pairing a title with a status, reading the two constructor lists in
 * parallel by position; a status of "local" is drawn red and any other status green.
 */
package com.elronix.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.elronix.R;

import java.util.ArrayList;

public class SurveyAdapter extends ArrayAdapter {

    ArrayList title;
    ArrayList status;
    Context context;

    public SurveyAdapter(Context context, int resource, ArrayList list, ArrayList status) {

        // Only the title list is handed to ArrayAdapter, so the row count comes from it and status
        // must hold at least as many entries or getView throws IndexOutOfBoundsException.
        super(context, resource, list);
        this.context = context;
        this.title = list;
        this.status = status;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        LayoutInflater inflater =
                (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View rowView = inflater.inflate(R.layout.raw_layout_survey, parent, false);

        TextView number = rowView.findViewById(R.id.no);
        TextView textView = rowView.findViewById(R.id.status);
        number.setText(title.get(position).toString());
        // equals is called on the element itself, so a null status entry throws
        // NullPointerException; a value such as "server" takes the green branch.
        if (status.get(position).equals("local")) {
            textView.setTextColor(Color.RED);
        } else {
            textView.setTextColor(Color.GREEN);
        }
        textView.setText(status.get(position).toString());

        return rowView;
    }
}
