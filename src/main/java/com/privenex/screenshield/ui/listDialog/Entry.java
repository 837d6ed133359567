/*
 * Holds one node of the list tree: a titled header, or an item with an id, a child list, a data
 * bundle and a selected flag. getRootEntries returns the live child list rather than a copy.
 */
package com.privenex.screenshield.ui.listDialog;

import android.os.Bundle;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class Entry {
    private List<Entry> mEntries;
    private WeakReference<Entry> mParentPtr;
    private String mId;
    private String mTitle;
    private Bundle mData;
    private boolean mIsHeader;
    private boolean mSelected;

    /**
     * A title alone makes a header row, with a null id.
     */
    public Entry(String title){
        init();
        mIsHeader = true;
        mTitle = title;

    }
    /**
     * An id and title make a selectable item row.
     */
    public Entry(String id, String title){
        init();
        mId = id;
        mTitle = title;
    }

    private void init()
    {
      mEntries = new ArrayList<>();
      mData = new Bundle();
      mIsHeader = false;
    }

    /**
     * The dialog opens an entry as a new level only when this is true.
     */
    public boolean hasEntries(){ return mEntries.size() > 0; }
    public List<Entry> getRootEntries() { return mEntries;};
    /**
     * Null when no parent was linked or the parent has been collected.
     */
    public Entry getParent(){return mParentPtr == null ? null : mParentPtr.get(); };
    public String getId(){return mId;};
    public String getTitle(){return mTitle;};
    public boolean getIsHeader(){return mIsHeader;};
    public void setSelected(boolean value){mSelected = value; };
    public boolean getSelected(){return mSelected; }
}
