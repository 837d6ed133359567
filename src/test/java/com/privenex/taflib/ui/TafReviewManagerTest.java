/*
 * Runs under Robolectric through AppTestBase. One test checks that pressing back on MainActivity
 * finishes it. The other drives TafReviewManager.canRequestReview by changing the shadowed
 * package's first install time and the rateDialog preferences between calls on the same manager.
 */
package com.privenex.taflib.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.format.DateUtils;

import com.privenex.screenshotblocker.AppTestBase;
import com.privenex.screenshotblocker.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class TafReviewManagerTest extends AppTestBase {

    @Test
    public void leavingTheMainScreenFinishesIt() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void promptsWaitADayThenAMonthAndStopAtFive() {
        long now = System.currentTimeMillis();
        long day = DateUtils.DAY_IN_MILLIS;
        // Half a day after install is too early, so no review may be requested yet.
        shadowOf(app().getPackageManager()).getInternalMutablePackageInfo(app().getPackageName()).firstInstallTime = now - day / 2;
        SharedPreferences prefs = app().getSharedPreferences("rateDialog", Context.MODE_PRIVATE);
        TafReviewManager review = new TafReviewManager(app());
        assertFalse(review.canRequestReview());

        // A full day since install is enough when nothing has been prompted.
        shadowOf(app().getPackageManager()).getInternalMutablePackageInfo(app().getPackageName()).firstInstallTime = now - day;
        assertTrue(review.canRequestReview());

        // After one prompt, 29 days since it is refused and 30 days is accepted, so the gap is at
        // least thirty days.
        prefs.edit().putLong("prefPromptCount", 1).putLong("prefPromptTime", now - 29 * day).commit();
        assertFalse(review.canRequestReview());
        prefs.edit().putLong("prefPromptTime", now - 30 * day).commit();
        assertTrue(review.canRequestReview());
        // With a count of five, further prompts are refused even though thirty days have passed.
        prefs.edit().putLong("prefPromptCount", 5).commit();
        assertFalse(review.canRequestReview());
    }
}
