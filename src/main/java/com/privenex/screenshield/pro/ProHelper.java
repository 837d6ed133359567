/*
 * Keeps the stored upgrade flag and the list of target apps in line with the pro state, and builds
 * the dialogs shown when a free user reaches a limit. updateProState saves the flag and then calls
 * applyProState, which deletes stored target apps over the limit unless the flag or App.FORCE_PRO
 * is set. alertMaxAppsRestriction puts the limit into a message and shows a dialog from
 * setupDialog, whose positive button runs the caller's upgrade callback.
 */
package com.privenex.screenshield.pro;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatDialog;

import com.privenex.screenshield.App;
import com.privenex.screenshield.db.TargetAppDB;
import com.privenex.screenshield.db.TargetAppEntity;
import com.privenex.screenshotblocker.R;
import com.privenex.taflib.helpers.ThemeHelper;

import java.util.List;

/**
 * Manages the pro (upgraded) state of the app and the pro-feature dialogs.
 */
public class ProHelper
{
	static String TAG = ProHelper.class.getSimpleName();

	// Per App Pro Features -----------------------------------------
	// update the stored pro version status.
	public static void updateProState(boolean isPro)
	{
		App.settings().setIsAppUpgraded(isPro);
		applyProState(isPro);
	}
	
	// ----------------------------------------------------

	// Enforces the free version app limit when the user isn't pro.
	public static void applyProState(boolean isPro)
	{
		// App.FORCE_PRO overrides a false flag, so with it set no stored apps are ever deleted
		// here.
		if (!isPro && !App.FORCE_PRO)
		{

			// check for app number limit:
			List<TargetAppEntity> apps = TargetAppDB
					.getAll();

			int maxApps = ProConfig.RESTRICTION_MAX_APPS;
			// Pruning starts once the count reaches the limit, not only when it goes past it.
			if (apps.size() >= maxApps)
			{


				// Deletion starts at index maxApps - 1 in getAll order, so which apps remain
				// depends on that order; the list itself is not changed, so the indexes stay valid
				// while rows are deleted.
				for(int i=maxApps - 1; i<apps.size();i++)
					TargetAppDB.delete(apps.get(i));
			}

		}

	}

	// ----------------------------------------------------
	public static void alertMaxAppsRestriction(Activity activity, Runnable upgradeRunnable )
	{

		// The limit is passed as the format argument of the string resource, so the message always
		// matches ProConfig.RESTRICTION_MAX_APPS.
		String msg = activity.getResources().getString(
				R.string.pro_proFeatureDialog_maxAppsRestrictionMsg,
				ProConfig.RESTRICTION_MAX_APPS);
		AppCompatDialog dialog = ProHelper.getProFeatureMsgDialog(activity, msg,
				upgradeRunnable
		);
		dialog.show();
	}

	public static AppCompatDialog getProFeatureMsgDialog(Activity context,
		  String msg, Runnable upgradeRunnable )
	{
		return setupDialog(context, msg, upgradeRunnable    );
	}

	public static String getAppTitle(Context context)
	{
		String title;
		// The title follows the current pro state, so callers should fetch it again after the
		// state changes.
		if (App.isPro())
		{
			title = context.getResources().getString(
					R.string.app_name_pro);
		}
		else
		{
			title = context.getResources().getString(
					R.string.app_name_free);
		}
		return title;
	}



	private static AppCompatDialog setupDialog(final Activity context, 
										String msg,
										final Runnable upgradeRunnable)
	{
		String title = context
				.getString(R.string.pro_proFeatureDialog_title);

		// The dialog theme comes from the customDialog attribute of the activity's theme.
		int dialogTheme = ThemeHelper.getResourceId(context, R.attr.customDialog);
		AlertDialog.Builder builder;
		
		builder = new AlertDialog.Builder(context, dialogTheme);

		builder.setIcon(R.mipmap.ic_launcher);
		builder.setTitle(title);
		builder.setMessage(msg);
		builder.setPositiveButton(R.string.pro_proFeatureDialog_okBtn, new DialogInterface.OnClickListener()
				{

					@Override
					public void onClick(DialogInterface dialog, int which)
					{
							// upgradeRunnable must not be null, or this click throws a
							// NullPointerException.
							upgradeRunnable.run();
					}

		});
		// A null listener makes the cancel button only close the dialog.
		builder.setNegativeButton(R.string.pro_proFeatureDialog_cancelBtn, null);

		// The dialog is returned unshown; the caller decides when to call show().
		AppCompatDialog dialog = builder.create();
		return dialog;
	}
}
