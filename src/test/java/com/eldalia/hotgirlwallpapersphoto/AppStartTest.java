/*
 * Checks the application's start. A first start leaves the database file, a stored version of 3
 * and no favourites. A start with version 2 stored ends at version 3, with the auto-change albums
 * gone and the favourite intact.
 */
package com.eldalia.hotgirlwallpapersphoto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.eldalia.util.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void firstStartCreatesTheDatabaseAndStoresVersion3() {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app.getDatabasePath("wallpapers.db").exists());
        assertEquals(3, Utils.getVersion(app));
        // Robolectric creates the application and runs its onCreate before each test, so dbHelper
        // is ready here.
        assertEquals(0, ThTeSoftApp.dbHelper.getLinkFavorite().size());
    }

    @Test
    public void startWithAnOlderVersionRecreatesTheDatabaseAndKeepsFavourites() {
        Application app = RuntimeEnvironment.getApplication();
        ImageItem item = new ImageItem();
        item.setName("1001_a.jpg");
        item.setUrl("http://photos/1001_a_b.jpg");
        item.setUrlDetail("http://photos/1001_a_z.jpg");
        ThTeSoftApp.dbHelper.insertLink(item);
        ThTeSoftApp.dbHelper.insertAuto(new AutoChangeItem());
        ThTeSoftApp.dbHelper.close();
        Utils.setVersion(app, 2);

        // The anonymous subclass can call the protected attachBaseContext, so onCreate runs with
        // the same context and sees the older stored version, as it would when the system starts
        // the app.
        new ThTeSoftApp() {{ attachBaseContext(app); }}.onCreate();

        assertEquals(3, Utils.getVersion(app));
        assertEquals(0, ThTeSoftApp.dbHelper.getListAutoItem().size());
        ImageItem kept = ThTeSoftApp.dbHelper.getLinkFavorite().get(0);
        assertEquals("http://photos/1001_a_z.jpg", kept.getUrlDetail());
        assertTrue(ThTeSoftApp.dbHelper.checkLink("1001_a.jpg") > 0);
    }
}
