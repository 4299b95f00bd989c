/*
 * Turns each request map from the leave list into a row of the leave_list_item layout, showing
 * dates, sessions, type, reasons and a coloured status. The adapter keeps the same list it gives
 * to the base class and reads maps from it by position, so it and the list screen's click listener
 * see the same rows.
 */
package com.elronix.hroffice;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.elronix.R;

import java.util.ArrayList;
import java.util.HashMap;

public class SellAllAdapter extends ArrayAdapter {
    Context context;
    /**
     * The same list passed to super; getView reads the map at position from it.
     */
    ArrayList items;

    public SellAllAdapter(Context context, int textViewResourceId, ArrayList objects) {
        super(context, textViewResourceId, objects);
        items = objects;
        this.context = context;
    }

    /**
     * Inflates a new row on every call and ignores convertView, so each row starts from the
     * layout's own visibility settings. Each map must hold leaveReason, leaveTypeId and action as
     * strings, since they are trimmed or compared directly.
     */
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater)
                context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        convertView = inflater.inflate(R.layout.leave_list_item, parent, false);

        TextView fromDate = convertView.findViewById(R.id.fromDate);
        TextView toDate = convertView.findViewById(R.id.toDate);
        TextView fromSession = convertView.findViewById(R.id.fromSession);
        TextView toSession = convertView.findViewById(R.id.toSession);
        TextView status = convertView.findViewById(R.id.status);
        TextView from = convertView.findViewById(R.id.from);
        TextView to = convertView.findViewById(R.id.to);
        TextView type = convertView.findViewById(R.id.type);
        TextView reason = convertView.findViewById(R.id.reason);
        TextView rejectReason = convertView.findViewById(R.id.rejectReason);
        HashMap<String, Object> item = (HashMap<String, Object>) items.get(position);

        // The reason line is shown only when the trimmed reason is non-empty; a reason of only
        // spaces keeps the layout's default.
        if(((String) item.get("leaveReason")).trim().length()>0){
            reason.setVisibility(View.VISIBLE);
            reason.setText("Reason : "+((String) item.get("leaveReason")).trim());
        }

        // A leaveTypeId of "1" is a C-off: sessions are hidden and the two dates are labelled as
        // the working date and the C-off date.
        if (((String) item.get("leaveTypeId")).equals("1")) {
            fromSession.setVisibility(View.GONE);
            toSession.setVisibility(View.GONE);
            from.setText("Working Date");
            to.setText("C-off Date");
            fromDate.setText((String) item.get("dateFrom"));
            toDate.setText((String) item.get("dateTo"));
            status.setText((String) item.get("action"));
            type.setText("Type :  C-off");
        } else {
            // Otherwise "3" is labelled PL and every other id LWP, and both sessions are shown.
            type.setText(((String) item.get("leaveTypeId")).equals("3") ? "Type : " + "PL" : "Type : LWP");
            from.setText("From");
            to.setText("To");
            fromSession.setVisibility(View.VISIBLE);
            toSession.setVisibility(View.VISIBLE);
            fromDate.setText((String) item.get("dateFrom"));
            fromSession.setText((String) item.get("fromSession"));
            toDate.setText((String) item.get("dateTo"));
            toSession.setText((String) item.get("toSession"));
            status.setText((String) item.get("action"));
        }
        rejectReason.setText("Reason by HOD/HR : "+(String)item.get("actionReason"));

        int colour;
        // Status colour is red for rejected, colorPrimary for pending and green for any other
        // action, compared after trimming and ignoring case; "Approved" falls to green.
        if (((String) item.get("action")).trim().equalsIgnoreCase("rejected")) {
            colour = R.color.red;
        } else if (((String) item.get("action")).trim().equalsIgnoreCase("pending")) {
            colour = R.color.colorPrimary;
        } else {
            colour = R.color.green;
        }
        status.setTextColor(context.getResources().getColor(colour));
        Log.d("TAG", "getView: " + ((String) item.get("action")).trim().toLowerCase());
        return convertView;
    }
}
