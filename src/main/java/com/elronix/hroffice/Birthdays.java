/*
 * Lists the names of the stored birthdays in a plain list: commonUtilities.getBirthdays() is
 * turned into a list of maps by CommonUtils.entityHasArray, the "name" value of each map is
 * collected in order, and the names are shown with the platform's simple one-line row layout.
 */
package com.elronix.hroffice;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.elronix.R;
import com.elronix.utilities.CommonUtilities;

import in.rennevia.dynamiccomponent.utils.CommonUtils;

import java.util.ArrayList;
import java.util.HashMap;

public class Birthdays extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_birthdays, container, false);

        ListView listView = root.findViewById(R.id.birthdayList);

        CommonUtilities commonUtilities = new CommonUtilities(getActivity());
        CommonUtils commonUtils = new CommonUtils();
        ArrayList names = new ArrayList<>();
        ArrayList test = commonUtils.entityHasArray(commonUtilities.getBirthdays());
        for(int i =0;i<test.size();i++){
            // Each item is cast to a string map; an item without "name" adds null to the list
            // rather than being skipped.
            HashMap<String,String> obj = (HashMap<String,String>) test.get(i);
            names.add(obj.get("name"));
        }
        listView.setAdapter(new ArrayAdapter(getActivity(), android.R.layout.simple_list_item_1, names));

        return root;
    }
}
