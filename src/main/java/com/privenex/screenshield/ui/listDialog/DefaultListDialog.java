/*
 * Shows a tree of Entry objects in a dialog. In simple mode a tap opens an entry's children or
 * picks a leaf; in multiple mode the user ticks entries and confirms with OK. Entries and icons
 * come from a weakly held EntryFactory. loadItems runs on the base class's background task and
 * keeps the root list so back navigation can return to it. mCurrentParentEntry tracks the level on
 * screen: onItemSelected moves down, and onBackButtonClicked, reached from both the title bar
 * button and the back key, moves up. Chosen entries go to the ItemSelectionListeners before the
 * dialog is dismissed.
 */
package com.privenex.screenshield.ui.listDialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;

import com.privenex.screenshotblocker.R;
import com.privenex.taflib.helpers.LogHelper;
import com.privenex.taflib.types.WeakArrayList;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

@SuppressLint("ValidFragment")
public class DefaultListDialog extends ListDialog<Entry>
{

    public static String TAG = DefaultListDialog.class.getSimpleName();
    private DefaultListAdapter mAdapter = null;
    /**
     * Root list from the last load, restored when back navigation reaches the top; released on
     * dismiss.
     */
    private List<Entry> mRootEntries;
    private int mCustomLayoutId = -1;
    /**
     * If the factory has been collected, loadItems yields an empty list and the adapter builds no
     * icons.
     */
    private WeakReference<EntryFactory> mEntryFactoryPtr;


    static String KEY_ARG_FACTORY = "factory";

    /**
     * Defaults to 0, which is SELECTION_MODE_SIMPLE.
     */
    private int mSelectionMode;
    public static int SELECTION_MODE_SIMPLE = 0;
    public static int SELECTION_MODE_MULTIPLE = 1;

    /**
     * Null at the top level; otherwise the entry whose children are on screen.
     */
    private Entry mCurrentParentEntry;

    private WeakArrayList<ItemSelectionListener> mItemSelectionListeners;
    private WeakArrayList<ActivityListener> mActivityListeners;

    public DefaultListDialog(String title,
                             EntryFactory entryFactory, int customLayoutId)
    {
        super(title);
        mCustomLayoutId = customLayoutId;
        mEntryFactoryPtr = new WeakReference<EntryFactory>(entryFactory);
        mItemSelectionListeners = new WeakArrayList<ItemSelectionListener>();
        mActivityListeners = new WeakArrayList<ActivityListener>();
        // Dismissal is handled here rather than by the base: in simple mode only a leaf closes the
        // dialog. The back button stays hidden until an entry is opened.
        setDismissOnSelection(false);
        setShowBackButton(false);
    }

    public DefaultListDialog(String title,EntryFactory entryFactory){
        this(title, entryFactory, -1);
    }

    public void setSelectionMode(int mode){
        mSelectionMode = mode;
    }

    public int getSelectionMode(){
        return mSelectionMode;
    }

    /**
     * Returning true consumes the back key so the dialog stays open; false lets the dialog close
     * as usual.
     */
    protected boolean onBackPressed(){
        boolean handled = onBackButtonClicked();
        LogHelper.log("onBackPressed : " + handled);
        return handled;
    }

    @Override
    protected void onItemsSelected(List<Entry> items){
        notifyItemSelectionListeners(items);
        dismiss();
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {

        super.onCreate(savedInstanceState);

    }

    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // getTheme returns the base class's mTheme, which is 0 unless setTheme was called.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), getTheme());

        // Creating the title view first also sets mTitleView and mBackButton, which
        // setDisplayedTitle and setShowBackButton depend on later.
        View titleView =  createTitleView();
        builder.setCustomTitle(titleView);

        View view  = createView();
        builder.setView(view);


        // Simple mode gets only a close button, multiple mode gets cancel and OK, and any other
        // value gets no buttons.
        if(mSelectionMode == SELECTION_MODE_SIMPLE){
            builder.setNegativeButton(R.string.tafDialog_close, null);
        }else if (mSelectionMode == SELECTION_MODE_MULTIPLE){
            builder.setNegativeButton(com.privenex.taflib.R.string.tafDialog_cancel, null);

            builder.setPositiveButton(R.string.tafDialog_ok, new AlertDialog.OnClickListener(){
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    ArrayList<Entry> selectedItems = new ArrayList<>();
                    // The selection is read from the entries' flags, not from the checkboxes on
                    // screen. The OK button closes the dialog in any case, so with nothing ticked
                    // it just closes without notifying.
                    selectedItems = mAdapter.getSelectedEntries();
                        if(selectedItems.size()>0) {
                            onItemsSelected(selectedItems);
                        }
                }});
            }

            // Stored in the base field; onDismiss clears it again.
            mDialog = builder.create();

            // route the back key to in-list navigation
            mDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    // One press sends a key-down and a key-up: only the key-up navigates.
                    if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                        // Returns false at the top level, where there is nothing to pop, so back
                        // then closes the dialog.
                        return onBackPressed();
                    } else {
                        return false;
                    }
                }
            });

        return mDialog;
    }


    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        LogHelper.log(TAG, "onDismiss");
        // Dropped so the dialog does not hold the tree once closed; the next load rebuilds it.
        mRootEntries = null;
        super.onDismiss(dialogInterface);
        mDialog = null;
    }

    @Override
    protected boolean onBackButtonClicked() {
        boolean handled = false;
        // At the top level nothing happens and false is returned.
        if(mCurrentParentEntry != null){
            Entry parentEntry = mCurrentParentEntry.getParent();
            mAdapter.clear();
            // With a parent, that parent's children and title come back. Without one, the root
            // list and the dialog's own title return and the back button hides.
            if (parentEntry != null){
                setDisplayedTitle(parentEntry.getTitle());
                mAdapter.setData(parentEntry.getRootEntries());
            }else{
                setDisplayedTitle(getTitle());
                setShowBackButton(false);
                mAdapter.setData(mRootEntries);
            }
            mCurrentParentEntry = parentEntry;
            handled = true;
            mAdapter.notifyDataSetChanged();
        }

        return handled;
    }

    @Override
    protected ArrayAdapter buildAdapter() {
         // Called once from the base's onActivityCreated. The selection mode must be set before
         // that, since the adapter mode is not updated afterwards.
         mAdapter = new DefaultListAdapter(getActivity(), mCustomLayoutId);
        mAdapter.setEntryFactory(mEntryFactoryPtr);
        if(getSelectionMode() == SELECTION_MODE_MULTIPLE)
            mAdapter.setMode(DefaultListAdapter.MODE_SELECTION);
        else if(getSelectionMode() == SELECTION_MODE_SIMPLE)
            mAdapter.setMode(DefaultListAdapter.MODE_DISPLAY);

        return mAdapter;
    }

    @Override
    protected List loadItems() {
        LogHelper.log(TAG, "loadItems");
        List<Entry> items = new ArrayList<>();
        // A missing factory gives an empty list, not null, so the base shows an empty list.
        if(mEntryFactoryPtr != null) {
            EntryFactory entryFactory =  mEntryFactoryPtr.get();
            if(entryFactory != null)
                items = entryFactory.buildEntries();

        }

        // Runs on the base's background thread, so buildEntries also runs off the main thread.
        mRootEntries = items;
        return items;
    }

    @Override
    protected void onItemSelected(Entry value) {
        // Only simple mode reacts here; multiple-mode taps are handled in onRowClicked. An entry
        // with children opens as the new level, and a leaf is reported and closes the dialog.
        if(mSelectionMode == SELECTION_MODE_SIMPLE){
            if(value.hasEntries()){
                setShowBackButton(true);
                mAdapter.clear();
                mAdapter.setData(value.getRootEntries());
                mAdapter.notifyDataSetChanged();
                mCurrentParentEntry = value;
                setDisplayedTitle(value.getTitle());

            }else {
                notifyItemSelectionListeners(value);
                dismiss();
            }
        }
    }

    @Override
    protected void onRowClicked(int position, View row, Entry value) {
        // Toggles the entry and its visible checkbox together; the row click does not reach the
        // checkbox itself.
        if(mSelectionMode == SELECTION_MODE_MULTIPLE) {
            boolean selected = !value.getSelected();
            value.setSelected(selected);
            CheckBox checkBox = (CheckBox) row.findViewById(R.id.cb_selected);
            checkBox.setChecked(value.getSelected());
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode,
                                 Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        // Forwards the result to every registered ActivityListener after the fragment's own
        // handling.
        notifyOnActivityResultListeners(requestCode, resultCode, data);
    }

    /**
     * buildEntries and both icon methods are called on background threads; the icon methods run
     * once for each bound item row.
     */
    public interface EntryFactory
    {
        List<Entry> buildEntries();
        Drawable buildIcon(Entry entry);
        Drawable buildEndIcon(Entry entry);
    }

    /**
     * onItemSelected is called for a leaf picked in simple mode; onItemsSelected is called for the
     * OK button in multiple mode.
     */
    public interface ItemSelectionListener {
        void onItemSelected(Entry entry);
        void onItemsSelected(List<Entry> items);
    }

    public interface ActivityListener {
        void onActivityResult(int requestCode, int resultCode, Intent data);
    }

    public void addItemSelectionListener(ItemSelectionListener listener){
        mItemSelectionListeners.addUnique(listener);
    }

    public void notifyItemSelectionListeners(Entry entry){
        Iterator<ItemSelectionListener> iterator = mItemSelectionListeners.iterator();
        while (iterator.hasNext()) {
            ItemSelectionListener listener = iterator.next();
            listener.onItemSelected(entry);
        }
    }

    public void notifyItemSelectionListeners(List<Entry> items){
        Iterator<ItemSelectionListener> iterator = mItemSelectionListeners.iterator();
        while (iterator.hasNext()) {
            ItemSelectionListener listener = iterator.next();
            listener.onItemsSelected(items);
        }
    }

    public void notifyOnActivityResultListeners(int requestCode, int resultCode,
                                                Intent data){
        Iterator<ActivityListener> iterator = mActivityListeners.iterator();
        while (iterator.hasNext()) {
            ActivityListener listener = iterator.next();
            listener.onActivityResult(requestCode, resultCode, data);
        }
    }
}
