/*
 * Builds a form from JSON through DynamicComponents, then submits it empty and filled and reads
 * the entries back from SQLite. Also checks HandleEvent on a checkbox group by itself, and the
 * CREATE TABLE statement that Database derives from a form. The first test depends on its order of
 * calls: the database version is stored, the table is created and its name set before insertData
 * runs.
 */
package in.rennevia.dynamiccomponent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import in.rennevia.dynamiccomponent.dbhelper.Database;
import in.rennevia.dynamiccomponent.events.HandleEvent;
import in.rennevia.dynamiccomponent.localstorage.LocalStorage;
import in.rennevia.dynamiccomponent.utils.CommonUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.HashMap;

/** The form library: a form from JSON, its validation, the submit listener and the entries kept in SQLite. */
@RunWith(RobolectricTestRunner.class)
public class FormLibraryTest {

    /**
     * Five fields in order: a label, a required text box, an optional number box, a required radio
     * group and a drop-down. Their positions decide which child views the tests pick out.
     */
    private static final String FORM = "{\"formId\":\"visit\",\"fields\":["
            + "{\"id\":\"title\",\"type\":\"label\",\"placeholder\":\"Field visit\"},"
            + "{\"id\":\"farmer\",\"name\":\"Farmer\",\"type\":\"textbox\",\"inputType\":\"textBox\",\"placeholder\":\"Farmer name\",\"required\":\"true\"},"
            + "{\"id\":\"plots\",\"name\":\"Plots\",\"type\":\"textbox\",\"inputType\":\"number\",\"placeholder\":\"Plots\",\"required\":\"false\"},"
            + "{\"id\":\"crop\",\"name\":\"Crop\",\"type\":\"radio\",\"required\":\"true\",\"options\":[{\"value\":\"Wheat\"},{\"value\":\"Rice\"}]},"
            + "{\"id\":\"village\",\"name\":\"Village\",\"type\":\"dropDown\",\"options\":[{\"value\":\"Ner\"},{\"value\":\"Pal\"}]}]}";

    @Test
    public void aFormFromJsonIsValidatedSubmittedAndKept() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The version is written before initLocalDb, which creates a table from each "input" form
        // in the array.
        new LocalStorage(activity).writeDbVersion(1);
        DynamicComponents.initLocalDb(activity, "visits.db", "[{\"input\":" + FORM + "}]");
        // insertData and getData work on the table named here, which matches the formId "visit".
        DynamicComponents.tableName = "visit";
        DynamicComponents components = new DynamicComponents(activity, FORM);
        LinearLayout form = (LinearLayout) components.initView();
        activity.setContentView(form);
        ArrayList<HashMap<String, String>> submitted = new ArrayList<>();
        components.setOnSubmit(values -> {
            submitted.add(values);
            components.insertData(values);
        });
        // The label's placeholder is shown in upper case as the first child; the submit button is
        // the last child.
        assertEquals("FIELD VISIT", ((android.widget.TextView) form.getChildAt(0)).getText().toString());
        EditText farmer = (EditText) form.getChildAt(1);
        Button submit = (Button) form.getChildAt(form.getChildCount() - 1);

        // With every field empty, the dialog lists the names of the required fields in form order:
        // Farmer, then Crop. The optional plots and the drop-down are left out, the farmer box
        // gets an error, and the listener is not called.
        submit.performClick();
        AlertDialog refusal = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Please Fill Following Fields", shadowOf(refusal).getTitle().toString());
        ListView missing = (ListView) shadowOf(refusal).getView();
        assertEquals(2, missing.getAdapter().getCount());
        assertEquals("Farmer", missing.getAdapter().getItem(0));
        assertEquals("Crop", missing.getAdapter().getItem(1));
        assertEquals("Enter Valid Farmer", farmer.getError().toString());
        assertTrue(submitted.isEmpty());

        // Surrounding spaces are trimmed, so the value sent is "Ramu".
        farmer.setText("  Ramu ");
        // The radio row's child 0 is taken up by something other than the group, so the group sits
        // at index 1; its second button is Rice.
        RadioGroup crop = (RadioGroup) ((LinearLayout) form.getChildAt(3)).getChildAt(1);
        ((RadioButton) crop.getChildAt(1)).setChecked(true);
        submit.performClick();
        assertEquals(1, submitted.size());
        assertEquals("Ramu", submitted.get(0).get("farmer"));
        // An empty optional field is sent as "", and the drop-down sends its first option, Ner,
        // when untouched.
        assertEquals("", submitted.get(0).get("plots"));
        assertEquals("Rice", submitted.get(0).get("crop"));
        assertEquals("Ner", submitted.get(0).get("village"));

        ArrayList<HashMap<String, String>> kept = components.getData();
        assertEquals(1, kept.size());
        assertEquals("Ramu", kept.get(0).get("farmer"));
        // A row saved through insertData reads back with status "local". deleteByTable returns the
        // number of rows it removed, 1 here.
        assertEquals("local", kept.get(0).get("status"));
        assertEquals(1, components.deleteByTable());
        assertTrue(components.getData().isEmpty());
    }

    @Test
    public void aCheckboxGroupNeedsOneBoxAndJoinsTheCheckedLabels() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Builds the descriptor that HandleEvent reads for a checkbox group: type, name, id, and a
        // map from each label to its box.
        HashMap<String, Object> group = new HashMap<>();
        HashMap<String, CheckBox> boxes = new HashMap<>();
        for (String label : new String[]{"Well", "Pond"}) {
            CheckBox box = new CheckBox(activity);
            box.setText(label);
            boxes.put(label, box);
        }
        group.put("type", "checkBox");
        group.put("name", "Water");
        group.put("id", "water");
        group.put("view", boxes);
        ArrayList<HashMap<String, Object>> fields = new ArrayList<>();
        fields.add(group);

        // With no box checked, the group's name is listed as empty. After Pond is checked, the
        // list is empty and the group's id maps to the checked label.
        HashMap result = new HandleEvent(activity, fields).validateEditTexts();
        assertEquals("[Water]", result.get("emptyList").toString());

        boxes.get("Pond").setChecked(true);
        result = new HandleEvent(activity, fields).validateEditTexts();
        assertEquals("[]", result.get("emptyList").toString());
        assertEquals("Pond", ((HashMap) result.get("values")).get("water"));
    }

    @Test
    public void aFormsTableHasAQuotedColumnForEveryFieldButLabels() {
        // The formId becomes field "visit", with quotes inside it. The table name is quoted and
        // its inner quotes doubled, and each field except the label gets a quoted TEXT column,
        // followed by the id, status and createdDateTime columns.
        HashMap<String, String> form = new CommonUtils().entityHas(FORM.replace("\"formId\":\"visit\"", "\"formId\":\"field \\\"visit\\\"\""));
        assertEquals("CREATE TABLE IF NOT EXISTS \"field \"\"visit\"\"\"(id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "\"farmer\" TEXT,\"plots\" TEXT,\"crop\" TEXT,\"village\" TEXT,status TEXT,createdDateTime DATETIME DEFAULT CURRENT_TIMESTAMP)",
                Database.createTableWithName(new CommonUtils(), form));
    }
}
