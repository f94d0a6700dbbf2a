/*
 * Tests the launcher splash. It checks the network, asks the local photo server for the photo
 * total and stores it, then opens MainActivity with the newest page two seconds later. It also
 * fetches a config that overwrites MyConfig fields. Failures lead to dialogs that end with the
 * downloaded photos opened offline. Every MyConfig field starts each test as old, so a test can
 * tell which keys the config set; nextDialog and tap drive the dialogs on the main looper.
 */
package com.eldalia.hotgirlwallpapersphoto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;

import standin.LocalServer;

@RunWith(RobolectricTestRunner.class)
public class SplashTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private LocalServer server;

    /**
     * The MyConfig fields are static and would otherwise keep values from an earlier test, so each
     * is reset to old.
     */
    @Before
    public void oldConfig() {
        MyConfig.FB_ADS_BANNER_PLACEMENT_ID = MyConfig.FB_ADS_BANNER_2_PLACEMENT_ID = "old";
        MyConfig.FB_ADS_INTERSTITIAL_PLACEMENT_ID = MyConfig.FB_ADS_INTERSTITIAL_2_PLACEMENT_ID = "old";
        MyConfig.FB_ADS_INTERSTITIAL_3_PLACEMENT_ID = MyConfig.RATE = MyConfig.CONTENT = "old";
        MyConfig.NOT_NOW = MyConfig.SHOW = "old";
    }

    @After
    public void stopServer() {
        if (server != null) {
            server.stop();
        }
    }

    private Activity splash() {
        return Robolectric.buildActivity(SplashScreenActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
    }

    /** The next dialog the splash shows after previous. */
    private static AlertDialog nextDialog(AlertDialog previous) throws Exception {
        return AppTestSupport.await(() -> {
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            return dialog != previous && dialog != null && dialog.isShowing() ? dialog : null;
        });
    }

    /**
     * Checks the button label before clicking, then idles the main looper so the click's work
     * runs. Returns the activity the splash started, or null if none.
     */
    private static Intent tap(Activity splash, AlertDialog dialog, int which, String text) {
        assertEquals(text, dialog.getButton(which).getText().toString());
        dialog.getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(splash).getNextStartedActivity();
    }

    private static void assertOpensDownloadedOffline(Intent intent) {
        assertEquals(DownloadedActivitiy.class.getName(), intent.getComponent().getClassName());
        assertTrue(intent.getBooleanExtra("offline", false));
    }

    @Test
    public void launcherLoadsConfigAndOpensTheNewestPageAfterTwoSeconds() throws Exception {
        server = AppTestSupport.server(AppTestSupport.photoFolder(25));
        // The splash stores the total when its page has come: the 2 s count from there.
        long[] loaded = new long[1];
        SharedPreferences.OnSharedPreferenceChangeListener listener = (prefs, key) -> loaded[0] = SystemClock.uptimeMillis();
        app.getSharedPreferences("flickr", Context.MODE_PRIVATE).registerOnSharedPreferenceChangeListener(listener);
        Activity splash = splash();
        AppTestSupport.await(() -> loaded[0] > 0);
        // Idles to 10 ms short of two seconds after that write. If the write came at 5000 ms and
        // it is now 5100, this idles 890 ms to 5990, so nothing has started yet; the next 20 ms
        // cross the mark.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(loaded[0] + 1990 - SystemClock.uptimeMillis()));
        assertNull(shadowOf(splash).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        Intent main = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // 25 photos give a stored total of 25 and two pages, 20 and 5, and the page handed over is
        // the 5-photo page 2.
        assertEquals(25, FlickrHelper.getCurrentImage(app));
        assertEquals(2, FlickrHelper.NUMBER_PAGE);
        ArrayList<ImageItem> page = (ArrayList<ImageItem>) main.getSerializableExtra("firstPage");
        assertEquals(5, page.size());
        assertTrue(page.get(0).getName().startsWith("2021_"));
        assertTrue(splash.isFinishing());

        // The config arrives separately after MainActivity is started, so the test waits for SHOW
        // to change before checking the other fields.
        AppTestSupport.await(() -> "Rate".equals(MyConfig.SHOW));
        assertEquals("local_banner_1", MyConfig.FB_ADS_BANNER_PLACEMENT_ID);
        assertEquals("local_interstitial_3", MyConfig.FB_ADS_INTERSTITIAL_3_PLACEMENT_ID);
        assertEquals("Rate us", MyConfig.RATE);
        assertEquals("Later", MyConfig.NOT_NOW);
    }

    @Test
    public void secondStartCountsTheNewImages() throws Exception {
        // The first start records 6 photos. With 3 more on the server, the second start toasts the
        // difference and stores the new total of 9.
        File folder = AppTestSupport.photoFolder(6);
        server = AppTestSupport.server(folder);
        AppTestSupport.startFromLauncher();
        AppTestSupport.addPhotos(folder, 3);
        AppTestSupport.startFromLauncher();
        assertEquals("3 new images.", ShadowToast.getTextOfLatestToast());
        assertEquals(9, FlickrHelper.getCurrentImage(app));
    }

    @Test
    public void offlineAtStartOffersTheDownloadedPhotos() throws Exception {
        ShadowConnectivityManager network = shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE));
        // Both mobile and wifi are marked disconnected, so the splash sees no network before
        // making any request.
        for (int type : new int[]{ConnectivityManager.TYPE_MOBILE, ConnectivityManager.TYPE_WIFI}) {
            network.setNetworkInfo(type, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                    type, 0, true, NetworkInfo.State.DISCONNECTED));
        }
        Activity splash = splash();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("No network connection.", shadowOf(dialog).getTitle());
        assertOpensDownloadedOffline(tap(splash, dialog, DialogInterface.BUTTON_NEGATIVE, "Downloaded"));
        assertTrue(splash.isFinishing());
    }

    @Test
    public void serverDownRetriesFiveTimesThenOffersTheDownloadedPhotos() throws Exception {
        // The server is started and stopped at once, so the splash's requests fail to connect.
        AppTestSupport.server(AppTestSupport.photoFolder(1)).stop();
        Activity splash = splash();
        AlertDialog dialog = null;
        // Each of five failures offers Try Again, and a retry starts no activity. The sixth dialog
        // still has Try Again, but its negative button reads Go to Downloaded.
        for (int i = 0; i < 5; i++) {
            dialog = nextDialog(dialog);
            assertEquals("Unable to connect to the server.", shadowOf(dialog).getMessage());
            assertNull(tap(splash, dialog, DialogInterface.BUTTON_POSITIVE, "Try Again"));
        }
        dialog = nextDialog(dialog);
        assertEquals("Try Again", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        assertOpensDownloadedOffline(tap(splash, dialog, DialogInterface.BUTTON_NEGATIVE, "Go to Downloaded"));
    }

    @Test
    public void pagesAndTotalFromTheAnswer() throws Exception {
        File folder = AppTestSupport.photoFolder(45);
        server = AppTestSupport.server(folder);
        // getNumberPage returns the photo total and sets NUMBER_PAGE; 45 photos make 3 pages.
        assertEquals(45, FlickrHelper.getNumberPage());
        assertEquals(3, FlickrHelper.NUMBER_PAGE);

        for (File photo : folder.listFiles()) {
            photo.delete();
        }
        // An empty folder gives a total of 0 and 0 pages.
        assertEquals(0, FlickrHelper.getNumberPage());
        assertEquals(0, FlickrHelper.NUMBER_PAGE);

        // NUMBER_PAGE is set to 3 first, so the check shows that a failed request resets it to 0.
        // server is cleared because it is already stopped.
        FlickrHelper.NUMBER_PAGE = 3;
        server.stop();
        assertEquals(0, FlickrHelper.getNumberPage());
        assertEquals(0, FlickrHelper.NUMBER_PAGE);
        server = null;
    }

    @Test
    public void configMissingAKeyKeepsThatKeyAndTheLaterOnes() throws Exception {
        // The config has no fb_in_1 key. The keys before it are applied, while that field and
        // every later one stay old, even fb_in_2, which the file does give.
        File config = File.createTempFile("walls", ".json");
        Files.writeString(config.toPath(), "{\"fb_bn_1\":\"new_1\",\"fb_bn_2\":\"new_2\",\"fb_in_2\":\"new_4\","
                + "\"fb_in_3\":\"new_5\",\"rate\":\"r\",\"content\":\"c\",\"not_now\":\"n\",\"show\":\"s\"}");
        server = LocalServer.start(AppTestSupport.photoFolder(1), config);
        server.pointAppHere();
        AppTestSupport.startFromLauncher();
        // This is the last key applied. The test waits on it because the config loads after
        // startFromLauncher returns.
        AppTestSupport.await(() -> "new_2".equals(MyConfig.FB_ADS_BANNER_2_PLACEMENT_ID));
        assertEquals("new_1", MyConfig.FB_ADS_BANNER_PLACEMENT_ID);
        assertEquals("old", MyConfig.FB_ADS_INTERSTITIAL_PLACEMENT_ID);
        assertEquals("old", MyConfig.FB_ADS_INTERSTITIAL_2_PLACEMENT_ID);
        assertEquals("old", MyConfig.SHOW);
    }
}
