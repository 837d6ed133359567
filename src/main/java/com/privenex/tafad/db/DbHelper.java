/*
 * Keeps one process-wide SQLite helper for a database at schema version 1. On first open it
 * creates the provider and approval tables, and it hands version upgrades to the same two DAOs.
 */
package com.privenex.tafad.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.privenex.tafad.ads.ApprovalDao;
import com.privenex.tafad.settings.ProviderDao;

public class DbHelper extends SQLiteOpenHelper {
    public static String TAG = DbHelper.class.getSimpleName();

    private static DbHelper sInstance;
    private Context mContext = null;

    /**
     * Builds the shared instance lazily under the class lock. The context from the first call is
     * kept, and contexts passed later are ignored.
     */
    public static synchronized DbHelper i(Context context){
        if(sInstance == null){
            sInstance = new DbHelper(context);
        }
        return sInstance;
    }


    private DbHelper(Context context) {
        super(context, "tafad", null, 1);
        mContext = context;

    }

    @Override
    public void onCreate(SQLiteDatabase db) {

        // SQLiteOpenHelper runs onCreate once, when the database file does not yet exist, so both
        // tables are created together at that point.
        String CREATE_CASES_TABLE = ProviderDao.getCreateQuery();
        db.execSQL(CREATE_CASES_TABLE);

        String CREATE_CASE_LAWSUITS_TABLE = ApprovalDao.getCreateQuery();
        db.execSQL(CREATE_CASE_LAWSUITS_TABLE);

    }


    // Upgrading database
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {


        // Both DAOs receive the same version pair, and the provider table is upgraded before the
        // approval table.
        if(newVersion > oldVersion){
            ProviderDao.onUpgrade(db, oldVersion, newVersion);
            ApprovalDao.onUpgrade(db, oldVersion, newVersion);
        }

    }
}
