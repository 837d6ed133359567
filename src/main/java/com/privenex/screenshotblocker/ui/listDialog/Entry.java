/*
 * Holds one row of a list dialog: the id-and-title constructor makes a selectable item, and the
 * title-only constructor makes a header. Each entry owns a child list and a Bundle created in
 * init, and keeps a selection flag that callers toggle.
 */
package com.privenex.screenshotblocker.ui.listDialog;

import android.os.Bundle;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class Entry {
    private String mTitle, mId;
    private boolean mSelected;
    private WeakReference<Entry> mParentPtr;
    private boolean mIsHeader;
    private Bundle mData;
    private List<Entry> mEntries;


    public Entry(String id,  String title) {
        init();
        mId = id;
        mTitle = title;
    }

    public Entry(String title) {
        init();
        mIsHeader = true;
        mTitle = title;
    }


    /**
     * Both constructors call this first, so the child list and Bundle are never null; the header
     * constructor then overrides mIsHeader.
     */
    private void init(){
        mEntries = new ArrayList<>();
        mData = new Bundle();
        mIsHeader = false;
    }

    public boolean hasEntries(){
        return mEntries.size() > 0;
    }

    public List<Entry> getRootEntries(){
        return mEntries;
    }

    public Entry getParent(){
        // Null both when no parent pointer was set and when the weakly held parent has been
        // collected.
        if(mParentPtr == null) return null;
        else return mParentPtr.get();
    }


    public String getId(){
        return mId;
    }

    public String getTitle(){
        return mTitle;
    }

    public boolean getIsHeader(){
        return mIsHeader;
    }

    public void setSelected(boolean selected){
        mSelected = selected;
    }

    public boolean getSelected(){
        return mSelected;
    }

}
