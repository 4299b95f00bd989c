/*
 * Draws each leave or C-off request row from a list of String-valued maps, setting labels and
 * visible fields by leave type id. It keeps the same list the fragment passes in, so rows the
 * fragment removes vanish once notifyDataSetChanged is called. Each call to getView builds its row
 * from scratch.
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

public class LeaveRequestAdapter extends ArrayAdapter {
    /**
     * The same list handed to ArrayAdapter, so getCount and this field always refer to one list.
     */
    ArrayList arr;
    Context context;
    public LeaveRequestAdapter(Context context, int resource, ArrayList arr) {
        super(context, resource,arr);
        this.arr=arr;
        this.context=context;
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = inflater.inflate(R.layout.single_leave_request,parent,false);

        TextView fromDate=v.findViewById(R.id.fromDate);
        TextView toDate=v.findViewById(R.id.toDate);
        TextView fromSession=v.findViewById(R.id.fromSession);
        TextView toSession=v.findViewById(R.id.toSession);
        TextView status=v.findViewById(R.id.status);
        TextView fromText=v.findViewById(R.id.from);
        TextView toText=v.findViewById(R.id.to);
        TextView type=v.findViewById(R.id.type);
        TextView name=v.findViewById(R.id.name);
        TextView reason=v.findViewById(R.id.reason);

        HashMap map=(HashMap)arr.get(position);
        // A reason made only of whitespace counts as empty, and the reason view then keeps the
        // visibility it has in the layout.
        if(((String)map.get("leaveReason")).trim().length()>0) {
            reason.setVisibility(View.VISIBLE);
            reason.setText("Reason : " + ((String) map.get("leaveReason")).trim());
        }
        // leave type "1" is a C-off request, "3" is CL, anything else is LWP
        if(((String)map.get("leaveTypeId")).equals("1"))
        {
            // C-off rows hide the session fields and relabel the two dates.
            fromSession.setVisibility(View.GONE);
            toSession.setVisibility(View.GONE);
            fromText.setText("Working Date");
            toText.setText("C-off Date");
            fromDate.setText((String)map.get("dateFrom"));
            toDate.setText((String)map.get("dateTo"));
            type.setText("Type :  C-off");
            name.setText((String)map.get("uname"));

        }
        else {
            // CL and LWP rows differ only in the type label; both show the labels "From" and "To"
            // and the two sessions.
            if(((String)map.get("leaveTypeId")).equals("3")) {
                type.setText("Type : CL");
                fromText.setText("From");
                toText.setText("To");
                fromSession.setVisibility(View.VISIBLE);
                toSession.setVisibility(View.VISIBLE);
                fromDate.setText((String) map.get("dateFrom"));
                fromSession.setText((String) map.get("fromSession"));
                toDate.setText((String) map.get("dateTo"));
                toSession.setText((String) map.get("toSession"));
                name.setText((String)map.get("uname"));
            }
            else{
                {
                    type.setText("Type : LWP");
                    fromText.setText("From");
                    toText.setText("To");
                    fromSession.setVisibility(View.VISIBLE);
                    toSession.setVisibility(View.VISIBLE);
                    fromDate.setText((String) map.get("dateFrom"));
                    fromSession.setText((String) map.get("fromSession"));
                    toDate.setText((String) map.get("dateTo"));
                    toSession.setText((String) map.get("toSession"));
                    name.setText((String)map.get("uname"));
                }
            }

        }

        return v;
    }
}
