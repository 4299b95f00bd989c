/*
 * Builds an Android form at runtime from a JSON description and hands the entered values to a
 * SubmitListener. The JSON constructor parses the form into componentList, then initView walks its
 * "fields" list, creates one widget per field type, stores it back into that field's map under
 * "view", and appends a submit button after the last field. A HandleEvent built from the populated
 * fields list validates on submit: empty fields go to an error popup, otherwise the values go to
 * the listener set with setOnSubmit. Image fields launch the camera and record their target views
 * in static fields. The static initLocalDb creates a shared DbHelper, which insertData, getData
 * and deleteByTable use with the static tableName.
 */
package in.rennevia.dynamiccomponent;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.toptoche.searchablespinnerlibrary.SearchableSpinner;

import in.rennevia.dynamiccomponent.dbhelper.Database;
import in.rennevia.dynamiccomponent.dbhelper.DbHelper;
import in.rennevia.dynamiccomponent.events.HandleEvent;
import in.rennevia.dynamiccomponent.events.SubmitListener;
import in.rennevia.dynamiccomponent.localstorage.LocalStorage;
import in.rennevia.dynamiccomponent.utils.CommonUtils;

import java.util.ArrayList;
import java.util.HashMap;

public class DynamicComponents {

    /**
     * Raw list of per-field maps; after initView each widget-bearing entry also holds its created
     * widget under "view", whose type varies by field type.
     */
    private ArrayList fields;
    /**
     * Top-level form map parsed from the JSON; set only by the two-argument constructor.
     */
    private HashMap<String,String> componentList;
    private CommonUtils utils = new CommonUtils();
    private LinearLayout linearLayout;
    private Context context;
    private SubmitListener listener;
    public LocalStorage localStorage;
    /**
     * Static, so every instance shares the helper created by the last initLocalDb call.
     */
    public static DbHelper dbHelper;
    private HandleEvent handleEvent;
    /**
     * Table that insertData, getData and deleteByTable act on; it must be set before any of them
     * is called.
     */
    public static String tableName;

    /**
     * Request codes passed to requestPermissions and startActivityForResult, so the results arrive
     * at the hosting Activity tagged with these values.
     */
    public static final int MY_CAMERA_PERMISSION_CODE = 100;
    public static final int CAMERA_REQUEST = 1888;
    /**
     * Views of the most recently tapped capture button; each tap overwrites both, so only one
     * capture target is held at a time.
     */
    public static TextView imageString;
    public static ImageView currentImageView;

    public DynamicComponents(Context context, String formJson) {
        this.context = context;
        componentList = utils.entityHas(formJson);
        this.localStorage = new LocalStorage(context);
    }

    /**
     * Leaves componentList unset, so initView cannot be used from an instance built this way; it
     * still gets LocalStorage for the database methods.
     */
    public DynamicComponents(Context context)
    {
        this.context = context;
        this.localStorage = new LocalStorage(context);
    }

    /**
     * Each call builds a new root layout and re-parses the fields, replacing the previous fields
     * list.
     */
    public View initView(){

        linearLayout = new LinearLayout(context);
        linearLayout.setOrientation(LinearLayout.VERTICAL);

        fields = utils.entityHasArray(componentList.get("fields"));

        for(int i =0; i<fields.size(); i++)
        {
            HashMap<String, String> fieldHashMap = (HashMap<String, String>) fields.get(i);
            // Types not listed here add nothing to the layout; labels are added but no view is
            // stored for them.
            switch(fieldHashMap.get("type").toString()){
                case "textbox":
                    // Populate second hashmap with View
                    ((HashMap) fields.get(i)).put("view",createEditText(fieldHashMap));
                    break;
                case "image":
                    ((HashMap) fields.get(i)).put("view",createImageButton(fieldHashMap));
                    break;
                case "checkBox":
                    ((HashMap) fields.get(i)).put("view",createCheckbox(fieldHashMap));
                    break;
                case "radio":
                    ((HashMap) fields.get(i)).put("view",createRadioGroup(fieldHashMap));
                    break;
                case "dropDown":
                    ((HashMap) fields.get(i)).put("view",createDropdown(fieldHashMap));
                    break;
                case "label":
                    createLabel(fieldHashMap);
                    break;

            }
            // The submit button is added on the last iteration so it sits below every field; with
            // an empty fields list no submit button is created.
            if(i == fields.size() - 1) {
                createSubmitButton();
            }
        }

        // PASSING FIELDS ARRAYLIST FROM DYNAMICCOMPONENTS TO HANDLEEVENTS

        handleEvent = new HandleEvent(context, fields);
        return linearLayout;
    }


    /**
     * Label text is upper-cased from "placeholder" and the view is not recorded in fields, so
     * labels take no part in validation.
     */
    private void createLabel(HashMap<String,String> componentAttributes){

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.setMargins(0,10,0,10);

        TextView textView = new TextView(context);
        textView.setGravity(Gravity.CENTER_HORIZONTAL);
        textView.setTextSize(20);
        textView.setTextColor(Color.BLACK);
        textView.setLayoutParams(params);
        textView.setText(componentAttributes.get("placeholder").toUpperCase());

        linearLayout.addView(textView);
    }

    private EditText createEditText(HashMap<String, String> editTextAttributes){

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        EditText editText = new EditText(context);
        editText.setLayoutParams(params);
        editText.setHint(editTextAttributes.get("placeholder"));
        // The field's "inputType" value is used as the key into Component.inputType, e.g. "number"
        // selects TYPE_CLASS_NUMBER.
        editText.setInputType(Component.inputType.get(editTextAttributes.get("inputType")));
        linearLayout.addView(editText);

        return editText;
    }

    /**
     * Wraps a bold caption and a SearchableSpinner in a vertical container; items are the "value"
     * of each option in order, e.g. options [{value:A},{value:B}] give the list ["A","B"].
     */
    private Spinner createDropdown(HashMap<String, String> spinnerAttribute){

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        LinearLayout spinnerContainer = new LinearLayout(context);
        spinnerContainer.setOrientation(LinearLayout.VERTICAL);
        spinnerContainer.setLayoutParams(params);

        TextView textField = new TextView(context);

        textField.setText("Select "+spinnerAttribute.get("name"));
        textField.setTypeface(textField.getTypeface(), Typeface.BOLD);
        textField.setTextSize(15);
        spinnerContainer.addView(textField);

        SearchableSpinner spinner = new SearchableSpinner(context);
        spinner.setLayoutParams(params);

        Log.d("TAG", "createRadioGroup: "+ spinnerAttribute.get("option"));

        ArrayList<String> spinnerArrayList = new ArrayList<>();
        ArrayList optionsArrayList = utils.entityHasArray(spinnerAttribute.get("options"));
        for(int i =0; i<optionsArrayList.size(); i++){
            HashMap<String, String> radioButton = (HashMap) optionsArrayList.get(i);
            spinnerArrayList.add(radioButton.get("value"));
        }
        ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, spinnerArrayList);
        spinner.setAdapter(spinnerArrayAdapter);
        spinnerContainer.addView(spinner);
        linearLayout.addView(spinnerContainer);

        return spinner;
    }

    /**
     * Caption and group each get width 0 and weight 1 inside a weightSum of 2, so each takes half
     * of the row.
     */
    private RadioGroup createRadioGroup(HashMap<String, String> radioGroupAttribute){

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.setMargins(0,10,0,10);

        LinearLayout radioContainer = new LinearLayout(context);
        radioContainer.setOrientation(LinearLayout.HORIZONTAL);
        radioContainer.setLayoutParams(params);
        radioContainer.setWeightSum(2);

        TextView textField = new TextView(context);
        textField.setTypeface(textField.getTypeface(), Typeface.BOLD);
        LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT,1);
        textField.setLayoutParams(params1);
        textField.setText("Select "+radioGroupAttribute.get("name")+" :");
        textField.setTextSize(15);

        radioContainer.addView(textField);

        RadioGroup radioGroup = new RadioGroup(context);
        LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
        radioGroup.setLayoutParams(params2);

        Log.d("TAG", "createRadioGroup: "+ radioGroupAttribute.get("option"));
        ArrayList radioGroupArrayList = utils.entityHasArray(radioGroupAttribute.get("options"));

        // More than two options stack vertically, e.g. three options give a vertical group and two
        // sit side by side.
        if(radioGroupArrayList.size()>2){
            radioGroup.setOrientation(LinearLayout.VERTICAL);
        }
        else{
            radioGroup.setOrientation(LinearLayout.HORIZONTAL);
        }
        for(int i =0; i<radioGroupArrayList.size(); i++){
            HashMap<String, String> radioButtonAttribute = (HashMap)radioGroupArrayList.get(i);
            RadioButton radioButton = new RadioButton(context);
            radioButton.setText(radioButtonAttribute.get("value"));
            radioGroup.addView(radioButton);
        }

        radioContainer.addView(radioGroup);
        linearLayout.addView(radioContainer);

        return radioGroup;
    }

    /**
     * Returns the checkboxes keyed by option value; if two options share a value both are shown
     * but only the later one stays in the map.
     */
    private HashMap<String, CheckBox> createCheckbox(HashMap<String, String> checkboxGroupAttribute){

        HashMap<String, CheckBox> checkboxGroup = new HashMap<>();

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        LinearLayout checkboxLayout = new LinearLayout(context);
        checkboxLayout.setLayoutParams(params);

        TextView textView = new TextView(context);
        textView.setText("Check "+checkboxGroupAttribute.get("name"));
        textView.setTextSize(15);
        textView.setTextColor(Color.BLACK);

        checkboxLayout.addView(textView);

        // create loop for options
        Log.d("TAG", "createRadioGroup: "+ checkboxGroupAttribute.get("options"));
        ArrayList radioGroupArrayList = utils.entityHasArray(checkboxGroupAttribute.get("options"));
        // The caption shares this layout, so with more than two options it sits above the boxes
        // and otherwise beside them.
        if(radioGroupArrayList.size()>2){
            checkboxLayout.setOrientation(LinearLayout.VERTICAL);
        }
        else {
            checkboxLayout.setOrientation(LinearLayout.HORIZONTAL);
        }
        for(int i =0; i<radioGroupArrayList.size(); i++){
            HashMap<String, String> checkboxAttributes = (HashMap)radioGroupArrayList.get(i);
            CheckBox radioButton = new CheckBox(context);
            radioButton.setText(checkboxAttributes.get("value"));
            checkboxLayout.addView(radioButton);
            checkboxGroup.put(checkboxAttributes.get("value"),radioButton);
        }

        linearLayout.addView(checkboxLayout);

        return checkboxGroup;
    }

    /**
     * Button and image each take weight 1 of a weightSum of 2, and the image has a fixed height of
     * 150 px; the returned TextView is the one later published as imageString.
     */
    private TextView createImageButton(HashMap<String, String> buttonAttributes){

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        final LinearLayout.LayoutParams imageParams = new LinearLayout.LayoutParams(0, 150,1);
        LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT,1);

        final LinearLayout layout = new LinearLayout(context);
        layout.setWeightSum(2);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setLayoutParams(params);

        final Button button = new Button(context);
        button.setTextSize(15);
        button.setCompoundDrawablesWithIntrinsicBounds(context.getResources().getDrawable(android.R.drawable.ic_menu_camera),
                null,
                null,
                null);
        button.setTextColor(Color.BLACK);
        button.setLayoutParams(buttonParams);
        button.setText("Capture "+ buttonAttributes.get("placeholder").toUpperCase());

        layout.addView(button);
        final TextView imgString = new TextView(context);
        final ImageView img = new ImageView(context);
        img.setLayoutParams(imageParams);

        button.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The context must be an Activity, since permission requests and camera launch go
                // through it.
                Activity activity = (Activity) context;
                // The target views are recorded before the permission check, so they are already
                // set when the camera result or a later tap arrives.
                currentImageView = img;
                imageString = imgString;

                // Without camera permission this tap only requests it; the camera starts on a tap
                // made after permission is granted.
                if (context.checkSelfPermission(Manifest.permission.CAMERA)
                        != PackageManager.PERMISSION_GRANTED) {
                    activity.requestPermissions(new String[]{Manifest.permission.CAMERA}, MY_CAMERA_PERMISSION_CODE);
                } else {
                    Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    activity.startActivityForResult(cameraIntent, CAMERA_REQUEST);
                }
            }
        });

        layout.addView(img);

        linearLayout.addView(layout);
        return imgString;
    }

    private void createSubmitButton(){
        // submit button
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        Button submitButton = new Button(context);
        submitButton.setLayoutParams(params);
        submitButton.setText("Submit");
        submitButton.setTextColor(Color.WHITE);
        submitButton.setBackgroundColor(Color.parseColor("#228b22"));

        linearLayout.addView(submitButton);

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Runs at click time, after initView has built handleEvent; the result map carries
                // "emptyList" and "values".
                final HashMap resultant = handleEvent.validateEditTexts();
                if(((ArrayList)resultant.get("emptyList")).size()>0){
                    utils.showValidationErrorPopUp(context,(ArrayList)resultant.get("emptyList"));
                }
                else {
                    // The listener must have been set with setOnSubmit before the user taps
                    // submit.
                    listener.onSubmit((HashMap<String, String>) resultant.get("values"));
                }
            }
        });
    }

    public void setOnSubmit(SubmitListener listener){
        this.listener = listener;
    }

    /* ----- Initialize Local Db ---- */

    public static void initLocalDb(final Context context, String dbName, String jsonArray) {

        // Each element of jsonArray must hold an "input" entry whose string form is itself JSON
        // describing one form.
        LocalStorage localStorage = new LocalStorage(context);
        CommonUtils commonUtils = new CommonUtils();
        ArrayList arrayList = commonUtils.entityHasArray(jsonArray);

        ArrayList<String> tableList = new ArrayList<>();
        ArrayList formIdArrayList = new ArrayList<>();

        for(int i=0; i<arrayList.size(); i++){
            final HashMap inputHashMap = (HashMap)arrayList.get(i);            //casting object to hashmap
            Log.d("TAG", "initLocalDb ks: "+inputHashMap.get("input"));
            HashMap finalData = commonUtils.entityHas(inputHashMap.get("input").toString());
            // One table definition is built per form and its "formId" is collected in the same
            // order.
            tableList.add(Database.createTableWithName(commonUtils, finalData));
            formIdArrayList.add(finalData.get("formId"));
        }

        // The database version comes from LocalStorage; afterwards the form ids are saved as the
        // list's toString form, e.g. "[f1, f2]", along with dbName.
        dbHelper = new DbHelper(context, dbName, tableList,localStorage.readDbVersion());

        // Save table names and db name
        localStorage.writeTableName(formIdArrayList.toString());
        localStorage.writeDbName(dbName);

    }

    /**
     * Needs initLocalDb to have set dbHelper and tableName to be set; the logged value is whatever
     * insertUpdate returns.
     */
    public void insertData(HashMap<String,String> inputParameters ){
        Log.d("Dynamic Components","INSERTED ID: "+dbHelper.insertUpdate(inputParameters,tableName));
    }

    public ArrayList<HashMap<String, String>> getData(){
        return dbHelper.getAllLocalData(tableName);
    }

    /**
     * Returns the count reported by the helper for the current tableName.
     */
    public int deleteByTable(){
        return dbHelper.deleteByTable(tableName);
    }

}
