/*
 * Pairs a TargetAppEntity with its app's display label, which PackageHelper reads once and caches
 * when the entry is built with a context.
 */
package com.privenex.screenshield.model;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.privenex.screenshield.db.TargetAppEntity;
import com.privenex.taflib.helpers.PackageHelper;

public class TargetAppEntry {

    private boolean mSelected;

    private Context mContext;
    private String mAppTitle;
    TargetAppEntity mTargetAppEntity;


    public TargetAppEntry(){
        init();
    }

    public TargetAppEntry(Context context, TargetAppEntity entity){
        init();
        mContext = context;
        mTargetAppEntity = entity;
        mAppTitle =  PackageHelper.getAppLabel(context,entity.getPackage());
    }

    private void init(){
        mSelected = false;
        mAppTitle = "";
    }

    public TargetAppEntity getEntity(){
        return mTargetAppEntity;
    }


    public String getAppTitle(){
        return mAppTitle;
    }

    /**
     * The icon is not cached, so each call, such as every row bind in the adapter, does a fresh
     * lookup.
     */
    public Drawable getAppIcon(){
        return PackageHelper.getAppIcon(mContext,mTargetAppEntity.getPackage());
    }
}
