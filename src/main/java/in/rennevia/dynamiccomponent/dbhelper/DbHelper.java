/*
 * Opens the form database from a list of CREATE statements supplied by the caller, and on a
 * version change drops the tables listed in LocalStorage before rerunning those statements. Rows
 * are inserted with status "local", read back newest first as string maps, or cleared per table.
 * Each read or insert opens the writable database and closes it when done.
 */
package in.rennevia.dynamiccomponent.dbhelper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import in.rennevia.dynamiccomponent.localstorage.LocalStorage;
import in.rennevia.dynamiccomponent.utils.CommonUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class DbHelper extends SQLiteOpenHelper {

    private static final String LOG = "DatabaseHelper";
    /**
     * CREATE statements run in list order by onCreate, and again after every upgrade.
     */
    private ArrayList<String> queries;

    private LocalStorage localStorage;
    private CommonUtils utils;
    public DbHelper(Context context, String name,ArrayList<String> tableQueries, int version) {
        super(context, name, null, version);
        queries = tableQueries;
        localStorage = new LocalStorage(context);
        utils = new CommonUtils();
    }
    @Override
    public void onCreate(SQLiteDatabase db) {
        for (int i = 0 ; i < queries.size(); i ++)
        {
                db.execSQL(queries.get(i));
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // on upgrade drop older tables
       ArrayList<String>tableNames = utils.convertIntoArray(localStorage.readTableName());
       for (int i = 0; i< tableNames.size(); i++){
           db.execSQL("DROP TABLE IF EXISTS " + quoteIdentifier(tableNames.get(i)));
       }
        // create new table
        onCreate(db);
    }

    //insertUpdate
    public long  insertUpdate(HashMap<String,String> values,String tableName) {
        long id = 0;
        SQLiteDatabase db = this.getWritableDatabase();
       ContentValues content = new ContentValues();
       for (Map.Entry m : values.entrySet()){
           content.put((String) m.getKey(), (String) m.getValue());
       }
       // Put after the loop, so it overrides any "status" entry in values.
       content.put("status","local");
        id = db.insert(tableName, null, content);
        Log.d("DATABASEHELPER", "insertUpdate: "+"id : "+id);
        db.close(); // Closing database connection
        return  id;
    }

    //getAllData
    public ArrayList<HashMap<String, String>> getAllLocalData(String tableName) {
        ArrayList<HashMap<String, String>> dataSetList = new ArrayList<HashMap<String, String>>();
        String selectQuery = "SELECT  * FROM " + quoteIdentifier(tableName)+" ORDER BY id DESC";
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);

        if (cursor.moveToFirst()) {
            do {
                HashMap<String, String> data = new HashMap<String, String>();
                for (int i = 0 ; i < cursor.getColumnCount(); i ++)
                {
                    // getString returns null for SQL NULL columns, so absent field values appear
                    // as null map entries.
                    data.put(cursor.getColumnName(i),cursor.getString(i));
                }
                dataSetList.add(data);
            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();
        return dataSetList;
    }

    public int deleteByTable(String tableName){
       SQLiteDatabase db = this.getWritableDatabase();
        // A null where clause deletes every row; the return value is the number of rows removed.
        return db.delete(tableName, null,
                null);
    }

    private static String quoteIdentifier(Object name){
        return "\"" + String.valueOf(name).replace("\"", "\"\"") + "\"";
    }

}
