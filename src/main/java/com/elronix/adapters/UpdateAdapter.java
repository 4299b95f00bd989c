/*
 * Lists saved update entries from two parallel lists, a map of column values per row and its
 * status; "local" rows are red and, when built with the image constructor, make the upload button
 * visible. Pressing it calls serverCall, which drops local-only keys, re-encodes the photo file as
 * Base64 JPEG for the event and story tables, and POSTs the rest to IpConfig.ip plus path through
 * Volley. A reply of "true" deletes the row from the local table and from the static lists of
 * Event_Update or Story_Update, then refreshes that screen's adapter.
 */
package com.elronix.adapters;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.elronix.IpConfig;
import com.elronix.Fragments.eventupdate.Event_Update;
import com.elronix.Fragments.storyupdate.Story_Update;
import com.elronix.R;
import com.elronix.helper.DatabaseHelper;
import com.elronix.utilities.CameraUtils;
import com.elronix.utilities.CommonUtilities;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class UpdateAdapter extends ArrayAdapter {

    ArrayList listData;
    ArrayList status;
    ArrayList images;
    Context context;
    /**
     * True only with the seven-argument constructor, which is also the only one that creates db
     * and queue; serverCall needs both.
     */
    Boolean hasImage;
    DatabaseHelper db;
    RequestQueue queue;
    String path;
    String tableName;
    CommonUtilities cu;

    /*
    Constructor for update lists without images; rows get no upload button
    * */
    public UpdateAdapter(Context context, int resource, ArrayList listData, ArrayList status) {
        // The status list, not listData, is given to ArrayAdapter, so the row count follows status
        // and listData needs an entry at every position.
        super(context, resource, status);
        this.listData = listData;
        this.context = context;
        this.status = status;
        this.hasImage = false;
        this.cu = new CommonUtilities(context);
    }


    /*
    Constructor for update lists with images (Event_Update & Story_Update); local rows can be uploaded
    * */

    public UpdateAdapter(Context context, int resource, ArrayList listData, ArrayList status, ArrayList images,
                         String tableName, String path) {

        super(context, resource, status);
        this.listData = listData;
        this.context = context;
        this.status = status;
        this.hasImage = true;
        this.images = images;
        this.cu = new CommonUtilities(context);
        this.db = new DatabaseHelper(context);
        this.queue = Volley.newRequestQueue(context);
        this.path = path;
        this.tableName = tableName;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        LayoutInflater inflater =
                (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View rowView = inflater.inflate(R.layout.raw_layout_update_list, parent, false);

        TextView sDate = rowView.findViewById(R.id.date);
        TextView sTime = rowView.findViewById(R.id.time);
        TextView sStatus = rowView.findViewById(R.id.status);
        TextView description = rowView.findViewById(R.id.description);
        TextView project = rowView.findViewById(R.id.project);
        Button btnUpload = rowView.findViewById(R.id.upload);
        ImageView ivPhoto = rowView.findViewById(R.id.photo);

        final HashMap has = (HashMap) listData.get(position);

        if (status.get(position).equals("local")) {
            sStatus.setTextColor(Color.RED);
            if (hasImage) {
                btnUpload.setVisibility(View.VISIBLE);
            }
        } else {
            sStatus.setTextColor(Color.GREEN);
        }

        // position and the row map are captured here. serverCall later uses position to drop the
        // row after a successful upload; it gets a copy of the map, so a failed upload leaves the
        // row as it was.
        btnUpload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.e("UpdateAdapter", "onClick: " + has);
                serverCall(position, new HashMap(has));
            }
        });

        sStatus.setText(status.get(position).toString());

        // Matches each project key against the row's projectId with equals, so both must be equal
        // objects of the same type; with no match the project text stays as the layout set it.
        Iterator it = cu.getProjects().entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry pair = (Map.Entry) it.next();
            Log.d("TAG", "getView: " + pair.getKey() + " pid " + has.get("projectId") + " all data" + has);
            if (pair.getKey().equals(has.get("projectId"))) {
                project.setText("Project : " + pair.getValue().toString());
            }
            // Each entry is removed from the map returned by getProjects as it is visited, so the
            // loop leaves that map empty.
            it.remove();
        }
        description.setText((CharSequence) has.get("report"));
        sDate.setText((CharSequence) has.get("sysdate"));
        sTime.setText((CharSequence) has.get("timef"));

        return rowView;
    }


    /**
     * params is the copy made by the click listener, so the removals below leave the adapter's own
     * row map unchanged; the dialog cannot be cancelled and stays until one of the two listeners
     * dismisses it.
     */
    public void serverCall(final int position, final HashMap params) {

        final ProgressDialog pd = new ProgressDialog(context);
        pd.setMessage("Submitting. Please wait...");
        pd.setTitle(this.tableName);
        pd.setCancelable(false);
        pd.show();
        // id is read before it is removed because it is not sent but is needed afterwards to
        // delete the local row; status and TimeStamp are also kept out of the request.
        final String id = (String) params.get("id");
        params.remove("id");
        params.remove("status");
        params.remove("TimeStamp");
        if ("event_update".equals(this.tableName) || "story_update".equals(this.tableName)) {
            // For these tables the photo value is a file path; it is decoded through
            // optimizeBitmap with Event_Update's sample size, compressed at JPEG quality 100 and
            // sent as Base64 in place of the path.
            Bitmap b = CameraUtils.optimizeBitmap(Event_Update.BITMAP_SAMPLE_SIZE, (String) params.get("photo"));
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            b.compress(Bitmap.CompressFormat.JPEG, 100, bos);
            // Base64.DEFAULT breaks the output into lines.
            String encoded = Base64.encodeToString(bos.toByteArray(), Base64.DEFAULT);
            // Map.replace exists only from API 24; on older devices put gives the same result when
            // the key is present and adds it otherwise.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                params.replace("photo", encoded);
            } else {
                params.put("photo", encoded);
            }
        }

        Log.d("TAG", "onResponse params:  :https://server.example/Api/" + this.path + "  :" + params);

        StringRequest sr = new StringRequest(Request.Method.POST, IpConfig.ip + this.path,
                new com.android.volley.Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        pd.dismiss();
                        Log.d("TAG", "onResponse alex: " + response);
                        // Only a body that is exactly "true" after trimming counts as success; any
                        // other reply leaves the local row and the lists as they were, with
                        // nothing shown to the user.
                        if (response.trim().equals("true")) {
                            int res = db.deleteByTable(tableName, id);
                            // The screen is picked by path, not tableName: any path other than
                            // "event_update" (case ignored) goes to Story_Update. The three static
                            // lists are removed at the same captured position so they stay aligned
                            // with each other.
                            if(path.equalsIgnoreCase("event_update")){
                                Event_Update.listData.remove(position);
                                Event_Update.status.remove(position);
                                Event_Update.photos.remove(position);
                                Event_Update.adapter.notifyDataSetChanged();
                            }else{
                                Story_Update.listData.remove(position);
                                Story_Update.status.remove(position);
                                Story_Update.photos.remove(position);
                                Story_Update.adapter.notifyDataSetChanged();
                            }
                            Log.d("TAG", "onResponse alex: " + res);
                        }
                    }
                }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Errors and timeouts are only logged; the row keeps its local status and can be
                // uploaded again.
                pd.dismiss();
                Log.e("ERROR", "onErrorResponse SERVER CALL : " + error);
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Volley form-encodes this map as the POST body.
                return params;
            }
        };

        // Each attempt may wait 500000 ms (about 8.3 minutes), with Volley's default retry count
        // and backoff multiplier.
        sr.setRetryPolicy(new DefaultRetryPolicy(
                500000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(sr);
    }
}
