/*
 * Shows the target apps in a RecyclerView, one row per TargetAppEntry, each with a tinted state
 * icon whose meaning follows ServerManager.isGloballyActivated(). When global protection is on,
 * the icon marks apps excluded from it; otherwise it marks apps enabled for protection. Tapping a
 * row or its state icon flips that flag on the entity, writes it through TargetAppDB.update and
 * rebinds, and the long-press menu can delete the app's record. The activity and the adapter are
 * held only through weak references, so every callback checks for null before acting.
 */
package com.privenex.screenshield.main;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.privenex.screenshield.App;
import com.privenex.screenshield.IClientController;
import com.privenex.screenshield.db.TargetAppDB;
import com.privenex.screenshield.db.TargetAppEntity;
import com.privenex.screenshield.model.TargetAppEntry;
import com.privenex.screenshield.pro.ProConfig;
import com.privenex.screenshield.pro.ProHelper;
import com.privenex.screenshield.server.ServerManager;
import com.privenex.screenshield.utils.UiUtil;
import com.privenex.screenshotblocker.R;
import com.privenex.taflib.helpers.LogHelper;
import com.privenex.taflib.helpers.ThemeHelper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class TargetAppsAdapter extends RecyclerView.Adapter<TargetAppsAdapter.RecyclerViewHolder> {
    public static String TAG = TargetAppsAdapter.class.getSimpleName();

    private Context mContext;
    /**
     * Weak so the adapter does not keep the activity reachable. Theme colours, the layout inflater
     * and the menu inflater all need it, and callbacks skip their work once it has been cleared.
     */
    private WeakReference<Activity> mActivityPtr;

    /**
     * After setData this is the caller's own list, not a copy, and deleteItem removes from it
     * directly.
     */
    private List<TargetAppEntry> mData;

    public TargetAppsAdapter(Activity activity) {
        mActivityPtr = new WeakReference<Activity>(activity);
        mContext = activity.getApplicationContext();

        mData = new ArrayList<TargetAppEntry>();
    }


    /**
     * Returns null for positions outside the list, including -1 (RecyclerView.NO_POSITION), which
     * deleteItem and toggleEnableItem use to ignore stale positions.
     */
    public TargetAppEntry getItem(int position) {
        TargetAppEntry data = position >= 0 && position < getItemCount()  ? mData.get(position) : null;
       return data;
    }


    @Override
    public void onBindViewHolder(final RecyclerViewHolder viewHolder, final int position) {
        // Without the activity the theme tints cannot be resolved, so the row is left as it was.
        Activity activity = mActivityPtr.get();
        if (activity != null) {
            TargetAppEntry entry = mData.get(position);
            // The tag carries the bound position for the state-icon click listener, which reads it
            // back. It is rewritten on every bind because rows are recycled.
            viewHolder.stateIcon.setTag(position);
            viewHolder.appName.setText(entry.getAppTitle());
            viewHolder.appIcon.setImageDrawable(entry.getAppIcon());


            Drawable drawable = null;
            // apply tints with theme colors
            int tintEnabled =
                    ThemeHelper.getColor(activity, R.attr.tintAppEnabled);
            int tintDisabled =
                    ThemeHelper.getColor(activity, R.attr.tintAppDisabled);
            int tintExcluded =
                    ThemeHelper.getColor(activity, R.attr.tintAppExcluded);

            LogHelper.log(TAG, "isGloballyActivated " + ServerManager.isGloballyActivated());
            // The mode picks which flag the icon shows. Global mode uses the exception list:
            // excluded flag, ic_safe icon. Otherwise it uses the activation list: enabled flag,
            // ic_protection_state icon. In both, an unset flag gets the disabled tint.
            int type = ServerManager.isGloballyActivated() ? TargetAppEntity.LIST_TYPE_EXCEPTION : TargetAppEntity.LIST_TYPE_ACTIVATION;
            if (type == TargetAppEntity.LIST_TYPE_ACTIVATION) {
                if (entry.getEntity().getEnabled()) {
                    drawable = UiUtil.tintIcon(activity, R.drawable.ic_protection_state, tintEnabled);
                    viewHolder.stateIcon.setImageDrawable(drawable);
                } else {
                    drawable = UiUtil.tintIcon(activity, R.drawable.ic_protection_state, tintDisabled);
                    viewHolder.stateIcon.setImageDrawable(drawable);
                }
            }
            else if (type == TargetAppEntity.LIST_TYPE_EXCEPTION) {
                if (entry.getEntity().getExcluded()) {
                    drawable = UiUtil.tintIcon(activity, R.drawable.ic_safe, tintExcluded);
                    viewHolder.stateIcon.setImageDrawable(drawable);
                } else {
                    drawable = UiUtil.tintIcon(activity, R.drawable.ic_safe, tintDisabled);
                    viewHolder.stateIcon.setImageDrawable(drawable);
                }
            }
        }
    }

    /**
     * clear() runs before the reference is swapped, so the list passed in the previous call is
     * emptied for anyone else holding it. With null, the adapter keeps that emptied list.
     */
    public void setData(List<TargetAppEntry> data) {
        mData.clear();
        if (data != null) {
            mData = data;
            notifyDataSetChanged();
        }
    }



    @Override
    public RecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Activity activity = mActivityPtr.get();
        // Inflating from the activity rather than the application context gives the row the
        // activity's theme.
        LayoutInflater li = LayoutInflater.from(activity);
        View view = li.inflate(R.layout.row_target_app, parent, false);

        RecyclerViewHolder viewHolder = new RecyclerViewHolder(view, this);
        return viewHolder;
    }



    @Override
    public int getItemCount() {
        return mData.size();
    }



    /**
     * Holds one row's views and routes the row click, the state-icon click and the long-press menu
     * to the adapter's private actions through a weak adapter reference.
     */
    static class RecyclerViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener,View.OnCreateContextMenuListener {
        public static String TAG = RecyclerViewHolder.class.getSimpleName();

        private WeakReference<TargetAppsAdapter> mAdapterPtr;
        private Context mContext;

        public ImageView appIcon;
        public TextView appName;
        public ImageButton stateIcon;


        public RecyclerViewHolder(View itemView, TargetAppsAdapter adapter) {
            super(itemView);

            mAdapterPtr = new WeakReference<TargetAppsAdapter>(adapter);
            mContext = adapter.mContext.getApplicationContext();

            // selectableItemBackground must be resolved from the activity's theme to give the row
            // the standard touch feedback.
            itemView.setBackgroundResource(ThemeHelper.getResourceId(adapter.mActivityPtr.get(), android.R.attr.selectableItemBackground));
            itemView.setClickable(true);
            itemView.setOnCreateContextMenuListener(this);
            itemView.setOnClickListener(this);

            appIcon = (ImageView) itemView.findViewById(R.id.app_icon);
            appName = (TextView) itemView.findViewById(R.id.app_name);
            stateIcon = (ImageButton)itemView.findViewById(R.id.state_icon);

            // The ImageButton takes its own clicks, so the row listener does not fire for it. This
            // listener instead uses the position stored in the tag at bind time.
            stateIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    TargetAppsAdapter adapter = mAdapterPtr.get();
                    if (adapter != null) {
                        int position = (Integer)v.getTag();

                        adapter.toggleEnableItem(position);
                    }
                }
            });

        }


        // Called when the user long-clicks on someView
        @Override
        public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
            TargetAppsAdapter adapter = mAdapterPtr.get();
            // The menu is inflated only while both the adapter and the activity exist. Each item
            // gets mOnMyActionClickListener, so the holder rather than the activity handles the
            // selection.
            if (adapter != null && adapter.mActivityPtr.get() != null) {
                Activity activity = adapter.mActivityPtr.get();
                MenuInflater inflater = activity.getMenuInflater();
                inflater.inflate(R.menu.context_menu_target_apps, menu);
                for (int i = 0; i < menu.size(); i++)
                    menu.getItem(i).setOnMenuItemClickListener(mOnMyActionClickListener);
            }
        }

        @Override
        public void onClick(View v) {
            TargetAppsAdapter adapter = mAdapterPtr.get();
            if (adapter != null) {
                    // getAdapterPosition gives the row's current position even after deletions
                    // have shifted rows.
                    int position = getAdapterPosition();

                    adapter.toggleEnableItem(position);
            }
        }


        private final MenuItem.OnMenuItemClickListener mOnMyActionClickListener =
                new MenuItem.OnMenuItemClickListener() {

                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        TargetAppsAdapter adapter = mAdapterPtr.get();
                        if (adapter == null) return false;

                        // Retrieve the id of the context menu item
                        int id = item.getItemId();

                        // The position is read when the item is chosen, not when the menu opened.
                        int position = getAdapterPosition();

                        // Only action_remove is handled; any other item returns false so it is
                        // passed on.
                        switch (id) {
                            case R.id.action_remove:
                                adapter.deleteItem(position);
                                return true;
                        }

                        return false;
                    }
                };


    }


    /**
     * Deletes the database record, fetched fresh by id through getOne, then drops the entry from
     * the shown list. Redrawing all rows also rewrites the state-icon tags that now point to
     * shifted positions.
     */
    private void deleteItem(int position) {
        TargetAppEntry entry = getItem(position);
        if (entry != null) {
            TargetAppDB.delete(TargetAppDB.getOne(entry.getEntity().getId()));
            mData.remove(position);
            notifyDataSetChanged();
        }
    }


    /**
     * Flips the flag for the current mode and persists it. In global mode the excluded flag
     * toggles with no limit. Otherwise only the false-to-true change of enabled goes through
     * checkProRestriction, so disabling always works. For example, enabled=false becomes true and
     * is checked; if refused, the method returns before setEnabled and update, and nothing
     * changes.
     */
    private void toggleEnableItem(int position) {
        TargetAppEntry entry = getItem(position);
        if (entry != null) {
            TargetAppEntity entity = entry.getEntity();

            if (ServerManager.isGloballyActivated()) {
                boolean excluded = entity.getExcluded();
                entity.setExcluded(!excluded);
            }
            else {
                boolean enabled = !entity.getEnabled();

                // if we are trying to enable the app
                if (enabled) {
                    if (checkProRestriction()) {
                        return;
                    }
                }

                entity.setEnabled(enabled);
            }

            TargetAppDB.update(entity);
            // The grouping the loader built is not redone here, so a toggled row keeps its place
            // until the next load.
            notifyDataSetChanged();
        }
    }


    /**
     * Returns true when enabling must be refused: the database already holds at least
     * ProConfig.RESTRICTION_MAX_APPS enabled apps and the app is not pro. With a limit of 3 and 3
     * enabled apps, the fourth is refused and the alert is shown. The alert's action casts the
     * activity to IClientController, so the hosting activity must implement it.
     */
    private boolean checkProRestriction() {
        Activity activity = mActivityPtr.get();
        boolean upgradeNeeded = (TargetAppDB.getEnabledApps().size() >= ProConfig.RESTRICTION_MAX_APPS)
                && !App.isPro();
        if (upgradeNeeded) {
            ProHelper.alertMaxAppsRestriction(activity, new Runnable() {
                @Override
                public void run() {
                    if (mActivityPtr.get() != null) {
                        ((IClientController)mActivityPtr.get()).upgrader().upgrade();
                    }
                }
            });
            return true;
        }

        return false;
    }


}
