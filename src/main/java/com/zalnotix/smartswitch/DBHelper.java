/*
 * Opens the app's SQLite database and seeds it. The constructor registers the name and version
 * with the base class, then probes for an existing database file by opening it read-only. When
 * that probe fails, it creates the Device table and inserts seven default rows. onCreate and
 * onUpgrade are empty, so the table only ever comes from createDatabase and never from the
 * helper's callbacks.
 */
package com.zalnotix.smartswitch;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

public class DBHelper extends SQLiteOpenHelper {


    /**
     * Static, so every new DBHelper overwrites it; createDatabase reads it to open the database.
     */
    public static Context currentContext;
    public static String DBName="smart_switch";
    public final static int version = 49;
    public static String tableName ="Device";
    public String DBPath;
    public SQLiteDatabase DB;


    public DBHelper(Context context) {
        super(context, DBName, null, version);
        currentContext = context;
        DBPath = "/data/data/databases";
        createDatabase();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    private boolean checkDbExists(){
        SQLiteDatabase checkDB = null ;
        try{
            String myPath = DBPath + DBName;
            checkDB = SQLiteDatabase.openDatabase(myPath,null,SQLiteDatabase.OPEN_READONLY);

        }catch(SQLiteException e) {
        }

        if(checkDB != null ){
            checkDB.close();
        }

        // True only when the read-only open succeeded; that handle is already closed, so the probe
        // keeps no connection.
        return checkDB != null;
    }

    /**
     * Seeds only when checkDbExists is false, then closes DB. DB stays null when it is true.
     */
    private void createDatabase(){

        boolean  createdbStatus = checkDbExists();

        if(createdbStatus==false )
        {

            // A bare name makes the platform resolve the file in the app's private database
            // directory, the same file getWritableDatabase later opens.
            DB =  currentContext.openOrCreateDatabase(DBName, Context.MODE_PRIVATE, null);

            // IF NOT EXISTS guards only the table; the INSERTs below have no such guard, so each
            // run appends seven rows.
            DB.execSQL("CREATE TABLE IF NOT EXISTS "
                    + tableName
                    + "(icon_on INT, icon_off INT,DeviceName VARCHAR, status INT );");

            // Values are positional: icon_on, icon_off, DeviceName, status. A status of 0 loads as
            // switched off.
            DB.execSQL("INSERT INTO " + tableName+ " Values (2130837578,2130837577,'TV',0);");
            DB.execSQL("INSERT INTO " + tableName+ " Values (2130837567,2130837566,'AC',0);");
            DB.execSQL("INSERT INTO " + tableName+ " Values (2130837572,2130837572,'Fan 1',0);");
            DB.execSQL("INSERT INTO " + tableName+ " Values (2130837572,2130837572,'Fan 2',0);");
            DB.execSQL("INSERT INTO " + tableName+ " Values (2130837575,2130837574,'Light 1',0);");
            DB.execSQL("INSERT INTO " + tableName+ " Values (2130837575,2130837574,'Light 2',0);");
            DB.execSQL("INSERT INTO " + tableName+ " Values (2130837569,2130837569,'Curtains 1',0);");
            DB.close();
        }


    }

}
