/*
 * Starts outside screens through intents. openURL sends a VIEW intent for a link, and
 * showAppInfoPage opens the system app-details settings page for a package. Both catch and log any
 * failure, and only showAppInfoPage reports the outcome as a boolean.
 */
package com.privenex.taflib.helpers;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.appcompat.app.AppCompatActivity;

public class IntentHelper {

  public static   String TAG = "IntentHelper";

  public static void openURL (Context activityContext, String link) {
    try {
      // add schema if it is missing
      String url = link;
      if(!url.contains("://")){
        url = "http://" + url;
      }

      Intent viewIntent =
              new Intent("android.intent.action.VIEW",
                      Uri.parse(url));
      // A new task is required so the intent can also start from a context that is not an
      // activity.
      viewIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      activityContext.startActivity(viewIntent);
    }catch(Exception e) {
      LogHelper.logx(TAG, "openURL", e);
    }
  }

  public static boolean showAppInfoPage(Context context, String packageName) {
    Intent intent;
    try {
      intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
      intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
      intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
      intent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
      // Contexts that are not an AppCompatActivity, including plain activities, get a new-task
      // flag so startActivity can run outside an activity stack.
      if(!(context instanceof AppCompatActivity)){
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      }

      // The data takes the form "package:com.example.app".
      intent.setData(Uri.parse("package:" + packageName));
      context.startActivity(intent);

      return true;
    }catch (Exception e){
      LogHelper.logx(e);
      return false;
    }

  }
}
