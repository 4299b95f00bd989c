/*
 * Follows one household survey through the signed-in SecActivity. The drawer opens SurveyForm,
 * whose submit writes a row with status "local" to DatabaseHelper; SurveyList then draws that row,
 * and the upload item posts it to the API and sets its status to "server". The steps must run in
 * this order, because each check reads what the step before it left in the local database or on
 * the API.
 */
package com.elronix.surveyform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.elronix.AppTest;
import com.elronix.R;
import com.elronix.SecActivity;
import com.elronix.helper.DatabaseHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;

/** The household survey: saved on the device, listed with its status, uploaded and marked "server". */
public class SurveyTest extends AppTest {

    private SecActivity sec;

    /**
     * Selecting a drawer item that starts an activity leaves its intent on the shadow of sec.
     * getNextStartedActivity takes that intent off, so each call uses up one start.
     */
    private <T extends android.app.Activity> T openActivity(int item, Class<T> type) {
        sec.onNavigationItemSelected(SecActivity.navigationView.getMenu().findItem(item));
        return Robolectric.buildActivity(type, shadowOf(sec).getNextStartedActivity()).setup().get();
    }

    private static void type(SurveyForm form, int id, String text) {
        ((EditText) form.findViewById(id)).setText(text);
    }

    /**
     * Builds the adapter's view for position 0 with no view to recycle, so the checks read the
     * first survey as the list itself would draw it.
     */
    private static View statusRow(SurveyList list) {
        ListView rows = list.findViewById(R.id.list);
        return rows.getAdapter().getView(0, null, rows);
    }

    @Test
    public void aSurveyIsSavedListedUploadedAndMarkedServer() {
        // Moves the default zone to a working hour on a day other than Sunday before signing in.
        workingHours();
        sec = signIn("ravi", "ravi123");
        SurveyForm form = openActivity(R.id.survey, SurveyForm.class);
        type(form, R.id.nameofheadfamily, "Ramesh Pawar");
        type(form, R.id.adultmale, "2");
        type(form, R.id.adultfemale, "3");
        type(form, R.id.childmale, "1");
        type(form, R.id.childfemale, "0");
        type(form, R.id.SourceofIncome, "Dairy");
        ((CheckBox) form.findViewById(R.id.pond)).setChecked(true);
        ((CheckBox) form.findViewById(R.id.river)).setChecked(true);
        ((CheckBox) form.findViewById(R.id.summercommonhandpump)).setChecked(true);
        ((CheckBox) form.findViewById(R.id.summerTanker)).setChecked(true);
        ((RadioButton) ((RadioGroup) form.findViewById(R.id.cast)).getChildAt(1)).setChecked(true);
        form.findViewById(R.id.submitForm).performClick();
        assertEquals("Successfully Saved", ShadowToast.getTextOfLatestToast());
        assertTrue(form.isFinishing());

        // Row 0 is the survey just submitted: User_id comes from the signed-in user, and Cast from
        // the second radio button, OBC.
        Map<String, String> saved = new DatabaseHelper(app).getAllLocalForms().get(0);
        assertEquals("local", saved.get("Status"));
        assertEquals("ravi", saved.get("User_id"));
        assertEquals("OBC", saved.get("Cast"));
        assertEquals("Dairy", saved.get("SourceOfIncome"));
        assertEquals("Village 1", saved.get("villageName"));
        // Checked boxes are stored as their labels joined by commas, in exactly the strings
        // asserted here; the rainy-season group has no box checked and stores an empty string.
        assertEquals(",Pond,River", saved.get("SourceOfIrrigation"));
        assertEquals("Common Hand Pump,Tanker", saved.get("Dw_SourceOfDrinkingWaterInSummerSeason"));
        assertEquals("", saved.get("Dw_SourceOfDrinkingWaterInRainySeason"));
        // The four typed counts, 2, 3, 1 and 0, are stored as label and value pairs separated by
        // two spaces.
        assertEquals("Adult Male :2  Adult Female :3  Male Children :1  Female Children :0", saved.get("familyMembers"));

        SurveyList list = openActivity(R.id.surveylist, SurveyList.class);
        assertEquals("Local Registration Id :1", ((TextView) statusRow(list).findViewById(R.id.no)).getText().toString());
        TextView status = statusRow(list).findViewById(R.id.status);
        assertEquals("local", status.getText().toString());
        assertEquals(Color.RED, status.getCurrentTextColor());

        // Upload posts the local survey, and the wait polls the database until the first row's
        // status reads server.
        sec.onNavigationItemSelected(SecActivity.navigationView.getMenu().findItem(R.id.upload));
        waitUntil(() -> "server".equals(new DatabaseHelper(app).getAllStatus().get(0)));
        // Reg_id carries the local registration id 1, fields the form never set arrive as "NA",
        // and the Status column is not sent.
        HashMap<String, String> sent = (HashMap<String, String>) (Map<String, String>) api.all("survey").get(0);
        assertEquals("1", sent.get("Reg_id"));
        assertEquals("Ramesh Pawar", sent.get("nameOfHeadOfFamily"));
        assertEquals("NA", sent.get("mainOccupation"));
        assertEquals("NA", sent.get("IP_Car"));
        assertFalse(sent.containsKey("Status"));

        status = statusRow(openActivity(R.id.surveylist, SurveyList.class)).findViewById(R.id.status);
        assertEquals("server", status.getText().toString());
        assertEquals(Color.GREEN, status.getCurrentTextColor());

        // A second upload with nothing still local posts nothing: one pass of the looper delivers
        // any request, and the API still holds a single survey.
        sec.onNavigationItemSelected(SecActivity.navigationView.getMenu().findItem(R.id.upload));
        waitUntil(() -> true);
        assertEquals(1, api.all("survey").size());
    }
}
