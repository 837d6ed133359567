/*
 * Checks ProHelper.applyProState on a list two apps past the free limit: the pro state keeps all
 * of them, and the free state trims TargetAppDB to RESTRICTION_MAX_APPS entries with the first
 * added app still at the head.
 */
package com.privenex.screenshotblocker.pro;

import com.privenex.screenshotblocker.AppTestBase;
import com.privenex.screenshotblocker.db.AppEntity;
import com.privenex.screenshotblocker.db.TargetAppDB;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class ProHelperTest extends AppTestBase {

    @Test
    public void freeStateKeepsTheAllowedAppsOnly() {
        int pro = ProConfig.RESTRICTION_MAX_APPS + 2;
        for (int i = 0; i < pro; i++) TargetAppDB.add(new AppEntity("com.example.app" + i));

        ProHelper.applyProState(true);
        assertEquals(pro, TargetAppDB.getAll().size());

        ProHelper.applyProState(false);
        assertEquals(ProConfig.RESTRICTION_MAX_APPS, TargetAppDB.getAll().size());
        assertEquals("com.example.app0", TargetAppDB.getAll().get(0).getPackage());
    }
}
