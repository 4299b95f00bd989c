/*
 * Keeps the database name, table-name list and schema version in a private SharedPreferences file
 * named after the app package. Key names are built from the package too: for package com.x the
 * file is "com.x_dynamic" and the table key is "com.x_dynamic_dynamicTable".
 */
package in.rennevia.dynamiccomponent.localstorage;

import android.content.Context;
import android.content.SharedPreferences;

public class LocalStorage {

    private String tableName;
    private String dbName;
    private String dbVersion;
    private String pkg;
    private Context context;
    private SharedPreferences sharedPreferences;

    public LocalStorage(Context context) {
        this.context = context;
        this.pkg = context.getApplicationContext().getPackageName()+ "_dynamic";
        this.tableName = pkg+"_dynamicTable";
        this.dbName = pkg+"_dynamicDb";
        this.dbVersion = pkg+"_dbVersion";
        this.sharedPreferences = context.getSharedPreferences(pkg, Context.MODE_PRIVATE);
    }

    public void writeTableName(String tablename){
        SharedPreferences.Editor editor = this.sharedPreferences.edit();
        editor.putString(this.tableName, tablename);
        // commit writes synchronously, so a following read sees the new value.
        editor.commit();
    }
    public void writeDbName(String dbName){
        SharedPreferences.Editor editor = this.sharedPreferences.edit();
        editor.putString(this.dbName, dbName);
        editor.commit();
    }
   public String readTableName(){
       // Returns "error" when no table names were ever written; DbHelper.onUpgrade expects a JSON
       // array string here.
       return this.sharedPreferences.getString(this.tableName,"error");
   }
   public String readDbName(){
       return this.sharedPreferences.getString(this.dbName,"error");
   }
    public void writeDbVersion(int lastUpdated){
        SharedPreferences.Editor editor = this.sharedPreferences.edit();
        editor.putInt(this.dbVersion, lastUpdated);
        editor.commit();
    }
    public int readDbVersion(){
        // 0 means no version has been stored yet.
        return this.sharedPreferences.getInt(this.dbVersion,0);
    }
}
