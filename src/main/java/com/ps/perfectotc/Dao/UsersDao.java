/*
 * Keeps the app's single user as one row of ten text columns in a users table, using the database
 * that ConnectionProvider opens. insertUser empties the table and writes one row, readUser finds
 * that row by device and builds a User from it, and updateUser rewrites every column but device
 * for the row with a given device. Each method opens the database itself and closes it after its
 * statement has run, so no handle is kept between calls.
 */
package com.ps.perfectotc.Dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import com.ps.perfectotc.Entities.User;
import com.ps.perfectotc.Helper.ConnectionProvider;

public class UsersDao extends ConnectionProvider {

    String TAG = "UserDao";

    public UsersDao(Context context) {
        super(context);
    }

    /**
     * Binds all ten values by position, empties users, then runs the insert. Returns false, with
     * the exception printed, when any step throws, and true once the insert has run.
     */
    public boolean insertUser(String name, String email, String mobile, String division, String branch, String dealer, String device, String validity, String regDate, String fullDate){

        try {

            SQLiteDatabase db = getWritableDatabase();

            SQLiteStatement stat = db.compileStatement("insert into users (name, email, mobile, division, branch, dealer, device, validity, regDate, fullDate) values( ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)");

            stat.bindString(1, name);
            stat.bindString(2, email);
            stat.bindString(3, mobile);
            stat.bindString(4, division);
            stat.bindString(5, branch);
            stat.bindString(6, dealer);
            stat.bindString(7, device);
            stat.bindString(8, validity);
            stat.bindString(9, regDate);
            stat.bindString(10, fullDate);

            // Clears the table once every value is bound, so it holds at most one user after a
            // successful insert, and a null argument leaves the stored user in place.
            db.delete("users", null, null);
            stat.execute();

            db.close();

        }catch (Exception e){

            e.printStackTrace();

            return false;
        }

        return true;

    }

    /**
     * Returns the user whose device column equals deviceId, or null when no single row matches;
     * columns are looked up by name, so their order in the table does not matter.
     */
    public User readUser(String deviceId){

        SQLiteDatabase db = getReadableDatabase();
        String query = "select * from users where device = ?";
        Log.e(TAG, "" + query);

        Cursor c = db.rawQuery(query, new String[]{String.valueOf(deviceId)});

        String name, email, mobile, division, branch, dealer, device, validity, regDate, fullDate;

        Log.e(TAG, "" + c.getCount());

        User user = null;

        // moveToFirst() is false when there are no rows, and the count test fails on two or more,
        // so a User is built only for exactly one match; three matching rows give null.
        if (c.moveToFirst() & c.getCount() <= 1){

            name = c.getString(c.getColumnIndex("name"));
            email = c.getString(c.getColumnIndex("email"));
            mobile = c.getString(c.getColumnIndex("mobile"));
            division = c.getString(c.getColumnIndex("division"));
            branch = c.getString(c.getColumnIndex("branch"));
            dealer = c.getString(c.getColumnIndex("dealer"));
            device = c.getString(c.getColumnIndex("device"));
            validity = c.getString(c.getColumnIndex("validity"));
            regDate = c.getString(c.getColumnIndex("regDate"));
            fullDate = c.getString(c.getColumnIndex("fullDate"));

            // The constructor takes dealer before branch, the reverse of the local variable order,
            // so each column still lands in its matching field.
            user = new User(name, email, mobile, division, dealer, branch, device, validity, regDate, fullDate);

        }
        c.close();
        db.close();

        return user;

    }

    /**
     * Matches on device, which is the WHERE key and is never rewritten; the array follows the SET
     * order, with division before mobile. A device with no row changes nothing and still returns
     * true; false comes only from an exception.
     */
    public boolean updateUser(String name, String email, String mobile, String division, String branch, String dealer,
                              String device, String validity, String regDate, String fullDate){

        boolean status = true;

        try {
            SQLiteDatabase db = getWritableDatabase();
            db.execSQL("UPDATE users SET name = ?, email = ?, division = ?, mobile = ?, branch = ?, dealer = ?, " +
                    "validity = ?, regDate = ?, fullDate = ? WHERE device = ?",
                    new Object[]{name, email, division, mobile, branch, dealer, validity, regDate, fullDate, device});

            db.close();

        }catch (Exception e){
            status = false;
            e.printStackTrace();

        }

        return status;

    }

}
