/*
 * Builds the SQLite CREATE TABLE statement for one dynamic form from its description map, whose
 * "fields" JSON array is parsed with CommonUtils.entityHasArray. The table gets an autoincrement
 * id, one TEXT column per non-label field, and trailing status and createdDateTime columns.
 */
package in.rennevia.dynamiccomponent.dbhelper;

import android.util.Log;

import in.rennevia.dynamiccomponent.utils.CommonUtils;

import java.util.ArrayList;
import java.util.HashMap;

public class Database {

    public static String createTableWithName(CommonUtils utils,HashMap<String,String> dynamicTableA){
        ArrayList<HashMap<String,?>> fields = utils.entityHasArray(dynamicTableA.get("fields"));
        String dynamicTable = "CREATE TABLE IF NOT EXISTS "+quoteIdentifier(dynamicTableA.get("formId"))+"(";
        dynamicTable = dynamicTable + "id" +" INTEGER PRIMARY KEY AUTOINCREMENT,";
        for (int i = 0; i < fields.size();i++){
            HashMap<String, ?> filed = fields.get(i);
            // Label fields only display text, so they get no column.
            if(!(filed.get("type").equals("label"))){
                dynamicTable = dynamicTable + quoteIdentifier(filed.get("id")) +" TEXT"+",";
            }
        }

        dynamicTable = dynamicTable + "status"+" TEXT,";
        dynamicTable = dynamicTable + "createdDateTime DATETIME DEFAULT CURRENT_TIMESTAMP)";
        Log.d("TAG", "createTableWithName: "+dynamicTable);
        return dynamicTable;
    }

    /**
     * Wraps the name in double quotes and doubles any embedded quote, so a"b becomes "a""b".
     */
    private static String quoteIdentifier(Object name){
        return "\"" + String.valueOf(name).replace("\"", "\"\"") + "\"";
    }
}
