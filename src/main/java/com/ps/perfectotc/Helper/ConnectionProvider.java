/*
 * Opens the app's local SQLite database and defines its one users table. The platform calls
 * onCreate on first open and onUpgrade when an existing database has a lower version than 3.
 * onUpgrade drops the table and rebuilds it, so stored user rows are lost.
 */
package com.ps.perfectotc.Helper;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

/**
 * This class handle SQLiteOpenHelper.
 * Create Table, drop and recreate it on upgrade.
 */
public class ConnectionProvider extends SQLiteOpenHelper {

    private static String DATABASE_NAME= "Perfect_otc";

    /**
     * The device column is the only constrained one: it is not null and unique, so no two rows can
     * share a device value.
     */
    private static final String CREATE_TABLE_USERS = "create table users " +
            "(name text, email text, mobile text, division text, branch text, dealer text," +
            " device text not null unique, validity text, regDate text, fullDate text)";

    public ConnectionProvider(Context context) {
        // Raising this version number makes existing installs run onUpgrade.
        super(context, DATABASE_NAME, null, 3);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        Log.e("Status","Creating Table");
            db.execSQL(CREATE_TABLE_USERS);
        Log.e("Status","Table Created");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // The drop must come first because the create statement has no "if not exists" and would
        // fail on an existing table.
        db.execSQL("DROP TABLE IF EXISTS users;");

        onCreate(db);
    }
}
