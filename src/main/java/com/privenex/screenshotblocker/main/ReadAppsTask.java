/*
 * Loads the app list for the main screen off the UI thread and hands it to a listener.
 * doInBackground reads the exception list when protection is global and the target list otherwise.
 * It sorts enabled and disabled apps separately by their installed label and wraps each one in a
 * TargetAppEntry. onPostExecute then passes the finished list on the main thread. The listener has
 * to be set before the task finishes, or the result is dropped.
 */
package com.privenex.screenshotblocker.main;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

import com.privenex.screenshotblocker.App;
import com.privenex.screenshotblocker.db.AppEntity;
import com.privenex.screenshotblocker.db.ExceptionAppDB;
import com.privenex.screenshotblocker.db.TargetAppDB;
import com.privenex.screenshotblocker.model.TargetAppEntry;
import com.privenex.screenshotblocker.server.ServerManager;
import com.privenex.taflib.helpers.PackageHelper;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ReadAppsTask extends AsyncTask<Void, Void, List<TargetAppEntry>> {
    List<String> apps;
    List<TargetAppEntry> entries;
    Handler mHandler;
    int mParamCount = 0;
    public static String TAG = "ReadAppsTask";

    public ReadAppsTask(Handler handler) {
        mHandler = handler;
        apps = new ArrayList<>();
        entries = new ArrayList<>();

    }

    public void setListener(Listener listener) {
        mListener = listener;
    }

    Listener mListener;

    @Override
    protected List<TargetAppEntry> doInBackground(Void... params) {
        if (mHandler == null) mHandler = new Handler(Looper.getMainLooper());
        Context context = App.getContext();


        List<AppEntity> enabledApps = null;
        List<AppEntity> disabledApps = null;


        // When protection is global, the list shows the excepted apps instead of the targets
        if ( ServerManager.isGloballyActivated() ) {
            enabledApps = ExceptionAppDB.getEnabledApps();
            disabledApps = ExceptionAppDB.getDisabledApps();
        } else {
            enabledApps = TargetAppDB.getEnabledApps();
            disabledApps = TargetAppDB.getDisabledApps();
        }

        List<TargetAppEntry> result = new ArrayList<>();
        // Each group is sorted on its own, so every enabled app comes before every disabled one:
        // an enabled app labelled Zed is listed ahead of a disabled app labelled Alpha.
        Collections.sort(enabledApps, ALPHA_COMPARATOR);
        Collections.sort(disabledApps, ALPHA_COMPARATOR);

        for (AppEntity entity : enabledApps) {
            result.add(new TargetAppEntry(context, entity));
        }
        for (AppEntity entity : disabledApps) {
            result.add(new TargetAppEntry(context, entity));
        }

        return result;
    }

    @Override
    protected void onPostExecute(List<TargetAppEntry> result) {
        if (result == null) {
            return;
        }

        if (mListener != null) {
            mListener.onReadAppsCompleted(result);
        }
    }

    /**
     * Orders entries by the label installed for each package, using a Collator for the default
     * locale, so the order follows locale rules rather than raw character codes; labels are looked
     * up again on every comparison rather than cached.
     */
    private static final Comparator<AppEntity> ALPHA_COMPARATOR = new Comparator<AppEntity>() {
        private final Collator sCollator = Collator.getInstance();

        @Override
        public int compare(AppEntity object1, AppEntity object2) {
            String label1 = PackageHelper.getAppLabel(App.getContext(), object1.getPackage());
            String label2 = PackageHelper.getAppLabel(App.getContext(), object2.getPackage());
            return sCollator.compare(label1, label2);
        }
    };


    public interface Listener {
        void onReadAppsCompleted(List<TargetAppEntry> data);
    }

}
