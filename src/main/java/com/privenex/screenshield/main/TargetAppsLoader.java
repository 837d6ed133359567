/*
 * Builds, off the UI thread, the TargetAppEntry rows for the target-apps screen from two
 * TargetAppDB groups, each sorted by the apps' visible labels, with the first group placed first.
 * In global mode the groups are excluded then included apps; otherwise they are enabled then
 * disabled apps. The rest follows the usual AsyncTaskLoader lifecycle. The last result is cached
 * in mEntries and redelivered on start, and a new load runs only when the content changed or
 * nothing is cached.
 */
package com.privenex.screenshield.main;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

import com.privenex.screenshield.App;
import com.privenex.screenshield.db.TargetAppDB;
import com.privenex.screenshield.db.TargetAppEntity;
import com.privenex.screenshield.model.TargetAppEntry;
import com.privenex.screenshield.server.ServerManager;
import com.privenex.taflib.helpers.PackageHelper;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class TargetAppsLoader extends AsyncTaskLoader<List<TargetAppEntry>> {
    private static final String TAG = TargetAppsLoader.class.getSimpleName();

    /**
     * Orders by app label from PackageHelper, not by package name, using a Collator so ordering
     * follows the default locale's rules. Labels are looked up on every comparison, so sorting n
     * apps costs about n log n label lookups.
     */
    private static final Comparator<TargetAppEntity> ALPHA_COMPARATOR = new Comparator<TargetAppEntity>() {
        private final Collator sCollator = Collator.getInstance();
        @Override
        public int compare(TargetAppEntity object1, TargetAppEntity object2) {
            String title1 =  PackageHelper.getAppLabel(App.getContext(),object1.getPackage());
            String title2 =  PackageHelper.getAppLabel(App.getContext(),object2.getPackage());
            return sCollator.compare(title1, title2);
        }
    };


    Context mContext;
    private List<TargetAppEntry> mEntries;

    public TargetAppsLoader(Context context) {
        super(context);
        mContext = context.getApplicationContext();
    }

    @Override
    public List<TargetAppEntry> loadInBackground() {
        List<TargetAppEntity> list1, list2;
        if (ServerManager.isGloballyActivated()) {
            list1 = TargetAppDB.getExcludedApps();
            list2 = TargetAppDB.getIncludedApps();
        }
        else {
            list1 = TargetAppDB.getEnabledApps();
            list2 = TargetAppDB.getDisabledApps();
        }

        List<TargetAppEntry> entries = new ArrayList<TargetAppEntry>();

        // Collections.sort reorders the returned lists in place. Sorting each group separately
        // keeps the flag grouping: enabled [Maps, Chat] and disabled [Browser] give Chat, Maps,
        // Browser.
        Collections.sort(list1, ALPHA_COMPARATOR);
        Collections.sort(list2, ALPHA_COMPARATOR);

        for (TargetAppEntity packageData : list1) {
            TargetAppEntry entry = new TargetAppEntry(mContext, packageData);
            entries.add(entry);
        }

        for (TargetAppEntity packageData : list2) {
            TargetAppEntry entry = new TargetAppEntry(mContext, packageData);
            entries.add(entry);
        }

        return entries;
    }

    /* Runs on the UI thread */
    @Override
    public void deliverResult(List<TargetAppEntry> data) {
        // A result that arrives after reset is dropped instead of being cached.
        if (isReset() && data != null) {
            // An async query came in while the loader is stopped
            releaseResources(data);
            return;
        }

        // The previous result is kept until the new one has been delivered, then released.
        List<TargetAppEntry> oldData = mEntries;
        mEntries = data;

        if (isStarted()) {
            // If the Loader is currently started, we can immediately
            // deliver its results.
            super.deliverResult(data);
        }

        // At this point we can release the resources associated with
        // 'oldData' if needed; now that the new result is delivered we
        // know that it is no longer in use.
        if (oldData != null && oldData != data) {
            releaseResources(oldData);
        }
    }

    /**
     * Handles a request to start the Loader.
     */
    @Override
    protected void onStartLoading() {
        if (mEntries != null) {
            // If we currently have a result available, deliver it
            // immediately.
            deliverResult(mEntries);
        }

        // takeContentChanged returns and clears the pending-change flag, so one change triggers
        // exactly one reload.
        if (takeContentChanged() || mEntries == null) {
            // If the data has changed since the last time it was loaded
            // or is not currently available, start a load.
            forceLoad();
        }
    }


    @Override
    protected void onStopLoading() {
        // Attempt to cancel the current load task if possible.
        cancelLoad();
    }

    /**
     * Handles a request to cancel a load.
     */
    @Override
    public void onCanceled(List<TargetAppEntry> data) {
        super.onCanceled(data);

        // At this point we can release the resources associated with 'data'
        // if needed.
        releaseResources(data);
    }

    /**
     * Handles a request to completely reset the Loader.
     */
    @Override
    protected void onReset() {
        // Ensure the loader is stopped
        onStopLoading();

        // At this point we can release the resources associated with 'mEntries'
        // if needed.
        if (mEntries != null) {
            // With mEntries null, the next start forces a fresh load.
            releaseResources(mEntries);
            mEntries = null;
        }
    }

    /**
     * Helper function to take care of releasing resources associated
     * with an actively loaded data set.
     */
    private void releaseResources(List<TargetAppEntry> data) {
        // For a simple List<> there is nothing to do.  For something
        // like a Cursor, we would close it here.
    }

    /**
     * Only delegates to the base implementation.
     */
    @Override
    public void forceLoad() {
        super.forceLoad();
    }
}
