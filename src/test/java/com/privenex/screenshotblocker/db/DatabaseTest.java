package com.privenex.screenshotblocker.db;

import android.database.sqlite.SQLiteDatabase;

import com.privenex.screenshotblocker.App;
import com.privenex.screenshotblocker.AppTestBase;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class DatabaseTest extends AppTestBase {

    @Test
    public void targetAppsAreStoredUpdatedAndDeleted() {
        AppEntity app = new AppEntity("com.example.bank");
        TargetAppDB.add(app);
        assertTrue(TargetAppDB.exists("com.example.bank"));
        assertFalse(ExceptionAppDB.exists("com.example.bank"));

        app.setEnabled(false);
        TargetAppDB.update(app);
        assertFalse(TargetAppDB.getOne(app.getId()).getEnabled());
        assertEquals(1, TargetAppDB.getDisabledApps().size());
        assertEquals(0, TargetAppDB.getEnabledApps().size());

        TargetAppDB.delete(app);
        assertNull(TargetAppDB.getOneByPackage("com.example.bank"));
    }

    @Test
    public void exceptionsAreStoredUpdatedAndDeleted() {
        AppEntity target = new AppEntity("com.example.notes");
        TargetAppDB.add(target);
        AppEntity exception = new AppEntity("com.example.notes");
        ExceptionAppDB.add(exception);
        assertEquals(target.getId(), exception.getId());

        exception.setEnabled(false);
        ExceptionAppDB.update(exception);
        assertFalse(ExceptionAppDB.getOne(exception.getId()).getEnabled());
        assertTrue(TargetAppDB.getOne(target.getId()).getEnabled());
        assertEquals(1, ExceptionAppDB.getDisabledApps().size());

        ExceptionAppDB.delete(exception);
        assertFalse(ExceptionAppDB.exists("com.example.notes"));
        assertTrue(TargetAppDB.exists("com.example.notes"));
    }

    @Test
    public void upgradeFromVersion2KeepsTheTargetsAndAddsTheExceptions() {
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(app().getDatabasePath("screenshield"), null);
        old.execSQL("CREATE TABLE Alarm(id INTEGER PRIMARY KEY,package TEXT,protected INTEGER,safe INTEGER,listType INTEGER)");
        old.execSQL("INSERT INTO Alarm(package,protected,safe,listType) VALUES('com.example.bank',1,0,0)");
        old.setVersion(2);
        old.close();

        assertTrue(TargetAppDB.getOneByPackage("com.example.bank").getEnabled());
        ExceptionAppDB.add(new AppEntity("com.example.notes"));
        assertTrue(ExceptionAppDB.exists("com.example.notes"));
        assertEquals(3, App.getDbHelper().getReadableDatabase().getVersion());
    }
}
