/*
 * Stores ad approval records in an SQLite table named approvals, with key, status and update-time
 * columns. Rows are mapped to ApprovalResource through the EntityDao base class. getApproved
 * builds a parameterized query for the given keys, restricted to status 2.
 */
package com.privenex.tafad.ads;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.privenex.tafad.db.EntityDao;
import com.privenex.taflib.Gtaf;
import com.privenex.taflib.helpers.LogHelper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ApprovalDao extends EntityDao<ApprovalResource>{
    public static String TAG = "ApprovalDao";

    public ApprovalDao(Context context) {
        super(context);
    }

    /**
     * Adds one ? per key, so keys are bound as arguments. Example: keys [a, b] give " where status
     * = ?   and key in (?,?)" with args [2, a, b]. An empty selection returns an empty list
     * without querying.
     */
    public synchronized List<ApprovalResource> getApproved(List<String> selection){
        if (selection.size() == 0) {
            return new CopyOnWriteArrayList<ApprovalResource>();
        }


        List<String> args = new CopyOnWriteArrayList<>();
        String whereClause= " where status = ?  ";
        String whereIn= "";

        // Binds status 2, the only status this query matches.
        args.add("2");
        String placeHolders="";
        if (selection.size()>0){
            placeHolders= "(?";
            args.add(selection.get(0));
            if (selection.size()>1) {
                for (int i = 1; i < selection.size(); i++) {
                    placeHolders += ",?";
                    args.add(selection.get(i));
                }
            }
            placeHolders += ")"; }

        whereIn = " and key in "+placeHolders;

        String whereClauseFinal = whereClause+whereIn;
        if (Gtaf.isDebug())
            LogHelper.log(TAG, "getApproved query " + whereClauseFinal);

        return super.getSelection(whereClauseFinal,args);
    }

    public ApprovalResource findByKey(String key){
        return super.find("key", key);
    }

    @Override
    public ApprovalResource createEntity() {
        return new ApprovalResource();
    }

    @Override
    public String getTableName() {
        return "approvals";
    }

    @Override
    protected void readCursor(Cursor cursor, ApprovalResource entity) {
        // Column names must match those in getCreateQuery and getContentValues.
        entity.setId(cursor.getInt(cursor.getColumnIndex("id")));
        entity.setKey(cursor.getString(cursor.getColumnIndex("key")));
        entity.setStatus(cursor.getInt(cursor.getColumnIndex("status")));
        entity.setUpdatedAt(cursor.getLong(cursor.getColumnIndex("updatedAt")));
    }

    @Override
    protected ContentValues getContentValues(ApprovalResource entity) {
        ContentValues values = new ContentValues();
        values.put("key", entity.getKey());
        values.put("status", entity.getStatus());
        // updatedAt is written as milliseconds and read back as a long in readCursor.
        values.put("updatedAt", entity.getUpdatedAt().getTimeInMillis());
        return values;
    }

    /**
     * id is an INTEGER PRIMARY KEY, so SQLite assigns it; getContentValues leaves it out.
     */
    public static String getCreateQuery(){
        return  "CREATE TABLE approvals(" +
                "id INTEGER PRIMARY KEY," +
                "key TEXT," +
                "status INTEGER," +
                "updatedAt INTEGER)";
    }

    public static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }


}
