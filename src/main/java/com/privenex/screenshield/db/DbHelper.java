/*
 * Opens the app's SQLite database through one shared helper at schema version 2; it creates the
 * target-app table on first open and hands migration to TargetAppDB when the stored version is
 * older.
 */
package com.privenex.screenshield.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DbHelper extends SQLiteOpenHelper {
    public static String TAG = DbHelper.class.getSimpleName();

    private static DbHelper sInstance;
    private Context mContext;

    /**
     * Builds the single instance lazily; later calls ignore their context, so the first caller's
     * context is the one kept.
     */
    public static synchronized DbHelper i(Context context)
    {
        if (sInstance == null) {
            sInstance = new DbHelper(context);
        }
        return sInstance;
    }

    private DbHelper(Context context)
    {
        super(context, "screenshield", null, 2);
        mContext = context;
    }


    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(TargetAppDB.getCreateQuery());
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (newVersion > oldVersion) {
            TargetAppDB.onUpgrade(db, oldVersion, newVersion);
        }
    }

}
