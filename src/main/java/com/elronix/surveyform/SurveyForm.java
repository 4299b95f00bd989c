/*
 * Collects one household survey through a long Android form, stores it as a map of string keys to
 * string values, and can post such a map to a server. onCreate inflates the layout, binds the
 * widgets to fields, fills the three spinners and attaches listeners. The spinner and radio-group
 * listeners write into the shared formData map as soon as the user picks an item, while the
 * checkbox groups and text fields are read only when Submit is pressed. Submit then merges those
 * values, passes the whole map to the database helper's insertSurvey and closes the screen.
 * sendAllLocalFormsToServer does not use the form's widgets or its map: it takes a map and a
 * helper as arguments, posts the entries through Volley with blank values replaced by NA, and on a
 * reply other than false passes the returned id to updateStatus.
 */
package com.elronix.surveyform;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.elronix.IpConfig;
import com.elronix.R;
import com.elronix.helper.DatabaseHelper;
import com.elronix.services.SharedPreferenceConfig;
import com.elronix.utilities.CommonUtilities;

import java.util.HashMap;
import java.util.Map;

/**
 * One instance handles one survey entry: its map is created in onCreate, filled while the user
 * edits, and handed to the database once before the activity finishes.
 */
public class SurveyForm extends AppCompatActivity {

    /**
     * The spinners, radio groups, submit button and the EditText fields declared from here down to
     * bplCard are assigned in BindAllComponents and are null until it has run.
     */
    public Spinner villageSpinner;
    public Spinner watershadeSpinner;
    public Spinner classificationOfFarmers;
    public Button submit;
    /**
     * Each radio group is never read at submit time; its choice reaches formData only through the
     * change listener attached in setAllRadioButtons, so a group the user never touches leaves no
     * key at all.
     */
    public RadioGroup cast;
    public RadioGroup housing;
    public RadioGroup toilet;
    public RadioGroup bullockCart;
    public RadioGroup electricity;
    public RadioGroup tractor;
    public RadioGroup motorCycle;
    public RadioGroup car;
    public RadioGroup television;
    public RadioGroup freeze;
    public RadioGroup gas;
    public RadioGroup naregaCard;
    /**
     * These EditTexts are read only in setAllEditTexts when Submit is pressed; a field left
     * untouched yields an empty string, not a missing key.
     */
    public EditText nameOfHeadOfFamily;
    public EditText mainOccupation;
    public EditText alliedOccupation;
    public EditText socialParticipation;
    public EditText adultMale;
    public EditText adultFemale;
    public EditText maleChild;
    public EditText femaleChild;
    public EditText noOfRooms;
    public EditText dryland;
    public EditText irrigatedKharip;
    public EditText irrigatedRabbi;
    public EditText irrigatedSummer;
    public EditText tempFallow;
    public EditText perFallow;
    public EditText orchard;
    public EditText givenOnLease;
    public EditText usingOnLease;
    public EditText well1;
    public EditText well2;
    public EditText well3;
    public EditText boreWell1;
    public EditText boreWell2;
    public EditText commonWell;
    public EditText pond;
    public EditText springRiver;
    public CheckBox checkWell;
    public CheckBox checkPond;
    public CheckBox checkRiver;
    public CheckBox checkBorwell;
    public CheckBox rainyTapWater;
    public CheckBox rainyIndividualWell;
    public CheckBox rainyCommonWell;
    public CheckBox rainyRiver;
    public CheckBox rainyTanker;
    public CheckBox rainyCommonHandPump;
    public CheckBox rainyIndividualHandPump;
    public CheckBox winterCommonHandPump;
    public CheckBox winterCommonWell;
    public CheckBox winterIndividualHandPump;
    public CheckBox winterIndividualWell;
    public CheckBox winterRiver;
    public CheckBox winterTanker;
    public CheckBox winterTapWater;
    public CheckBox summerCommonHandPump;
    public CheckBox summerCommonWell;
    public CheckBox summerIndividualHandPump;
    public CheckBox summerIndividualWell;
    public CheckBox summerRiver;
    public CheckBox summerTanker;
    public CheckBox summerTapWater;
    /**
     * Crop rows come in groups of five fields (area, production cost, production, market price per
     * quintal, sale): five kc rows, three rc rows, two sc rows and two pc rows, each stored under
     * DLC_ keys in setAllEditTexts.
     */
    public EditText kc1area;
    public EditText kc1productionCost;
    public EditText kc1production;
    public EditText kc1quintalMarketPrice;
    public EditText kc1sale;
    public EditText kc2area;
    public EditText kc2productionCost;
    public EditText kc2production;
    public EditText kc2quintalMarketPrice;
    public EditText kc2sale;
    public EditText kc3area;
    public EditText kc3productionCost;
    public EditText kc3production;
    public EditText kc3quintalMarketPrice;
    public EditText kc3sale;
    public EditText kc4area;
    public EditText kc4productionCost;
    public EditText kc4production;
    public EditText kc4quintalMarketPrice;
    public EditText kc4sale;
    public EditText kc5area;
    public EditText kc5productionCost;
    public EditText kc5production;
    public EditText kc5quintalMarketPrice;
    public EditText kc5sale;
    public EditText rc1area;
    public EditText rc1productionCost;
    public EditText rc1production;
    public EditText rc1quintalMarketPrice;
    public EditText rc1sale;
    public EditText rc2area;
    public EditText rc2productionCost;
    public EditText rc2production;
    public EditText rc2quintalMarketPrice;
    public EditText rc2sale;
    public EditText rc3area;
    public EditText rc3productionCost;
    public EditText rc3production;
    public EditText rc3quintalMarketPrice;
    public EditText rc3sale;
    public EditText sc1area;
    public EditText sc1productionCost;
    public EditText sc1production;
    public EditText sc1quintalMarketPrice;
    public EditText sc1sale;
    public EditText sc2area;
    public EditText sc2productionCost;
    public EditText sc2production;
    public EditText sc2quintalMarketPrice;
    public EditText sc2sale;
    public EditText pc1area;
    public EditText pc1productionCost;
    public EditText pc1production;
    public EditText pc1quintalMarketPrice;
    public EditText pc1sale;
    public EditText pc2area;
    public EditText pc2productionCost;
    public EditText pc2production;
    public EditText pc2quintalMarketPrice;
    public EditText pc2sale;
    /**
     * Livestock counts and income are stored under LiveStock_ and TotalIncome keys as typed, with
     * no numeric check.
     */
    public EditText cows;
    public EditText buffalo;
    public EditText bullock;
    public EditText sheep;
    public EditText goat;
    public EditText poultry;
    public EditText totalIncomeFromLivestock;
    public EditText totalManureFrom;
    /**
     * Migration fields, including migrationTotal, are stored as typed; the total is not computed
     * from the male and female counts.
     */
    public EditText migrationMale;
    public EditText migrationFemale;
    public EditText migrationTotal;
    public EditText migrationInLastYear;
    public EditText migrationCause;
    public EditText distanceFromVillageKM;
    public EditText immovableOther;
    public EditText mainSourceOfIncome;
    public EditText sourceOfIncome;
    /**
     * The income-source fields map to SI_ keys, and total is stored as SI_Total exactly as entered
     * rather than summed from the others.
     */
    public EditText farming;
    public EditText wages;
    public EditText livestock;
    public EditText socioOrchard;
    public EditText migration;
    public EditText ntfp;
    public EditText job;
    public EditText other;
    public EditText total;
    public EditText loanBank;
    public EditText loanSHG;
    public EditText loanPrivateMoneyLender;
    public EditText loanRelativeFriend;
    public EditText loanMicroFinance;
    public EditText loanOther;
    public EditText savingBank;
    public EditText savingPostOffice;
    public EditText savingRelativeFriend;
    public EditText savingSHG;
    public EditText savingInvestmentInProperty;
    public EditText ramiIndraAwasYojana;
    public EditText farmEquipment;
    public EditText pensionWindowCompensation;
    public EditText antyoday;
    public EditText shravanbaal;
    public EditText cropInsurance;
    public EditText bplCard;

    /**
     * Supplies the value stored under User_id at submit time.
     */
    CommonUtilities cu;
    /**
     * Created with this activity as its context; it receives the completed map in the submit
     * handler.
     */
    private DatabaseHelper db;
    SharedPreferenceConfig loginPreferences;
    /**
     * Reassigned for each spinner in setSpinners, so after that call it refers only to the
     * classification adapter.
     */
    public ArrayAdapter<String> adapter;

    /**
     * Shared across listeners and the submit handler; keys accumulate and a later write to the
     * same key replaces the earlier value, nothing is ever removed.
     */
    public HashMap<String, String> formData;
    public EditText LiveStockTractorLoad;

    /**
     * Set-up order matters: the layout must be inflated before views are bound, and the map must
     * exist before any listener that writes into it is attached.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Every findViewById in BindAllComponents searches this inflated layout, so binding before
        // this call would leave all fields null.
        setContentView(R.layout.activity_survey_form);
        loginPreferences = new SharedPreferenceConfig(getApplicationContext());
        // Created before setSpinners because spinner selection callbacks write straight into it.
        formData = new HashMap<>();
        db = new DatabaseHelper(this);
        cu = new CommonUtilities(this);
        // Must precede setSpinners, setAllRadioButtons and the submit listener, which all
        // dereference the bound fields.
        BindAllComponents();
        setSpinners();
        setAllRadioButtons();
        // Submit gathers the values not already captured by listeners, saves and closes; no field
        // is validated, so blank entries are saved as empty strings.
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Checkbox groups are read before the text fields; neither step removes the
                // spinner and radio keys already in the map, so all three sources end up in one
                // map.
                setAllCheckedCheckBoxes();
                setAllEditTexts();
                // Logs the full map, every answer included, at error level together with its entry
                // count.
                Log.e("SURVEY_FORM", formData.size() + "onClick: " + formData.toString());
                // The map passed here still has Status set to local and User_id set from cu by
                // setAllEditTexts.
                db.insertSurvey(formData);
                Toast.makeText(SurveyForm.this, "Successfully Saved", Toast.LENGTH_LONG).show();
                // Closing right after the save means the same map is never submitted twice from
                // this instance.
                finish();
            }
        });
    }


    // Fills the spinners and stores the selected values
    public void setSpinners() {
        // The arrays are final so the anonymous listeners can capture them; the adapter shows the
        // same array, so position i indexes the exact text on screen, e.g. picking the third row
        // stores villages[2].
        final String[] villages = getResources().getStringArray(R.array.Villages);
        // The dropdown item layout is used both for the closed spinner and its list.
        adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, villages);
        villageSpinner.setAdapter(adapter);
        final String[] waterShadeNames = getResources().getStringArray(R.array.Watershed);
        adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, waterShadeNames);
        watershadeSpinner.setAdapter(adapter);
        final String[] classifications = getResources().getStringArray(R.array.ClassificationOfFarmers);
        adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, classifications);
        classificationOfFarmers.setAdapter(adapter);
        // Each new pick overwrites villageName; only the last selection before Submit is saved.
        villageSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                formData.put("villageName", villages[i]);
            }

            // Left empty, so a value stored by an earlier selection stays in the map.
            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        // Stores the chosen watershed text under watershedName with the same overwrite behaviour.
        watershadeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                formData.put("watershedName", waterShadeNames[i]);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        // Stores the chosen classification text under ClassificationOfFarmer.
        classificationOfFarmers.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                formData.put("ClassificationOfFarmer", classifications[i]);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }

    // Stores the text of the checked radio button of each group
    public void setAllRadioButtons() {

        // The listener receives the id of the newly checked button; findViewById searches the
        // whole activity layout, not just this group, so that id must identify this button in the
        // layout for the right label to be stored.
        cast.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                RadioButton radioButton = findViewById(i);
                // The stored value is the button's visible label, so changing a label in the
                // layout changes what is saved.
                formData.put("Cast", radioButton.getText().toString());
            }
        });
        housing.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                RadioButton radioButton = findViewById(i);
                formData.put("housing", radioButton.getText().toString());
            }
        });
        toilet.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                RadioButton radioButton = findViewById(i);
                formData.put("toilet", radioButton.getText().toString());
            }
        });
        // Household items share the IP_ prefix with the free-text IP_Other key added later in
        // setAllEditTexts.
        bullockCart.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                RadioButton radioButton = findViewById(i);
                formData.put("IP_BullockCart", radioButton.getText().toString());
            }
        });
        electricity.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                RadioButton radioButton = findViewById(i);
                formData.put("IP_Electricity", radioButton.getText().toString());
            }
        });
        tractor.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                RadioButton radioButton = findViewById(i);
                formData.put("IP_Tractor", radioButton.getText().toString());
            }
        });
        motorCycle.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                RadioButton radioButton = findViewById(i);
                formData.put("IP_MotorCycle", radioButton.getText().toString());
            }
        });
        car.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                RadioButton radioButton = findViewById(i);
                formData.put("IP_Car", radioButton.getText().toString());
            }
        });
        television.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                RadioButton radioButton = findViewById(i);
                formData.put("IP_Television", radioButton.getText().toString());
            }
        });
        freeze.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                RadioButton radioButton = findViewById(i);
                formData.put("IP_Freeze", radioButton.getText().toString());
            }
        });
        gas.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                RadioButton radioButton = findViewById(i);
                formData.put("IP_Gas", radioButton.getText().toString());
            }
        });
        // The card answer is stored under NAREGA_CARD, the only key in this method written in
        // upper case.
        naregaCard.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                RadioButton radioButton = findViewById(i);
                formData.put("NAREGA_CARD", radioButton.getText().toString());
            }
        });
    }

    // Joins the texts of the checked boxes of each group with commas
    public void setAllCheckedCheckBoxes() {
        // Each group is built by appending the label of every checked box, looking each box up by
        // id rather than through the CheckBox fields.
        String str = "";
        // The first box of a group is appended with no separator and every later one with a
        // leading comma, e.g. with only the first and third boxes checked and labels A and C the
        // group becomes A,C.
        if (((CheckBox) findViewById(R.id.well)).isChecked()) {
            str += ((CheckBox) findViewById(R.id.well)).getText().toString();
        }
        if (((CheckBox) findViewById(R.id.pond)).isChecked()) {
            str += "," + ((CheckBox) findViewById(R.id.pond)).getText().toString();
        }
        if (((CheckBox) findViewById(R.id.river)).isChecked()) {
            str += "," + ((CheckBox) findViewById(R.id.river)).getText().toString();
        }
        if (((CheckBox) findViewById(R.id.borewell)).isChecked()) {
            str += "," + ((CheckBox) findViewById(R.id.borewell)).getText().toString();
        }
        // If no irrigation box is checked the key is still written, with an empty string.
        formData.put("SourceOfIrrigation", str);
        // Reset before each group so labels from one group never leak into the next.
        str = "";
        // Labels are appended in the order of these checks (common hand pump, individual hand
        // pump, common well, individual well, river, tanker, tap water), not the order of the
        // field declarations.
        if (((CheckBox) findViewById(R.id.rainycommonhandpump)).isChecked()) {
            str += ((CheckBox) findViewById(R.id.rainycommonhandpump)).getText().toString();
        }
        if (((CheckBox) findViewById(R.id.rainyIndividualHandPump)).isChecked()) {
            str += "," + ((CheckBox) findViewById(R.id.rainyIndividualHandPump)).getText().toString();
        }
        if (((CheckBox) findViewById(R.id.rainyCommonwell)).isChecked()) {
            str += "," + ((CheckBox) findViewById(R.id.rainyCommonwell)).getText().toString();
        }
        if (((CheckBox) findViewById(R.id.rainyIndividualwell)).isChecked()) {
            str += "," + ((CheckBox) findViewById(R.id.rainyIndividualwell)).getText().toString();
        }
        if (((CheckBox) findViewById(R.id.rainyRiver)).isChecked()) {
            str += "," + ((CheckBox) findViewById(R.id.rainyRiver)).getText().toString();
        }
        if (((CheckBox) findViewById(R.id.rainyTanker)).isChecked()) {
            str += "," + ((CheckBox) findViewById(R.id.rainyTanker)).getText().toString();
        }
        if (((CheckBox) findViewById(R.id.rainyTapwater)).isChecked()) {
            str += "," + ((CheckBox) findViewById(R.id.rainyTapwater)).getText().toString();
        }
        // Rainy-season sources are saved under their own Dw_ key, as are winter and summer below.
        formData.put("Dw_SourceOfDrinkingWaterInRainySeason", str);
        str = "";

        // Winter uses the same seven sources in the same order as the rainy season.
        if (((CheckBox) findViewById(R.id.wintercommonhandpump)).isChecked()) {
            str += ((CheckBox) findViewById(R.id.wintercommonhandpump)).getText().toString();
        }
        if (((CheckBox) findViewById(R.id.winterIndividualHandPump)).isChecked()) {
            str += "," + ((CheckBox) findViewById(R.id.winterIndividualHandPump)).getText().toString();
        }
        if (((CheckBox) findViewById(R.id.winterCommonwell)).isChecked()) {
            str += "," + ((CheckBox) findViewById(R.id.winterCommonwell)).getText().toString();
        }
        if (((CheckBox) findViewById(R.id.winterIndividualwell)).isChecked()) {
            str += "," + ((CheckBox) findViewById(R.id.winterIndividualwell)).getText().toString();
        }
        if (((CheckBox) findViewById(R.id.winterRiver)).isChecked()) {
            str += "," + ((CheckBox) findViewById(R.id.winterRiver)).getText().toString();
        }
        if (((CheckBox) findViewById(R.id.winterTanker)).isChecked()) {
            str += "," + ((CheckBox) findViewById(R.id.winterTanker)).getText().toString();
        }
        if (((CheckBox) findViewById(R.id.winterTapwater)).isChecked()) {
            str += "," + ((CheckBox) findViewById(R.id.winterTapwater)).getText().toString();

        }
        formData.put("Dw_SourceOfDrinkingWaterInWinterSeason", str);
        str = "";

        // Summer repeats the same seven-source order.
        if (((CheckBox) findViewById(R.id.summercommonhandpump)).isChecked()) {
            str += ((CheckBox) findViewById(R.id.summercommonhandpump)).getText().toString();

        }
        if (((CheckBox) findViewById(R.id.summerIndividualHandPump)).isChecked()) {
            str += "," + ((CheckBox) findViewById(R.id.summerIndividualHandPump)).getText().toString();

        }
        if (((CheckBox) findViewById(R.id.summerCommonwell)).isChecked()) {
            str += "," + ((CheckBox) findViewById(R.id.summerCommonwell)).getText().toString();

        }
        if (((CheckBox) findViewById(R.id.summerIndividualwell)).isChecked()) {
            str += "," + ((CheckBox) findViewById(R.id.summerIndividualwell)).getText().toString();

        }
        if (((CheckBox) findViewById(R.id.summerRiver)).isChecked()) {
            str += "," + ((CheckBox) findViewById(R.id.summerRiver)).getText().toString();

        }
        if (((CheckBox) findViewById(R.id.summerTanker)).isChecked()) {
            str += "," + ((CheckBox) findViewById(R.id.summerTanker)).getText().toString();

        }
        if (((CheckBox) findViewById(R.id.summerTapwater)).isChecked()) {
            str += "," + ((CheckBox) findViewById(R.id.summerTapwater)).getText().toString();

        }
        formData.put("Dw_SourceOfDrinkingWaterInSummerSeason", str);

    }

    /**
     * Copies every text field into the map under a fixed key; calling it again overwrites the same
     * keys with the current texts.
     */
    public void setAllEditTexts() {
        formData.put("nameOfHeadOfFamily", nameOfHeadOfFamily.getText().toString());
        formData.put("mainOccupation", mainOccupation.getText().toString());
        formData.put("alliedOccupation", alliedOccupation.getText().toString());
        // The social participation field is saved under the key socialOccupation.
        formData.put("socialOccupation", socialParticipation.getText().toString());

        // The four household counts are merged into one labelled string rather than four keys,
        // e.g. 2, 1, 0 and 3 give Adult Male :2  Adult Female :1  Male Children :0  Female
        // Children :3; the Editable values are concatenated directly, which uses their text.
        String familyMembers =  "Adult Male :" + adultMale.getText() + "  "
                + "Adult Female :" + adultFemale.getText() + "  "
                + "Male Children :" + maleChild.getText() + "  "
                + "Female Children :" + femaleChild.getText();
        formData.put("familyMembers", familyMembers);

        // Land-use and water keys below carry the luc_ and Ao_ prefixes.
        formData.put("numberOfRooms", noOfRooms.getText().toString());

        formData.put("luc_DryLand", dryland.getText().toString());
        formData.put("luc_IrrigatedKharip", irrigatedKharip.getText().toString());
        formData.put("luc_IrrigatedRabbi", irrigatedRabbi.getText().toString());
        formData.put("luc_IrrigatedSummer", irrigatedSummer.getText().toString());
        formData.put("luc_TemporaryFallow", tempFallow.getText().toString());
        formData.put("luc_PermanentFallow", perFallow.getText().toString());
        formData.put("luc_Orchard", orchard.getText().toString());
        formData.put("luc_GivenOnLease", givenOnLease.getText().toString());
        formData.put("luc_UsingOnLease", usingOnLease.getText().toString());

        formData.put("Ao_Well_1", well1.getText().toString());
        formData.put("Ao_Well_2", well2.getText().toString());
        formData.put("Ao_Well_3", well3.getText().toString());

        formData.put("Ao_BoreWell1", boreWell1.getText().toString());
        formData.put("Ao_BoreWell2", boreWell2.getText().toString());
        formData.put("Ao_CommonWell", commonWell.getText().toString());
        formData.put("Ao_Pond", pond.getText().toString());
        formData.put("Ao_Spring_River", springRiver.getText().toString());

        // The first kharif row uses keys with no row number (DLC_KC_), while later rows add one
        // (DLC_KC2_ onward); the production field maps to ProductionQuintal and the sale field to
        // Use.
        formData.put("DLC_KC_Area", kc1area.getText().toString());
        formData.put("DLC_KC_ProductionCost", kc1productionCost.getText().toString());
        formData.put("DLC_KC_ProductionQuintal", kc1production.getText().toString());
        formData.put("DLC_KC_MarketPrice", kc1quintalMarketPrice.getText().toString());
        formData.put("DLC_KC_Use", kc1sale.getText().toString());

        formData.put("DLC_KC2_Area", kc2area.getText().toString());
        formData.put("DLC_KC2_ProductionCost", kc2productionCost.getText().toString());
        formData.put("DLC_KC2_ProductionQuintal", kc2production.getText().toString());
        formData.put("DLC_KC2_MarketPrice", kc2quintalMarketPrice.getText().toString());
        formData.put("DLC_KC2_Use", kc2sale.getText().toString());

        formData.put("DLC_KC3_Area", kc3area.getText().toString());
        formData.put("DLC_KC3_ProductionCost", kc3productionCost.getText().toString());
        formData.put("DLC_KC3_ProductionQuintal", kc3production.getText().toString());
        formData.put("DLC_KC3_MarketPrice", kc3quintalMarketPrice.getText().toString());
        formData.put("DLC_KC3_Use", kc3sale.getText().toString());

        formData.put("DLC_KC4_Area", kc4area.getText().toString());
        formData.put("DLC_KC4_ProductionCost", kc4productionCost.getText().toString());
        formData.put("DLC_KC4_ProductionQuintal", kc4production.getText().toString());
        formData.put("DLC_KC4_MarketPrice", kc4quintalMarketPrice.getText().toString());
        formData.put("DLC_KC4_Use", kc4sale.getText().toString());

        formData.put("DLC_KC5_Area", kc5area.getText().toString());
        formData.put("DLC_KC5_ProductionCost", kc5productionCost.getText().toString());
        formData.put("DLC_KC5_ProductionQuintal", kc5production.getText().toString());
        formData.put("DLC_KC5_MarketPrice", kc5quintalMarketPrice.getText().toString());
        formData.put("DLC_KC5_Use", kc5sale.getText().toString());

        // The three rc rows follow the same five-key pattern with RC1 to RC3.
        formData.put("DLC_RC1_Area", rc1area.getText().toString());
        formData.put("DLC_RC1_ProductionCost", rc1productionCost.getText().toString());
        formData.put("DLC_RC1_ProductionQuintal", rc1production.getText().toString());
        formData.put("DLC_RC1_MarketPrice", rc1quintalMarketPrice.getText().toString());
        formData.put("DLC_RC1_Use", rc1sale.getText().toString());

        formData.put("DLC_RC2_Area", rc2area.getText().toString());
        formData.put("DLC_RC2_ProductionCost", rc2productionCost.getText().toString());
        formData.put("DLC_RC2_ProductionQuintal", rc2production.getText().toString());
        formData.put("DLC_RC2_MarketPrice", rc2quintalMarketPrice.getText().toString());
        formData.put("DLC_RC2_Use", rc2sale.getText().toString());

        formData.put("DLC_RC3_Area", rc3area.getText().toString());
        formData.put("DLC_RC3_ProductionCost", rc3productionCost.getText().toString());
        formData.put("DLC_RC3_ProductionQuintal", rc3production.getText().toString());
        formData.put("DLC_RC3_MarketPrice", rc3quintalMarketPrice.getText().toString());
        formData.put("DLC_RC3_Use", rc3sale.getText().toString());

        // The two sc rows use SC1 and SC2.
        formData.put("DLC_SC1_Area", sc1area.getText().toString());
        formData.put("DLC_SC1_ProductionCost", sc1productionCost.getText().toString());
        formData.put("DLC_SC1_ProductionQuintal", sc1production.getText().toString());
        formData.put("DLC_SC1_MarketPrice", sc1quintalMarketPrice.getText().toString());
        formData.put("DLC_SC1_Use", sc1sale.getText().toString());

        formData.put("DLC_SC2_Area", sc2area.getText().toString());
        formData.put("DLC_SC2_ProductionCost", sc2productionCost.getText().toString());
        formData.put("DLC_SC2_ProductionQuintal", sc2production.getText().toString());
        formData.put("DLC_SC2_MarketPrice", sc2quintalMarketPrice.getText().toString());
        formData.put("DLC_SC2_Use", sc2sale.getText().toString());

        // The two pc rows use PC1 and PC2.
        formData.put("DLC_PC1_Area", pc1area.getText().toString());
        formData.put("DLC_PC1_ProductionCost", pc1productionCost.getText().toString());
        formData.put("DLC_PC1_ProductionQuintal", pc1production.getText().toString());
        formData.put("DLC_PC1_MarketPrice", pc1quintalMarketPrice.getText().toString());
        formData.put("DLC_PC1_Use", pc1sale.getText().toString());

        formData.put("DLC_PC2_Area", pc2area.getText().toString());
        formData.put("DLC_PC2_ProductionCost", pc2productionCost.getText().toString());
        formData.put("DLC_PC2_ProductionQuintal", pc2production.getText().toString());
        formData.put("DLC_PC2_MarketPrice", pc2quintalMarketPrice.getText().toString());
        formData.put("DLC_PC2_Use", pc2sale.getText().toString());

        formData.put("LiveStock_Cows", cows.getText().toString());
        formData.put("LiveStock_Buffalo", buffalo.getText().toString());
        formData.put("LiveStock_Bullock", bullock.getText().toString());
        formData.put("LiveStock_Sheep", sheep.getText().toString());
        formData.put("LiveStock_Goat", goat.getText().toString());
        formData.put("LiveStock_Pouitry", poultry.getText().toString());
        // Livestock income and manure values are stored as typed, not derived from the animal
        // counts above.
        formData.put("TotalIncomeOfLifeStock", totalIncomeFromLivestock.getText().toString());
        formData.put("TotalManureFromLiveStockTractorLoad", totalManureFrom.getText().toString());

        // Migration keys use the Md_ prefix, with the person counts under Md_MP_.
        formData.put("Md_MP_Male", migrationMale.getText().toString());
        formData.put("Md_MP_Female", migrationFemale.getText().toString());
        formData.put("Md_MP_Total", migrationTotal.getText().toString());
        formData.put("Md_MigrationInLastYear", migrationInLastYear.getText().toString());
        formData.put("Md_Cause", migrationCause.getText().toString());
        formData.put("Md_DistanceFromVilageKM", distanceFromVillageKM.getText().toString());

        // Shares the IP_ prefix with the radio-group keys from setAllRadioButtons.
        formData.put("IP_Other", immovableOther.getText().toString());
        formData.put("MainSourceOfIncome_Rs_year", mainSourceOfIncome.getText().toString());
        formData.put("SourceOfIncome", sourceOfIncome.getText().toString());
        formData.put("SI_Farming", farming.getText().toString());
        formData.put("SI_Wages", wages.getText().toString());
        formData.put("SI_Livestock", livestock.getText().toString());
        formData.put("SI_Orchard", socioOrchard.getText().toString());
        formData.put("SI_Migration", migration.getText().toString());
        formData.put("SI_NTFP", ntfp.getText().toString());
        formData.put("SI_Job", job.getText().toString());
        formData.put("SI_Other", other.getText().toString());
        formData.put("SI_Total", total.getText().toString());

        // Loan sources go under LD_ keys and savings under SD_ keys below.
        formData.put("LD_Bank", loanBank.getText().toString());
        formData.put("LD_SHG", loanSHG.getText().toString());
        formData.put("LD_PrivateMoneyLender", loanPrivateMoneyLender.getText().toString());
        formData.put("LD_Relative_Friend", loanRelativeFriend.getText().toString());
        formData.put("LD_MicroFinance", loanMicroFinance.getText().toString());
        formData.put("LD_Other", loanOther.getText().toString());

        formData.put("SD_Bank", savingBank.getText().toString());
        formData.put("SD_PostOffice", savingPostOffice.getText().toString());
        formData.put("SD_SHG", savingSHG.getText().toString());
        formData.put("SD_Relative", savingRelativeFriend.getText().toString());
        formData.put("SD_InvestmentInProperty", savingInvestmentInProperty.getText().toString());

        // Scheme and benefit answers are saved under PGS_ keys.
        formData.put("PGS_Ramai_IndiraAwasYojana", ramiIndraAwasYojana.getText().toString());
        formData.put("PGS_FarmEquipment", farmEquipment.getText().toString());
        formData.put("PGS_Pension_WidowCompensation", pensionWindowCompensation.getText().toString());
        formData.put("PGS_Antyoday", antyoday.getText().toString());
        formData.put("PGS_Shravanbal", shravanbaal.getText().toString());
        formData.put("PGS_CropInsurance", cropInsurance.getText().toString());
        formData.put("PGS_BPLcard_AnyTodayCardAPL", bplCard.getText().toString());
        // The user name comes from cu at submit time, so every saved record carries it.
        formData.put("User_id", cu.getUsername());
        // Marks the record with the literal local; the upload method leaves the Status key out of
        // the posted fields and on success calls updateStatus with server.
        formData.put("Status", "local");
    }

    /**
     * Must run after setContentView; findViewById returns null for an id absent from the layout,
     * and a view of a different type than the field causes a ClassCastException on assignment.
     */
    public void BindAllComponents() {
        villageSpinner = findViewById(R.id.village);
        watershadeSpinner = findViewById(R.id.watershedname);
        // The classification spinner is bound to the view with id land.
        classificationOfFarmers = findViewById(R.id.land);
        submit = findViewById(R.id.submitForm);
        cast = findViewById(R.id.cast);
        housing = findViewById(R.id.housing);
        toilet = findViewById(R.id.toilet);
        bullockCart = findViewById(R.id.Bullockcart);
        electricity = findViewById(R.id.Electricity);
        tractor = findViewById(R.id.Tractor);
        motorCycle = findViewById(R.id.Motorcycle);
        car = findViewById(R.id.Car);
        television = findViewById(R.id.Television);
        freeze = findViewById(R.id.Freeze);
        gas = findViewById(R.id.Gas);
        naregaCard = findViewById(R.id.NAREGACard);
        // Household detail fields are bound in the same order as their keys are written in
        // setAllEditTexts.
        nameOfHeadOfFamily = findViewById(R.id.nameofheadfamily);
        mainOccupation = findViewById(R.id.mainoccupation);
        alliedOccupation = findViewById(R.id.alliedoccupation);
        socialParticipation = findViewById(R.id.socialparticipation);
        adultMale = findViewById(R.id.adultmale);
        adultFemale = findViewById(R.id.adultfemale);
        maleChild = findViewById(R.id.childmale);
        femaleChild = findViewById(R.id.childfemale);
        noOfRooms = findViewById(R.id.noofrooms);

        dryland = findViewById(R.id.dryland);
        irrigatedKharip = findViewById(R.id.irrkhaip);
        irrigatedRabbi = findViewById(R.id.irrrabbi);
        irrigatedSummer = findViewById(R.id.irrsummer);
        tempFallow = findViewById(R.id.tempfallow);
        perFallow = findViewById(R.id.perfallow);
        orchard = findViewById(R.id.orchard);
        givenOnLease = findViewById(R.id.givenonlease);
        usingOnLease = findViewById(R.id.usingonlease);

        well1 = findViewById(R.id.well1);
        well2 = findViewById(R.id.well2);
        well3 = findViewById(R.id.well3);

        boreWell1 = findViewById(R.id.borwell1);
        boreWell2 = findViewById(R.id.borwell2);
        commonWell = findViewById(R.id.commonwell);
        pond = findViewById(R.id.editpond);
        springRiver = findViewById(R.id.springrever);

        // Crop fields follow one id pattern per row: area, productioncost, production,
        // quintalmarketprice and sale.
        kc1area = findViewById(R.id.kc1area);
        kc1productionCost = findViewById(R.id.kc1productioncost);
        kc1production = findViewById(R.id.kc1production);
        kc1quintalMarketPrice = findViewById(R.id.kc1quintalmarketprice);
        kc1sale = findViewById(R.id.kc1sale);
        kc2area = findViewById(R.id.kc2area);
        kc2productionCost = findViewById(R.id.kc2productioncost);
        kc2production = findViewById(R.id.kc2production);
        kc2quintalMarketPrice = findViewById(R.id.kc2quintalmarketprice);
        kc2sale = findViewById(R.id.kc2sale);
        kc3area = findViewById(R.id.kc3area);
        kc3productionCost = findViewById(R.id.kc3productioncost);
        kc3production = findViewById(R.id.kc3production);
        kc3quintalMarketPrice = findViewById(R.id.kc3quintalmarketprice);
        kc3sale = findViewById(R.id.kc3sale);
        kc4area = findViewById(R.id.kc4area);
        kc4productionCost = findViewById(R.id.kc4productioncost);
        kc4production = findViewById(R.id.kc4production);
        kc4quintalMarketPrice = findViewById(R.id.kc4quintalmarketprice);
        kc4sale = findViewById(R.id.kc4sale);
        kc5area = findViewById(R.id.kc5area);
        kc5productionCost = findViewById(R.id.kc5productioncost);
        kc5production = findViewById(R.id.kc5production);
        kc5quintalMarketPrice = findViewById(R.id.kc5quintalmarketprice);
        kc5sale = findViewById(R.id.kc5sale);
        rc1area = findViewById(R.id.rc1area);
        rc1productionCost = findViewById(R.id.rc1productioncost);
        rc1production = findViewById(R.id.rc1production);
        rc1quintalMarketPrice = findViewById(R.id.rc1quintalmarketprice);
        rc1sale = findViewById(R.id.rc1sale);
        rc2area = findViewById(R.id.rc2area);
        rc2productionCost = findViewById(R.id.rc2productioncost);
        rc2production = findViewById(R.id.rc2production);
        rc2quintalMarketPrice = findViewById(R.id.rc2quintalmarketprice);
        rc2sale = findViewById(R.id.rc2sale);
        rc3area = findViewById(R.id.rc3area);
        rc3productionCost = findViewById(R.id.rc3productioncost);
        rc3production = findViewById(R.id.rc3production);
        rc3quintalMarketPrice = findViewById(R.id.rc3quintalmarketprice);
        rc3sale = findViewById(R.id.rc3sale);
        sc1area = findViewById(R.id.sc1area);
        sc1productionCost = findViewById(R.id.sc1productioncost);
        sc1production = findViewById(R.id.sc1production);
        sc1quintalMarketPrice = findViewById(R.id.sc1quintalmarketprice);
        sc1sale = findViewById(R.id.sc1sale);
        sc2area = findViewById(R.id.sc2area);
        sc2productionCost = findViewById(R.id.sc2productioncost);
        sc2production = findViewById(R.id.sc2production);
        sc2quintalMarketPrice = findViewById(R.id.sc2quintalmarketprice);
        sc2sale = findViewById(R.id.sc2sale);
        pc1area = findViewById(R.id.pc1area);
        pc1productionCost = findViewById(R.id.pc1productioncost);
        pc1production = findViewById(R.id.pc1production);
        pc1quintalMarketPrice = findViewById(R.id.pc1quintalmarketprice);
        pc1sale = findViewById(R.id.pc1sale);
        pc2area = findViewById(R.id.pc2area);
        pc2productionCost = findViewById(R.id.pc2productioncost);
        pc2production = findViewById(R.id.pc2production);
        pc2quintalMarketPrice = findViewById(R.id.pc2quintalmarketprice);
        pc2sale = findViewById(R.id.pc2sale);

        cows = findViewById(R.id.Cows);
        buffalo = findViewById(R.id.Buffalo);
        bullock = findViewById(R.id.Bullock);
        sheep = findViewById(R.id.Sheep);
        goat = findViewById(R.id.Goat);
        poultry = findViewById(R.id.Poultry);
        totalIncomeFromLivestock = findViewById(R.id.TotalincomefromlivestockRs);
        totalManureFrom = findViewById(R.id.Totalmanurefromlivestocktractorload);

        // The migration fields use the plain ids Male, Female and Total.
        migrationMale = findViewById(R.id.Male);
        migrationFemale = findViewById(R.id.Female);
        migrationTotal = findViewById(R.id.Total);
        migrationInLastYear = findViewById(R.id.Migrationinlastyear);
        migrationCause = findViewById(R.id.Cause);
        distanceFromVillageKM = findViewById(R.id.DistancefromvillageKM);

        immovableOther = findViewById(R.id.editOther);
        mainSourceOfIncome = findViewById(R.id.mainsourceofincome);
        sourceOfIncome = findViewById(R.id.SourceofIncome);
        farming = findViewById(R.id.Farming);
        wages = findViewById(R.id.Wages);
        livestock = findViewById(R.id.Livestock);
        socioOrchard = findViewById(R.id.Orchard);
        migration = findViewById(R.id.Migration);
        ntfp = findViewById(R.id.NTFP);
        job = findViewById(R.id.Job);
        other = findViewById(R.id.Other);
        // The income total is bound to the NaregaTotal view and later stored as SI_Total.
        total = findViewById(R.id.NaregaTotal);

        loanBank = findViewById(R.id.Bank);
        loanSHG = findViewById(R.id.SHG);
        loanPrivateMoneyLender = findViewById(R.id.PrivateMoneyLender);
        loanRelativeFriend = findViewById(R.id.RelativeFriend);
        loanMicroFinance = findViewById(R.id.Microfinance);
        loanOther = findViewById(R.id.Otherloan);

        savingBank = findViewById(R.id.SavingBank);
        savingPostOffice = findViewById(R.id.SavingPostOffice);
        savingRelativeFriend = findViewById(R.id.SavingRelative);
        savingSHG = findViewById(R.id.SavingSHG);
        savingInvestmentInProperty = findViewById(R.id.SavingInvestmentinproperty);

        ramiIndraAwasYojana = findViewById(R.id.RamaiIndiraAwasYojana);
        farmEquipment = findViewById(R.id.Farmequipment);
        pensionWindowCompensation = findViewById(R.id.PensionWidowcompensation);
        antyoday = findViewById(R.id.Antyoday);
        shravanbaal = findViewById(R.id.Shravanbaal);
        cropInsurance = findViewById(R.id.CropInsurance);
        bplCard = findViewById(R.id.BPLcardAntyodaycardAPL);
    }

    // Sends the form data to the server; empty or "null" values are sent as "NA" and "Status" is left out
    public void sendAllLocalFormsToServer(Context context, final HashMap<String, String> map, DatabaseHelper db) {
        // The indeterminate dialog is shown on the given context and dismissed in both the success
        // and the error callback.
        final ProgressDialog progressDialog = ProgressDialog.show(context, "", "Submitting. Please wait...", true);
        // Posts to IpConfig.ip followed by Survey_Form; Volley delivers both callbacks on the main
        // thread, where the dialog and Toast calls run.
        StringRequest request = new StringRequest(Request.Method.POST, IpConfig.ip + "Survey_Form", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Any reply whose trimmed text is not exactly false is treated as success.
                if (!response.trim().equals("false")) {
                    // Double quotes are replaced by spaces and then trimmed away, e.g. a reply of
                    // "17" with its quotes becomes 17.
                    String id = response.replace('"', ' ').trim();
                    Log.e("SURVEY_UPLOAD", "getParams 1: " + id);
                    progressDialog.dismiss();
                    // The id passed on is the one the server returned, not a value taken from the
                    // posted map.
                    db.updateStatus("server", id);
                } else {
                    // A false reply leaves the database untouched and only shows a short Failed
                    // message.
                    progressDialog.dismiss();
                    Toast.makeText(context, "Failed", Toast.LENGTH_SHORT).show();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On a network or HTTP error the database is not touched; the error text is shown
                // and logged along with the target URL.
                progressDialog.dismiss();
                Toast.makeText(context, error.toString(), Toast.LENGTH_SHORT).show();
                Log.e("SURVEY_UPLOAD", "getParams 1: " + error+ IpConfig.ip + "Survey_Form" );
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params1 = new HashMap<>();
                for (Map.Entry<String, String> entry : map.entrySet()) {
                    try {
                        // A non-empty value other than the text null is copied, except under
                        // Status; an empty value or the text null is sent as NA, e.g. SI_Job empty
                        // becomes NA while SI_Farming 5000 is kept.
                        if (!entry.getValue().isEmpty() && !entry.getValue().equals("null")) {
                            // The Status key is skipped only when its value is non-empty, so the
                            // local marker from setAllEditTexts never reaches the server.
                            if (!entry.getKey().equals("Status"))
                                params1.put(entry.getKey(), entry.getValue());
                        } else
                            params1.put(entry.getKey(), "NA");
                    } catch (NullPointerException ex) {
                        // A null value makes isEmpty throw, and the key is then sent as NA
                        // instead.
                        params1.put(entry.getKey(), "NA");
                    }
                }
                // Logs every outgoing field and value at error level along with the count.
                Log.e("SURVEY_UPLOAD", "size" + params1.size() + "getParams: " + params1);
                return params1;
            }
        };
        // A new request queue is created on every call, using the context passed in.
        RequestQueue requestQueue = Volley.newRequestQueue(context);
        requestQueue.add(request);
    }
}
