/*
 * Stores one row per app package in the table named Alarm and converts rows to and from
 * TargetAppEntity. Every method is static and synchronized on the class, and each gets its
 * database from App.getDbHelper(). The protected and safe flags are kept as integers through
 * LangHelper. Writes go through getContentValues and reads through readCursor, so both must list
 * the same columns as the create query.
 */
package com.privenex.screenshield.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.privenex.screenshield.App;
import com.privenex.taflib.helpers.LangHelper;
import com.privenex.taflib.helpers.LogHelper;

import java.util.ArrayList;
import java.util.List;

public class TargetAppDB {
    public static String TAG = TargetAppDB.class.getSimpleName();


    /**
     * Full schema for a fresh install; it must match the columns onUpgrade adds, so new and
     * upgraded databases end up alike.
     */
    public static String getCreateQuery() {
        String query = "CREATE TABLE Alarm("
                + "id INTEGER PRIMARY KEY," + "package TEXT,"
                + "protected INTEGER," + "safe INTEGER," + "listType INTEGER)";

        return query;
    }

    /**
     * Only the step from 1 to 2 is handled. It adds safe and listType with defaults taken from
     * TargetAppEntity, so existing rows read back as not excluded and in the activation list. Any
     * other version pair leaves the schema untouched.
     */
    public static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (oldVersion == 1 && newVersion == 2) {
            db.execSQL("ALTER TABLE Alarm"
                    + " ADD COLUMN safe INTEGER DEFAULT " + LangHelper.boolToInt(TargetAppEntity.DEFAULT_SAFE));
            db.execSQL("ALTER TABLE Alarm"
                    + " ADD COLUMN listType INTEGER DEFAULT " + TargetAppEntity.DEFAULT_LIST_TYPE);
        }

    }

    /**
     * Inserts the entity as a new row and writes the returned row id back into the model;
     * SQLiteDatabase.insert returns -1 on failure, and that becomes the id. Exceptions are logged
     * and swallowed.
     */
    public synchronized static void add(TargetAppEntity model) {
        try {
            SQLiteDatabase db = App.getDbHelper().getWritableDatabase();

            ContentValues values = getContentValues(model);

            // Inserting Row
            long id = db.insert("Alarm", null, values);
            model.setId((int) id);
        } catch (Exception e) {
            LogHelper.logx(e);
        }
    }

    /**
     * Looks up by primary key and returns null when no row matches.
     */
    public synchronized static TargetAppEntity getOne(int id) {

        TargetAppEntity model = null;

        SQLiteDatabase db = App.getDbHelper().getReadableDatabase();
        Cursor cursor = db.query("Alarm", null, "id=?",
                new String[] { id + "" }, null, null, null, null);

        // read the first matching row
        if (cursor.moveToFirst()) {
            model = new TargetAppEntity();

            readCursor(cursor, model);
        }

        cursor.close();
        return model;
    }

    public synchronized static TargetAppEntity getOneByPackage(String packageName) {
        return getOne("package", packageName);
    }

    /**
     * alias goes into the where clause as a column name and must be one of this table's columns,
     * while value is bound as an argument. Only the first matching row is read.
     */
    public synchronized static TargetAppEntity getOne(String alias, String value) {

        TargetAppEntity model = null;

        SQLiteDatabase db = App.getDbHelper().getReadableDatabase();
        Cursor cursor = db.query("Alarm", null, alias + "=?",
                new String[] { value }, null, null, null, null);


        // read the first matching row
        if (cursor.moveToFirst()) {
            model = new TargetAppEntity();
            readCursor(cursor, model);
        }

        cursor.close();
        return model;
    }
    /**
     * Returns every row whose protected flag is true; the list is empty, never null, when none
     * match.
     */
    public synchronized static List<TargetAppEntity> getEnabledApps() {
        List<TargetAppEntity> itemList = new ArrayList<TargetAppEntity>();

        SQLiteDatabase db = App.getDbHelper().getReadableDatabase();
        Cursor cursor = db.query("Alarm", null, "protected=?", new String[]{LangHelper.boolToInt(true)+""}, null, null,  null, null );

        // looping through all rows and adding to list
        if (cursor.moveToFirst()) {
            do {
                TargetAppEntity model = new TargetAppEntity();
                readCursor(cursor,model);
                itemList.add(model);
            } while (cursor.moveToNext());
        }

        cursor.close();
        return itemList;
    }

    /**
     * Same as getEnabledApps, but for rows stored with protected false.
     */
    public synchronized static List<TargetAppEntity> getDisabledApps() {
        List<TargetAppEntity> itemList = new ArrayList<TargetAppEntity>();

        SQLiteDatabase db = App.getDbHelper().getReadableDatabase();
        Cursor cursor = db.query("Alarm", null, "protected=?", new String[]{LangHelper.boolToInt(false)+""}, null, null,  null, null );

        // looping through all rows and adding to list
        if (cursor.moveToFirst()) {
            do {
                TargetAppEntity model = new TargetAppEntity();
                readCursor(cursor,model);
                itemList.add(model);
            } while (cursor.moveToNext());
        }

        cursor.close();
        return itemList;
    }
    /**
     * Rows whose safe flag is true, which readCursor exposes as excluded.
     */
    public synchronized static List<TargetAppEntity> getExcludedApps() {
        List<TargetAppEntity> itemList = new ArrayList<TargetAppEntity>();

        SQLiteDatabase db = App.getDbHelper().getReadableDatabase();
        Cursor cursor = db.query("Alarm", null, "safe=?", new String[]{LangHelper.boolToInt(true)+""}, null, null,  null, null );

        // looping through all rows and adding to list
        if (cursor.moveToFirst()) {
            do {
                TargetAppEntity model = new TargetAppEntity();
                readCursor(cursor,model);
                itemList.add(model);
            } while (cursor.moveToNext());
        }

        cursor.close();
        return itemList;
    }

    /**
     * Rows with safe false; rows carried over by onUpgrade default to this group.
     */
    public synchronized static List<TargetAppEntity> getIncludedApps() {
        List<TargetAppEntity> itemList = new ArrayList<TargetAppEntity>();

        SQLiteDatabase db = App.getDbHelper().getReadableDatabase();
        Cursor cursor = db.query("Alarm", null, "safe=?", new String[]{LangHelper.boolToInt(false)+""}, null, null,  null, null );

        // looping through all rows and adding to list
        if (cursor.moveToFirst()) {
            do {
                TargetAppEntity model = new TargetAppEntity();
                readCursor(cursor,model);
                itemList.add(model);
            } while (cursor.moveToNext());
        }

        cursor.close();
        return itemList;
    }
    public synchronized static List<TargetAppEntity> getAll() {
        List<TargetAppEntity> itemList = new ArrayList<TargetAppEntity>();

        String selectQuery = "SELECT  * FROM Alarm";

        SQLiteDatabase db = App.getDbHelper().getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);

        // looping through all rows and adding to list
        if (cursor.moveToFirst()) {
            do {
                TargetAppEntity model = new TargetAppEntity();
                readCursor(cursor,model);
                itemList.add(model);
            } while (cursor.moveToNext());
        }

        cursor.close();
        return itemList;
    }

    /**
     * Overwrites every mapped column of the row whose id equals the model's id; if no row has that
     * id, nothing changes. Exceptions are logged, not thrown.
     */
    public synchronized static void update(TargetAppEntity model) {
        try {
            SQLiteDatabase db = App.getDbHelper().getWritableDatabase();

            ContentValues values = getContentValues(model);

            // updating row
            db.update("Alarm", values, "id = ?", new String[]{String.valueOf(model.getId())});

        } catch (Exception e) {
            LogHelper.logx(e);
        }
    }

    /**
     * Matches by id only; the model's other fields are not consulted.
     */
    public synchronized static void delete(TargetAppEntity model) {
        SQLiteDatabase db = App.getDbHelper().getWritableDatabase();
        db.delete("Alarm", "id = ?", new String[]{String.valueOf(model.getId())});

    }

    /**
     * True when a row has both this list type and this package; for example,
     * exists(LIST_TYPE_EXCEPTION, pkg) matches only rows stored with listType 1.
     */
    public synchronized static boolean exists(int listType, String packageName) {
        SQLiteDatabase db = App.getDbHelper().getReadableDatabase();
        Cursor cursor = db.query("Alarm", null, "listType=? and package=?", new String[]{listType+"", packageName}, null, null, null);

        boolean res = cursor.getCount() > 0;
        cursor.close();
        return res;
    }


    /**
     * Copies the current row into the model by column name and turns the integer flags back into
     * booleans; the cursor must already be on a row.
     */
    private static void readCursor(Cursor cursor, TargetAppEntity model) {

        model.setId(cursor.getInt(cursor.getColumnIndex("id")));
        model.setPackage(cursor.getString(cursor.getColumnIndex("package")));
        model.setEnabled(LangHelper.intToBool(cursor.getInt(cursor.getColumnIndex("protected"))));
        model.setExcluded(LangHelper.intToBool(cursor.getInt(cursor.getColumnIndex("safe"))));
        model.setListType(cursor.getInt(cursor.getColumnIndex("listType")));
    }

    /**
     * Leaves id out, so the database assigns it on insert and update never changes it.
     */
    private static ContentValues getContentValues(TargetAppEntity model) {
        ContentValues values = new ContentValues();

        values.put("package", model.getPackage());
        values.put("protected", LangHelper.boolToInt(model.getEnabled()));
        values.put("safe", LangHelper.boolToInt(model.getExcluded()));
        values.put("listType", model.getListType());

        return values;
    }

}
