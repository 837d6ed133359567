/*
 * Static data-access methods for the Alarm table, which keeps each AppEntity's enabled flag in its
 * protected column. The methods mirror the Exception table class: each is synchronized on this
 * class, takes the database from App.getDbHelper, and maps rows to entities only through
 * readCursor and getContentValues. Unlike that class, it also offers getAll, and its onUpgrade
 * does nothing, so the table comes only from DbHelper.onCreate. The two classes lock on different
 * objects, so a call here can run at the same time as one on the Exception table.
 */
package com.privenex.screenshotblocker.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.privenex.screenshotblocker.App;
import com.privenex.taflib.helpers.LangHelper;
import com.privenex.taflib.helpers.LogHelper;

import java.util.ArrayList;
import java.util.List;

public class TargetAppDB {

    static public String TAG = TargetAppDB.class.getSimpleName();

    /**
     * There is no schema step for this table at any version, although DbHelper calls this on every
     * upgrade.
     */
    public static void onUpgrade(SQLiteDatabase db, int oldVersion,
                                 int newVersion) {
    }

    public static synchronized void add(AppEntity app) {
        try {
        DbHelper helper = App.getDbHelper();
        SQLiteDatabase db = helper.getWritableDatabase();
          // The returned row id (or -1 on failure) is narrowed to int and stored, so update and
          // delete can find the row.
          int id = (int) db.insert("Alarm", null, getContentValues(app));
          app.setId(id);

        } catch(Exception ex){
            LogHelper.logx(ex);
        }
    }

    /**
     * Performs the same lookup as getOne("id", ...) with the query written out; returns null when
     * no row has that id.
     */
    public static synchronized AppEntity getOne(int id) {
        AppEntity app  = null;

        DbHelper helper = App.getDbHelper();
        SQLiteDatabase db = helper.getReadableDatabase();

        String selectQuery = "id" + "=?" ;
        String[] args = {"" + id};
        Cursor cursor = db.query("Alarm", null, selectQuery, args, null, null, null, null);

        if (cursor.moveToFirst()) {
            app =  new AppEntity();
            readCursor(cursor, app);
        }

        cursor.close();
        return app;
    }

    public static synchronized AppEntity getOneByPackage(String pkg) {
        return getOne("package", pkg);
    }

    /**
     * col is placed unbound in the selection text, so only column names should be passed. Only the
     * first matching row is returned, or null when none match.
     */
    public static synchronized AppEntity getOne(String col, String value) {
        AppEntity app  = null;

        DbHelper helper = App.getDbHelper();
        SQLiteDatabase db = helper.getReadableDatabase();

        String selectQuery = col + "=?" ;
        String[] args = {value};
        Cursor cursor = db.query("Alarm", null, selectQuery, args, null, null, null, null);

        if (cursor.moveToFirst()) {
            app =  new AppEntity();
            readCursor(cursor, app);
        }
        cursor.close();
        return app;
    }

    public static synchronized List<AppEntity> getEnabledApps() {
        List<AppEntity> apps = new ArrayList<>();

        DbHelper helper = App.getDbHelper();
        SQLiteDatabase db = helper.getReadableDatabase();

        String selectQuery = "protected" + "=?" ;
        // The flag goes through the same boolToInt conversion that getContentValues uses, so
        // entities saved as enabled are the ones returned.
        String[] args = {"" + LangHelper.boolToInt(true)};
        Cursor cursor = db.query("Alarm", null, selectQuery, args, null, null, null, null);

        if (cursor.moveToFirst()) {
            do {
                AppEntity app = new AppEntity();
                readCursor(cursor, app);
                apps.add(app);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return apps;
    }

    public static synchronized List<AppEntity> getDisabledApps() {
        List<AppEntity> apps = new ArrayList<AppEntity>();

        DbHelper helper = App.getDbHelper();
        SQLiteDatabase db = helper.getReadableDatabase();

        String selectQuery = "protected" + "=?" ;
        // Matches rows saved with the flag false, and each one becomes a new entity.
        String[] args = {"" + LangHelper.boolToInt(false)};
        Cursor cursor = db.query("Alarm", null, selectQuery, args, null, null, null, null);

        if (cursor.moveToFirst()) {
            do {
                AppEntity app = new AppEntity();
                readCursor(cursor, app);
                apps.add(app);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return apps;
    }


    public static synchronized List<AppEntity> getAll() {
        List<AppEntity> apps = new ArrayList<>();

        DbHelper helper = App.getDbHelper();
        SQLiteDatabase db = helper.getReadableDatabase();

        // Select All Query
        String selectQuery = "SELECT  * FROM Alarm";
        // There is no WHERE or ORDER BY, so every row is returned in whatever order SQLite yields.
        Cursor cursor = db.rawQuery(selectQuery, null);

        // On an empty table moveToFirst is false, and an empty list is returned.
        if (cursor.moveToFirst()) {
            do {
                AppEntity app = new AppEntity();
                readCursor(cursor, app);
                apps.add(app);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return apps;
    }

    public static synchronized void update(AppEntity app) {
        try {
            DbHelper helper = App.getDbHelper();
            SQLiteDatabase db = helper.getWritableDatabase();

            // updating row
            db.update("Alarm", getContentValues(app),
                    "id = ?",
                    new String[] { String.valueOf(app.getId()) });
        } catch(Exception ex){
            LogHelper.logx(ex);
        }
    }


    public static synchronized void delete(AppEntity app) {
        // A null entity is ignored. Database errors here propagate to the caller.
        if (app == null) return;

        DbHelper helper = App.getDbHelper();
        SQLiteDatabase db = helper.getWritableDatabase();
        db.delete("Alarm", "id = ?",
                new String[] { String.valueOf(app.getId()) });


    }

    public static synchronized boolean exists(String pkg) {
        return colExists("package", pkg);
    }

    public static synchronized boolean colExists(String col, String value) {
        DbHelper helper = App.getDbHelper();
        SQLiteDatabase  db = helper.getReadableDatabase();

        String selectQuery = col + "=?" ;
        String[] args = {value};

        Cursor cursor = db.query("Alarm", null, selectQuery, args, null, null, null);
        // True for one or more matches. Duplicate packages can exist, since add does not check and
        // the column is not unique.
        boolean isExist = cursor.getCount() > 0;
        cursor.close();
        return isExist;
    }


    private static void readCursor(Cursor cursor, AppEntity app) {
        app.setId(cursor.getInt(cursor.getColumnIndex("id")));
        app.setPackage(cursor.getString(cursor.getColumnIndex("package")));
        // Columns are read by name, so the mapping does not rely on their order.
        app.setEnabled(LangHelper.intToBool(cursor.getInt(cursor.getColumnIndex("protected"))));
    }

    private static ContentValues getContentValues(AppEntity app) {
        ContentValues values = new ContentValues();
        values.put("package", app.getPackage());
        // The id is never written, so insert lets SQLite assign the key and update leaves it
        // unchanged.
        values.put("protected", LangHelper.boolToInt(app.getEnabled()));
        return values;
    }

    /**
     * DbHelper.onCreate runs this. This class's onUpgrade never does.
     */
    public static String getCreateQuery(){
        return "CREATE TABLE Alarm" +
                "(id INTEGER PRIMARY KEY," +
                "package TEXT," +
                "protected INTEGER)";
    }

}
