package com.elronix.hroffice;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.elronix.R;

/**
 * The head of department's requests: leave requests or c-off requests of the department, switched
 * by the two buttons.
 */
public class Hod extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hod);
        setTitle("Requests");
        findViewById(R.id.leaveRequests).setOnClickListener(v -> showRequests(true));
        findViewById(R.id.coffRequests).setOnClickListener(v -> showRequests(false));
        if (savedInstanceState == null) {
            showRequests(true);
        }
    }

    private void showRequests(boolean leaves) {
        getSupportFragmentManager().beginTransaction().replace(R.id.requests, new LeaveRequest(leaves)).commit();
    }
}
