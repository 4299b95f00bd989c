/*
 * Shared constants and static lookup tables for the form builder. The type strings match the field
 * "type" values that DynamicComponents switches on, inputType maps a field's input kind to an
 * Android InputType class, and components groups two static view registries by type key.
 */
package in.rennevia.dynamiccomponent;

import android.text.InputType;
import android.view.View;

import java.util.HashMap;

public class Component {

    public static final String TEXTBOX = "textbox";
    public static final String SPINNER = "dropDown";
    public static final String IMAGE = "image";
    public static final String RADIOBUTTON = "radio";
    public static final String CHECKBOX = "checkBox";
    public static final String LABEL = "label";
    public static final String SECTION = "section";

    /**
     * Only these two keys are mapped, so any other inputType value returns null from get.
     */
    public static HashMap<String,Integer> inputType = new HashMap<String, Integer>(){{
        put("number",InputType.TYPE_CLASS_NUMBER);
        put("textBox",InputType.TYPE_CLASS_TEXT);
    }};

    public static HashMap<String, View> editTexts = new HashMap<>();
    public static HashMap<String, View> radioButtons = new HashMap<>();

    public static HashMap<String,HashMap<String, View>> components = new HashMap<String,HashMap<String, View>>(){{
        put("textbox", editTexts);
        put("radio", radioButtons);
    }};

}
