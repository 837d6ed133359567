/*
 * Maps AdProviderResource entities to and from the SQLite providers table for the generic
 * EntityDao base, which calls its table-name, factory, cursor-reading and value-building hooks.
 * getCreateQuery supplies the table schema, and i() hands out one shared instance that is created
 * lazily.
 */
package com.privenex.tafad.settings;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.privenex.tafad.db.EntityDao;

public class ProviderDao extends EntityDao<AdProviderResource> {
    public static String TAG = "ProviderDao";
    private static ProviderDao sInstance;

    /**
     * Creates the shared instance on first call with the given context; later calls ignore the
     * context argument.
     */
    public static ProviderDao i(Context context) {
        if (sInstance == null) {
            sInstance = new ProviderDao(context);
        }
        return sInstance;
    }

    public ProviderDao(Context context) {
        super(context);
    }

    @Override
    public String getTableName() {
        return "providers";
    }

    @Override
    public AdProviderResource createEntity() {
        return new AdProviderResource();
    }

    @Override
    protected void readCursor(Cursor cursor, AdProviderResource entity) {

        entity.setId(cursor.getInt(cursor.getColumnIndex("id")));
        entity.setKey(cursor.getString(cursor.getColumnIndex("key")));
        // Passing through setPriority means a stored priority of 0 or less is read back as 1.
        entity.setPriority(cursor.getInt(cursor.getColumnIndex("priority")));
    }

    @Override
    protected ContentValues getContentValues(AdProviderResource entity) {
        ContentValues values = new ContentValues();
        values.put("key", entity.getKey());
        values.put("priority", entity.getPriority());
        return values;
    }


    public static String getCreateQuery() {
        // Produces CREATE TABLE providers(id INTEGER PRIMARY KEY,key TEXT,priority INTEGER).
        return "CREATE TABLE providers" + "(" + "id" + " INTEGER PRIMARY KEY,"
                + "key" + " TEXT," + "priority" + " INTEGER" + ")";
    }

    public static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

}
