package com.privenex.screenshotblocker.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.privenex.taflib.helpers.LogHelper;

public class DbHelper extends SQLiteOpenHelper {

    static public String TAG = DbHelper.class.getSimpleName();

    // static instance of this database helper
    private static DbHelper sInstance;

    private Context mContext;

    // synchronized method to control simultaneous access to a static method
    public static synchronized DbHelper i(Context context) {
        if(sInstance == null)
        {
            // instance for the helper
            sInstance = new DbHelper(context);
        }
        return sInstance;
    }

    // private constructor, singleton design pattern
    private DbHelper(Context context) {
        super(context, "screenshield", null, 3);
        mContext = context;
    }

    // creating an instance of all the tables present in the database
    // used in instantiating the database
    @Override
    public void onCreate(SQLiteDatabase db) {

        db.execSQL(TargetAppDB.getCreateQuery());
        db.execSQL(ExceptionAppDB.getCreateQuery());
    }

    // upgrading the table version
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        LogHelper.log(TAG, "onUpgrade " + oldVersion + " " + newVersion);
        if (newVersion > oldVersion) {
            TargetAppDB.onUpgrade(db, oldVersion, newVersion);
            ExceptionAppDB.onUpgrade(db, oldVersion, newVersion);
        }
    }
}
