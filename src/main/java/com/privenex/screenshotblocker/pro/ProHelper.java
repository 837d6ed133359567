/*
 * Handles the free-versus-pro split. It builds upgrade prompt dialogs whose positive button runs
 * an action the caller passes in. It saves the purchase state to settings and trims the stored
 * target apps down to the free limit when the app is not pro. It also picks the app title
 * according to the current pro state.
 */
package com.privenex.screenshotblocker.pro;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDialog;

import com.privenex.screenshotblocker.App;
import com.privenex.screenshotblocker.R;
import com.privenex.screenshotblocker.db.AppEntity;
import com.privenex.screenshotblocker.db.TargetAppDB;
import com.privenex.taflib.helpers.ThemeHelper;

import java.util.List;

public class ProHelper
{
    static String TAG = "ProHelper";

    public static void alertMaxAppsRestriction (Activity context, Runnable upgradeProAction) {
        // The configured limit is passed as the format argument of the message string.
        String msg = context.getResources().getString(R.string.pro_proFeatureDialog_maxAppsRestrictionMsg, ProConfig.RESTRICTION_MAX_APPS);
        AppCompatDialog dialog = getProFeatureMsgDialog(context, msg, upgradeProAction);
        // The dialog is shown right away, so the caller must pass an activity that can still host
        // a window.
        dialog.show();
    }


    /**
     * Returns the dialog without showing it, so callers can show it later or adjust it first.
     */
    public static AppCompatDialog getProFeatureMsgDialog(Activity context, String msg, Runnable upgradeProAction) {
        return setupDialog(context, msg, upgradeProAction);
    }

    public static void applyProState(boolean isPro){

        // App.FORCE_PRO overrides the passed flag, so no apps are removed while it is set.
        if(isPro || App.FORCE_PRO){
            // pro: nothing is deleted
        }
        else {
            List<AppEntity> apps = TargetAppDB.getAll();
            // Keeps the first RESTRICTION_MAX_APPS entries in the order getAll returns them and
            // deletes the rest. With a limit of 7 and 9 stored apps, indices 7 and 8 are deleted;
            // with exactly 7, the loop body never runs.
            if(apps.size() >= ProConfig.RESTRICTION_MAX_APPS){
                for(int i=ProConfig.RESTRICTION_MAX_APPS;i<apps.size();i++){
                    TargetAppDB.delete(apps.get(i));
                }
            }
        }
    }


    public static void updateProState(boolean isPro) {
        // The flag is saved before trimming, so later calls to App.isPro see the new state.
        App.settings().setIsAppUpgraded(isPro);
        ProHelper.applyProState(isPro);
    }

    public static String getAppTitle(Context context) {
        if(App.isPro()){
            return context.getResources().getString(R.string.app_name_pro);
        }
        else {
            return context.getResources().getString(R.string.app_name_free);
        }
    }

    private static AppCompatDialog setupDialog(Activity context, String msg, Runnable upgradeProAction) {
        String title = context.getString(R.string.pro_proFeatureDialog_title);

        // The dialog style comes from the activity theme's customDialog attribute, not from a
        // fixed style.
        int themeId = ThemeHelper.getResourceId(context, R.attr.customDialog);
        AlertDialog.Builder builder = new AlertDialog.Builder(context, themeId);

        builder.setIcon(R.mipmap.ic_launcher);
        builder.setTitle(title);
        builder.setMessage(msg);

        builder.setPositiveButton(R.string.pro_proFeatureDialog_okBtn, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                upgradeProAction.run();
            }
        });

        // A null listener means the cancel button only dismisses the dialog.
        builder.setNegativeButton(R.string.pro_proFeatureDialog_cancelBtn, null);
        AlertDialog dialog = builder.create();

        return dialog;
    }
}
