/*
 * Shared helpers: parse JSON text into HashMaps and lists for the form and database code, hold the
 * last location in static fields, and show a snackbar or a dialog that lists failed fields. Parse
 * errors are printed and the partly filled result is returned rather than thrown.
 */
package in.rennevia.dynamiccomponent.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommonUtils {
    /**
     * Static, so every CommonUtils instance and caller sees the same latitude and longitude.
     */
    public static String latitude;
    public static String longitude;
    public static void setLat(String lat){
        latitude = lat;
    }
    public static void setLongi(String longi){
        longitude = longi;
    }

    /**
     * Turns a JSON object string into a flat string map; nested objects or arrays become their
     * JSON text through getString.
     */
    public HashMap<String,String> entityHas(String rowText){
        Log.d("TAG", "DynamicComponants raw: "+rowText);
        HashMap<String, String> m_li;
        m_li = new HashMap<String, String>();
        JSONObject jObject = null;
        try {
            jObject = new JSONObject(rowText);
            Iterator<String> iter = jObject.keys();
            while (iter.hasNext()) {
                String key = iter.next();
                String value = jObject.getString(key);
                m_li.put(key,value);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return m_li;
    }

    /**
     * Parses a JSON array of objects into one flat string map per element, as Database uses for a
     * form's "fields".
     */
    public ArrayList<HashMap<String,?>> entityHasArray(String rowText){

            ArrayList<HashMap<String,?>> m_lis;
            m_lis = new ArrayList<>();
        try {
            JSONArray brr = new JSONArray(rowText);

            for(int i=0;i<brr.length();i++){
                HashMap<String, String> m_li;
                m_li = new HashMap<String, String>();
                // A non-object element throws here and ends parsing, leaving only the elements
                // before it in the result.
                JSONObject jObject = brr.getJSONObject(i);
                Iterator<String> iter = jObject.keys();
                while (iter.hasNext()) {
                    String key = iter.next();
                    String value = jObject.getString(key);
                    m_li.put(key,value);
                }
                m_lis.add(m_li);
            }


        } catch (JSONException e) {
            e.printStackTrace();
        }

        return m_lis;
    }

    /**
     * Returns the array's raw elements; numbers stay numbers inside the list despite its String
     * type.
     */
    public ArrayList<String> convertIntoArray(String stringA){

        ArrayList output;
        output  = new ArrayList<>();
        try {
            JSONArray brr = new JSONArray(stringA);
            for(int i=0;i<brr.length();i++){
                Object jObject = brr.get(i);
                output.add(jObject);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return output;
    }

    //SnackBar
    public void showSnack(String message,View view) {
        Snackbar.make(view, message, Snackbar.LENGTH_LONG)
                .show();
    }

    //Error List
    public void showValidationErrorPopUp(Context context, ArrayList<String> errorList){
        AlertDialog alertDialog = new AlertDialog.Builder(context).create();
        final ListView listView_list = new ListView(context);
        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, errorList);
        listView_list.setAdapter(arrayAdapter);
        alertDialog.setTitle("Please Fill Following Fields");
        // The empty handler leaves closing to the dialog's default dismiss on button press.
        alertDialog.setButton(alertDialog.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        alertDialog.setView(listView_list);
        alertDialog.show();
    }

}
