package com.elronix.Fragments.dailyupdate;

import androidx.fragment.app.Fragment;

import com.elronix.helper.DatabaseHelper;

import java.util.ArrayList;

/**
 * Daily updates kept on the device: getListData reloads the local daily_update rows.
 */
public class Daily_Updates extends Fragment {

    public static ArrayList listData, status;

    public Daily_Updates() {
        // Required empty public constructor
    }

    public void getListData() {
        DatabaseHelper db = new DatabaseHelper(getActivity());
        listData = db.getAllLocalData("daily_update");
        status = db.getAllStatusByTable("daily_update");
    }
}
