/*
 * Shows the loaded app entries as rows in a RecyclerView and lets the user change them in place.
 * Each row shows the app label and icon plus a state button whose icon and tint depend on whether
 * protection is global and whether the entry is enabled. Tapping the row or the button goes to
 * toggleEnableItem, which saves the flipped flag through TargetAppDB (ExceptionAppDB when
 * protection is global, as the rows are then exceptions) and redraws the list. The
 * context menu's remove action goes to deleteItem. The adapter and each holder keep only weak
 * references upward, to the activity and to the adapter, and each handler returns early once its
 * target is gone.
 */
package com.privenex.screenshotblocker.main;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.privenex.screenshotblocker.App;
import com.privenex.screenshotblocker.AppController;
import com.privenex.screenshotblocker.R;
import com.privenex.screenshotblocker.db.AppEntity;
import com.privenex.screenshotblocker.db.ExceptionAppDB;
import com.privenex.screenshotblocker.db.TargetAppDB;
import com.privenex.screenshotblocker.model.TargetAppEntry;
import com.privenex.screenshotblocker.pro.ProConfig;
import com.privenex.screenshotblocker.pro.ProHelper;
import com.privenex.screenshotblocker.server.ServerManager;
import com.privenex.screenshotblocker.utils.UiUtil;
import com.privenex.taflib.helpers.LogHelper;
import com.privenex.taflib.helpers.ThemeHelper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class TargetAppsAdapter extends RecyclerView.Adapter<TargetAppsAdapter.RecyclerViewHolder> {
    private Context mContext;
    private List<TargetAppEntry> mData;
    /**
     * Held weakly so the adapter does not keep the activity alive; binding, the context menu and
     * the upgrade callback all check it before use.
     */
    private WeakReference<Activity> mActivityPtr;

    public static String TAG = "TargetAppsAdapter";

    @Override
    public int getItemCount() {
        return mData.size();
    }

    public TargetAppsAdapter(Activity activity) {
        mActivityPtr = new WeakReference<>(activity);
        mContext = activity.getApplicationContext();

        mData = new ArrayList<>();
    }

    /**
     * Returns null for any position outside the list, including -1 (RecyclerView.NO_POSITION),
     * which getAdapterPosition gives for a holder that is no longer bound; callers stop on null.
     */
    public TargetAppEntry getItem(int position) {
        if (position >= 0 && position < getItemCount()) {
            return mData.get(position);
        }
        return null;
    }

    @Override
    public RecyclerViewHolder onCreateViewHolder(
            ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(mActivityPtr.get())
                .inflate(R.layout.row_target_app, parent, false);
        return new RecyclerViewHolder(v, this);
    }

    @Override
    public void onBindViewHolder(
            RecyclerViewHolder holder, int position) {
        Activity activity = mActivityPtr.get();
        // With the activity gone there is no theme to read the tints from, so the row is left as
        // it was.
        if (activity == null) return;

        TargetAppEntry item = mData.get(position);

        // The state button reads its row position back from the tag
        holder.stateIcon.setTag(position);
        holder.appName.setText(item.getAppTitle());
        holder.appIcon.setImageDrawable(item.getAppIcon());

        Drawable drawable = null;

        int enabledColor = ThemeHelper.getColor(activity, R.attr.tintAppEnabled);
        int disabledColor = ThemeHelper.getColor(activity, R.attr.tintAppDisabled);
        int excludedColor = ThemeHelper.getColor(activity, R.attr.tintAppExcluded);


        LogHelper.log(TAG,"isGloballyActivated " + ServerManager.isGloballyActivated());

        // Without global protection the rows are target apps and use the protection icon, tinted
        // enabled or disabled; with it they are excepted apps and use the safe icon, tinted
        // excluded when enabled.
        if ( !ServerManager.isGloballyActivated() ) {
            if (item.getEntity().getEnabled()) {
                drawable = UiUtil.tintIcon(activity, R.drawable.ic_protection_state, enabledColor);
                holder.stateIcon.setImageDrawable(drawable);
            } else {
                drawable = UiUtil.tintIcon(activity, R.drawable.ic_protection_state, disabledColor);
                holder.stateIcon.setImageDrawable(drawable);
            }
        } else {
            if (item.getEntity().getEnabled()) {
                drawable = UiUtil.tintIcon(activity, R.drawable.ic_safe, excludedColor);
                holder.stateIcon.setImageDrawable(drawable);
            } else {
                drawable = UiUtil.tintIcon(activity, R.drawable.ic_safe, disabledColor);
                holder.stateIcon.setImageDrawable(drawable);
            }
        }
    }

    /**
     * The caller's list becomes the adapter's own without a copy, so later removals in deleteItem
     * change that list too; clear() likewise empties whichever list was set before.
     */
    public void setData(List<TargetAppEntry> data) {
        mData.clear();
        if (data != null) {
            mData = data;
            notifyDataSetChanged();
        }
    }


    /**
     * Holds the views of one row and routes its input: a tap on the row or on the state button
     * toggles the entry, and a long press opens the context menu.
     */
    static class RecyclerViewHolder extends RecyclerView.ViewHolder implements
            View.OnClickListener, View.OnCreateContextMenuListener {
        public static String TAG = "RecyclerViewHolder";

        private WeakReference<TargetAppsAdapter> mAdapterPtr;

        private Context mContext;
        public ImageView appIcon;
        public TextView appName;
        public ImageButton stateIcon;

        public RecyclerViewHolder(View container, TargetAppsAdapter adapter) {
            super(container);


            mAdapterPtr = new WeakReference<>(adapter);
            mContext = adapter.mContext.getApplicationContext();

            // Gives the row the theme's standard pressed feedback; the theme is read from the
            // activity through the adapter's weak reference, so the activity has to be present
            // when the holder is built.
            int resId = ThemeHelper.getResourceId(adapter.mActivityPtr.get(), android.R.attr.selectableItemBackground);
            container.setBackgroundResource(resId);
            container.setClickable(true);

            container.setOnCreateContextMenuListener(this);
            container.setOnClickListener(this);

            appIcon = container.findViewById(R.id.app_icon);
            appName = container.findViewById(R.id.app_name);


            stateIcon = container.findViewById(R.id.state_icon);
            stateIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    TargetAppsAdapter adapter = mAdapterPtr.get();
                    if (adapter == null) return;

                    // The position comes from the tag set in onBindViewHolder, not from
                    // getAdapterPosition, so it is the index the row had when it was last bound.
                    int position = (int) v.getTag();
                    adapter.toggleEnableItem(position);
                }
            });

        }

        @Override
        public void onCreateContextMenu(ContextMenu menu, View v,
                                        ContextMenu.ContextMenuInfo menuInfo) {
            TargetAppsAdapter adapter = mAdapterPtr.get();
            if (adapter == null) return;

            if (adapter.mActivityPtr.get() != null) {
                MenuInflater inflater = adapter.mActivityPtr.get().getMenuInflater();
                inflater.inflate(R.menu.context_menu_target_apps, menu);
                // Every inflated item gets the same listener; it acts only on action_remove and
                // returns false for other items, so they go on to the usual menu handling.
                for (int i = 0; i < menu.size(); i++) {
                    MenuItem item = menu.getItem(i);
                    item.setOnMenuItemClickListener(mOnMyActionClickListener);
                }

            }
        }

        @Override
        public void onClick(View v) {
            TargetAppsAdapter adapter = mAdapterPtr.get();
            if (adapter == null) return;

            adapter.toggleEnableItem(getAdapterPosition());
        }

        private final MenuItem.OnMenuItemClickListener mOnMyActionClickListener
                = new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {

                TargetAppsAdapter adapter = mAdapterPtr.get();
                if (adapter == null) return false;

                int position = RecyclerViewHolder.this.getAdapterPosition();
                if (item.getItemId() == R.id.action_remove) {
                    adapter.deleteItem(position);
                    return true;
                }
                return false;
            }
        };
    }

    private void deleteItem(int position) {
        TargetAppEntry entry = getItem(position);
        if (entry == null) return;

        AppEntity entity = entry.getEntity();
        // The entity is read back from the database by id, and that stored copy is the one
        // deleted, not the in-memory one held by the entry.
        if ( ServerManager.isGloballyActivated() ) {
            ExceptionAppDB.delete(ExceptionAppDB.getOne(entity.getId()));
        } else {
            TargetAppDB.delete(TargetAppDB.getOne(entity.getId()));
        }
        // Removing by index relies on mData still matching the positions the rows were bound with;
        // notifyDataSetChanged then rebinds every row, which also refreshes the position tags on
        // the state buttons.
        mData.remove(position);
        notifyDataSetChanged();

    }

    private void toggleEnableItem(int position) {
        TargetAppEntry entry = getItem(position);
        if (entry == null) return;

        AppEntity entity = entry.getEntity();

        // Only turning an app on in non-global mode is limited; turning one off, or any toggle
        // while protection is global, skips the check.
        if ( !ServerManager.isGloballyActivated() ) {

            boolean value = !entity.getEnabled();
            if ( value ) {
                if ( checkProRestriction() ) {
                    return;
                }
            }

            entity.setEnabled(value);
            // The same entity object held by the entry is changed and saved, so the row shows the
            // new flag when it is rebound.
            TargetAppDB.update(entity);
        } else {
            entity.setEnabled(!entity.getEnabled());
            ExceptionAppDB.update(entity);
        }

        notifyDataSetChanged();
    }


    /**
     * Returns true and offers an upgrade when a non-pro user already has at least
     * ProConfig.RESTRICTION_MAX_APPS enabled target apps, counted fresh from TargetAppDB each
     * call; with a limit of 3 and 3 apps enabled, a fourth is refused.
     */
    private boolean checkProRestriction() {
        Activity activity = mActivityPtr.get();

        if ( TargetAppDB.getEnabledApps().size() >= ProConfig.RESTRICTION_MAX_APPS &&  !App.isPro() ){
            ProHelper.alertMaxAppsRestriction(activity, new Runnable() {
                @Override
                public void run() {
                    // The upgrade runs through the activity cast to AppController, so the hosting
                    // activity has to implement it.
                    if (mActivityPtr.get() == null) return;
                    ((AppController) mActivityPtr.get()).upgrader().upgrade();
                }
            });

            return true;
        }

        return false;
    }
}
