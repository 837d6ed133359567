/*
 * Binds Entry objects to the rows of a list dialog, showing each one either as a section header or
 * as an item row with a title, two icons and, in selection mode, a checkbox. A
 * DefaultListDialog.EntryFactory builds the icons on a background LoadIconTask. That task is
 * stored on the start icon view, so a recycled row cancels the task started for its previous
 * entry. Checkbox clicks write straight back to the Entry's selected flag, which
 * getSelectedEntries later collects. The activity and the factory are held weakly: a collected
 * activity turns rows into blank views, and a collected factory leaves icons unset.
 */
package com.privenex.screenshotblocker.ui.listDialog;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.privenex.screenshotblocker.R;
import com.privenex.taflib.helpers.LogHelper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class DefaultListAdapter extends ArrayAdapter<Entry> {

    /**
     * MODE_DISPLAY hides the row checkboxes; any other mode shows them.
     */
    public static int MODE_DISPLAY = 0;
    public static int MODE_SELECTION = 1;

    private Context mContext;
    private int mLayoutId;
    private WeakReference<Activity> mActivityPtr;
    private int mMode;
    private WeakReference<DefaultListDialog.EntryFactory> mEntryFactoryPtr;

    /**
     * A customLayout of -1 selects the bundled default item layout; any other value is inflated as
     * given and must contain every view id that getView looks up.
     */
    public DefaultListAdapter(Activity activity, int customLayout) {
        super(activity.getApplicationContext(), android.R.layout.simple_list_item_checked);
        this.mContext = activity.getApplicationContext();
        this.mActivityPtr = new WeakReference<Activity>(activity);
        this.mMode = MODE_DISPLAY;

        if (customLayout != -1) {
            mLayoutId = customLayout;
        } else {
            mLayoutId = R.layout.bean_default_list_dialog_item;
        }
    }

    /**
     * Until this is set, rows are bound without starting any icon task.
     */
    public void setEntryFactory(WeakReference<DefaultListDialog.EntryFactory> entryFactory) {
        mEntryFactoryPtr = entryFactory;
    }

    public void setMode(int mode) {
        mMode = mode;
    }


    /**
     * Walks every entry in adapter order and returns those flagged selected, or an empty list when
     * none are.
     */
    public ArrayList<Entry> getSelectedEntries() {
        ArrayList<Entry> entries = new ArrayList<>();
        for (int i=0; i < getCount(); i++) {
            Entry item = getItem(i);
            if (item.getSelected())
                entries.add(item);
        }

        return entries;
    }
    
    /**
     * Views of one inflated row, stored as the row's tag so recycled rows skip the id lookups.
     */
    static class ViewHolder {
        private ViewGroup headerView;
        private ViewGroup itemView;
        public TextView headerTitle;
        public TextView title;
        public ImageView startIcon;
        public ImageView endIcon;
        public CheckBox selected;
    }

    /**
     * Builds an entry's start and end icons off the UI thread, then sets them on the two views if
     * those views still exist when it finishes.
     */
    public static class LoadIconTask extends AsyncTask<Entry, Void, List<Drawable>> {
        public WeakReference<ImageView> mStartIconViewPtr;
        public WeakReference<ImageView> mEndIconViewPtr;
        WeakReference<DefaultListDialog.EntryFactory> mEntryFactoryPtr;

        public  LoadIconTask(ImageView startIconView, ImageView endIconView,  WeakReference<DefaultListDialog.EntryFactory> entryFactoryPtr) {
            mStartIconViewPtr = new WeakReference<ImageView>(startIconView);
            mEndIconViewPtr = new WeakReference<ImageView>(endIconView);
            mEntryFactoryPtr = entryFactoryPtr;
        }
        // Build the icons in background.
        @Override
        protected List<Drawable> doInBackground(Entry... params) {
            // Returns null if the factory was collected or the task was cancelled, and
            // onPostExecute then leaves the views untouched.
            DefaultListDialog.EntryFactory entryFactory = mEntryFactoryPtr.get();
            if (entryFactory == null) {
                return null;
            }

            List<Drawable> icons = new ArrayList<>();

            if (isCancelled()) {
                return null;
            }

            // Only the first entry passed to execute is used; the result holds the start icon at
            // index 0 and the end icon at index 1.
            Entry entry = params[0];

            icons.add(0, entryFactory.buildIcon(entry));
            icons.add(1, entryFactory.buildEndIcon(entry));


            return icons;
        }

        // Once complete, see if the ImageViews are still around and set the icons.
        @Override
        protected void onPostExecute(List<Drawable> icons) {
            LogHelper.log("onPostExecute");
            if (icons == null) {
                return;
            }
            ImageView startIconView = mStartIconViewPtr.get();
            ImageView endIconView = mEndIconViewPtr.get();

            if (startIconView != null) {
                startIconView.setImageDrawable(icons.get(0));
            }

            if (endIconView != null) {
                endIconView.setImageDrawable(icons.get(1));

            }
        }
    }


    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        View rowView = convertView;
        Activity activity = mActivityPtr.get();
        if (activity == null) {

            // Without a live activity there is no inflater to use, so a bare empty View stands in
            // for the row.
            return new View(mContext);
        }

        if (rowView == null) {
            LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            rowView = inflater.inflate(mLayoutId, parent, false);
            // configure view holder
            holder = new ViewHolder();
            holder.headerView = rowView.findViewById(R.id.layout_header);
            holder.startIcon = rowView.findViewById(R.id.start_icon);
            holder.endIcon = rowView.findViewById(R.id.end_icon);
            holder.title = rowView.findViewById(R.id.tv_title);
            holder.selected = rowView.findViewById(R.id.cb_selected);
            holder.itemView = rowView.findViewById(R.id.layout_item);
            holder.headerTitle = rowView.findViewById(R.id.header_title);

            // Registered once per inflated row; it finds its Entry through the checkbox tag, which
            // is rebound for each position in selection mode.
            holder.selected.setOnClickListener( new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CheckBox cbSelected = (CheckBox)v;
                    ((Entry)cbSelected.getTag()).setSelected(cbSelected.isChecked());
                }
            });

            rowView.setTag(holder);
        } else {
            holder = (ViewHolder) rowView.getTag();
            // Cancelling the task left from this row's previous entry matters: a cancelled
            // AsyncTask does not run onPostExecute, so its icons cannot land on the entry now
            // shown here.
            LoadIconTask loadIconTask = ((LoadIconTask)holder.startIcon.getTag(R.id.start_icon));
            if (loadIconTask != null) {
                loadIconTask.cancel(true);
            }
            holder.startIcon.setTag(R.id.start_icon, null);
        }

        // setup parameters according to context
        Entry item = getItem(position);
        if (item.getIsHeader()) {
            holder.headerView.setVisibility(View.VISIBLE);
            holder.itemView.setVisibility(View.GONE);
            holder.headerTitle.setText(item.getTitle());
        } else {
            holder.itemView.setVisibility(View.VISIBLE);
            holder.headerView.setVisibility(View.GONE);
            // set icon
            if(mEntryFactoryPtr != null) {
                // Clears the old picture so the previous entry's icon does not show while the new
                // one loads.
                holder.startIcon.setImageBitmap(null);

                LoadIconTask loadIconTask = new LoadIconTask(holder.startIcon, holder.endIcon, mEntryFactoryPtr);
                loadIconTask.execute(item);
                // Stored under the start_icon id key so the next rebind of this row can find and
                // cancel it.
                holder.startIcon.setTag(R.id.start_icon, loadIconTask);
            }

            // set title
            holder.title.setText(item.getTitle());

            if(mMode==MODE_DISPLAY) {
                holder.selected.setVisibility(View.GONE);
            } else {
                // set selected
                holder.selected.setChecked(item.getSelected());
                holder.selected.setTag(item);
                holder.selected.setVisibility(View.VISIBLE);
            }
        }


        return rowView;
    }

    /**
     * Clears the adapters data then adds all elements from entries to the adapter
     */
    public void setData(List<Entry> entries) {
        clear();
        if (entries != null) {
            // Each add goes through ArrayAdapter, which by default notifies observers of the
            // change.
            for (int i = 0; i < entries.size(); i++) {
                add(entries.get(i));
            }
        }
    }
}
