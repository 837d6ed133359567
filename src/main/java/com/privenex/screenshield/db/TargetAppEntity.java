/*
 * Holds one app entry as stored in the database: row id, package, a protected flag, a safe flag
 * exposed through the excluded accessors, and a list type. The static defaults feed both new
 * objects and the upgrade migration.
 */
package com.privenex.screenshield.db;

import com.privenex.taflib.helpers.LogHelper;

public class TargetAppEntity implements Cloneable{

    public static String TAG = TargetAppEntity.class.getSimpleName();

    public static int  LIST_TYPE_ACTIVATION = 0;
    public static int  LIST_TYPE_EXCEPTION = 1;

    public static boolean  DEFAULT_PROTECTED = false;
    public static boolean  DEFAULT_SAFE = false;
    public static int  DEFAULT_LIST_TYPE = TargetAppEntity.LIST_TYPE_ACTIVATION;


    private int mId;
    private String mPackage;
    private boolean mProtected;
    private boolean mSafe;
    private int mListType;

    {
        // The instance initializer runs before either constructor body, so every object starts
        // from the defaults with an empty package.
        init();
    }

    public TargetAppEntity(){
    }

    /**
     * Sets only the flag that matches the list type: LIST_TYPE_ACTIVATION puts value into
     * protected, LIST_TYPE_EXCEPTION puts it into safe, and any other type leaves both at their
     * defaults.
     */
    public TargetAppEntity(String app, int listType, boolean value) {
        mPackage = app;
        mListType = listType;
        if (listType == LIST_TYPE_ACTIVATION) {
            mProtected = value;
        } else if (listType == LIST_TYPE_EXCEPTION) {
            mSafe = value;
        }
    }

    private void init() {
        mPackage = "";
        mProtected = DEFAULT_PROTECTED;
        mSafe = DEFAULT_SAFE;
        mListType = DEFAULT_LIST_TYPE;
    }

    public void setId(int id) {
        mId = id;
    }

    public int getId() {
        return mId;
    }

    public void setPackage(String value) {
        mPackage = value;
    }

    public String getPackage() {
        return mPackage;
    }


    public void setEnabled(boolean enabled) {
        mProtected = enabled;
    }

    public boolean getEnabled() {
        return mProtected;
    }

    public void setExcluded(boolean excluded) {
        mSafe = excluded;
    }

    public boolean getExcluded() {
        return mSafe;
    }

    public void setListType(int listType) {
        mListType = listType;
    }

    public int getListType() {
        return mListType;
    }

    /**
     * Makes a shallow copy; if super.clone throws, the error is logged and this same object is
     * returned.
     */
    @Override
    public TargetAppEntity clone()  {
        TargetAppEntity cloned = null;
        try {
            cloned = (TargetAppEntity) super.clone();
        } catch (Exception e) {
            LogHelper.logx(e);
            return this;
        }

        return cloned;
    }
}
