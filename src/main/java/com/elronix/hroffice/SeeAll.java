/*
 * Shows one user's leave or C-off requests in a pull-to-refresh list and lets a pending request be
 * withdrawn. The fragment's "type" argument picks both the server path and the display:
 * onCreateView reads it, calls getList, and sets isLeave and the title from whether it contains
 * "Coff". getList sends a GET with Volley, and its reply either fills a plain string list or hands
 * parsed rows to SellAllAdapter along with a click listener. Choosing Remove on a pending row
 * calls withdraw, which posts the withdrawal and on success calls getList again. Every request
 * shows a modal progress dialog that its reply or error closes.
 */
package com.elronix.hroffice;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import applikeysolutions.com.moonrefresh.MoonRefresh;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.elronix.IpConfig;
import com.elronix.R;
import com.elronix.utilities.CommonUtilities;

import in.rennevia.dynamiccomponent.utils.CommonUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SeeAll extends Fragment {

    /**
     * One Volley queue per created view, shared by getList and withdraw; both need onCreateView to
     * have run first.
     */
    RequestQueue queue;
    ListView list;
    CommonUtilities commonUtilities;
    CommonUtils utils;
    /**
     * Set only when a C-off reply is shown; the leave branch builds its own local SellAllAdapter
     * instead.
     */
    ArrayAdapter adapter;
    /**
     * True for every type not containing "Coff"; it decides how getList's reply is parsed and
     * shown.
     */
    boolean isLeave;

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_see_all, container, false);
        queue = Volley.newRequestQueue(getActivity());
        commonUtilities = new CommonUtilities(getActivity());
        list = view.findViewById(R.id.list);
        utils = new CommonUtils();
        // getList is queued before isLeave is set below. This holds because Volley delivers the
        // reply later on the main thread, after onCreateView has returned, and by then isLeave is
        // set.
        getList(getArguments().getString("type"));
        // For a type containing "Coff", isLeave is false and the title becomes "C-off List"; any
        // other string gives true and "Leave List".
        isLeave = getArguments().getString("type").contains("Coff") ? false : true;

        String Title = getArguments().getString("type").contains("Coff") ? "C-off List" : "Leave List";
        getActivity().setTitle(Title);
        final MoonRefresh moonRefresh = view.findViewById(R.id.pull_to_refresh);
        moonRefresh.setOnRefreshListener(new MoonRefresh.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pulling reloads the same type and calls setRefreshing on the view 2000 ms later,
                // on a fixed timer that does not wait for the reply.
                getList(getArguments().getString("type"));
                moonRefresh.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        moonRefresh.setRefreshing();
                    }
                }, 2000);
            }
        });
        return view;
    }

    /**
     * Fetches rows for type id and the stored user id, with the path built as ip + "/Attendance/"
     * + id + "/" + userId. Each call makes a fresh rows list and its own blocking dialog, so a
     * refresh replaces the adapter rather than adding to it.
     */
    public void getList(String id) {
        final ArrayList<String> rows = new ArrayList<String>();
        final ProgressDialog progressDialog = ProgressDialog.show(getActivity(), "", "Loading please wait..", true);
        StringRequest stringRequest = new StringRequest(Request.Method.GET, IpConfig.ip + "/Attendance/" + id + "/" + commonUtilities.getUserId(),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // A reply that comes after the screen has gone builds no list; it closes
                        // the dialog while its window is still there.
                        if (getActivity() == null) {
                            if (progressDialog.getWindow().getDecorView().isAttachedToWindow()) progressDialog.dismiss();
                            return;
                        }

                        // In the C-off branch the reply must be a JSON array of objects, and each
                        // object becomes one text row "action: date"; an object whose action is
                        // Approved yields a row starting "Approved: ". A parse failure leaves the
                        // previous adapter in place and only closes the dialog.
                        if (!isLeave) {
                            try {
                                JSONArray jsonArray = new JSONArray(response);
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                                    if (isLeave) {
                                        rows.add(jsonObject.getString("action") + ": " + jsonObject.getString("dateFrom") + "-" + jsonObject.getString("dateTo"));
                                    } else {
                                        rows.add(jsonObject.getString("action") + ": " + jsonObject.getString("date"));
                                    }
                                }
                                adapter = new ArrayAdapter(getActivity(), android.R.layout.simple_list_item_1, rows);
                                list.setAdapter(adapter);
                                progressDialog.dismiss();

                            } catch (JSONException e) {
                                e.printStackTrace();
                                progressDialog.dismiss();
                            }
                        } else {
                            // In the leave branch the result of entityHasArray is cast to a list
                            // of maps, one per row. The same list backs the adapter and the click
                            // listener, so a clicked position indexes the row that is shown.
                            final ArrayList<HashMap<String, Object>> entries = (ArrayList) utils.entityHasArray(response);
                            SellAllAdapter adapter = new SellAllAdapter(getActivity(), R.layout.leave_list_item, entries);
                            list.setAdapter(adapter);
                            list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                public void onItemClick(AdapterView<?> parent, final View view,
                                                        int position, long id) {

                                    final HashMap<String, Object> item = entries.get(position);
                                    // A leaveTypeId of "1" names a C-off; any other value is
                                    // worded as Leave in the dialog title.
                                    final String type = ((String) item.get("leaveTypeId")).equals("1") ? "C-off" : "Leave";

                                    // Only rows whose action, trimmed and ignoring case, is
                                    // "pending" open the confirm dialog; taps on other rows do
                                    // nothing.
                                    if (((String) item.get("action")).trim().equalsIgnoreCase("pending")) {
                                        AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
                                        alertDialog.setTitle("Are you sure want to Remove " + type);
                                        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "Remove",
                                                new DialogInterface.OnClickListener() {
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        // Remove sends the row's own id field to withdraw;
                                                        // Cancel just closes the dialog.
                                                        String id = (String) item.get("id");
                                                        withdraw(id);
                                                    }
                                                });

                                        alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "Cancel",
                                                new DialogInterface.OnClickListener() {
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        dialog.dismiss();
                                                    }
                                                });
                                        alertDialog.show();
                                    }
                                }
                            });
                        }
                        // Reached by both branches, so the dialog closes even when the leave
                        // branch builds no row.
                        progressDialog.dismiss();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On a network or server error the list keeps whatever adapter it had; the error
                // is only logged.
                progressDialog.dismiss();
                Log.d("TAG", "onErrorResponse: " + error.toString());
            }
        }
        );

        queue.add(stringRequest);
    }

    /**
     * Posts a withdraw action for request id. On success it refreshes user details and, while the
     * screen is there, reloads the list, so the entry shows its new state.
     */
    public void withdraw(final String id) {

        final ProgressDialog progressDialog = ProgressDialog.show(getActivity(), "", "please wait..", true);

        // The POST body comes from getParams below, which Volley sends form-encoded; the path is
        // appended to IpConfig.ip as written.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, IpConfig.ip + "Attendance/WithdrawLeave",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        progressDialog.dismiss();
                        commonUtilities.showPopup("withdraw Successfully");
                        // The popup and the user-details fetch run whether or not the screen is
                        // still there; only the reload below depends on the activity.
                        commonUtilities.fetchUserdetails();
                        // The list is reloaded only while its screen is there.
                        if (getActivity() != null) getList(getArguments().getString("type"));
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                Log.d("TAG", "onErrorResponse: " + error);
            }
        }
        ) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Two form fields: the request id and the fixed action "Withdraw".
                Map<String, String> params = new HashMap<String, String>();
                params.put("id", id);
                params.put("action", "Withdraw");
                return params;
            }
        };

        queue.add(stringRequest);
    }

}
