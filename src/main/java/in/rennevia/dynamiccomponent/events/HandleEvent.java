/*
 * Reads the values the user entered into a form's views and collects the names of fields that fail
 * their checks. Each component map supplies a case-insensitive "type", the "view" to read, a
 * display "name", the "id" used as the value key, and for textboxes and radio groups a "required"
 * flag. validateEditTexts returns both results in one map, so the caller can show the error names
 * or store the values.
 */
package in.rennevia.dynamiccomponent.events;

import android.content.Context;
import android.util.Log;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class HandleEvent {
    Context context;
    ArrayList<HashMap<String,?>> components;

    /**
     * The list is stored, not copied, so later changes to the caller's list are seen by
     * validation.
     */
    public HandleEvent(Context cnx,ArrayList components){
        context = cnx;
        this.components = components;
    }


    /**
     * Returns a map with "emptyList" holding failed field names and "values" mapping field ids to
     * entered text; a field never appears in both.
     */
    public HashMap validateEditTexts() {
        ArrayList<String> errorLists = new ArrayList<String>();
        HashMap values = new HashMap();
        for( int i = 0; i < components.size(); ++i )
        {
           HashMap mm = components.get(i);
           if(mm.get("type").toString().equalsIgnoreCase("textbox")){
               EditText editText = (EditText) mm.get("view");
               String fieldName = mm.get("name").toString();
               String key = mm.get("id").toString();
                   String value = editText.getText().toString().trim();
                   boolean reqed = Boolean.parseBoolean(mm.get("required").toString());
                   // Optional textboxes still store their value even when it is empty.
                   if (reqed && value.length() == 0){
                       editText.setError("Enter Valid "+ fieldName );
                       errorLists.add(fieldName);
                   } else {
                       values.put(key,value);
                   }
           }
           if(mm.get("type").toString().equalsIgnoreCase("radio")){
               RadioGroup radioGroup = (RadioGroup) mm.get("view");
               String fieldName = mm.get("name").toString();
               String key = mm.get("id").toString();
               int selectedid = radioGroup.getCheckedRadioButtonId();
               try {
                   // -1 is RadioGroup's value for no selection; throwing routes that case into the
                   // catch below.
                   if ( selectedid != -1 ) {
                       Log.d("TAG", "onCheckedChanged: "+selectedid);
                       RadioButton radioButton = radioGroup.findViewById(selectedid);
                       Log.d("TAG", "onCheckedChanged: "+ radioButton.getText());
                       values.put(key,radioButton.getText().toString());
                   } else {
                      throw new Exception();
                   }
               } catch (Exception e){
                   Log.d("TAG", "onCheckedChanged exception: "+selectedid);
                   boolean reqed = Boolean.parseBoolean(mm.get("required").toString());
                    if(reqed){
                        errorLists.add(fieldName);
                    }
               }
           }
           if(mm.get("type").toString().equalsIgnoreCase("checkBox")){
               // Here the view is a map of CheckBoxes rather than a single view.
               HashMap<String,CheckBox> multiBox = (HashMap<String, CheckBox>) mm.get("view");
               String fieldName = mm.get("name").toString();
               String key = mm.get("id").toString();
               String fValue = "";
               int errCount = 0;
               for (Map.Entry<String,CheckBox> entry : multiBox.entrySet()){
                   if(!entry.getValue().isChecked()){
                       errCount ++;
                       Log.d("TAG", "validateEditTexts: er" + multiBox.size());
                   } else {
                       // Checked labels are joined without a separator in HashMap order, so
                       // checked "A" and "C" can give "AC" or "CA".
                       fValue = fValue + entry.getValue().getText();
                       Log.d("TAG", "validateEditTexts: vl" + entry.getValue().getText());
                   }
               }
               // All unchecked fails the field whatever "required" says; an empty box map also
               // fails since 0 equals 0.
               if(errCount == multiBox.size()){
                   errorLists.add(fieldName);
               } else {
                   values.put(key,fValue);
               }
           }

           if(mm.get("type").toString().equalsIgnoreCase("dropDown")){
               Spinner dropDown = (Spinner) mm.get("view");
               String fieldName = mm.get("name").toString();
               String key = mm.get("id").toString();
               // Drop-downs are never checked: whatever item is selected is stored.
               String value = dropDown.getSelectedItem().toString();
               values.put(key,value);
           }
            if(mm.get("type").toString().equalsIgnoreCase("image")){
                TextView textView = (TextView) mm.get("view");
                String fieldName = mm.get("name").toString();
                String key = mm.get("id").toString();
                // For an image the stored value is whatever text the TextView shows.
                String value = textView.getText().toString();
                values.put(key,value);
            }
        }
        HashMap finalValue = new HashMap();
        finalValue.put("emptyList",errorLists);
        finalValue.put("values",values);
        return  finalValue;
    }
}
