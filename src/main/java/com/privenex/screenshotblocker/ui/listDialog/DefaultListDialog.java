/*
 * Runs a list dialog over entries supplied by an EntryFactory, in one of two modes. In simple
 * mode, selecting an entry with children replaces the list with those children and shows a back
 * button. The back key then climbs one level per press, and selecting a leaf notifies every item
 * selection listener and dismisses. In multiple mode, row clicks toggle each entry's selected flag
 * and checkbox, and the OK button sends the selected entries to the listeners. The top-level
 * entries are kept in mRootEntries so navigation can return to them, and mCurrentParentEntry
 * tracks which level is on screen.
 */
package com.privenex.screenshotblocker.ui.listDialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;

import androidx.appcompat.app.AlertDialog;

import com.privenex.screenshotblocker.R;
import com.privenex.taflib.helpers.LogHelper;
import com.privenex.taflib.types.WeakArrayList;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Custom Dialog that is used to display a list of dynamic fields
 */
@SuppressLint("ValidFragment")
public class DefaultListDialog extends ListDialog<Entry> {

    public static String TAG = DefaultListDialog.class.getSimpleName();

    /**
     * Supplies the top-level entries and each row's two icons; the icon methods are called from
     * the adapter's background task, off the UI thread.
     */
    public interface EntryFactory {
        List<Entry> buildEntries();
        Drawable buildIcon(Entry entry);
        Drawable buildEndIcon(Entry entry);
    }

    public interface ItemSelectionListener {
        void onItemSelected(Entry entry);
        void onItemsSelected(List<Entry> entries);
    }

    public interface ActivityListener {
        void onActivityResult(int requestCode, int resultCode, Intent data);
    }

    static String KEY_ARG_FACTORY = "factory";

    /**
     * Read by onCreateDialog and buildAdapter, so it must be set before the dialog is built; any
     * other value gets no buttons and leaves the adapter in its default display mode.
     */
    public static int SELECTION_MODE_SIMPLE = 0;
    public static int SELECTION_MODE_MULTIPLE = 1;
    /**
     * Held weakly, so the caller has to keep the factory referenced; once it is collected,
     * loadItems returns an empty list and icon tasks set nothing.
     */
    private WeakReference<EntryFactory> mEntryFactoryPtr;
    private List<Entry> mRootEntries;
    private DefaultListAdapter mAdapter = null;
    private int mSelectionMode;
    private WeakArrayList<ItemSelectionListener> mItemSelectionListeners;
    private WeakArrayList<ActivityListener> mActivityListeners;

    /**
     * Entry whose children are on screen, or null at the top level.
     */
    private Entry mCurrentParentEntry;
    private int mCustomLayoutId = -1;

    public void setSelectionMode(int mode) {
        mSelectionMode = mode;
    }

    public int getSelectionMode() {
        return mSelectionMode;
    }

    public DefaultListDialog(String title, EntryFactory entryFactory) {
        this(title, entryFactory, -1);
    }

    public DefaultListDialog(String title, EntryFactory entryFactory, int customLayout) {
        super(title);
        mCustomLayoutId = customLayout;
        mEntryFactoryPtr = new WeakReference<>(entryFactory);
        mItemSelectionListeners = new WeakArrayList<>();
        mActivityListeners = new WeakArrayList<>();

        // Dismissal and the back button are driven from this class: onItemSelected dismisses only
        // on a leaf, and the back button is shown only while the list is below the top level.
        setDismissOnSelection(false);
        setShowBackButton(false);
    }

    protected boolean onBackPressed() {
        boolean returnVal = onBackButtonClicked();
        LogHelper.log("onBackPressed : "+returnVal);
        return returnVal;
    }

    @Override
    protected void onItemsSelected(List<Entry> entries) {
        // Listeners are notified before dismiss, while the dialog still exists.
        notifyItemSelectionListeners(entries);
        dismiss();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(),getTheme());

        builder.setCustomTitle(createTitleView());

        builder.setView(createView());

        // Simple mode needs only a close button; multiple mode adds OK to send the checked
        // entries.
        if (mSelectionMode == SELECTION_MODE_SIMPLE) {
            builder.setNegativeButton(R.string.tafDialog_close, null);
        } else if(mSelectionMode == SELECTION_MODE_MULTIPLE) {
            builder.setNegativeButton(R.string.tafDialog_cancel, null);
            builder.setPositiveButton(R.string.tafDialog_ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // send the selected items to the listeners
                    List<Entry> entries = mAdapter.getSelectedEntries();
                    // With nothing checked, OK only closes the dialog and no listener is called.
                    if (entries.size() > 0) {
                        onItemsSelected(entries);
                    }
                }
            });

        }

        mDialog  = builder.create();

        mDialog.setOnKeyListener(new Dialog.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // one press sends a key-down and a key-up: only the key-up goes up a level
                if(keyCode==KeyEvent.KEYCODE_BACK && event.getAction()==KeyEvent.ACTION_UP) {
                    // Returning true consumes the key, so the dialog stays open while one level is
                    // left; at the top level false lets the back key close it as usual.
                    return  onBackPressed();
                }
                else {
                    return false;
                }
            }

        });

        return mDialog;
    }

    @Override
    public void onDismiss(DialogInterface dialog)
    {
        LogHelper.log(TAG, "onDismiss");
        // Releases the top-level entries along with the dialog; mDialog is cleared only after the
        // base class has handled the dismiss.
        mRootEntries = null;
        super.onDismiss(dialog);
        mDialog = null;
    }


    @Override
    protected boolean onBackButtonClicked() {
        // Example: with Root > A > A1 and A1's children shown, one press shows A's children titled
        // A; a second shows the top-level entries with the original title and hides the back
        // button; a third finds mCurrentParentEntry null and returns false.
        boolean returnVal = false;

        if(mCurrentParentEntry!=null) {
            Entry parent = mCurrentParentEntry.getParent();
            returnVal = true;

            mAdapter.clear();
            if (parent != null) {
                setDisplayedTitle(parent.getTitle());
                mAdapter.setData(parent.getRootEntries());
            } else {
                setDisplayedTitle(getTitle());
                setShowBackButton(false);
                mAdapter.setData(mRootEntries);
            }

            mCurrentParentEntry = parent;
            mAdapter.notifyDataSetChanged();
        }

        return returnVal;
    }
    /**
     * Constructs the Main adapter that is used to display the items to the list
     *
     * @return the adapter that contains the entries
     */
    @Override
    protected ArrayAdapter buildAdapter() {

        // Multiple selection maps to checkboxes shown, simple selection to checkboxes hidden.
        mAdapter = new DefaultListAdapter(getActivity(), mCustomLayoutId);
        mAdapter.setEntryFactory(mEntryFactoryPtr);

        if (getSelectionMode() == SELECTION_MODE_MULTIPLE) {
            mAdapter.setMode(DefaultListAdapter.MODE_SELECTION);
        } else if (getSelectionMode() == SELECTION_MODE_SIMPLE) {
            mAdapter.setMode(DefaultListAdapter.MODE_DISPLAY);
        }

        return mAdapter;
    }

    @Override
    protected List loadItems(){
        LogHelper.log(TAG, "loadItems");
        // Starts as an empty list, so a missing or collected factory yields no rows.
        List<Entry> groupedData = new ArrayList<>();

        EntryFactory entryFactory;
        if(mEntryFactoryPtr!=null) {
            entryFactory = mEntryFactoryPtr.get();
            if (entryFactory != null) {
                groupedData = entryFactory.buildEntries();
            }


        }
        // Kept so back navigation can return to the top level.
        mRootEntries = groupedData;
        return groupedData;

    }


    @Override
    protected void onItemSelected(Entry entry) {
        // Multiple mode ignores this callback; its toggling happens in onRowClicked.
        if (mSelectionMode == SELECTION_MODE_SIMPLE) {
            // hierarchical viewing
            if(entry.hasEntries()) {
                // A parent entry replaces the list with its children and becomes
                // mCurrentParentEntry; only a leaf reaches the listeners.
                setShowBackButton(true);
                mAdapter.clear();
                mAdapter.setData(entry.getRootEntries());
                mAdapter.notifyDataSetChanged();
                mCurrentParentEntry = entry;
                setDisplayedTitle(entry.getTitle());
            } else {
                notifyItemSelectionListeners(entry);
                 dismiss();
            }
        }
    }


    @Override
    protected void onRowClicked(int position, View v, Entry item) {

        if (mSelectionMode == SELECTION_MODE_MULTIPLE) {
            // Flips the entry's flag and mirrors it on the row's checkbox, which the row layout
            // must provide under cb_selected.
            item.setSelected(!item.getSelected());
            CheckBox checkBox = v.findViewById(R.id.cb_selected);
            checkBox.setChecked(item.getSelected());
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Forwarded to the activity listeners after the base class has handled the result.
        notifyOnActivityResultListeners(requestCode, resultCode, data);
    }

    public void addItemSelectionListener(ItemSelectionListener listener) {
        mItemSelectionListeners.addUnique(listener);
    }

    /**
     * Single-entry form, used when a leaf is picked in simple mode.
     */
    public void notifyItemSelectionListeners(Entry entry) {
        for(ItemSelectionListener listener: mItemSelectionListeners) {
            listener.onItemSelected(entry);
        }
    }

    /**
     * List form, used by the OK button in multiple mode.
     */
    public void notifyItemSelectionListeners(List<Entry> entries) {
        for(ItemSelectionListener listener: mItemSelectionListeners) {
            listener.onItemsSelected(entries);
        }
    }

    public void notifyOnActivityResultListeners(int requestCode, int resultCode, Intent data) {
        for(ActivityListener listener: mActivityListeners) {
            listener.onActivityResult(requestCode, resultCode, data);
        }
    }
}
