/*
 * Connects the shared purchase-checking base class to this app. It supplies the key and product
 * id, reads the saved pro flag through App, and forwards each reported purchase state to
 * ProHelper, which saves it and trims the target apps.
 */
package com.privenex.screenshotblocker.pro;

import androidx.appcompat.app.AppCompatActivity;

import com.privenex.screenshotblocker.App;
import com.privenex.taflib.helpers.LogHelper;
import com.privenex.taflib.helpers.UpgraderBase;

public class Upgrader extends UpgraderBase {

    static String TAG = "Upgrader";

    public Upgrader(AppCompatActivity context) {
        super(context, "YOUR_BASE64_LICENSE_PUBLIC_KEY", "com.privenex.screenshotblocker.permanent.pro");
        // Checking is turned off whenever FORCE_PRO is set.
        setEnabled(!App.FORCE_PRO);
    }

    @Override
    protected boolean getSavedProState() {
        return App.isPro();
    }

    @Override
    protected void updateProState(boolean isPro) {
        LogHelper.log(TAG, "updateProState "+isPro);
        ProHelper.updateProState(isPro);
    }
}
