package com.elronix.helper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.elronix.containers.DataContainer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Helper for the dims_db SQLite file. It holds survey_form plus three update tables built from one
 * column builder.
 */
public class DatabaseHelper extends SQLiteOpenHelper {


    // Database Version
    private static final int DATABASE_VERSION = 1;

    // Database Name
    private static final String DATABASE_NAME = "dims_db";


    public DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {

        // creating required tables
        DataContainer.createColumns();
        db.execSQL(DataContainer.createTableQuery());
        db.execSQL(DataContainer.createDynamicTable(DataContainer.createUpdateColumns(false), "daily_update"));
        db.execSQL(DataContainer.createDynamicTable(DataContainer.createUpdateColumns(true), "event_update"));
        db.execSQL(DataContainer.createDynamicTable(DataContainer.createUpdateColumns(true), "story_update"));
    }

    /**
     * Any bump of DATABASE_VERSION drops all four tables, including rows still marked local and
     * not yet sent.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        // on upgrade drop older tables
        db.execSQL("DROP TABLE IF EXISTS survey_form");
        db.execSQL("DROP TABLE IF EXISTS daily_update");
        db.execSQL("DROP TABLE IF EXISTS event_update");
        db.execSQL("DROP TABLE IF EXISTS story_update");

        // create new tables
        onCreate(db);
    }


    /*
        this function will store Survey form data into table
        input params
        dataMap = data
        output

        return long parameter if row inserted success the every value will be greeter than 0
        other wise return -1
    */

    public long insertSurvey(HashMap<String, String> dataMap) {

        // Map keys must be survey_form column names. insert returns -1 instead of throwing when
        // the row can't be written.
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();

        for (Map.Entry<String, String> entry : dataMap.entrySet()) {
            values.put(entry.getKey(), entry.getValue());
        }

        // Inserting Data into Survey_form table

        long id = db.insert("survey_form", null, values);
        Log.d("DATABASEHELPER", "insertSurvey: id : " + id);

        // The database is closed after each call, and the next getWritableDatabase reopens it.
        db.close();

        return id;
    }

    /*
        this function is used to get all FORM Id which is stored in SURVEY table
    */

    public ArrayList getAllForms() {


        ArrayList<String> regId = new ArrayList<>();
        // getAllForms and getAllStatus run the same query without ORDER BY. Their lists pair by
        // index only while the table is unchanged between the two calls.
        String selectQuery = "SELECT  * FROM survey_form";

        SQLiteDatabase db = this.getWritableDatabase();
        Cursor c = db.rawQuery(selectQuery, null);

        // An empty table yields an empty list, since moveToFirst returns false.
        if (c.moveToFirst()) {
            do {
                regId.add("Local Registration Id :" + c.getString(c.getColumnIndex("Reg_id")));
            } while (c.moveToNext());
        }

        c.close();
        db.close();
        return regId;
    }

    /*
    this function will return all Status from SURVEY FORM table
    sample
        []
        'status' => 'local',
        []
    return array
     */

    public ArrayList getAllStatus() {
        ArrayList<String> status = new ArrayList<>();
        String selectQuery = "SELECT  * FROM survey_form";

        SQLiteDatabase db = this.getWritableDatabase();
        Cursor c = db.rawQuery(selectQuery, null);

        if (c.moveToFirst()) {
            do {
                status.add(c.getString(c.getColumnIndex("Status")));
            } while (c.moveToNext());
        }

        c.close();
        db.close();
        return status;
    }

    /*
    this function will update the status of the SURVEY FORM row with the given Reg_id
    input params :
    status : String
    regId : String
    return int : number of rows updated
     */

    public int updateStatus(String status, String regId) {

        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put("Status", status);

        // Returns how many rows had this Reg_id; 0 means none matched.
        return db.update("survey_form", values, "Reg_id = ?",
                new String[]{regId});

    }

    /*
        this function will return every row of the SURVEY TABLE as a map of column name to value
         */

    public ArrayList<HashMap<String, String>> getAllLocalForms() {

        ArrayList<HashMap<String, String>> localForms = new ArrayList<>();

        String selectQuery = "SELECT  * FROM survey_form";

        SQLiteDatabase db = this.getWritableDatabase();
        Cursor c = db.rawQuery(selectQuery, null);

        if (c.moveToFirst()) {
            do {

                HashMap<String, String> temp = new HashMap<>();

                // Each row map has one entry per column, keyed by column name, so callers read
                // fields by name.
                for (int i = 0; i < c.getColumnCount(); i++)

                    temp.put(c.getColumnName(i), c.getString(i));

                localForms.add(temp);
            } while (c.moveToNext());
        }

        c.close();
        db.close();

        return localForms;

    }


    /*
    this function will update any table record on the bases of new table
    parameters
    Table_name (String)
    id (String) table id name must be 'id'
    value : New value of the row replace according to column name
    coloum_name (String) Name of the column
    return int value 0 - No ROw updated 1 - Row Updated
     */

    public int updateByTable(String table_name, String id, String value, String coloum_name) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(coloum_name, value);

        // The target table must have an id column. table_name and coloum_name must name an
        // existing table and column.
        return db.update(table_name, values, "id = ?",
                new String[]{id});
    }


    /*
     this function will store daily_update event update data in local database
     parameters
      dataMap : data to be inserted
      table name
     */


    public long insertUpdate(HashMap<String, String> dataMap, String tableName) {

        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();

        // The loop runs before status is set, so any status in dataMap is overridden and every new
        // row starts as local.
        for (Map.Entry<String, String> entry : dataMap.entrySet()) {
            values.put(entry.getKey(), entry.getValue());
        }

        //put Local status into local variable which store row not in server
        values.put("status", "local");

        // Inserting Data into the given table

        long id = db.insert(tableName, null, values);
        Log.d("DATABASEHELPER", "insertUpdate: id : " + id);

        db.close();

        return id;
    }


    /*
    this function is used to get all photo data from somewhat updated table
    input pamareter
    table name (String)
     */

    public ArrayList getAllPhotosByTable(String table_name) {

        ArrayList<String> photos = new ArrayList<>();
        // Photos, statuses and full rows are all read ORDER BY id DESC, newest first. The three
        // lists pair by index as long as the table is unchanged between reads.
        String selectQuery = "SELECT  * FROM " + table_name + " ORDER BY id DESC";

        SQLiteDatabase db = this.getWritableDatabase();
        Cursor c = db.rawQuery(selectQuery, null);

        if (c.moveToFirst()) {
            do {
                photos.add(c.getString(c.getColumnIndex("photo")));
            } while (c.moveToNext());
        }

        c.close();
        db.close();
        return photos;
    }


      /*
    this function will return all Status from the given table
    SAMPLE OUTPUT

    ARRAY
    0 => server
    1 => server
    2 => server
     */

    public ArrayList getAllStatusByTable(String table_name) {
        ArrayList<String> status = new ArrayList<>();
        // Same ordering as getAllPhotosByTable and getAllLocalData; keep them in step.
        String selectQuery = "SELECT  * FROM " + table_name + " ORDER BY id DESC";

        SQLiteDatabase db = this.getWritableDatabase();
        Cursor c = db.rawQuery(selectQuery, null);

        if (c.moveToFirst()) {
            do {
                Log.d("getAllStatusByTable", "getAllStatusByTable: " + c.getColumnIndex("status"));
                status.add(c.getString(c.getColumnIndex("status")));
            } while (c.moveToNext());
        }

        c.close();
        db.close();
        return status;
    }



    /*
    this function will update the status of a row in the given table
    status ---> update
    regId --> Update according to this parameter

    return int 0/1
     */

    public int updateStatusByTable(String table_name, String status, String reg_Id) {

        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put("status", status);

        // Matches the id column; reg_Id is compared against id.
        return db.update(table_name, values, "id = ?",
                new String[]{reg_Id});

    }


    /*
    function to get all information according to tablename
    return array
     */


    public ArrayList<HashMap<String, String>> getAllLocalData(String tableName) {

        ArrayList<HashMap<String, String>> localForms = new ArrayList<>();

        // The table name goes into the query text, so it must be a table created in onCreate.
        String selectQuery = "SELECT  * FROM " + tableName + " ORDER BY id DESC";

        SQLiteDatabase db = this.getWritableDatabase();
        Cursor c = db.rawQuery(selectQuery, null);

        if (c.moveToFirst()) {
            do {

                HashMap<String, String> temp = new HashMap<>();

                for (int i = 0; i < c.getColumnCount(); i++)

                    temp.put(c.getColumnName(i), c.getString(i));

                localForms.add(temp);
            } while (c.moveToNext());
        }

        c.close();
        db.close();

        return localForms;
    }


    /*
    function to delete any row from database
    input parameters
    tablename id
    return int 1/0 ;
     */

    public int deleteByTable(String table_name, String id) {

        SQLiteDatabase db = this.getWritableDatabase();

        // Returns the number of rows deleted, which is 0 when no row has this id.
        int id_del = db.delete(table_name, "id=?", new String[]{id});

        return id_del;
    }

}
