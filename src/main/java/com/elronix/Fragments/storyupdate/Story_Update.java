/*
 * Lets the user record a story update for a project (date, start and end time, description and
 * photo) and list, edit or delete earlier updates. The form is built only when the project map
 * from CommonUtilities has entries; otherwise a no-projects layout is shown. The chosen photo's
 * path lives in the static Event_Update.imageStoragePath, which captureImage or a gallery pick
 * sets and which setDefault, updatePopup and a failed capture clear; the bitmap decoded from it is
 * what gets Base64-encoded for the server. Online, a new update is posted by sendRequest; offline,
 * it is written to the local "story_update" table after a delay. The list tab merges local rows
 * with server rows from getUpdates, and updatePopup edits or deletes a row in whichever store it
 * came from.
 */
package com.elronix.Fragments.storyupdate;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.appcompat.app.AlertDialog;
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
import com.elronix.Fragments.eventupdate.Event_Update;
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

public class Story_Update extends Fragment {

    /**
     * Request code that captureImage passes to the camera and onActivityResult checks to route the
     * captured file.
     */
    private static final int CAMERA_CAPTURE_IMAGE_REQUEST_CODE = 100;

    /**
     * Maps project id to project name. setSpinner reads its keys and values with no change in
     * between, so position i in ids and in projects describe the same project.
     */
    HashMap projectMap;
    /**
     * Built each time the list tab opens. getUpdates and the edit and delete handlers call
     * notifyDataSetChanged on it after changing the three row lists.
     */
    public static UpdateAdapter adapter;
    EditText date, fromtime, totime, discription;
    RequestQueue queue;
    ImageView openDate, imgPreview;
    Spinner project;
    Button send, submitUpdate, showUpdate;
    ProgressDialog pdialog;
    /**
     * listData, status and photos run in parallel: index i in each describes the same row, so
     * every add or remove must touch all three. status holds "local" for rows from the table and
     * "server" for rows added by getUpdates. ids and projects back the spinner.
     */
    public static ArrayList listData, status, ids, projects;
    ListView list;
    CardView submitView, showView;
    SharedPreferenceConfig loginPreferences;
    /**
     * Gives access to the "story_update" table, which holds offline submissions and edits to them.
     */
    private DatabaseHelper db;

    /**
     * Same view as imgPreview (both use R.id.img), kept so the form preview can be restored after
     * updatePopup points imgPreview at its own image.
     */
    private ImageView mainImage;

    /**
     * Camera/gallery chooser reused by openImagePopup; onActivityResult dismisses it after a
     * successful capture or pick.
     */
    AlertDialog dialog;

    CommonUtilities cu;

    public static ArrayList photos;

    /**
     * Last image decoded by previewCapturedImage. sendRequest and the server branch of an edit
     * compress it to JPEG at quality 100 and send it as Base64.
     */
    Bitmap bitmap;

    /**
     * Builds either the no-projects view or the full form, wiring the pickers, the send button,
     * the list and the two tab buttons that switch between the submit card and the list card.
     */
    @SuppressLint("ClickableViewAccessibility")
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        cu = new CommonUtilities(getActivity());
        projectMap = cu.getProjects();
        View v;
        // An empty project map means no project can be chosen, so none of the form fields,
        // listeners or the request queue are set up.
        if (projectMap.size() > 0) {
            v = inflater.inflate(R.layout.fragment_story__update, container, false);
            // Clears any path left by another screen, since the send check treats a non-null path
            // as a chosen photo.
            Event_Update.imageStoragePath = null;

            loginPreferences = new SharedPreferenceConfig(getActivity());

            db = new DatabaseHelper(getActivity());

            submitView = v.findViewById(R.id.submitView);
            showView = v.findViewById(R.id.listView);

            submitUpdate = v.findViewById(R.id.submitUpdate);
            showUpdate = v.findViewById(R.id.showUpdate);

            list = v.findViewById(R.id.list);

            date = v.findViewById(R.id.date);
            openDate = v.findViewById(R.id.openDate);
            fromtime = v.findViewById(R.id.ftime);
            totime = v.findViewById(R.id.ttime);
            discription = v.findViewById(R.id.discription);

            date.setText(ServiceProvider.getCurrentDate());
            fromtime.setText(ServiceProvider.getCurrentTime());
            totime.setText(ServiceProvider.getCurrentTime());

            // The date and time fields are filled only through the pickers, so no keyboard appears
            // when they take focus.
            date.setShowSoftInputOnFocus(false);
            fromtime.setShowSoftInputOnFocus(false);
            totime.setShowSoftInputOnFocus(false);

            Toolbar toolbar = getActivity().findViewById(R.id.toolbar);
            toolbar.setTitle("Story Update");


            // Marks the story entry in the navigation drawer as the current screen.
            SecActivity.navigationView.setCheckedItem(SecActivity.navigationView.getMenu().findItem(R.id.story));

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

            project = v.findViewById(R.id.project);

            setSpinner();

            queue = Volley.newRequestQueue(getActivity());

            send = v.findViewById(R.id.send);

            discription.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void afterTextChanged(Editable editable) {
                    // Acts only when the whole text is one whitespace character, e.g. a space
                    // typed into an empty field: the error is shown and the text becomes "". The
                    // setText call runs this listener again with length 0, which ends there, so
                    // there is no loop.
                    if (editable.toString().length() == 1 && Character.isWhitespace(editable.toString().charAt(0))) {
                        discription.setError(getResources().getString(R.string.spaceNotAllowed));
                        String newText = editable.toString().replaceAll("\\s", "");
                        discription.setText(newText);
                    }
                }
            });

            send.setOnClickListener(new View.OnClickListener() {

                @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
                @Override
                public void onClick(View view) {
                    // Checks run in order: a photo is required first, then a non-empty
                    // description, then connectivity decides between posting now and saving
                    // locally.
                    if (Event_Update.imageStoragePath == null) {
                        Toast.makeText(getActivity(), "Please select or capture image", Toast.LENGTH_LONG).show();

                    } else if (discription.getText().toString().isEmpty()) {
                        discription.setError("Write Something About Event");
                        discription.setFocusable(true);
                    } else if (ConnectivityReceiver.isConnected()) {
                        sendRequest();
                    } else {

                        // Offline path: the message stays up for 3000 ms, then the row is saved
                        // locally, and after another 1000 ms the form is reset.
                        final android.app.AlertDialog a =
                                new android.app.AlertDialog.Builder(getActivity()).create();
                        a.setMessage(getResources().getString(R.string.offlineMsg));
                        a.show();
                        // Hide after some seconds
                        final Handler handler = new Handler();
                        final Runnable runnable = new Runnable() {
                            @Override
                            public void run() {
                                a.dismiss();
                                send.setEnabled(false);
                                send.setBackgroundColor(Color.GRAY);
                                pdialog =
                                        ProgressDialog.show(getActivity(), "", "Submitting. Please wait...", true);

                                // Same keys as the server parameters except location, and photo
                                // holds the file path rather than Base64 text; the offline edit
                                // path later reads this path back to decode the image.
                                HashMap<String, String> datamap = new HashMap<>();
                                datamap.put("userId", cu.getUserId());
                                datamap.put("sysdate", date.getText().toString());
                                datamap.put("timef", fromtime.getText().toString());
                                datamap.put("timet", totime.getText().toString());
                                datamap.put("report", discription.getText().toString());
                                // The spinner position indexes ids, which lines up with the
                                // project names shown.
                                datamap.put("projectId", ids.get(project.getSelectedItemPosition()).toString());
                                datamap.put("photo", Event_Update.imageStoragePath);

                                db.insertUpdate(datamap, "story_update");

                                final Handler handler = new Handler();
                                final Runnable runnable = new Runnable() {
                                    @Override
                                    public void run() {
                                        pdialog.dismiss();
                                        setDefault();
                                    }
                                };
                                handler.postDelayed(runnable, 1000);
                            }
                        };
                        handler.postDelayed(runnable, 3000);

                    }
                }
            });

            dialog = new AlertDialog.Builder(getActivity()).create();

            imgPreview = v.findViewById(R.id.img);
            mainImage = v.findViewById(R.id.img);
            // Tapping the form image restores imgPreview to the form's own view first, because an
            // edit popup may have pointed it at the popup image.
            imgPreview.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    imgPreview = mainImage;
                    openImagePopup();
                }
            });

            list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long id) {
                    // A local row can always be edited; a server row needs a connection, since
                    // edits and deletes for it go over the network.
                    if (status.get(i).equals("local")) {
                        updatePopup(view, i, true);
                    } else if (ConnectivityReceiver.isConnected() && status.get(i).equals("server")) {
                        updatePopup(view, i, false);
                    } else {
                        cu.showNoNetworkPopup();
                    }
                }
            });

            submitUpdate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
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

                    Log.d("STATUS", "STATUS: " + db.getAllStatusByTable("story_update"));
                    // Reloads the three row lists, replacing the previous instances. The adapter
                    // is built right after with those same lists; Volley delivers responses later
                    // on the main thread, so rows appended by getUpdates land in these lists and
                    // reach this adapter.
                    getListData();
                    adapter = new UpdateAdapter(getActivity(),
                            R.layout.raw_layout_update_list,
                            listData, status, photos, "story_update", "Story_Update");
                    list.setAdapter(adapter);
                }
            });
        } else {
            v = inflater.inflate(R.layout.noprojects, container, false);
        }
        return v;
    }

    /**
     * Shows the chooser. The camera path checks permissions first; both paths end in
     * onActivityResult, which draws the result into whatever view imgPreview points at when the
     * result arrives.
     */
    public void openImagePopup() {

        View dialogLayout =
                getActivity().getLayoutInflater().
                        inflate(R.layout.cameraaction, null);

        dialog.setTitle("Choose Action");
        Button camera, gallery;
        camera = dialogLayout.findViewById(R.id.camera);
        gallery = dialogLayout.findViewById(R.id.gallary);
        camera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (CameraUtils.checkPermissions(getActivity())) {
                    captureImage();
                } else {
                    requestCameraPermission(Event_Update.MEDIA_TYPE_IMAGE);
                }
            }
        });
        gallery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_PICK,
                        android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                intent.setType("image/*");
                // RESULT_GALLERY marks a gallery pick in onActivityResult. The camera uses
                // CAMERA_CAPTURE_IMAGE_REQUEST_CODE (100).
                startActivityForResult(intent, Event_Update.RESULT_GALLERY);
            }
        });

        dialog.setView(dialogLayout);

        dialog.show();
    }

    /**
     * Builds an edit dialog for row i with the row's photo, a "Change Photo" link and a
     * description box, plus Update, Delete and Cancel buttons. offline is true for a row from the
     * local table, and each button acts on that store only.
     */
    @SuppressLint("ClickableViewAccessibility")
    public void updatePopup(final View view, final int i, final boolean offline) {
        // Each edit starts with no new photo chosen.
        Event_Update.imageStoragePath = null;

        final TextView desc = view.findViewById(R.id.description);

        LinearLayout layout =
                new LinearLayout(getActivity());
        LinearLayout.LayoutParams parms =
                new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setLayoutParams(parms);

        final android.app.AlertDialog a = new android.app.AlertDialog.Builder(getActivity()).create();


        final EditText des = new EditText(getActivity());

        final ImageView img = new ImageView(getActivity());
        // A local row's photo entry is a file path decoded at sample size 4; a server row's entry
        // is loaded with Picasso, showing the capture drawable until it arrives.
        if (offline) {
            img.setImageBitmap(CameraUtils.optimizeBitmap(4,
                    photos.get(i).toString()));
        } else {
            Log.d("TAG", "updatePopup: " + photos.get(i).toString());
            Picasso.get().load(photos.get(i).toString())
                    .placeholder(R.drawable.capture).into(img);


        }
        LinearLayout.LayoutParams imgParms =
                new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                        300);
        des.setLines(5);
        des.setHint(R.string.editDescription);
        des.setText(desc.getText());
        des.setVerticalScrollBarEnabled(true);
        des.setMovementMethod(new ScrollingMovementMethod());

        des.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                // Update is enabled only while the description has text. getButton returns the
                // button here because typing can only happen after a.show().
                if (des.getText().toString().length() > 0) {
                    a.getButton(android.app.AlertDialog.BUTTON_POSITIVE).setEnabled(true);
                } else {
                    a.getButton(android.app.AlertDialog.BUTTON_POSITIVE).setEnabled(false);
                    des.setError("This Field Can't be empty");
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        TextView t = new TextView(getActivity());
        t.setText("Change Photo");
        t.setGravity(Gravity.CENTER_HORIZONTAL);

        layout.addView(img, imgParms);
        layout.addView(t);
        layout.addView(des);

        a.setView(layout);

        a.setTitle(R.string.editTitle);


        t.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Points imgPreview at the popup image so a new capture or pick is previewed
                // inside the dialog instead of on the form.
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

        a.setButton(android.app.AlertDialog.BUTTON_POSITIVE, "Update",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        des.getText().toString();

                        // The row map from listData is changed in place, so the list shows the new
                        // report and photo once the adapter refreshes.
                        HashMap updateData = (HashMap) listData.get(i);
                        // The row keeps its photo unless a new one was chosen in this popup.
                        String photo = Event_Update.imageStoragePath != null
                                ? Event_Update.imageStoragePath : (String) updateData.get("photo");

                        // Map.replace exists from API 24, so older versions use put for the same
                        // two keys.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            updateData.replace("report", des.getText());
                            updateData.replace("photo", photo);
                        } else {
                            updateData.put("report", des.getText());
                            updateData.put("photo", photo);
                        }

                        // Local row: the report and photo columns are written by row id in two
                        // separate calls, and the photos list gets the same path the table now
                        // holds.
                        if (offline) {
                            db.updateByTable("story_update", updateData.get("id").toString(),
                                    des.getText().toString(), "report");
                            db.updateByTable("story_update", updateData.get("id").toString(),
                                    photo, "photo");
                            listData.set(i, updateData);
                            photos.set(i, photo);
                            adapter.notifyDataSetChanged();
                        } else {

                            // Server row: only id and report are always sent; a photo goes along
                            // only when one was chosen in this popup, as Base64 of the bitmap
                            // decoded for the preview.
                            HashMap datamap = new HashMap();
                            datamap.put("id", updateData.get("id"));
                            datamap.put("report", des.getText().toString());

                            if (Event_Update.imageStoragePath != null) {
                                Log.d("TAG", "onClick: image string" + Event_Update.imageStoragePath);
                                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
                                String imageString = Base64.encodeToString(stream.toByteArray(), Base64.DEFAULT);
                                Log.d("TAG", "onClick: " + imageString);
                                datamap.put("photo", imageString);
                            }

                            cu.updateTask("Story_Update", datamap);
                        }

                        // Called with false after an edit, while the form reset in setDefault
                        // calls it with true.
                        CommonUtilities.showPopup(getActivity(), false);
                    }
                });

        // Delete first asks for confirmation in a second dialog; the edit dialog is dismissed
        // before that one is shown.
        a.setButton(android.app.AlertDialog.BUTTON_NEGATIVE, "Delete",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        final android.app.AlertDialog ad =
                                new android.app.AlertDialog.Builder(getActivity()).create();

                        ad.setTitle(R.string.deleteMsg);

                        ad.setButton(android.app.AlertDialog.BUTTON_POSITIVE, "Yes",
                                new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface arg0, int arg1) {
                                        HashMap updateData =
                                                (HashMap) listData.get(i);
                                        // A local row is deleted from the table only, and the
                                        // result count drives the toast. A server row is deleted
                                        // on the server only.
                                        if (offline) {
                                            // The row leaves all three lists before the table
                                            // delete; the count returned by deleteByTable picks
                                            // the toast, and the list does not get the row back
                                            // when the count is 0.
                                            listData.remove(i);
                                            status.remove(i);
                                            photos.remove(i);
                                            int res = db.deleteByTable("story_update",
                                                    updateData.get("id").toString());
                                            adapter.notifyDataSetChanged();
                                            if (res > 0) {
                                                Toast.makeText(getActivity(),
                                                        "Deleted",
                                                        Toast.LENGTH_LONG).show();
                                            } else {
                                                Toast.makeText(getActivity(),
                                                        "Something went Wrong",
                                                        Toast.LENGTH_LONG).show();
                                            }
                                        } else {
                                            // The row leaves all three lists at once and the
                                            // server delete runs afterwards, so a failed request
                                            // shows a toast but the row stays out of the list.
                                            listData.remove(i);
                                            status.remove(i);
                                            photos.remove(i);
                                            adapter.notifyDataSetChanged();
                                            deleteUpdateById(updateData.get("id").
                                                    toString());
                                        }
                                    }
                                });

                        ad.setButton(android.app.AlertDialog.BUTTON_NEUTRAL, "No",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface arg0, int arg1) {
                                        arg0.dismiss();
                                    }
                                });
                        a.dismiss();
                        ad.show();
                    }
                });


        a.setButton(android.app.AlertDialog.BUTTON_NEUTRAL, "Cancel",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        // Only the three buttons can close the dialog.
        a.setCancelable(false);
        a.show();
    }

    /**
     * Loads local rows, statuses and photo paths from the table. The server is asked only when
     * there are at most five local rows and a connection; e.g. with 3 local rows, getUpdates may
     * append server rows until the list holds 6.
     */
    public void getListData() {
        listData = db.getAllLocalData("story_update");
        status = db.getAllStatusByTable("story_update");
        photos = db.getAllPhotosByTable("story_update");
        if (listData.size() <= 5) {
            if (ConnectivityReceiver.isConnected()) {
                getUpdates();
            }
        }
    }

    /**
     * Fetches the user's updates with a GET to the base address plus "Story_Update/" and the user
     * id. The response is read as a JSON array of objects with id, sysdate, timef, timet, report,
     * projectId and photo.
     */
    public void getUpdates() {

        pdialog =
                ProgressDialog.show(getActivity(), "", "Please wait...", true);
        StringRequest myRequest = new StringRequest(Request.Method.GET,
                IpConfig.ip + "Story_Update/" + cu.getUserId(),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        pdialog.dismiss();
                        Log.d("TAG", "onResponse: " + response);
                        try {
                            JSONArray responseArr = new JSONArray(response);
                            Log.d("TAG", "onResponse: " + responseArr.length());

                            for (int i = 0; i < responseArr.length(); i++) {
                                HashMap map = new HashMap();
                                JSONObject job = (JSONObject) responseArr.get(i);
                                map.put("id", job.getString("id"));
                                map.put("sysdate", job.getString("sysdate"));
                                map.put("timef", job.getString("timef"));
                                map.put("timet", job.getString("timet"));
                                map.put("report", job.getString("report"));
                                map.put("projectId", job.getString("projectId"));

                                // The size is checked before each add, so appending stops once the
                                // list reaches 6 rows, counting local and server rows together.
                                if (listData.size() <= 5) {
                                    listData.add(map);
                                    status.add("server");
                                    photos.add(job.getString("photo"));
                                }
                                // Runs once per array item, so the list refreshes as each row is
                                // added, and again for items skipped by the size limit.
                                adapter.notifyDataSetChanged();
                            }


                        } catch (JSONException e) {
                            // A missing key or malformed item stops the loop; rows added before it
                            // stay in the lists.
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

        // Add the request to the RequestQueue.
        queue.add(myRequest);
    }

    /**
     * Opens a date picker starting at today and writes the chosen day into the date field as
     * dd-MM-yyyy with two-digit day and month.
     */
    public void setDate() {

        final Calendar myCalendar = Calendar.getInstance();
        final Calendar myCalendarMax = Calendar.getInstance();
        myCalendarMax.set(Calendar.YEAR, myCalendar.get(Calendar.YEAR));
        myCalendarMax.set(Calendar.MONTH, myCalendar.get(Calendar.MONTH));
        myCalendarMax.set(Calendar.DAY_OF_MONTH, myCalendar.get(Calendar.DAY_OF_MONTH));
        final SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy", Locale.US);
        DatePickerDialog.OnDateSetListener dateListener = new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear,
                                  int dayOfMonth) {
                // monthOfYear from the picker is zero-based like Calendar.MONTH, so it is set
                // without adjustment.
                myCalendarMax.set(Calendar.YEAR, year);
                myCalendarMax.set(Calendar.MONTH, monthOfYear);
                myCalendarMax.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                date.setText(sdf.format(myCalendarMax.getTime()));

            }

        };


        DatePickerDialog dialog = new DatePickerDialog(getActivity(), dateListener,
                myCalendar.get(Calendar.YEAR), myCalendar.get(Calendar.MONTH),
                myCalendar.get(Calendar.DAY_OF_MONTH));
        // No future date can be chosen.
        dialog.getDatePicker().setMaxDate(new Date().getTime());
        // Today and the previous five days can be picked.
        dialog.getDatePicker().setMinDate(new Date().getTime() - (DateUtils.DAY_IN_MILLIS * 5));
        dialog.show();
    }

    /**
     * Opens a time picker at the current time in 12-hour mode and writes the result into the given
     * field. The field gets the 24-hour hour and minute without zero padding, e.g. 2:05 PM becomes
     * "14:5".
     */
    public void setTime(final EditText item) {
        final Calendar c = Calendar.getInstance();
        mHour = c.get(Calendar.HOUR_OF_DAY);
        mMinute = c.get(Calendar.MINUTE);

        // Launch Time Picker Dialog
        TimePickerDialog timePickerDialog =
                new TimePickerDialog(getActivity(),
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
     * setTime stores the current hour and minute in mHour and mMinute as the picker's start
     * values.
     */
    private int mYear, mMonth, mDay, mHour, mMinute;

    /**
     * Fills the project spinner with names from projectMap; ids keeps the matching keys so a
     * spinner position maps back to a project id.
     */
    public void setSpinner() {
        projects = new ArrayList();

        ids = new ArrayList(projectMap.keySet());
        projects = new ArrayList(projectMap.values());

        ArrayAdapter adapter = new ArrayAdapter(getActivity(), android.R.layout.simple_spinner_item, projects);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        project.setAdapter(adapter);
    }

    /**
     * Returns the form to its starting state after a successful send or an offline save: empty
     * description, send button re-enabled, photo path cleared, placeholder image, and current date
     * and times.
     */
    public void setDefault() {

        discription.setText("");
        discription.clearFocus();
        send.setEnabled(true);
        // A cleared path makes the send check require a new photo for the next update.
        Event_Update.imageStoragePath = null;
        imgPreview.setImageDrawable(getResources().getDrawable(R.drawable.capture));
        send.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
        CommonUtilities.showPopup(getActivity(), true);

        date.setText(ServiceProvider.getCurrentDate());
        fromtime.setText(ServiceProvider.getCurrentTime());
        totime.setText(ServiceProvider.getCurrentTime());

    }

    /**
     * Posts the form to the base address plus "Story_Update". The bitmap is encoded before the
     * request is built, so the parameters carry the photo as it looked when Send was tapped.
     */
    @SuppressLint("ClickableViewAccessibility")
    public void sendRequest() {

        pdialog =
                ProgressDialog.show(getActivity(), "", "Submitting. Please wait...", true);

        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
        final String imageString = Base64.encodeToString(stream.toByteArray(), Base64.DEFAULT);
        StringRequest myRequest = new StringRequest(Request.Method.POST,
                IpConfig.ip + "Story_Update",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // The server answers the literal text "true" on success; any other body is
                        // shown to the user as-is, and the form keeps its contents.
                        if (response.trim().equals("true")) {
                            pdialog.dismiss();
                            setDefault();
                        } else {
                            pdialog.dismiss();
                            Toast.makeText(getActivity(), response, Toast.LENGTH_SHORT).show();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                pdialog.dismiss();
                Toast.makeText(getActivity(), error.toString(), Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String>
                        params = new HashMap<>();

                params.put("userId", cu.getUserId());
                params.put("sysdate", date.getText().toString());
                params.put("timef", fromtime.getText().toString());
                params.put("timet", totime.getText().toString());
                params.put("report", discription.getText().toString());
                params.put("projectId", ids.get(project.getSelectedItemPosition()).toString());
                // Location is sent as latitude and longitude joined by a comma.
                params.put("location", CommonUtils.latitude + "," + CommonUtils.longitude);
                params.put("photo", imageString);
                return params;
            }
        };

        // Add the request to the RequestQueue.
        myRequest.setRetryPolicy(new DefaultRetryPolicy(60000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // The timeout is 60000 ms per attempt, with Volley's default retry count and backoff.
        queue.add(myRequest);
    }

    /**
     * Asks for camera, external storage write and audio recording together. The camera opens only
     * when all three are granted and the type is an image; a permanent denial of any of them shows
     * the settings alert instead.
     */
    private void requestCameraPermission(final int type) {
        Dexter.withActivity(getActivity())
                .withPermissions(Manifest.permission.CAMERA,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.RECORD_AUDIO)
                .withListener(new MultiplePermissionsListener() {
                    @Override
                    public void onPermissionsChecked(MultiplePermissionsReport report) {

                        // check if all permissions are granted
                        if (report.areAllPermissionsGranted()) {
                            if (type == Event_Update.MEDIA_TYPE_IMAGE) {
                                captureImage();
                            }
                        }
                        // check for permanent denial of any permission
                        if (report.isAnyPermissionPermanentlyDenied()) {
                            showPermissionsAlert();
                        }
                    }

                    @Override
                    public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions, PermissionToken token) {
                        // Continues the request without showing an explanation first.
                        token.continuePermissionRequest();
                    }
                }).check();
    }

    /**
     * Creates the target file and stores its path before the camera starts, because the camera
     * writes to that URI and onActivityResult reads the path rather than the returned intent.
     */
    private void captureImage() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        File file = CameraUtils.getOutputMediaFile(Event_Update.MEDIA_TYPE_IMAGE);
        if (file != null) {
            Event_Update.imageStoragePath = file.getAbsolutePath();
        }
        Uri fileUri = CameraUtils.getOutputMediaFileUri(getActivity().getApplicationContext(), file);

        intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
        // start the image capture Intent
        startActivityForResult(intent, CAMERA_CAPTURE_IMAGE_REQUEST_CODE);
    }

    /**
     * Shows the settings alert; its positive button opens the app settings so the permissions can
     * be granted there, and Cancel only closes it.
     */
    private void showPermissionsAlert() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("Permissions required!")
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
     * Routes camera and gallery results. On success the new path is previewed in the view
     * imgPreview points at and the chooser closes; a camera cancel or failure clears the path,
     * while a gallery cancel or failure keeps any earlier path.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // if the result is capturing Image

        if (requestCode == CAMERA_CAPTURE_IMAGE_REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                // successfully captured the image
                // display it in image view
                CameraUtils.refreshGallery(getActivity().getApplicationContext(), Event_Update.imageStoragePath);
                previewCapturedImage(Event_Update.imageStoragePath);
                dialog.dismiss();
            } else if (resultCode == Activity.RESULT_CANCELED) {
                // user cancelled Image capture; the path set for it names no photo
                Event_Update.imageStoragePath = null;
                Toast.makeText(getActivity().getApplicationContext(),
                        "User cancelled image capture", Toast.LENGTH_SHORT)
                        .show();
            } else {
                // failed to capture image
                Event_Update.imageStoragePath = null;
                Toast.makeText(getActivity().getApplicationContext(),
                        "Sorry! Failed to capture image", Toast.LENGTH_SHORT)
                        .show();
            }
        } else if (requestCode == Event_Update.RESULT_GALLERY) {
            if (resultCode == Activity.RESULT_OK) {
                // image picked from the gallery
                // display it in image view
                Event_Update.imageStoragePath = getRealPathFromURI(data.getData());
                previewCapturedImage(Event_Update.imageStoragePath);
                dialog.dismiss();
            } else if (resultCode == Activity.RESULT_CANCELED) {
                // user cancelled gallery pick
                Toast.makeText(getActivity(),
                        "User cancelled Gallery", Toast.LENGTH_SHORT)
                        .show();
            } else {
                // failed to pick image
                Toast.makeText(getActivity(),
                        "Sorry! Failed to Gallery", Toast.LENGTH_SHORT)
                        .show();
            }
        }
    }

    /**
     * Display image from a path to ImageView
     */
    private void previewCapturedImage(String path) {
        // Decodes at Event_Update.BITMAP_SAMPLE_SIZE. If a NullPointerException is thrown, the
        // bitmap field may keep its earlier image while the path already names the new file.
        try {
            bitmap = CameraUtils.optimizeBitmap(Event_Update.BITMAP_SAMPLE_SIZE, path);
            imgPreview.setImageBitmap(bitmap);

        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * Looks up the file path in the media DATA column for the given URI and returns the value from
     * the first row of the result.
     */
    public String getRealPathFromURI(Uri contentUri) {
        String[] proj = {MediaStore.Images.Media.DATA};
        Cursor cursor = getActivity().managedQuery(contentUri, proj, null, null, null);
        int column_index =
                cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
        cursor.moveToFirst();
        return cursor.getString(column_index);
    }

    /**
     * Deletes one update on the server; the list has already dropped its row.
     */
    public void deleteUpdateById(String id) {

        // Logs a fixed address, while the request below goes to the base address plus
        // "Story_Update/" and the id.
        Log.d("TAG", "URL : https://updates.example/Api/AddDailyUpdate");
        final ProgressDialog dialog =
                ProgressDialog.show(getActivity(), "", "Deleting. Please wait...", true);
        // Sends a DELETE for the id. A "true" body only closes the progress dialog; any other body
        // or an error is shown as a toast.
        StringRequest myRequest = new StringRequest(Request.Method.DELETE,
                IpConfig.ip + "Story_Update/" + id,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if (response.trim().equals("true")) {
                            dialog.dismiss();
                        } else {
                            dialog.dismiss();
                            Toast.makeText(getActivity(), response, Toast.LENGTH_SHORT).show();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dialog.dismiss();
                Toast.makeText(getActivity(), error.toString(), Toast.LENGTH_SHORT).show();
            }
        });

        // Add the request to the RequestQueue.
        queue.add(myRequest);

    }
}
