/*
 * Lists stored survey forms with their statuses from the local database, read once when the
 * activity is created.
 */
package com.elronix.surveyform;

import android.os.Bundle;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.elronix.R;
import com.elronix.adapters.SurveyAdapter;
import com.elronix.helper.DatabaseHelper;

public class SurveyList extends AppCompatActivity {

    private DatabaseHelper db;
    private SurveyAdapter adapter;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_survey_list);
        db=new DatabaseHelper(this);
        ListView list=findViewById(R.id.list);
        // Forms and statuses are loaded together here and not read again, so later changes show
        // only when the activity is created anew.
        adapter=new SurveyAdapter(this,R.layout.raw_layout_survey,db.getAllForms(),db.getAllStatus());
        list.setAdapter(adapter);
    }
}
