/*
 * Wraps an AppEntity for display and pairs it with the app's label and icon. The label is looked
 * up once when the entry is built, while the icon is fetched from the package each time getAppIcon
 * is called.
 */
package com.privenex.screenshotblocker.model;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.privenex.screenshotblocker.db.AppEntity;
import com.privenex.taflib.helpers.PackageHelper;

public class TargetAppEntry {
    private String mAppTitle;
    private boolean mSelected;
    AppEntity mTargetAppEntity;
    private Context mContext;

    public TargetAppEntry() {
        init();
    }

    public TargetAppEntry(Context ctx, AppEntity entity) {
        init();
        mContext = ctx;
        mTargetAppEntity = entity;
        mAppTitle = PackageHelper.getAppLabel(ctx, entity.getPackage());
    }

    private void init() {
        mSelected = false;
        mAppTitle = "";
    }

    public AppEntity getEntity() {
        return mTargetAppEntity;
    }


    public String getAppTitle() {
        return mAppTitle;
    }

    /**
     * Uses the context given at construction; the no-argument constructor sets none.
     */
    public Drawable getAppIcon() {
        return PackageHelper.getAppIcon(mContext, mTargetAppEntity.getPackage());
    }

}
