/*
 * Provides the generic CRUD layer that each table DAO extends. A subclass supplies the table name,
 * a fresh entity, its ContentValues and any extra columns read from a cursor. This class then runs
 * inserts, lookups, full and filtered selects and id-based updates through the shared DbHelper.
 * Every operation is synchronized on the DAO instance, and each read builds entities by calling
 * createEntity and then readCursor. The two writes log and swallow exceptions, while the three
 * reads let them reach the caller.
 */
package com.privenex.tafad.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.privenex.taflib.helpers.LogHelper;

import java.util.ArrayList;
import java.util.List;

public class EntityDao<Entity extends BaseEntity> {

    public String TAG = EntityDao.class.getSimpleName();

    protected DbHelper mDbHelper;
    protected Context mContext;

    public EntityDao(Context context) {

        mContext = context;
        mDbHelper = DbHelper.i(context);
    }

    /**
     * Returns null here; each concrete DAO supplies its own table name, which every query below
     * uses.
     */
    public String getTableName() {
        return null;
    }

    public Entity createEntity() {return null;}

    /**
     * Fills only the id column; overrides read the remaining columns of the current cursor row.
     */
    protected void readCursor(Cursor cursor, Entity entity) {
        entity.setId(cursor.getInt(cursor.getColumnIndex("id")));
    }

    protected ContentValues getContentValues(Entity entity) {
        return null;
    }

    public synchronized void add(Entity entity) {
        try {
            SQLiteDatabase db = mDbHelper.getWritableDatabase();
            ContentValues values = getContentValues(entity);
            // SQLiteDatabase.insert returns the new row id, or -1 if the insert fails. That value
            // is narrowed to int and stored on the entity in both cases.
            long id = db.insert(getTableName(), null, values);
            entity.setId((int) id);
        } catch (Exception e) {
            LogHelper.logx(e);
        }
    }

    public synchronized Entity find(String target, String value) {
        Entity entity = null;
        SQLiteDatabase db = mDbHelper.getReadableDatabase();
        // The column name is concatenated into the clause and only the value is bound. Only the
        // first matching row is read, so extra matches are ignored, and no match returns null.
        Cursor cursor = db.query(getTableName(), null, target + "=?", new String[]{value}, null, null, null, null);
        if (cursor.moveToFirst()) {
            entity = createEntity();
            readCursor(cursor, entity);
        }
        cursor.close();
        return entity;
    }

    public synchronized List<Entity> getAll() {
        List<Entity> entities = new ArrayList<Entity>();
        // Select All Query
        String selectQuery = "SELECT  * FROM " + getTableName();

        SQLiteDatabase db = mDbHelper.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);

        // looping through all rows and adding to list
        if (cursor.moveToFirst()) {
            do {
                Entity entity = createEntity();
                readCursor(cursor, entity);
                entities.add(entity);
            } while (cursor.moveToNext());
        }

        cursor.close();
        return entities;
    }

    /**
     * The selection is appended verbatim after the table name, so it must carry its own keyword.
     * For example, "WHERE status = ?" with args ["1"] gives "SELECT  * FROM <table> WHERE status =
     * ?". An empty args list binds nothing.
     */
    public synchronized List<Entity> getSelection(String selection, List<String> args) {
        List<Entity> entities = new ArrayList<Entity>();
        // Select all columns, filtered by the given clause
        String selectQuery = "SELECT  * FROM " + getTableName() +
                " " + selection;

        SQLiteDatabase db = mDbHelper.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, args.toArray(new String[0]));

        // looping through all rows and adding to list
        if (cursor.moveToFirst()) {
            do {
                Entity entity = createEntity();
                readCursor(cursor, entity);
                entities.add(entity);
            } while (cursor.moveToNext());
        }

        cursor.close();
        return entities;
    }


    public synchronized void update(Entity entity) {

        try {
            SQLiteDatabase db = mDbHelper.getWritableDatabase();

            ContentValues values = getContentValues(entity);

            // updating row
            db.update(getTableName(), values, "id = ?",
                    new String[]{String.valueOf(entity.getId())});
        }
        catch (Exception e) {
            LogHelper.logx(e);
        }
    }
}
