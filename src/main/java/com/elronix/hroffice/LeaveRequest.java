/*
 * Shows a department's leave or C-off requests and lets the user approve or reject the pending
 * ones. The boolean given at construction decides which list onCreateView loads. fetchList or
 * fetchCoffList sends a Volley GET, turns the reply into a list of String-valued maps, binds it
 * through a LeaveRequestAdapter and sets a click handler on the one ListView. Tapping a pending
 * row opens a dialog whose buttons call approved or rejected, which POST to the same update
 * endpoint. On success they remove the row from leaveList or coffList by position and tell the
 * adapter to redraw.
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
import android.widget.ListView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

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

public class LeaveRequest extends Fragment {
    /**
     * Rows as parsed from the server, each a HashMap read with String casts. approved and rejected
     * remove from these by index, so they must be the same list objects the adapters were built
     * on.
     */
    ArrayList leaveList,coffList;
    ListView list;
    /**
     * Created once per view in onCreateView; every fetch and update request in this fragment is
     * queued here.
     */
    RequestQueue queue;
    Boolean isLeave;
    /**
     * Kept as fields so the approve and reject callbacks can refresh the adapter of the list they
     * removed a row from.
     */
    LeaveRequestAdapter leaveRequestAdapter,coffRequestAdapter;
    CommonUtilities commonUtilities;
    public LeaveRequest() {
    }
    // The flag is kept in the arguments, so a fragment that the system creates again keeps it.
    LeaveRequest(Boolean isLeave){
        this.isLeave=isLeave;
        Bundle arguments = new Bundle();
        arguments.putBoolean("isLeave", isLeave);
        setArguments(arguments);
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The flag is taken from the arguments, not the field, so it is set whichever constructor
        // built the fragment.
        isLeave = getArguments().getBoolean("isLeave");
        View v=inflater.inflate(R.layout.fragment_leave_request,container,false);
        queue= Volley.newRequestQueue(getActivity());
        commonUtilities=new CommonUtilities(getActivity());
        list=v.findViewById(R.id.list);
       // Only one of the two lists is loaded per fragment, and both would share the same ListView.
       if(isLeave) {
           fetchList();
       }
       else
       {
           fetchCoffList();
       }
        return v;
    }
    public void fetchList() {
        // Modal, indeterminate progress dialog; both the success and the error listener dismiss
        // it.
        ProgressDialog dialog=ProgressDialog.show(getActivity(), "", "fetching please wait..", true);
        // The department id from CommonUtilities is appended as the last path segment.
        String url=IpConfig.ip + "Attendance/GetLeaveList/"+commonUtilities.getDepartmentId();
        StringRequest request=new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                CommonUtils commonUtils=new CommonUtils();

                // entityHasArray turns the response body into the row list; each element is later
                // cast to HashMap and its values to String.
                leaveList=commonUtils.entityHasArray(response);


                leaveRequestAdapter=new LeaveRequestAdapter(getActivity(),R.layout.leave_list_item,leaveList);
                list.setAdapter(leaveRequestAdapter);
                // The handler reads leaveList when a row is tapped, so the position it gets
                // matches the list the adapter is showing.
                list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                        final HashMap item=(HashMap)leaveList.get(position);
                        String rquestType;
                        // Only the dialog title depends on this: "1" gives "C-off Action", any
                        // other id gives "Leave Action".
                        if(((String)item.get("leaveTypeId")).equals("1"))
                        {
                            rquestType="C-off";
                        }
                        else
                        {
                            rquestType="Leave";
                        }
                        // only pending requests can be acted upon
                        if(((String)item.get("action")).trim().equalsIgnoreCase("pending")) {
                            // This local dialog hides the progress dialog's name only inside this
                            // block; the dismiss after the listener still closes the progress
                            // dialog.
                            AlertDialog dialog = new AlertDialog.Builder(getActivity())
                                    .create();
                            dialog.setTitle(rquestType+" Action");
                             dialog.setButton(AlertDialog.BUTTON_POSITIVE, "Approve", new DialogInterface.OnClickListener() {
                                 public void onClick(DialogInterface dialog, int which) {
                                     dialog.dismiss();
                                     Toast.makeText(getActivity(), "clicked", Toast.LENGTH_LONG).show();
                                     // From this list, Approve sends an update only for type ids
                                     // "2" and "3"; for any other id it only closes the dialog and
                                     // shows the toast.
                                     if (((String) item.get("leaveTypeId")).equals("2")||((String) item.get("leaveTypeId")).equals("3")) {
                                         // Passing leaveRequestAdapter lets the success callback
                                         // redraw this list after the row is removed.
                                         approved(position, leaveRequestAdapter, (String) item.get("leaveTypeId"), (String) item.get("id"), (String) item.get("dateFrom"), (String) item.get("dateTo"),(String) item.get("fromSession"),(String)item.get("toSession"),(String)item.get("userId"));
                                     }
                                 }});
                            dialog.setButton(AlertDialog.BUTTON_NEGATIVE, "Reject", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    // Reject passes only the ids; rejected fills the date, session
                                    // and type fields itself.
                                    rejected(position, leaveRequestAdapter, (String) item.get("leaveTypeId"), (String) item.get("id"), (String) item.get("userId"));
                                    dialog.dismiss();
                                }});
                            dialog.setButton(AlertDialog.BUTTON_NEUTRAL, "Cancel", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }});

                            dialog.show();
                        }
                    }
                });
                // Reached only after the adapter and handler are in place, so the progress dialog
                // stays up for the whole round trip.
                dialog.dismiss();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            dialog.dismiss();

                // Errors are only logged; no adapter is set, so the list shows no rows.
                Log.d("TAG", "onErrorResponse: "+error);
            }
        });
        queue.add(request);

    }
    /**
     * Same flow as fetchList, but against the C-off endpoint, with rows kept in coffList and bound
     * through coffRequestAdapter.
     */
    public void fetchCoffList(){
        ProgressDialog dialog=ProgressDialog.show(getActivity(), "", "fetching please wait..", true);
        String url=IpConfig.ip + "Attendance/GetCoffList/"+commonUtilities.getDepartmentId();
        StringRequest request=new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                CommonUtils commonUtils=new CommonUtils();

                coffList=commonUtils.entityHasArray(response);



                coffRequestAdapter=new LeaveRequestAdapter(getActivity(),R.layout.leave_list_item,coffList);
                list.setAdapter(coffRequestAdapter);
                list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                        final HashMap item=(HashMap)coffList.get(position);
                        String rquestType;
                        if(((String)item.get("leaveTypeId")).equals("1"))
                        {
                            rquestType="C-off";
                        }
                        else
                        {
                            rquestType="Leave";
                        }
                        // only pending requests can be acted upon
                        if(((String)item.get("action")).trim().equalsIgnoreCase("pending")) {
                            AlertDialog dialog = new AlertDialog.Builder(getActivity())
                                    .create();
                            dialog.setTitle(rquestType+" Action");
                             dialog.setButton(AlertDialog.BUTTON_POSITIVE, "Approve", new DialogInterface.OnClickListener() {
                                 public void onClick(DialogInterface dialog, int which) {
                                     dialog.dismiss();
                                     // Unlike the leave list, Approve here sends the update for
                                     // every type id.
                                     approved(position, coffRequestAdapter, (String) item.get("leaveTypeId"), (String) item.get("id"), (String) item.get("dateFrom"), (String) item.get("dateTo"),(String) item.get("fromSession"),(String) item.get("toSession"),(String) item.get("userId"));
                                 }});
                            dialog.setButton(AlertDialog.BUTTON_NEGATIVE, "Reject", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    rejected(position, coffRequestAdapter, (String) item.get("leaveTypeId"), (String) item.get("id"), (String) item.get("userId"));
                                }});
                            dialog.setButton(AlertDialog.BUTTON_NEUTRAL, "Cancel", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }});
                            // Not cancelable, so back or an outside tap does not close it; the
                            // user must pick Approve, Reject or Cancel.
                            dialog.setCancelable(false);
                            dialog.show();
                        }
                    }
                });
                dialog.dismiss();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Without a response no adapter is bound and the list stays empty.
                dialog.dismiss();
                Log.d("TAG", "onErrorResponse: "+error);
            }
        });
        queue.add(request);

    }
    /**
     * Posts an approval as form fields and, on a successful reply, removes the row at pos. The
     * type picks the list, so pos must index that list. Example: approving a type "3" row at
     * position 2 removes leaveList element 2, then notifyDataSetChanged redraws the rows that
     * follow one place higher.
     */
    public void approved(final int pos, final LeaveRequestAdapter adapter, final String type, final String id, final String from, final String to,final String fromSession,final String toSession,final String userId){

        final ProgressDialog dialog=ProgressDialog.show(getActivity(), "", "fetching please wait..", true);
        String url=IpConfig.ip + "/Attendance/UpdateLeaves";
        StringRequest request=new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // The reply body is only logged; any response Volley delivers as success removes
                // the row.
                Log.d("TAG", "onResponse: "+response);
                dialog.dismiss();
                // leave type "1" is a C-off request
                if(type.equals("1")){
                    coffList.remove(pos);
                }
                else {
                    leaveList.remove(pos);
                }
                // The adapter wraps the same list object, so removing from it and notifying is
                // enough to update the screen.
                adapter.notifyDataSetChanged();



            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On failure the row is left in place, so the action can be tried again.
                Log.d("TAG", "onResponse: "+error);
                dialog.dismiss();
            }
        }){
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                HashMap map=new HashMap();
                map.put("userId",userId);
                map.put("id",id);
                map.put("actionReason","approved");
                map.put("action","approved");
                map.put("from",from);
                map.put("to",to);
                map.put("leaveType",type);
                map.put("fromSession",fromSession);
                map.put("toSession",toSession);
                // The acting user's id comes from CommonUtilities.
                map.put("actionBy",commonUtilities.getUserId());

                return map;
            }
        };
        queue.add(request);
    }
    /**
     * Same POST and success handling as approved, but with action "rejected". The row is removed
     * from coffList for type "1" and from leaveList otherwise.
     */
    public void rejected(final int pos, final LeaveRequestAdapter adapter,final String type,final String id,final String userId){
        final ProgressDialog dialog=ProgressDialog.show(getActivity(), "", "fetching please wait..", true);
        String url=IpConfig.ip + "/Attendance/UpdateLeaves";
        StringRequest request=new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d("TAG", "onResponse: "+response);
                dialog.dismiss();
                // As in approved, the type decides which list pos refers to.
                if(type.equals("1")){
                    coffList.remove(pos);
                }
                else {
                    leaveList.remove(pos);
                }
                adapter.notifyDataSetChanged();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("TAG", "onResponse: "+error);
                dialog.dismiss();
            }
        }){
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                HashMap map=new HashMap();
                map.put("userId",userId);
                map.put("id",id);
                map.put("actionReason","rejected");
                map.put("action","rejected");
                // These fields are sent as empty strings rather than left out, so the same set of
                // keys is posted as in approved.
                map.put("from","");
                map.put("to","");
                map.put("leaveType","");
                map.put("fromSession","");
                map.put("toSession","");

                return map;
            }
        };
        queue.add(request);
    }
}
