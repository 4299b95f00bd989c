/*
 * Feeds a list view with one row per project, where each project is a map of string fields;
 * getView inflates the single_project layout and copies the name, department, role and head values
 * into its four text views, adding a fixed label before the last three.
 */
package com.elronix.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.elronix.R;

import java.util.ArrayList;
import java.util.HashMap;

public class ProjectAdapter extends ArrayAdapter {

    ArrayList<HashMap<String, String>> projects;
    Context context;

    public ProjectAdapter(Context context, int resource, ArrayList list) {

        super(context, resource, list);
        this.projects = list;
        this.context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        LayoutInflater inflater =
                (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // A new row is inflated on every call and convertView is never reused, so no values carry
        // over from a previous row.
        View rowView = inflater.inflate(R.layout.single_project, parent, false);

        TextView projectName = rowView.findViewById(R.id.projectName);
        TextView department = rowView.findViewById(R.id.department);
        TextView yourRole = rowView.findViewById(R.id.yourRole);
        TextView projectHead = rowView.findViewById(R.id.projectHead);


        projectName.setText(projects.get(position).get("name"));
        // String concatenation turns a missing key into the text "null", e.g. a map without
        // "department" shows "Department : null".
        department.setText("Department : " + projects.get(position).get("department"));
        yourRole.setText("Your Role : " + projects.get(position).get("role"));
        projectHead.setText("Project Head : " + projects.get(position).get("head"));

        return rowView;
    }
}
