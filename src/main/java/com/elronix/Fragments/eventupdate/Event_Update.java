/*
 * Records an event report made of a photo, a date, a from-time and a to-time, a description and a
 * project, and lists earlier reports for editing or deletion. When the device is online, a
 * submission compresses the chosen bitmap to a Base64 JPEG and POSTs it with the form fields
 * through Volley. When offline, it saves the same fields, with the photo's file path, as a row in
 * the local "event_update" table. The list view merges local rows with server rows fetched by GET.
 * Those rows are held in three static lists indexed by the same position: report maps, a
 * "local"/"server" status and a photo path or URL. Photo picking is shared state: callers aim
 * imgPreview at an ImageView before opening the chooser, and onActivityResult fills that view and
 * sets imageStoragePath and bitmap.
 */
package com.elronix.Fragments.eventupdate;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.format.DateUtils;
import android.text.method.ScrollingMovementMethod;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.elronix.IpConfig;
import com.elronix.R;
import com.elronix.SecActivity;
import com.elronix.adapters.UpdateAdapter;
import com.elronix.helper.DatabaseHelper;
import com.elronix.services.ConnectivityReceiver;
import com.elronix.services.ServiceProvider;
import com.elronix.services.SharedPreferenceConfig;
import com.elronix.utilities.CameraUtils;
import com.elronix.utilities.CommonUtilities;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;
import com.squareup.picasso.Picasso;

import in.rennevia.dynamiccomponent.utils.CommonUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Several fields are static (imageStoragePath, imageString, listData, projects, ids, adapter,
 * status, photos), so they are shared by every instance of this fragment and outlive a single
 * view. That is why onCreateView and setDefault reset imageStoragePath explicitly.
 */
public class Event_Update extends Fragment {
    Spinner project;
    SharedPreferenceConfig loginPreferences;
    AlertDialog dialog;
    /**
     * Passed as the first argument to CameraUtils.optimizeBitmap when showing a picked or captured
     * photo. The edit dialog passes 4 instead when it loads a local row's photo.
     */
    public static final int BITMAP_SAMPLE_SIZE = 8;
    /**
     * Request code that onActivityResult compares against to recognise a camera result rather than
     * a gallery pick.
     */
    public static final int CAMERA_CAPTURE_IMAGE_REQUEST_CODE = 100;
    public static final String GALLERY_DIRECTORY_NAME = "dims";
    public static final String IMAGE_EXTENSION = "jpg";
    public static final String KEY_IMAGE_STORAGE_PATH = "image_path";
    public static final String VIDEO_EXTENSION = "mp4";
    private static final int CAMERA_CAPTURE_VIDEO_REQUEST_CODE = 200;
    public static final int MEDIA_TYPE_IMAGE = 1;
    public static final int MEDIA_TYPE_VIDEO = 2;
    /**
     * Request code used for the gallery pick. onActivityResult tests it after the camera code, so
     * the two values must stay distinct.
     */
    public static final int RESULT_GALLERY = 0;
    /**
     * imgPreview is the view that the next captured or picked photo is drawn into. It points at
     * the form's image by default and at the edit dialog's image while editing. mainImage keeps
     * the form's image so imgPreview can be pointed back at it.
     */
    private ImageView imgPreview, mainImage;
    /**
     * imageStoragePath is the file path of the currently chosen photo, and null means none is
     * chosen. The send button and the edit dialog both test it for null. imageString holds the
     * Base64 text of the last JPEG encoded for upload.
     */
    public static String imageStoragePath,imageString;
    private int mHour, mMinute;
    EditText date ,fromtime,totime,discription;
    ImageView openDate;
    Button send,submitUpdate,showUpdate;
    ProgressDialog pdialog;
    /**
     * Filled from commonUtilities.getProjects(). setSpinner shows its values and sends its keys as
     * projectId, and an empty map switches the screen to the no-projects layout.
     */
    HashMap projectMap;
    RequestQueue queue;
    CommonUtilities commonUtilities;
   /**
    * Report maps for the list, kept index-aligned with status and photos. Any add or remove must
    * touch all three at the same position.
    */
   public static ArrayList listData;
   public static ArrayList projects = null;
   /**
    * Project keys in the same order as the names in projects, so a spinner position picks the
    * matching id.
    */
   public static ArrayList ids = null;
    /**
     * The last decoded photo, set by previewCapturedImage. sendRequest and the server branch of
     * the edit dialog compress this bitmap, not the file at imageStoragePath.
     */
    Bitmap bitmap;
    private DatabaseHelper db;
    CardView submitView,showView;
    ListView list;
    public static UpdateAdapter adapter;
    /**
     * Each status entry is "local" for a row from the database or "server" for a row from
     * getUpdates. Each photos entry is a file path for a local row or a URL for a server row.
     */
    public static ArrayList status,photos;

    public Event_Update() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view;
        commonUtilities = new CommonUtilities(getActivity());
        projectMap = commonUtilities.getProjects();
        // With no projects, only the noprojects layout is inflated and none of the listeners below
        // are wired, so the fields stay null for that view.
        if(projectMap.size() > 0){
        view = inflater.inflate(R.layout.fragment_event__update, container, false);

        // The field is static, so a path chosen under an earlier view would otherwise still count
        // as a selected photo.
        imageStoragePath = null;
        loginPreferences = new SharedPreferenceConfig(getActivity());
        db = new DatabaseHelper(getActivity());
        submitView = view.findViewById(R.id.submitView);
        showView = view.findViewById(R.id.listView);
        submitUpdate = view.findViewById(R.id.submitUpdate);
        showUpdate = view.findViewById(R.id.showUpdate);
        list= view.findViewById(R.id.list);
        // A single queue shared by getUpdates, sendRequest and deleteUpdateById.
        queue = Volley.newRequestQueue(getActivity());

        // Checking camera availability
        if (!CameraUtils.isDeviceSupportCamera(getActivity().getApplicationContext())) {
            // Without a camera, the host activity is finished after the toast, not just this
            // fragment.
            Toast.makeText(getActivity().getApplicationContext(),
                    "Sorry! Your device doesn't support camera",
                    Toast.LENGTH_LONG).show();
            // will close the app if the device doesn't have camera
            getActivity().finish();
        }
        // A single chooser dialog reused by every openImagePopup call. onActivityResult dismisses
        // it after a successful capture or pick.
        dialog = new AlertDialog.Builder(getActivity()).create();
        imgPreview = view.findViewById(R.id.img);
        // Both fields start on the same view, so mainImage can restore imgPreview after the edit
        // dialog has pointed it elsewhere.
        mainImage = view.findViewById(R.id.img);
        imgPreview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The edit dialog may have pointed imgPreview at its own image. Pointing it back
                // ensures the next photo appears in the submit form.
                imgPreview = mainImage;
                openImagePopup();
            }
        });
        date = view.findViewById(R.id.date);
        openDate = view.findViewById(R.id.openDate);
        fromtime = view.findViewById(R.id.ftime);
        totime = view.findViewById(R.id.ttime);
        discription = view.findViewById(R.id.discription);
        send = view.findViewById(R.id.send);
        // Date and times start at now. The soft keyboard is suppressed on these fields so values
        // come only from the picker dialogs.
        date.setText(ServiceProvider.getCurrentDate());
        fromtime.setText(ServiceProvider.getCurrentTime());
        totime.setText(ServiceProvider.getCurrentTime());
        date.setShowSoftInputOnFocus(false);
        fromtime.setShowSoftInputOnFocus(false);
        totime.setShowSoftInputOnFocus(false);
        ((Toolbar) getActivity().findViewById(R.id.toolbar)).setTitle("Event Update");
        SecActivity.navigationView.setCheckedItem(SecActivity.navigationView.getMenu().findItem(R.id.event));
        openDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setDate();
            }
        });
        fromtime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setTime(fromtime);
            }
        });
        totime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setTime(totime);
            }
        });
        project = view.findViewById(R.id.project);
        // Needs project and projectMap to be set first, since it builds the adapter from the map.
        setSpinner();


        discription.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Only a text that is exactly one whitespace character is cleared, so a leading
                // space is rejected while spaces after other text are kept. For example, typing "
                // " first shows the error and leaves the field empty. The setText call re-enters
                // this watcher with length 0, which does not match, so it does not loop.
                if (s.toString().length() == 1 && Character.isWhitespace(s.toString().charAt(0))) {
                    discription.setError(getResources().getString(R.string.spaceNotAllowed));
                    String text = s.toString().replaceAll("\\s", ""); //remove spaces
                    discription.setText(text);
                }
            }
        });

        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d("TAG", "onClick: clicked ");
                // Checks run in order: a photo must be chosen, then the description must be
                // non-empty, and only then is connectivity tested to pick between posting and
                // saving locally.
                if (imageStoragePath == null) {
                    Toast.makeText(getActivity(), "Please select or capture image", Toast.LENGTH_LONG).show();
                }else if(discription.getText().toString().isEmpty()){
                    discription.setError("Write Something About Event");
                    discription.setFocusable(true);
                }else{
                    if(ConnectivityReceiver.isConnected()){
                        sendRequest();
                        }else{
                             final AlertDialog notify = new AlertDialog.Builder(getActivity()).create();
                             notify.setMessage(getResources().getString(R.string.offlineMsg));
                             notify.show();

                            // After 3000 ms the offline notice closes and the report is stored
                            // locally. The send button stays disabled and grey until setDefault
                            // re-enables it. Unlike sendRequest, the stored row keeps the photo as
                            // a file path and carries no location.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    notify.dismiss();
                                    send.setEnabled(false);
                                    send.setBackgroundColor(Color.GRAY);
                                pdialog = ProgressDialog.show(getActivity(), "", "Submitting. Please wait...", true);
                                HashMap<String, String> params = new HashMap<String, String>();
                                params.put("userId", commonUtilities.getUserId());
                                params.put("sysdate", date.getText().toString());
                                params.put("timef", fromtime.getText().toString());
                                params.put("timet", totime.getText().toString());
                                params.put("report", discription.getText().toString());
                                // Spinner position indexes ids, which setSpinner built in the same
                                // order as the displayed names.
                                params.put("projectId", ids.get(project.getSelectedItemPosition()).toString());
                                params.put("photo", imageStoragePath);
                                db.insertUpdate(params,"event_update");
                                // One second after saving, the progress dialog closes and the form
                                // is reset for the next report.
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        pdialog.dismiss();
                                        setDefault();
                                    }
                                },1000);

                                }
                            },3000);
                        }
                }
            }
        });

        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Toast.makeText(getActivity(),"clicked",Toast.LENGTH_LONG).show();
               // Local rows can always be edited. Server rows can be edited only while connected,
               // and anything else shows the no-network popup. The index i addresses the parallel
               // status list.
               if(status.get(i).equals("local")){
                   updatePopup(view,i,true);
               }else if (ConnectivityReceiver.isConnected() && status.get(i).equals("server")){
                   updatePopup(view,i,false);
               }else{
                   commonUtilities.showNoNetworkPopup();
               }
            }
        });

        submitUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Switches to the submit tab: the form is shown, the list is hidden and the tab
                // styling is swapped.
                submitView.setVisibility(View.VISIBLE);
                showView.setVisibility(View.GONE);
                submitUpdate.setTextColor(getResources().getColor(R.color.colorPrimary));
                showUpdate.setTextColor(Color.BLACK);
                submitUpdate.setBackground(CommonUtilities.getBorder(getActivity()));
                showUpdate.setBackgroundColor(Color.TRANSPARENT);
            }
        });
        showUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showView.setVisibility(View.VISIBLE);
                submitView.setVisibility(View.GONE);
                showUpdate.setTextColor(getResources().getColor(R.color.colorPrimary));
                submitUpdate.setTextColor(Color.BLACK);
                showUpdate.setBackground(CommonUtilities.getBorder(getActivity()));
                submitUpdate.setBackgroundColor(Color.TRANSPARENT);
                // getListData replaces the static lists and may start an asynchronous server
                // fetch. The adapter is created right after, on the same list objects, so rows
                // appended later by getUpdates appear once it calls notifyDataSetChanged.
                getListData();
                Log.d("STASTU", "STATUS: "+db.getAllStatusByTable("event_update"));
                adapter = new UpdateAdapter(getActivity(),R.layout.raw_layout_update_list,listData,status,photos,"event_update","Event_Update");
                list.setAdapter(adapter);
            }
        });
    }else{
        view = inflater.inflate(R.layout.noprojects, container, false);
    }

        return view;
    }

    /**
     * Shows the shared chooser. Camera captures directly when permissions are already held;
     * otherwise it asks for them, and captureImage runs once all are granted. Gallery launches a
     * pick for images. Both paths end in onActivityResult, which previews into whatever imgPreview
     * points at.
     */
    public void openImagePopup(){
        View view = getActivity().getLayoutInflater().inflate(R.layout.cameraaction, null);
        dialog.setTitle("Choose Action");
        Button camera = view.findViewById(R.id.camera);
        Button gallary = view.findViewById(R.id.gallary);

        camera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (CameraUtils.checkPermissions(getActivity())) {
                    captureImage();
                } else {
                    requestCameraPermission(MEDIA_TYPE_IMAGE);
                }
            }
        });
        gallary.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Intent.ACTION_PICK,android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                intent.setType("image/*");
                startActivityForResult(intent, RESULT_GALLERY);
            }
        });

        // A freshly inflated view replaces the previous one on each call, so the buttons always
        // carry current listeners.
        dialog.setView(view);
        dialog.show();
    }
    /**
     * Builds an edit dialog for list row position. It is pre-filled from the tapped row's
     * description view and shows the row's photo: decoded from the file for local rows, loaded by
     * Picasso from the URL for server rows. Update saves to the table or the server depending on
     * isOffline, and Delete asks for confirmation first.
     */
    public void updatePopup(View view, final int position, final boolean isOffline){
        // Each edit starts with no new photo chosen.
        imageStoragePath = null;
        TextView des = view.findViewById(R.id.description);
        LinearLayout main = new LinearLayout(getActivity());
        LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        main.setOrientation(LinearLayout.VERTICAL);
        main.setLayoutParams(params1);
        final AlertDialog dialog1 = new AlertDialog.Builder(getActivity()).create();
        final EditText desc = new EditText(getActivity());
        final ImageView img = new ImageView(getActivity());
        if(isOffline){
            img.setImageBitmap(CameraUtils.optimizeBitmap(4,photos.get(position).toString()));
        }else{
            Log.d("TAG", "updatePopup: "+photos.get(position).toString());
            Picasso.get().load(photos.get(position).toString()).placeholder(R.drawable.capture).into(img);
        }
        // The photo is shown full width at a fixed height of 300 pixels.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,300);

        desc.setLines(5);
        desc.setHint(R.string.editDescription);
        desc.setText(des.getText());
        desc.setVerticalScrollBarEnabled(true);
        desc.setMovementMethod(new ScrollingMovementMethod());
        // The listener is attached after the initial setText, so it first runs on user edits while
        // the dialog is showing and its buttons exist. An empty description disables Update and
        // shows an error.
        desc.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (desc.getText().toString().length() > 0) {
                    dialog1.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(true);
                } else {
                    dialog1.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
                    desc.setError("This Field Can't be empty");
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        TextView changePhoto = new TextView(getActivity());
        changePhoto.setText("Change Photo");
        changePhoto.setGravity(Gravity.CENTER_HORIZONTAL);
        main.addView(img,lp);
        main.addView(changePhoto);
        main.addView(desc);
        dialog1.setView(main);
        dialog1.setTitle(R.string.editTitle);
        // Both the label and the image point imgPreview at this dialog's image, so the chosen
        // photo and the bitmap field reflect the new pick.
        changePhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                imgPreview = img;
                openImagePopup();
            }
        });
        img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                imgPreview = img;
                openImagePopup();
            }
        });

        dialog1.setButton(AlertDialog.BUTTON_POSITIVE, "Update", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int l) {
                String desText = desc.getText().toString();
                HashMap data = (HashMap) listData.get(position);
                // The row keeps its photo unless a new one was chosen.
                String photo = imageStoragePath != null ? imageStoragePath : (String) data.get("photo");
                // Map.replace is only available from API 24. Older devices use put, which also
                // adds the key if it is absent.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    data.replace("report", desc.getText());
                    data.replace("photo", photo);
                }else{
                    data.put("report", desc.getText());
                    data.put("photo", photo);
                }

                // A local row is updated column by column in the table by its id, and the
                // in-memory list is patched at the same position.
                if(isOffline){
                    db.updateByTable("event_update",data.get("id").toString(),desc.getText().toString(),"report");
                    db.updateByTable("event_update",data.get("id").toString(),photo,"photo");
                    listData.set(position,data);
                    adapter.notifyDataSetChanged();
                }else{
                    // A server row sends only id, report and, when a new photo was chosen, that
                    // photo as a Base64 JPEG of the bitmap field. Otherwise the server's photo is
                    // left unchanged.
                    HashMap<String,String> data1 = new HashMap<>();
                    data1.put("id",(String) data.get("id"));
                    data1.put("report",desc.getText().toString());
                    if(imageStoragePath!=null){
                        ByteArrayOutputStream stream = new ByteArrayOutputStream();
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
                        imageString = Base64.encodeToString(stream.toByteArray(), Base64.DEFAULT);
                        Log.d("TAG", "onClick: "+imageString );
                        data1.put("photo",imageString);
                    }
                    commonUtilities.updateTask("Event_Update",data1);
                    }
                // After either branch, the lists are reloaded from the database (and the server
                // when at most 5 local rows exist and a connection is present), and a new adapter
                // is set.
                getListData();
                adapter = new UpdateAdapter(getActivity(),R.layout.raw_layout_update_list,listData,status,photos,"event_update","Event_Update");
                list.setAdapter(adapter);
                CommonUtilities.showPopup(getActivity(),false);
            }
        });

        dialog1.setButton(AlertDialog.BUTTON_NEGATIVE, "Delete", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int i) {
                // A second dialog confirms the delete. The edit dialog is dismissed before it is
                // shown.
                final AlertDialog dialog2 = new AlertDialog.Builder(getActivity()).create();
                dialog2.setTitle(R.string.deleteMsg);
                dialog2.setButton(AlertDialog.BUTTON_POSITIVE, "Yes", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int i) {
                        HashMap data = (HashMap) listData.get(position);
                        // A local row goes from the table only and the affected row count decides
                        // the toast. A server row is deleted on the server only.
                        if(isOffline) {
                        // The three parallel lists are trimmed at the same position to stay
                        // aligned. The row's id was read from data before removal.
                        listData.remove(position);
                        status.remove(position);
                        photos.remove(position);
                        int res = db.deleteByTable("event_update",data.get("id").toString());
                        adapter.notifyDataSetChanged();

                            if(res>0){
                                Toast.makeText(getActivity(),"Deleted",Toast.LENGTH_LONG).show();
                            }else{
                                Toast.makeText(getActivity(),"Something went Wrong",Toast.LENGTH_LONG).show();
                            }
                        }else{
                            // The server row disappears from the list immediately.
                            // deleteUpdateById only reports a failed response by toast and does
                            // not put the row back.
                            listData.remove(position);
                            status.remove(position);
                            photos.remove(position);
                            adapter.notifyDataSetChanged();
                            deleteUpdateById(data.get("id").toString());
                        }
                    }
                });
                dialog2.setButton(AlertDialog.BUTTON_NEUTRAL, "No", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int i) {
                        dialog.dismiss();
                    }
                });
                dialog.dismiss();
                dialog2.show();
            }
        });
        dialog1.setButton(AlertDialog.BUTTON_NEUTRAL, "Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        dialog1.setCancelable(false);
        dialog1.show();
    }

    /**
     * Replaces the three static lists with the table's rows. When there are at most 5 local rows
     * and the device is online, getUpdates appends server rows asynchronously. For example, 3
     * local rows trigger a fetch, while 6 do not.
     */
    public void getListData() {
        listData = db.getAllLocalData("event_update");
        status = db.getAllStatusByTable("event_update");
        photos = db.getAllPhotosByTable("event_update");
        if (listData.size() <=5 && ConnectivityReceiver.isConnected()) {
            getUpdates();
        }
    }

    /**
     * GETs the user's reports and converts each JSON object into a map with id, date, both times,
     * report and projectId. The photo URL goes only into the parallel photos list. Rows are
     * appended while listData holds at most 5 entries: starting from 4 rows, two are added (at
     * sizes 4 and 5) and the rest are skipped. The progress dialog is dismissed on success, parse
     * error or network error.
     */
    public void getUpdates() {
        pdialog = ProgressDialog.show(getActivity(), "", "Please wait...", true);
        StringRequest request = new StringRequest(Request.Method.GET, IpConfig.ip + "Event_Update/" + commonUtilities.getUserId(), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
               pdialog.dismiss();
                Log.d("TAG", "onResponse: " + response);
                try {
                    JSONArray jsonArray = new JSONArray(response);
                    Log.d("TAG", "onResponse: " + jsonArray.length());
                    for (int i = 0; i < jsonArray.length(); i++) {
                        HashMap<String, String> data = new HashMap<>();
                        JSONObject obj = (JSONObject) jsonArray.get(i);
                        data.put("id", obj.getString("id"));
                        data.put("sysdate", obj.getString("sysdate"));
                        data.put("timef", obj.getString("timef"));
                        data.put("timet", obj.getString("timet"));
                        data.put("report", obj.getString("report"));
                        data.put("projectId", obj.getString("projectId"));
                        // Size is checked before each add, so the list can grow to 6 entries at
                        // most from this loop.
                        if(listData.size() <=5){
                        listData.add(data);
                        status.add("server");
                        photos.add(obj.getString("photo"));}
                        adapter.notifyDataSetChanged();
                    }
                } catch (JSONException e) {
                    pdialog.dismiss();
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                pdialog.dismiss();
            }
        });
        queue.add(request);
    }

    public void setDate() {
        // calender starts at today and is overwritten with the picked day before formatting.
        // Calendar months and DatePicker months are both zero-based, so values pass through
        // unchanged.
        final Calendar myCalendar = Calendar.getInstance();
        final Calendar calender = Calendar.getInstance();
        int year = myCalendar.get(Calendar.YEAR);
        int month = myCalendar.get(Calendar.MONTH);
        int day = myCalendar.get(Calendar.DAY_OF_MONTH);
        calender.set(Calendar.YEAR, year);
        calender.set(Calendar.MONTH, month);
        calender.set(Calendar.DAY_OF_MONTH, day);
        // Two-digit day and month, so day 7 of March is written as 07-03 followed by the
        // four-digit year.
        final SimpleDateFormat format = new SimpleDateFormat("dd-MM-yyyy", Locale.US);
        final DatePickerDialog dialog = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datePicker, int year, int month, int dayOfMonth) {
                calender.set(Calendar.YEAR, year);
                calender.set(Calendar.MONTH, month);
                calender.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                date.setText(format.format(calender.getTime()));
            }
        }, year, month, day);
        dialog.getDatePicker().setMaxDate(new Date().getTime());
        // Today and the previous five days can be picked.
        dialog.getDatePicker().setMinDate(new Date().getTime() - (DateUtils.DAY_IN_MILLIS * 5));
        dialog.show();
    }

    /**
     * Opens a time picker at the current time and writes the result into the given field. The
     * dialog shows 12-hour format, but hourOfDay is 0 to 23 and neither part is zero-padded: 2:30
     * PM is written as "14:30", and a minute under 10 appears as one digit.
     */
    public void setTime(final EditText item) {
        // Get Current Time
        final Calendar c = Calendar.getInstance();
        mHour = c.get(Calendar.HOUR_OF_DAY);
        mMinute = c.get(Calendar.MINUTE);
        // Launch Time Picker Dialog
        TimePickerDialog timePickerDialog = new TimePickerDialog(getActivity(),
                new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker view, int hourOfDay,
                                          int minute) {
                        item.setText(hourOfDay + ":" + minute);
                    }
                }, mHour, mMinute, false);
        timePickerDialog.show();
    }

    /**
     * Requesting multiple permissions (camera, storage and audio) at once
     * This uses multiple permission model from dexter
     * On permanent denial opens settings dialog
     */
    private void requestCameraPermission(final int type) {
        // Only MEDIA_TYPE_IMAGE leads to a capture after all permissions are granted. If some are
        // denied but none permanently, nothing happens. A permanent denial offers the settings
        // screen.
        Dexter.withActivity(getActivity())
                .withPermissions(Manifest.permission.CAMERA,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.RECORD_AUDIO)
                .withListener(new MultiplePermissionsListener() {
                    @Override
                    public void onPermissionsChecked(MultiplePermissionsReport report) {
                        if (report.areAllPermissionsGranted()) {

                            if (type == MEDIA_TYPE_IMAGE) {
                                captureImage();
                            }
                        } else if (report.isAnyPermissionPermanentlyDenied()) {
                            showPermissionsAlert();
                        }
                    }

                    @Override
                    public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions, PermissionToken token) {
                        // Proceeds with the system request without showing a separate rationale.
                        token.continuePermissionRequest();
                    }
                }).check();
    }

    /**
     * Capturing Camera Image will lauch camera app requrest image capture
     */
    private void captureImage() {
        // The target path is stored before launching, so onActivityResult can refresh the gallery
        // and preview it. The path is set only when a file could be created. EXTRA_OUTPUT makes
        // the camera write the photo into that file.
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        File file = CameraUtils.getOutputMediaFile(MEDIA_TYPE_IMAGE);
        if (file != null) {
            imageStoragePath = file.getAbsolutePath();
        }
        Uri fileUri = CameraUtils.getOutputMediaFileUri(getActivity().getApplicationContext(), file);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
        // start the image capture Intent
        startActivityForResult(intent, CAMERA_CAPTURE_IMAGE_REQUEST_CODE);
    }

    /**
     * Alert dialog to navigate to app settings
     * to enable necessary permissions
     */
    private void showPermissionsAlert() {
        // GOTO SETTINGS opens the app's settings through CameraUtils, and CANCEL just closes the
        // alert.
        new AlertDialog.Builder(getActivity())
                .setTitle("Permissions required!")
                .setMessage("Camera needs few permissions to work properly. Grant them in settings.")
                .setPositiveButton("GOTO SETTINGS", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        CameraUtils.openSettings(getActivity());
                    }
                })
                .setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                }).show();
    }

    /**
     * Activity result method will be called after closing the camera or the gallery
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // if the result is capturing Image
        if (requestCode == CAMERA_CAPTURE_IMAGE_REQUEST_CODE) {
            // On success the file is added to the gallery, decoded into bitmap, shown in
            // imgPreview, and the chooser closes. captureImage set the path before launching, so a
            // cancel or failure has to clear it.
            if (resultCode == Activity.RESULT_OK) {
                // successfully captured the image
                CameraUtils.refreshGallery(getActivity().getApplicationContext(), imageStoragePath);

                previewCapturedImage(imageStoragePath);
                dialog.dismiss();

            } else if (resultCode == Activity.RESULT_CANCELED) {
                // user cancelled Image capture; the path set for it names no photo
                imageStoragePath = null;
                Toast.makeText(getActivity().getApplicationContext(), "User cancelled image capture", Toast.LENGTH_SHORT).show();

            } else {
                // failed to capture image
                imageStoragePath = null;
                Toast.makeText(getActivity().getApplicationContext(), "Sorry! Failed to capture image", Toast.LENGTH_SHORT).show();
            }

        } else 
        if (requestCode == RESULT_GALLERY) {
            // The picked content URI is resolved to a file path before previewing. A cancelled or
            // failed pick never touched imageStoragePath, so any earlier choice remains.
            if (resultCode == Activity.RESULT_OK) {
                Uri uri = intent.getData();
                imageStoragePath = getRealPathFromURI(uri);
                previewCapturedImage(imageStoragePath);
                dialog.dismiss();
            } else if (resultCode == Activity.RESULT_CANCELED) {
                Toast.makeText(getActivity(), "User cancelled Gallery", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(getActivity(), "Sorry! Failed to Gallery", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Display the captured or picked image
     */
    private void previewCapturedImage(String imageStoragePath) {
        // The parameter shadows the static field. The decoded bitmap is stored in the field for
        // later upload as well as shown. A NullPointerException, for example from a null path, is
        // logged and the preview stays unchanged.
        try {
            bitmap = CameraUtils.optimizeBitmap(BITMAP_SAMPLE_SIZE, imageStoragePath);
            imgPreview.setImageBitmap(bitmap);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    public void setSpinner() {

        // ids and projects come from the keys and values of the same HashMap, which iterate in
        // matching order, so index i in one pairs with index i in the other.
        projects = new ArrayList();
        ids = new ArrayList(projectMap.keySet());
        projects = new ArrayList(projectMap.values());
        ArrayAdapter spinnerArrayAdapter = new ArrayAdapter(getActivity(), android.R.layout.simple_spinner_item, projects);
        spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        project.setAdapter(spinnerArrayAdapter);
    }


    /**
     * Clears the form after a successful post or local save. It empties the description, clears
     * the photo path so a new photo is required, restores the placeholder image and the send
     * button, and resets the date and times to now.
     */
    public void setDefault() {
        discription.setText("");
        discription.clearFocus();
        send.setEnabled(true);
        imageStoragePath =null;
        imgPreview.setImageDrawable(getResources().getDrawable(R.drawable.capture));
        send.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
        CommonUtilities.showPopup(getActivity(),true);
        date.setText(ServiceProvider.getCurrentDate());
        fromtime.setText(ServiceProvider.getCurrentTime());
        totime.setText(ServiceProvider.getCurrentTime());
    }

    /**
     * The chosen bitmap is compressed to JPEG at quality 100 and Base64 encoded before the request
     * is built. Volley calls getParams to form the POST body. A trimmed response of "true" resets
     * the form; any other response text, or the error, is shown as a toast.
     */
    public void sendRequest(){
        pdialog = ProgressDialog.show(getActivity(), "", "Submitting. Please wait...", true);
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
        byte[] byte_arr = stream.toByteArray();
        imageString = Base64.encodeToString(byte_arr, Base64.DEFAULT);
        StringRequest request = new StringRequest(Request.Method.POST, IpConfig.ip + "/Event_Update", new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                if (s.trim().equals("true")) {
                    pdialog.dismiss();
                   setDefault();
                } else {
                    pdialog.dismiss();
                    Toast.makeText(getActivity(), s, Toast.LENGTH_SHORT).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                pdialog.dismiss();
                Toast.makeText(getActivity(), volleyError.toString(), Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("userId", commonUtilities.getUserId());
                params.put("sysdate", date.getText().toString());
                params.put("timef", fromtime.getText().toString());
                params.put("timet", totime.getText().toString());
                params.put("report", discription.getText().toString());
                params.put("projectId", ids.get(project.getSelectedItemPosition()).toString());
                // Location is sent as "latitude,longitude" read from CommonUtils static fields.
                params.put("location", CommonUtils.latitude+","+ CommonUtils.longitude);
                params.put("photo", imageString);
                return params;
            }
        };
        // Each attempt may take up to 60000 ms, with Volley's default retry count and backoff.
        request.setRetryPolicy(new DefaultRetryPolicy(60000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(request);
    }

    /**
     * Queries the DATA column of the content URI and returns its value from the first row.
     * managedQuery ties the cursor's lifecycle to the activity.
     */
    public String getRealPathFromURI(Uri contentUri) {

        String[] proj = {MediaStore.Images.Media.DATA};
        Cursor cursor = getActivity().managedQuery(contentUri,
                proj, // Which columns to return
                null, // WHERE clause; which rows to return (all rows)
                null, // WHERE clause selection arguments (none)
                null); // Order-by clause (ascending by name)
        int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
        cursor.moveToFirst();

        return cursor.getString(column_index);
    }
    /**
     * Sends a DELETE for the server row, which the list has already dropped.
     */
    public void deleteUpdateById(String id) {
        Log.d("TAG", "URL : https://portal.example/Api/AddDailyUpdate");
        // The progress dialog is dismissed when the response or error arrives.
        final ProgressDialog dialog = ProgressDialog.show(getActivity(), "", "Deleting. Please wait...", true);
        // DELETE to the Event_Update path with the row id. A trimmed "true" only closes the
        // progress dialog; any other response text or error is shown as a toast.
        StringRequest request = new StringRequest(com.android.volley.Request.Method.DELETE, IpConfig.ip + "Event_Update/" + id,
                new com.android.volley.Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        if (s.trim().equals("true")) {
                            dialog.dismiss();
                        } else {
                            dialog.dismiss();
                            Toast.makeText(getActivity(), s, Toast.LENGTH_SHORT).show();
                        }
                    }
                }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(com.android.volley.VolleyError error) {
                dialog.dismiss();
                Toast.makeText(getActivity(), error.toString(), Toast.LENGTH_SHORT).show();
            }
        });
        queue.add(request);
    }
}
