/*
 * Reads the signed-in user's profile from a JSON string kept through SharedPreferenceConfig and
 * exposes its fields, project roles and leave and comp-off arithmetic, alongside short-lived
 * dialogs, date helpers, reverse geocoding and two Volley requests. Each profile getter calls
 * sh.readUserDetails(), parses the whole string again and falls back to a default ("", "0", "[]"
 * or null) when parsing or a key lookup throws. fetchUserdetails posts the stored username and
 * password to the Login endpoint and hands the reply to sh.writeLoginId. The static punch context
 * is shared with PunchReceiver and has to be set through setPunchContext before that receiver
 * runs.
 */
package com.elronix.utilities;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.location.Address;
import android.location.Geocoder;
import android.os.Handler;
import android.util.Base64;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.elronix.IpConfig;
import com.elronix.Fragments.dailyupdate.Daily_Updates;
import com.elronix.Fragments.eventupdate.Event_Update;
import com.elronix.Fragments.storyupdate.Story_Update;
import com.elronix.R;
import com.elronix.SecActivity;
import com.elronix.services.SharedPreferenceConfig;

import in.rennevia.dynamiccomponent.utils.CommonUtils;

import java.io.IOException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommonUtilities {
    /**
     * Used for dialogs, resources and the Geocoder; both constructors set it.
     */
    Context context;
    /**
     * Created only by the one-argument constructor, so updateTask and fetchUserdetails need an
     * instance built that way to have a queue to add to.
     */
    RequestQueue queue;
    /**
     * Holds the progress dialog of the latest request; the Volley callbacks dismiss whatever this
     * field refers to when they run.
     */
    ProgressDialog dialog;
    SharedPreferenceConfig sh;
    /**
     * Kept as a field, so getAttendenceCount returns the last value it read successfully, or "" if
     * it never has, when a later parse fails.
     */
    String attendanceCount = "";
    /**
     * Static, so every instance and PunchReceiver see the same map; it is null until
     * setPunchContext is first called in this process.
     */
    private static HashMap<String, String> punchContext;

    /**
     * Sets up the Volley queue, which the network methods require.
     */
    public CommonUtilities(Context context)
    {
        this.context  = context;
        queue = Volley.newRequestQueue(context);
        sh = new SharedPreferenceConfig(context);
    }
    /**
     * Does not create a request queue, so instances built this way suit only the preference
     * readers, dialogs and geocoding.
     */
    public CommonUtilities(SharedPreferences preferences, Context context)
    {
        sh = new SharedPreferenceConfig( context, preferences);
        this.context  = context;
    }
    /**
     * The corner radius and stroke width are in pixels: a 5 px radius and a 1 px line in
     * colorPrimary.
     */
    public static Drawable getBorder(Context context)
    {
        GradientDrawable shape =  new GradientDrawable();
        shape.setCornerRadius( 5 );
        shape.setStroke(1,context.getResources().getColor(R.color.colorPrimary));
        return shape;
    }
    /**
     * Picks successfullMsg when isUpdate is false and successfullSubmitMsg when it is true. The
     * dialog closes itself after 1000 ms through a Handler bound to the calling thread's Looper,
     * so the caller has to be on a thread that has one, such as the main thread.
     */
    public static void showPopup(Context context, boolean isUpdate){
        final AlertDialog alertDialog =  new AlertDialog.Builder(context).create();
        if(!isUpdate)
        {
            alertDialog.setMessage(context.getResources().getString(R.string.successfullMsg));
        }
        else
        {
            alertDialog.setMessage(context.getResources().getString(R.string.successfullSubmitMsg));
        }
        alertDialog.show();
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                alertDialog.dismiss();
            }
        },1000);
    }

    /**
     * Same self-dismissing dialog as the static version, but it shows the given text and stays up
     * for 2000 ms.
     */
    public void showPopup(String msg){
        final AlertDialog alertDialog =  new AlertDialog.Builder(context).create();
        alertDialog.setMessage(msg);
        alertDialog.show();
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                alertDialog.dismiss();
            }
        },2000);
    }
    /**
     * Returns false only when date2 is strictly earlier than date1. Equal instants count as
     * "after", so 10:00 against 10:00 gives true and 10:00 against 09:59 gives false.
     */
    public static boolean isTimeAfter(Date date1, Date date2) {
        if(date2.before(date1)){
            Log.d("TAG", "validateTIme ffff: "+false);
            return false;
        }
        return true;
    }
    //fetching all projects.
    public HashMap<String,String> getProjects()
    {
        // Maps each project id to its projectName, and a repeated id keeps the name read last. If
        // a key is missing, the JSONException ends the loop and the map keeps the projects read up
        // to that point.
        HashMap<String,String> data = new HashMap<>();
        JSONArray jsonArray;
        String userDetails = sh.readUserDetails();
        try {
            JSONObject jsonObject = new JSONObject(userDetails);

            //taking all projects array from shared preferences.
            jsonArray = (JSONArray) jsonObject.get("projects");

            for(int i =0; i < jsonArray.length(); i++ )
            {
                JSONObject obj = (JSONObject) jsonArray.get(i);
                data.put(obj.getString("id"),obj.getString("projectName"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return data;
    }

    //fetching all my projects.
    public ArrayList<HashMap<String,String>> getMyProjects()
    {
        // Builds one map per project with id, name, head and department, plus a role key when the
        // current user appears in it. A missing key stops the loop and the list keeps the entries
        // already added.
        ArrayList<HashMap<String,String>> data = new ArrayList<>();
        JSONArray jsonArray;
        String userDetails = sh.readUserDetails();
        try {
            JSONObject jsonObject = new JSONObject(userDetails);

            //taking all projects array from shared preferences.
            jsonArray = (JSONArray) jsonObject.get("projects");

            for(int i =0; i < jsonArray.length(); i++ )
            {
                HashMap<String,String> dummyData = new HashMap<>();
                JSONObject obj = (JSONObject) jsonArray.get(i);
                dummyData.put("id",obj.getString("id"));
                dummyData.put("name",obj.getString("projectName"));
                dummyData.put("head",obj.getString("headName"));
                dummyData.put("department",obj.getString("DepartmentName"));
                // The four role checks run in order and each overwrites the last, so the final
                // match wins. For example, a user who is both HeadId and in FieldWorkerId ends up
                // as "Project Field Worker". With no match there is no role key. getUserId parses
                // the stored JSON again on every call.
                if(obj.getString("HeadId").equals(getUserId()))
                {
                    dummyData.put("role","HOD");
                }
                if(obj.getString("DeveloperId").equals(getUserId()))
                {
                    dummyData.put("role","PD");
                }
                // Ids are compared exactly after splitting on commas, so any spaces around an id
                // stay part of it.
                if(Arrays.asList(obj.getString("CordinatorId").split(",")).contains(getUserId()))
                {
                    dummyData.put("role","Project Coordinator");
                }
                if(Arrays.asList(obj.getString("FieldWorkerId").split(",")).contains(getUserId()))
                {
                    dummyData.put("role","Project Field Worker");
                }
                data.add(dummyData);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return data;
    }
    /**
     * This and the similar getters below read one field of the nested "user" object and return ""
     * when the JSON or the key is missing.
     */
    public String getUsername()
    {
        String userDetails = sh.readUserDetails();
        String username = "";
        try {
            JSONObject jsonObject1 = new JSONObject(userDetails);
            JSONObject jsonObject = (JSONObject) jsonObject1.get("user");
            username = jsonObject.getString("username");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return username;
    }
    public String getJoiningDate()
    {
        String userDetails = sh.readUserDetails();
        String Joining = "";
        try {
            JSONObject jsonObject1 = new JSONObject(userDetails);
            JSONObject jsonObject = (JSONObject) jsonObject1.get("user");
            Joining = jsonObject.getString("dateOfJoining") ;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return Joining;
    }
    /**
     * Expects "profile" to be Base64 image bytes. A blank value or the literal text "null" gives
     * the bundled default picture, and any exception, such as invalid Base64, gives null.
     */
    public Bitmap getProfilePicture()
    {
        String userDetails = sh.readUserDetails();
        Bitmap bitmap = null;
        try {
            JSONObject jsonObject1 = new JSONObject(userDetails);
            JSONObject jsonObject = (JSONObject) jsonObject1.get("user");
            String img = jsonObject.getString("profile") ;
            Log.d("Constraints", "getProfilePicture: "+img);
            if(img.trim().length() > 0 &&  !img.equals("null")){

                byte[] decodedString = Base64.decode(img, Base64.DEFAULT);
                // decodeByteArray itself returns null when the decoded bytes are not an image
                // format Android can read.
                bitmap = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);

            }
            else
            {
                bitmap = BitmapFactory.decodeResource(context.getResources(),R.drawable.profiledefault);
            }
        } catch (Exception e) {
            e.printStackTrace();
            bitmap = null;
        }
        return bitmap;
    }
    public String getName()
    {
        String userDetails = sh.readUserDetails();
        String name = "";
        try {
            JSONObject jsonObject1 = new JSONObject(userDetails);
            JSONObject jsonObject = (JSONObject) jsonObject1.get("user");
            name = jsonObject.getString("name") ;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return name;
    }
    public String getMobile()
    {
        String userDetails = sh.readUserDetails();
        String mobile = "";
        try {
            JSONObject jsonObject1 = new JSONObject(userDetails);
            JSONObject jsonObject = (JSONObject) jsonObject1.get("user");
            mobile = jsonObject.getString("number") ;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return mobile;
    }
    public String getEmail()
    {
        String userDetails = sh.readUserDetails();
        String email = "";
        try {
            JSONObject jsonObject1 = new JSONObject(userDetails);
            JSONObject jsonObject = (JSONObject) jsonObject1.get("user");
            email = jsonObject.getString("email") ;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return email;
    }

    public String getDoj()
    {
        String userDetails = sh.readUserDetails();
        String doj = "";
        try {
            JSONObject jsonObject1 = new JSONObject(userDetails);
            JSONObject jsonObject = (JSONObject) jsonObject1.get("user");
            doj = jsonObject.getString("dateOfJoining") ;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return doj;
    }
    public String getPassword()
    {
        String userDetails = sh.readUserDetails();
        String password = "";
        try {
            JSONObject jsonObject1 = new JSONObject(userDetails);
            JSONObject jsonObject = (JSONObject) jsonObject1.get("user");
            password = jsonObject.getString("password") ;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return password;
    }
    public String getUserId()
    {
        String userDetails = sh.readUserDetails();
        String username = "";
        try {
            JSONObject jsonObject1 = new JSONObject(userDetails);
            JSONObject jsonObject = (JSONObject) jsonObject1.get("user");
            username = jsonObject.getString("id");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return username;
    }
    public String getTotalLeaves()
    {
        String userDetails = sh.readUserDetails();
        String leaves = "";
        try {
            JSONObject jsonObject1 = new JSONObject(userDetails);
            JSONObject jsonObject = (JSONObject) jsonObject1.get("user");
            leaves = jsonObject.getString("leaves");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return leaves;
    }
    public String getRemainingLeaves()
    {
        String userDetails = sh.readUserDetails();
        String leaves = "";
        try {
            JSONObject jsonObject1 = new JSONObject(userDetails);
            JSONObject jsonObject = (JSONObject) jsonObject1.get("user");
            leaves = jsonObject.getString("remainingLeaves");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return leaves;
    }

    /**
     * Unlike the other user getters, this one defaults to "0" rather than "" when the key is
     * missing.
     */
    public String getLwpCount() {
        String userDetails = sh.readUserDetails();
        String leaves = "0";
        try {
            JSONObject jsonObject1 = new JSONObject(userDetails);
            JSONObject jsonObject = (JSONObject) jsonObject1.get("user");
            leaves = jsonObject.getString("lwpCount");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return leaves;
    }
    /**
     * Derives the used leave count as total minus remaining in double arithmetic. For example,
     * "12" and "7.5" give "4.5", and "12" and "7" give "5.0". A blank or non-numeric value makes
     * the parse throw, and the method then returns "0".
     */
    public String getAppliedLeaves()
    {
        try {
            double a = Double.parseDouble(getTotalLeaves());
            double b = Double.parseDouble(getRemainingLeaves());
            return String.valueOf(a - b);
        }
        catch (Exception e)
        {
        }
        return "0";
    }

    public String getTotalCoff()
    {
        String userDetails = sh.readUserDetails();
        String coff = "";
        try {
            JSONObject jsonObject1 = new JSONObject(userDetails);
            JSONObject jsonObject = (JSONObject) jsonObject1.get("user");
            coff = jsonObject.getString("takenCoff");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return coff;
    }

    /**
     * Reads a top-level key, not one under "user", and falls back to "0". SetDailyNotifications
     * and fetchUserdetails both use this value.
     */
    public String getNotificationCount()
    {
        String userDetails = sh.readUserDetails();
        String coff = "0";
        try {
            JSONObject jsonObject1 = new JSONObject(userDetails);
            coff = jsonObject1.getString("notificationCount");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return coff;
    }


    public String getRemainigCoff()
    {
        String userDetails = sh.readUserDetails();
        String coff = "";
        try {
            JSONObject jsonObject1 = new JSONObject(userDetails);
            JSONObject jsonObject = (JSONObject) jsonObject1.get("user");
            coff = jsonObject.getString("remainingCoff");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return coff;
    }
    /**
     * Same arithmetic as getAppliedLeaves, using takenCoff minus remainingCoff. For example, "4"
     * and "1" give "3.0", and unparsable input gives "0".
     */
    public String getAppliedCoff()
    {
        try {
            double a = Double.parseDouble(getTotalCoff());
            double b = Double.parseDouble(getRemainigCoff());
            return String.valueOf(a - b);
        }
        catch (Exception e)
        {
        }
        return "0";
    }

    /**
     * Same self-dismissing pattern as showPopup, with a fixed message and a 3000 ms delay.
     */
    public void showNoNetworkPopup() {
        final AlertDialog alertDialog =  new AlertDialog.Builder(context).create();
        alertDialog.setMessage("No internet connection");
        alertDialog.show();
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                alertDialog.dismiss();
            }
        },3000);
    }
    public void canEdit(String date){

    }
    /**
     * type serves both as the path appended to IpConfig.ip and as the key that chooses which list
     * to reload. data is sent as the PUT form body through getParams. The progress dialog is
     * dismissed on success, on any other reply and on a Volley error.
     */
    public void updateTask(final String type,final HashMap<String,String> data)
    {
        Log.d("TAG", "updateTask: "+type +"    "+ data.toString());
        // These are new fragment instances created for this call, and the switch below calls
        // getListData on them.
        final Daily_Updates dailyUpdates = new Daily_Updates();
        final Event_Update eventUpdate = new Event_Update();
        final Story_Update storyUpdate = new Story_Update();
        dialog = ProgressDialog.show(context, "", "Updating please wait..", true);
        StringRequest stringRequest = new StringRequest(Request.Method.PUT, IpConfig.ip+type, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d("TAG", "updateTask: "+response+" : https://portal.example/Api/"+type);
                if(response.trim() == "true")
                {
                    dialog.dismiss();
                    // A type that matches none of the cases dismisses the dialog and reloads
                    // nothing.
                    switch (type)
                    {
                        case "Daily_Update": dailyUpdates.getListData();break;
                        case "Event_Update": eventUpdate.getListData();break;
                        case "Story_Update": storyUpdate.getListData();break;

                    }
                }
                else
                {
                    dialog.dismiss();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dialog.dismiss();
                Log.d("TAG", "onErrorResponse: "+error.toString());
            }
        }){
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                return data;
            }
        };
        queue.add(stringRequest);
    }
    /**
     * Logs in again with the stored credentials to refresh the saved user details. A reply of
     * "false", compared case-insensitively, only closes the dialog, and any other reply is stored
     * in full.
     */
    public void fetchUserdetails() {
        dialog = ProgressDialog.show(context, "", "Fetching Your Details", true);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, IpConfig.ip + "Login", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d("TAG", "onResponse: "+response.length());
                if(response.equalsIgnoreCase("false"))
                {
                    dialog.dismiss();
                }
                else
                {
                    dialog.dismiss();
                    sh.writeLoginId(response);
                    // Expects SecActivity.main to be set, and reads the count back through the
                    // preference store after the write on the line above.
                    SecActivity.main.count.setText(getNotificationCount());
                }
            }
        }, new Response.ErrorListener()
        {

            @Override
            public void onErrorResponse(VolleyError error) {
                    dialog.dismiss();

            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Volley calls this when it builds the request body, after fetchUserdetails has
                // returned, so the credentials are read at that moment.
                Map<String,String> data = new HashMap<>();
                data.put("username",getUsername());
                data.put("password",getPassword());
                return data;
            }
        };
        queue.add(stringRequest);
    }

    /**
     * false gives the locale's default medium date. true gives a two-digit day, two-digit month
     * and four-digit year separated by hyphens, which is the same pattern getDates parses.
     */
    public static String getTodaysDate(boolean format) {
        if(!format) {
            DateFormat dateFormat = DateFormat.getDateInstance();
            Date d = new Date();
            return dateFormat.format(d);
        }
        Calendar currentDate = Calendar.getInstance();
        Date date = currentDate.getTime();
        SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");
        String dateNow = sdf.format(date);
        return dateNow;
    }
    /**
     * Uses the device's default time zone and locale calendar to decide the current weekday.
     */
    public static boolean isSunday()
    {
        Calendar c = Calendar.getInstance();
        int day = c.get(Calendar.DAY_OF_WEEK);
        if(day == Calendar.SUNDAY){
            return true;
        }
        else
            return false;

    }
    /**
     * Formats the current time in the locale's default time style.
     */
    public static String getCurrentTime() {
        DateFormat dateFormat = DateFormat.getTimeInstance();
        Date date = new Date();
        return dateFormat.format(date);
    }
    /**
     * Both strings must match dd-MM-yyyy. On a ParseException the date stays null and is passed on
     * to getDaysBetweenDates, which cannot set a calendar from null.
     */
    public static List<java.util.Date> getDates(String dateString1, String dateString2)
    {
        ArrayList<java.util.Date> dates = new ArrayList<java.util.Date>();
        DateFormat df1 = new SimpleDateFormat("dd-MM-yyyy");

        java.util.Date date1 = null;
        java.util.Date date2 = null;

        try {
            date1 = df1.parse(dateString1);
            date2 = df1.parse(dateString2);
        } catch (ParseException e) {
            e.printStackTrace();
        }

       return getDaysBetweenDates(date1,date2);
    }
    /**
     * Lists each day from startdate inclusive to enddate exclusive, stepping one calendar day
     * while keeping startdate's time of day. For example, days 1 and 4 of a month at midnight give
     * days 1, 2 and 3. A start equal to or after the end gives an empty list.
     */
    public static List<java.util.Date> getDaysBetweenDates(java.util.Date startdate, java.util.Date enddate)
    {
        List<java.util.Date> dates = new ArrayList<java.util.Date>();
        Calendar calendar = new GregorianCalendar();
        calendar.setTime(startdate);

        while (calendar.getTime().before(enddate))
        {
            java.util.Date result = calendar.getTime();
            dates.add(result);
            calendar.add(Calendar.DATE, 1);
        }
        return dates;
    }

    /**
     * Reads a top-level key and logs both its optString form and any parse failure.
     */
    public String getAttendenceCount() {
        String userDetails = sh.readUserDetails();
        try {
            JSONObject jsonObject1 = new JSONObject(userDetails);
            Log.d("Constraints", "getAttendenceCount: "+jsonObject1.optString("attendanceCount"));
            attendanceCount = jsonObject1.getString("attendanceCount") ;
        } catch (JSONException e) {
            Log.d("TAG", "getAttendenceCount: "+e);
            e.printStackTrace();
        }
        return attendanceCount;
    }
    public String getEmpId()
    {
        String userDetails = sh.readUserDetails();
        String empId = "";
        try {
            JSONObject jsonObject1 = new JSONObject(userDetails);
            JSONObject jsonObject = (JSONObject) jsonObject1.get("user");
            empId = jsonObject.getString("empCode") ;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return empId;
    }
    public String getDesignation()
    {
        String userDetails = sh.readUserDetails();
        String des = "";
        try {
            JSONObject jsonObject1 = new JSONObject(userDetails);
            JSONObject jsonObject = (JSONObject) jsonObject1.get("user");
            des = jsonObject.getString("designation");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return des;
    }
    public String getDepartment()
    {
        String userDetails = sh.readUserDetails();
        String dpt = "";
        try {
            JSONObject jsonObject1 = new JSONObject(userDetails);
            JSONObject jsonObject = (JSONObject) jsonObject1.get("user");
            dpt = jsonObject.getString("DepartmentName");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return dpt;
    }
    public String getDepartmentId()
    {
        String userDetails = sh.readUserDetails();
        String dptId = "";
        try {
            JSONObject jsonObject1 = new JSONObject(userDetails);
            JSONObject jsonObject = (JSONObject) jsonObject1.get("user");
            dptId = jsonObject.getString("departmentId");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return dptId;
    }

    /**
     * Returns the JSON text of the top-level "birthdays" value, or "[]" when it is missing.
     */
    public String getBirthdays()
    {
        String userDetails = sh.readUserDetails();
        String employees = "[]";
        try {
            JSONObject jsonObject1 = new JSONObject(userDetails);
            employees  = jsonObject1.get("birthdays").toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return employees;
    }
    /**
     * Reverse-geocodes the coordinates held as strings in CommonUtils and returns only the first
     * address line. Only IOException is caught and yields "". The strings must parse as numbers,
     * and the geocoder must return at least one address.
     */
    public String getLocation() {
        String addressAdmin = "";
        Geocoder geocoder = new Geocoder(context, Locale.getDefault());

        try {
            List<Address> addresses = geocoder.getFromLocation(Double.parseDouble(CommonUtils.latitude), Double.parseDouble(CommonUtils.longitude), 1);

            String address = addresses.get(0).getAddressLine(0);
            String city = addresses.get(0).getLocality();
            String admin = addresses.get(0).getAdminArea();
            String country = addresses.get(0).getCountryName();
            String postalCode = addresses.get(0).getPostalCode();
            String knownName = addresses.get(0).getFeatureName();
            addressAdmin = address;

        } catch (IOException e) {
            e.printStackTrace();
        }
        return addressAdmin;
    }
    /**
     * Stores the reference as given, so later changes the caller makes to the map are visible to
     * PunchReceiver.
     */
    public static void setPunchContext(HashMap<String,String> data)
    {
        punchContext = data;
    }
    public static HashMap<String,String> getPunchContext()
    {
        return punchContext;
    }
}
