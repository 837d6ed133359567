/*
 * Base dialog fragment that shows a list of T loaded off the main thread, with subclasses
 * supplying the adapter, the item loader and the selection callbacks. onActivityCreated builds the
 * adapter once, and onStart then either starts a LoadListTask or, if items are already loaded,
 * reattaches the adapter. createView must run before onStart, because onStart and the task both
 * use the list view and spinner that it looks up. onStop cancels an unfinished load and clears
 * mListLoaded, so the next onStart loads again from scratch.
 */
package com.privenex.screenshotblocker.ui.listDialog;

import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDialog;

import com.privenex.screenshotblocker.R;
import com.privenex.screenshotblocker.ui.PersistingDialogFragment;
import com.privenex.taflib.helpers.LogHelper;

import java.lang.ref.WeakReference;
import java.util.List;

public abstract class ListDialog<T> extends PersistingDialogFragment {

	TextView mTitleView;
	private 	ListView mListView;
	private 	ProgressBar mProgressBar;
	private View mEmptyView;
	private final String mTitle;
	private ImageButton mBackButton;

	/**
	 * Set only by the task's onPostExecute; it decides whether onStart loads again or reuses the
	 * filled adapter.
	 */
	private boolean mListLoaded;
	private ArrayAdapter<T> mListAdapter;
	/**
	 * Holds the running load, or null; the task clears this itself on finish or cancel, so onStop
	 * can tell whether a load is still pending.
	 */
	private LoadListTask<T> mLoadListTask;
	private boolean mDismissOnSelection;
	private boolean mShowBackButton;

	private int mTheme;
	AppCompatDialog mDialog;

	/* Constructors */

	public ListDialog(String title){
		mTitle = title;
		init();
	}

	void init(){
		mDismissOnSelection = true;
		mShowBackButton = false;
		mTheme = 0;
	}

	public void setDismissOnSelection(boolean dismiss){
		mDismissOnSelection = dismiss;
	}

	public void setShowBackButton(boolean show){
		// Before createTitleView runs the button doesn't exist, so only the flag is stored, and it
		// is applied when the title view is built.
		mShowBackButton = show;
		if(mBackButton != null){
			mBackButton.setVisibility(show? View.VISIBLE: View.GONE);
		}
	}

	public String getTitle(){return mTitle;}

	public void setDisplayedTitle(String title){
		// Works only after createTitleView has set mTitleView.
		mTitleView.setText(title);
	}


	/* Override and Listeners*/

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		
		
	}

	public void setTheme(int theme)
	{
		mTheme = theme;
	}
	
	@Override
	public int getTheme()
	{
		return mTheme;
	}

	public boolean isShowing(){
		// False before the dialog is created as well as while it is hidden.
		return (getDialog() != null) && (getDialog().isShowing());
	}
	

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {

		super.onActivityCreated(savedInstanceState);
		getDialog().setTitle(mTitle);

		// Built only once, so a later onActivityCreated keeps the items already added to the
		// existing adapter.
		if (mListAdapter == null){
			mListAdapter = buildAdapter();
		}
	}

	protected abstract ArrayAdapter<T> buildAdapter();
	protected abstract List<T> loadItems();
	protected abstract void onItemSelected(T item);
	protected abstract void onRowClicked(int position, View selectedView, T item);

	protected abstract void onItemsSelected(List<T> item);


	@Override
	public void onStart() {
		super.onStart();

		if (!mListLoaded){
			// The spinner serves as the empty view until the task swaps in mEmptyView.
			mListView.setEmptyView(mProgressBar);
			mLoadListTask = new LoadListTask<T>(this);
			mLoadListTask.execute();
		}
		else{
			mListView.setAdapter(mListAdapter);
		}
	}

	@Override
	public void onStop() {
		if (mLoadListTask != null){
			// cancel(false) doesn't interrupt loadItems; the task's onCancelled then runs instead
			// of onPostExecute, so the adapter is not filled.
			mLoadListTask.cancel(false);
			mLoadListTask = null;
			mListLoaded = false;
		}
		super.onStop();
	}

	@Override public void onCancel(DialogInterface dialog) {
		// The subclass hook runs before the fragment's own cancel handling.
		onCanceled();
		super.onCancel(dialog);
	}

	protected void onCanceled(){

	}
	
	protected boolean onBackButtonClicked(){
		return false;
	}

	
	/* Dialog creation */
	
	

	

	public View createTitleView(){
		
		LayoutInflater inflater = getActivity().getLayoutInflater();
		View view = inflater.inflate(R.layout.bean_list_dialog_custom_title, null);


		mBackButton = view.findViewById(R.id.ib_backButton);
		mTitleView =  view.findViewById(R.id.tv_title);
		mTitleView.setText(mTitle);

		if(mShowBackButton)
			mBackButton.setVisibility(View.VISIBLE);
		else
			mBackButton.setVisibility(View.GONE);


			mBackButton.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {

				// The boolean result of onBackButtonClicked is not used here.
				onBackButtonClicked();
			}
		});

		return view;

	}
	
	public View createView() {
		
		LayoutInflater inflater = getActivity().getLayoutInflater();
		View view = inflater.inflate(R.layout.bean_list_dialog, null);
		mListView = view.findViewById(R.id.lv_list);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				// If getItem yields null, the callbacks are skipped, but the dialog still
				// dismisses when mDismissOnSelection is set.
				T item = mListAdapter.getItem(position);
				if (item != null){
					onItemSelected(item);
					final int first = mListView.getFirstVisiblePosition();
					// ListView only has children for visible rows, so the adapter position is
					// offset by the first visible one: with rows from 5 onward on screen, position
					// 7 is child 2.
					View selectedView = mListView.getChildAt(position - first);
					onRowClicked(position, selectedView, item);
				}
				if (mDismissOnSelection)
					dismiss();
			}
		});
		mProgressBar = view.findViewById(R.id.pb_spinner);


		return view;		
	}



	private static class LoadListTask<T> extends AsyncTask<Void, Void, List<T>>{
		WeakReference<ListDialog<T>> mOuterPtr;

		public LoadListTask(ListDialog<T> dialog) {

			mOuterPtr = new WeakReference<>(dialog);
		}


		@Override
		protected void onPreExecute() {
            mOuterPtr.get().mProgressBar.setVisibility(View.VISIBLE);

		}

		@Override
		protected List<T> doInBackground(Void... params) {
			ListDialog<T> dialog = mOuterPtr.get();
			LogHelper.log("LoadListTask doInBackground outer : "+dialog);
			// If the dialog has been collected, nothing is loaded.
			if (dialog == null) return null;
			return dialog.loadItems();
		}

		@Override
		protected void onPostExecute(List<T> result) {
			ListDialog<T> dialog = mOuterPtr.get();
			if (dialog == null) return;
			LogHelper.log("LoadListTask onPostExecute result : "+(result != null ? result.size() : 0));
			// Marked loaded even when the result is null; because mLoadListTask is cleared below,
			// onStop no longer resets this, and later starts reuse the adapter.
			dialog.mListLoaded = true;
			if (result!= null)
				for (T item: result)
					dialog.mListAdapter.add(item);

			dialog.mProgressBar.setVisibility(View.GONE);
			dialog.mListView.setEmptyView(dialog.mEmptyView);
			dialog.mListView.setAdapter(dialog.mListAdapter);

			dialog.mLoadListTask = null;
		}

		@Override
		protected void onCancelled(List<T> result){
			ListDialog<T> dialog = mOuterPtr.get();
			// a newer load may hold the slot already: leave its spinner and task alone
			if (dialog == null || (dialog.mLoadListTask != null && dialog.mLoadListTask != this)) return;
			dialog.mProgressBar.setVisibility(View.GONE);
			dialog.mLoadListTask = null;
		}
	}
}
