/*
 * Holds one app row: a database id, a package name and an enabled flag, which the table classes
 * read from cursors and write back as column values. Both constructors call init first, so new
 * entities start enabled with an empty package.
 */
package com.privenex.screenshotblocker.db;

import com.privenex.taflib.helpers.LogHelper;

public class AppEntity  implements Cloneable {

    static public String TAG = AppEntity.class.getSimpleName();


    private int mId;
    private boolean mEnabled;
    private String mPackage;
    
    public AppEntity(){
        init();
    }

    private void init() {
        mPackage = "";
        mEnabled = true;
    }

    public AppEntity(String pack){
        init();
        mPackage = pack;
    }

    public void setId(int id) {
        mId = id;
    }

    public int getId() {
        return mId;
    }

    public void setPackage(String pack) {
        mPackage = pack;
    }

    public String getPackage() {
        return mPackage;
    }

    public void setEnabled(boolean enabled) {
        mEnabled = enabled;
    }

    public boolean getEnabled() {
        return mEnabled;
    }

    @Override
    public AppEntity clone(){
        AppEntity clone;
        try{
            clone = (AppEntity) super.clone();
        } catch (Exception e){
            LogHelper.logx(e);
            // If cloning fails, the error is logged and this same instance is returned instead of
            // a copy.
            return this;
        }

        return clone;

    }
}
