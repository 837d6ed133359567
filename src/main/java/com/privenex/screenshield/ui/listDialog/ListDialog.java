/*
 * Serves as the base for dialog fragments that show a list loaded off the main thread under a
 * custom title bar with a back button. Subclasses build the dialog from createTitleView and
 * createView, supply the adapter in buildAdapter and the items in loadItems, and react through
 * onItemSelected, onRowClicked and onBackButtonClicked. On first start onStart runs a LoadListTask
 * and shows a spinner until the items reach the adapter; onStop cancels an unfinished load so the
 * next start loads again. createView must have run before onStart, because onStart uses the list
 * view and spinner it creates.
 */
package com.privenex.screenshield.ui.listDialog;

import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.privenex.screenshield.ui.PersistingDialogFragment;
import com.privenex.screenshotblocker.R;
import com.privenex.taflib.helpers.LogHelper;

import java.lang.ref.WeakReference;
import java.util.List;

public abstract class ListDialog<T> extends PersistingDialogFragment {
    /**
     * Assigned by the subclass when it builds the dialog.
     */
    AppCompatDialog mDialog;
    /**
     * Created in createTitleView; setDisplayedTitle needs it to exist.
     */
    TextView mTitleView;
    private final String mTitle;
    private ArrayAdapter<T> mListAdapter;
    private ListView mListView;
    private ProgressBar mProgressBar;

    /**
     * Non-null only while a load is in flight.
     */
    private LoadListTask<T> mLoadListTask;
    /**
     * True once a load has completed; onStart then reattaches the adapter instead of loading
     * again.
     */
    private boolean mListLoaded;
    private boolean mDismissOnSelection;
    private View mEmptyView;
    private ImageButton mBackButton;
    private boolean mShowBackButton;

    private int mTheme;

    public ListDialog(String title) {
        mTitle = title;
        init();
    }

    void init(){
        mDismissOnSelection = true;
        mShowBackButton = false;
        mTheme = 0;
    }

    public void setDismissOnSelection(boolean value){mDismissOnSelection = value;}
    /**
     * May be called before the title view exists; the stored flag is applied when createTitleView
     * runs.
     */
    public void setShowBackButton(boolean value)
    {
        mShowBackButton = value;
        if(mBackButton != null) {
            if (mShowBackButton)
                mBackButton.setVisibility(View.VISIBLE);
            else
                mBackButton.setVisibility(View.GONE);
        }
    }
    public String getTitle(){return  mTitle;}
    // to update the title at runtime without changing the actual value
    public void setDisplayedTitle(String title){ mTitleView.setText(title);}
    /**
     * False before the dialog exists or after it is hidden.
     */
    public boolean isShowing(){
        return (getDialog() != null && getDialog().isShowing());
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    public void setTheme(int value)
    {
        mTheme = value;
    }
    @Override
    public int getTheme(){ return mTheme;}

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after the dialog has been created. The adapter is built once and kept across stop
        // and start.
        getDialog().setTitle(mTitle);
        if (mListAdapter == null) {
            mListAdapter = buildAdapter();
        }
    }


    @Override
    public void onStart() {
        super.onStart();

        // The spinner stands in as the list's empty view while items load.
        if (mListLoaded == false) {
            mListView.setEmptyView(mProgressBar);
            mLoadListTask = new LoadListTask<T>(this);
            mLoadListTask.execute();
        } else {
            mListView.setAdapter(mListAdapter);
        }
    }

    @Override
    public void onStop() {
        // cancel(false) lets loadItems run to its end, but AsyncTask then calls onCancelled
        // instead of onPostExecute. Clearing the flag makes the next onStart load again.
        if (mLoadListTask != null) {
            mLoadListTask.cancel(false);
            mLoadListTask = null;
            mListLoaded = false;
        }
        super.onStop();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // The subclass hook runs before the fragment's own cancel handling.
        onCanceled();
        super.onCancel(dialog);
    }
    public View createTitleView() {
        LayoutInflater layoutInflater = getActivity().getLayoutInflater();
        View view = layoutInflater.inflate(R.layout.bean_list_dialog_custom_title, null);

        mBackButton = (ImageButton) view.findViewById(R.id.ib_backButton);
        mTitleView = (TextView) view.findViewById(R.id.tv_title);
        mTitleView.setText(mTitle);
        if(mShowBackButton)
            mBackButton.setVisibility(View.VISIBLE);
        else
            mBackButton.setVisibility(View.GONE);
        // The boolean result is ignored here; only the back key path uses it.
        mBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               onBackButtonClicked();
            }
        });

        return view;
    }
    public View createView() {
        LayoutInflater layoutInflater = getActivity().getLayoutInflater();
        View view = layoutInflater.inflate(R.layout.bean_list_dialog, null);

        mListView = (ListView)view.findViewById(R.id.lv_list);
        // The visible row is found by the item's offset from the first visible position: position
        // 12 with position 10 at the top is child 2. onItemSelected always runs before
        // onRowClicked.
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {

                T item  = mListAdapter.getItem(position);
                if(item != null) {
                    onItemSelected(item);
                    View childVisibleView = mListView.getChildAt(position - mListView.getFirstVisiblePosition());
                    onRowClicked(position, childVisibleView, item);
                }
                // Dismisses even when the adapter returned no item.
                if(mDismissOnSelection) dismiss();
            }
        });


        mProgressBar = (ProgressBar) view.findViewById(R.id.pb_spinner);

        return view;
    }

    protected void onCanceled(){};
    protected abstract ArrayAdapter<T> buildAdapter();
    protected abstract List<T> loadItems();
    protected abstract void onItemSelected(T value);
    protected abstract void onRowClicked(int position, View row, T value);
    protected abstract void onItemsSelected(List<T> items);
    protected boolean onBackButtonClicked(){
        return false;
    }

    /**
     * Holds the fragment weakly so an unfinished load does not keep it alive.
     */
    private static class LoadListTask<T> extends AsyncTask<Void, Void, List<T>> {
        WeakReference<ListDialog<T>> mOuterPtr;

        public LoadListTask(ListDialog<T> outer) {
            mOuterPtr = new WeakReference<ListDialog<T>>(outer);
        }

        @Override
        protected void onPreExecute() {
            ListDialog<T> outer = mOuterPtr.get();
            // Runs synchronously inside execute(), called from onStart, so the fragment is still
            // reachable here.
            outer.mProgressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected List<T> doInBackground(Void... params) {
            ListDialog<T> outer = mOuterPtr.get();
            LogHelper.log("LoadListTask doInBackground outer : " + outer);
            // Returns null if the fragment was collected before the load ran.
            return outer != null ? outer.loadItems() : null;
        }

        @Override
        protected void onPostExecute(List<T> result) {
            ListDialog<T> outer = mOuterPtr.get();
            if (outer != null) {
                LogHelper.log("LoadListTask onPostExecute result : " + (result != null ? result.size() : 0));
                // Items are added one at a time, the spinner hides, the empty view replaces it and
                // the adapter is attached. Clearing the slot stops onStop from resetting the
                // loaded flag.
                outer.mListLoaded = true;
                if (result != null) {
                    for (T item : result) {
                        outer.mListAdapter.add(item);
                    }
                }
                outer.mProgressBar.setVisibility(View.GONE);
                outer.mListView.setEmptyView(outer.mEmptyView);
                outer.mListView.setAdapter(outer.mListAdapter);
                outer.mLoadListTask = null;
            }
        }

        @Override
        protected void onCancelled(List<T> result) {
            ListDialog<T> outer = mOuterPtr.get();
            // Only while no newer load has taken the slot, whose spinner and task stay.
            if (outer != null && (outer.mLoadListTask == null || outer.mLoadListTask == this)) {
                outer.mProgressBar.setVisibility(View.GONE);
                outer.mLoadListTask = null;
            }
        }
    }
}
