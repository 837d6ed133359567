/*
 * Binds Entry objects to list rows that are either section headers or items with a title, two
 * icons and an optional checkbox. getView inflates a row or recycles one through a ViewHolder kept
 * as the row's tag. On a recycled row it cancels any icon task still attached, then starts a new
 * LoadIconTask that builds the icons off the main thread through the EntryFactory given to
 * setEntryFactory. In selection mode the checkbox writes straight into the entry's selected flag,
 * which getSelectedEntries later collects. The activity and the factory are held only weakly.
 */
package com.privenex.screenshield.ui.listDialog;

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

public class DefaultListAdapter extends ArrayAdapter<Entry>
{
    private Context mContext;
    private int mLayoutId;
    /**
     * Weak, so the adapter does not keep the activity alive; getView falls back to a blank View
     * once it is gone.
     */
    private WeakReference<Activity> mActivityPtr;

    /**
     * Chooses whether rows show the checkbox; it starts as MODE_DISPLAY.
     */
    private int mMode;
    public static int MODE_DISPLAY = 0;
    public static int MODE_SELECTION = 1;

    /**
     * Null until setEntryFactory is called; while it is null no icon task starts and the row icons
     * are left untouched.
     */
    private WeakReference<DefaultListDialog.EntryFactory> mEntryFactoryPtr;

    public DefaultListAdapter(Activity activity, int customLayoutId) {
        // getView is overridden and inflates mLayoutId, so this built-in resource only satisfies
        // the ArrayAdapter constructor.
        super(activity.getApplicationContext(),  android.R.layout.simple_list_item_checked);

        mContext = activity.getApplicationContext();
        mActivityPtr = new WeakReference<Activity>(activity);
        mMode = MODE_DISPLAY;
        // -1 means no custom layout was given, and the default row layout is used.
        if (customLayoutId != -1 )
            mLayoutId = customLayoutId;
        else
            mLayoutId = R.layout.bean_default_list_dialog_item;
    }

    public void setEntryFactory(WeakReference<DefaultListDialog.EntryFactory> iconLoaderPtr){
        mEntryFactoryPtr = iconLoaderPtr;
    }

    /**
     * Builds both icons of one entry on a background thread and applies them on the main thread.
     * The result list always holds the start icon at index 0 and the end icon at index 1.
     */
    public static class LoadIconTask extends AsyncTask<Entry, Void, List<Drawable>>
    {
        public WeakReference<ImageView> mStartIconViewPtr;
        public WeakReference<ImageView> mEndIconViewPtr;
        WeakReference<DefaultListDialog.EntryFactory> mEntryFactoryPtr;

        public LoadIconTask(ImageView startIconView, ImageView endIconView, WeakReference<DefaultListDialog.EntryFactory> entryFactoryPtr) {
            mStartIconViewPtr = new WeakReference<ImageView>(startIconView);
            mEndIconViewPtr = new WeakReference<ImageView>(endIconView);
            mEntryFactoryPtr = entryFactoryPtr;
        }

        @Override
        protected List<Drawable> doInBackground(Entry... params) {
            // If the factory has been collected, returning null makes onPostExecute do nothing.
            DefaultListDialog.EntryFactory iconLoader = mEntryFactoryPtr.get();
            if (iconLoader == null) return null;

            List<Drawable> list = new ArrayList<>();
            // A task cancelled by row recycling stops here. A task cancelled later still finishes
            // building, but AsyncTask then skips onPostExecute, so the stale icons are never
            // applied.
            if (isCancelled()) return null;
            // Only the first entry passed to execute is used.
            Entry entry = params[0];
            list.add(0, iconLoader.buildIcon(entry));
            list.add(1, iconLoader.buildEndIcon(entry));
            return list;
        }

        @Override
        protected void onPostExecute(List<Drawable> result) {
            LogHelper.log("onPostExecute");
            if (result == null) return;

            // Either view may have been collected by now, so each one is checked on its own.
            ImageView startIcon = mStartIconViewPtr.get();
            ImageView endIcon = mEndIconViewPtr.get();
            if (startIcon != null)
                startIcon.setImageDrawable(result.get(0));

            if (endIcon != null)
                endIcon.setImageDrawable(result.get(1));
        }
    }

    public void setMode(int mode)
    {
        mMode = mode;
    }

    /**
     * Walks every item in the adapter, headers included, and returns a new list of those flagged
     * selected. The list is empty when nothing is ticked.
     */
    public ArrayList<Entry> getSelectedEntries(){
        ArrayList<Entry> entries = new ArrayList<Entry>();

        Entry entry;
        for(int i = 0; i < getCount(); i++){
            entry = getItem(i);
            if(entry.getSelected()) entries.add(entry);
        }
        return entries;
    }

    @Override
    public View getView (int position, View convertView, ViewGroup parent)
    {
        Activity activity = mActivityPtr.get();
        // No activity means no inflater, so a blank placeholder row is returned.
        if(activity == null) return new View(mContext);
        View v = convertView;
        ViewHolder holder;
        // A new row: the child views are looked up once and cached. The layout must contain every
        // id below, because later code uses them without null checks.
        if (v == null)
        {
            LayoutInflater vi = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = vi.inflate(mLayoutId, parent, false);
            holder = new ViewHolder();
            holder.headerView = (ViewGroup) v.findViewById(R.id.layout_header);
            holder.startIcon = (ImageView) v.findViewById(R.id.start_icon);
            holder.endIcon = (ImageView) v.findViewById(R.id.end_icon);
            holder.title = (TextView) v.findViewById(R.id.tv_title);
            holder.selected = (CheckBox) v.findViewById(R.id.cb_selected);
            holder.itemView = (ViewGroup) v.findViewById(R.id.layout_item);
            holder.headerTitle = (TextView) v.findViewById(R.id.header_title);
            // Set once per inflated row. The entry is read from the checkbox tag at click time, so
            // after recycling it always updates the entry currently bound to that row.
            holder.selected.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    CheckBox checkBox = ((CheckBox) v);
                    Entry entry = (Entry) checkBox.getTag();
                    entry.setSelected(checkBox.isChecked());

                }
            });
            v.setTag(holder);
        }
        else {
            holder = (ViewHolder) v.getTag();
            // The previous entry's icon task is stored on the start icon under the R.id.start_icon
            // key. Cancelling it keeps a late result from overwriting the icons of the entry about
            // to be bound.
            LoadIconTask task = (LoadIconTask) holder.startIcon.getTag(R.id.start_icon);
            if (task != null)
                task.cancel(true);

            holder.startIcon.setTag(R.id.start_icon, null);
        }

        Entry entry = getItem(position);
        // A header row shows only its header part and title; icons, checkbox and item part are
        // skipped.
        if(entry.getIsHeader()){
            holder.headerView.setVisibility(View.VISIBLE);
            holder.itemView.setVisibility(View.GONE);
            holder.headerTitle.setText(entry.getTitle());
        }else {
            holder.itemView.setVisibility(View.VISIBLE);
            holder.headerView.setVisibility(View.GONE);

            if (mEntryFactoryPtr != null) {
                // Clear the old images right away so a recycled row does not briefly show the
                // previous entry's icons.
                holder.startIcon.setImageBitmap(null);
                holder.endIcon.setImageBitmap(null);

                LoadIconTask task = new LoadIconTask(holder.startIcon, holder.endIcon, mEntryFactoryPtr);
                task.execute(entry);
                // Kept on the view so the next recycle of this row can cancel the task.
                holder.startIcon.setTag(R.id.start_icon, task);

            }
            holder.title.setText(entry.getTitle());

            if (mMode == MODE_DISPLAY) {
                holder.selected.setVisibility(View.GONE);
            } else {
                // setChecked does not fire the click listener, so restoring the state while
                // binding never writes back into the entry.
                holder.selected.setChecked(entry.getSelected());
                holder.selected.setTag(entry);
                holder.selected.setVisibility(View.VISIBLE);
            }
        }
        return v;
    }

    /**
     * Replaces the contents; a null list leaves the adapter empty.
     */
    public void setData(List<Entry> data)
    {
        clear();
        if (data != null) {
            for (int i=0; i<data.size(); i++){
                add(data.get(i));
            }
        }
    }

    /**
     * Caches a row's child views so recycled rows skip findViewById.
     */
    static class ViewHolder
    {
        public ImageView startIcon;
        public TextView title;
        public CheckBox selected;
        public ImageView endIcon;

        private ViewGroup headerView;
        private ViewGroup itemView;
        public TextView headerTitle;

       }
}
