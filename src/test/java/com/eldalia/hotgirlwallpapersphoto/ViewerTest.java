/*
 * Robolectric tests for ViewImageActivity, the photo pager that MainActivity's grid opens, running
 * against a local HTTP server that serves a generated photo folder. Each test creates its own
 * server and folder, and stopServer shuts the server down after every test, so each test must
 * assign server before it can fail. The tests check that the page counter and the like icon follow
 * the pager, that the download, wallpaper and share buttons work, that an interrupted download
 * leaves no file, and that the download cap stored through Utils is enforced.
 */
package com.eldalia.hotgirlwallpapersphoto;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.app.WallpaperManager;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.eldalia.util.Utils;
import com.newdevelopers.hotgirlwallpapersphoto.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

import standin.LocalServer;

@RunWith(RobolectricTestRunner.class)
public class ViewerTest {
    /**
     * The Robolectric application: its shadow grants or denies permissions, and it keys the stored
     * download count.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private LocalServer server;
    private File photos;

    @After
    public void stopServer() {
        server.stop();
    }

    /** Starts the app on a stand-in of count photos and taps the grid's photo at position. */
    private ViewImageActivity openViewer(int count, int position) throws Exception {
        photos = AppTestSupport.photoFolder(count);
        server = AppTestSupport.server(photos);
        AppTestSupport.grantStorage();
        // Resetting the count to zero gives the later check, that one download makes it 1, a known
        // starting value.
        Utils.setCountDownload(app, 0);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, AppTestSupport.startFromLauncher()).setup().get();
        GridView grid = (GridView) main.findViewById(R.id.layout_main_gridview);
        // getChildAt counts from the first visible child, so position must be among the rows the
        // grid has laid out; the id argument is just the position again.
        grid.performItemClick(grid.getChildAt(position), position, position);
        // Robolectric records the intent rather than launching the activity, so the viewer is
        // built from the intent that the grid tap would have started.
        return Robolectric.buildActivity(ViewImageActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
    }

    /**
     * Returns the resource id that the like button's current drawable was created from, so the
     * test can compare it with R.drawable ids.
     */
    private static int icon(ViewImageActivity viewer) {
        ImageButton like = (ImageButton) viewer.findViewById(R.id.layout_view_photo_btnlike_test);
        return shadowOf(like.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void swipeChangesTheCounterAndTheLikeIcon() throws Exception {
        ViewImageActivity viewer = openViewer(3, 0);
        ViewPager pager = (ViewPager) viewer.findViewById(R.id.layoutview_viewpager);
        TextView counter = (TextView) viewer.findViewById(R.id.layout_view_photo_txt);
        // The counter is one-based: item 0 of 3 reads "1 / 3".
        assertEquals("1 / 3", counter.getText().toString());
        assertEquals(R.drawable.ic_unfavoritewall, icon(viewer));
        viewer.findViewById(R.id.layout_view_photo_btnlike_test).performClick();
        assertEquals(R.drawable.ic_favoritewall, icon(viewer));

        // Moving to page 3 and back shows that the icon is worked out for each photo: only photo 1
        // was liked.
        pager.setCurrentItem(2);
        assertEquals("3 / 3", counter.getText().toString());
        assertEquals(R.drawable.ic_unfavoritewall, icon(viewer));
        pager.setCurrentItem(0);
        assertEquals("1 / 3", counter.getText().toString());
        assertEquals(R.drawable.ic_favoritewall, icon(viewer));

        viewer.findViewById(R.id.layout_view_photo_btnlike_test).performClick();
        assertEquals(R.drawable.ic_unfavoritewall, icon(viewer));
        // After unliking, the favourite table is empty, so the like and the unlike were both
        // stored rather than only shown.
        assertEquals(0, ThTeSoftApp.dbHelper.getLinkFavorite().size());
    }

    @Test
    public void downloadSetShareAndQuickSetFromATap() throws Exception {
        ViewImageActivity viewer = openViewer(3, 1);
        Utils.WIDTH_SCREEN = 120;
        Utils.HEIGHT_SCREEN = 160;
        // Grid position 1 maps to entry 1 of page 1, and the saved file takes that entry's name.
        ImageItem item = FlickrHelper.getLinkOfPage(1).get(1);
        File saved = new File(Utils.FOLDER_MAIN, item.getName());

        viewer.findViewById(R.id.action_menu_fab_download).performClick();
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        assertNotNull(progress.findViewById(R.id.layout_download_progressbar));
        // A count of 1 marks the end of the download, so the test waits on it instead of on the
        // dialog.
        AppTestSupport.await(() -> Utils.getCountDownload(app) == 1);
        assertFalse(progress.isShowing());
        // The saved copy must match the served file byte for byte.
        assertArrayEquals(Files.readAllBytes(new File(photos, "2002.jpg").toPath()), Files.readAllBytes(saved.toPath()));

        // The finished download may also have shown its one-in-ten completion dialog.
        int shown = ShadowDialog.getShownDialogs().size();
        // A second tap on a photo already saved shows a toast and opens no new dialog.
        viewer.findViewById(R.id.action_menu_fab_download).performClick();
        assertEquals("Download completed.", ShadowToast.getTextOfLatestToast());
        assertEquals(shown, ShadowDialog.getShownDialogs().size());

        viewer.findViewById(R.id.action_menu_fab_setwallpaper).performClick();
        // The wallpaper button starts a chooser, and the chooser wraps an ATTACH_DATA intent whose
        // content URI comes from the app's provider authority.
        Intent attach = shadowOf(viewer).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_ATTACH_DATA, attach.getAction());
        assertEquals("content", attach.getData().getScheme());
        assertEquals("com.eldalia.hotgirlwallpapersphoto.provider", attach.getData().getAuthority());

        viewer.findViewById(R.id.action_menu_fab_share).performClick();
        Intent share = shadowOf(viewer).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("com.eldalia.hotgirlwallpapersphoto.provider",
                ((Uri) share.getParcelableExtra(Intent.EXTRA_STREAM)).getAuthority());

        // Picking the lock screen from the context menu sets the wallpaper directly; the shadow
        // WallpaperManager then holds a lock-screen bitmap.
        viewer.onContextItemSelected(new RoboMenuItem(R.id.menu_choosetype_lock));
        AppTestSupport.await(() -> "Set wallpaper completed".equals(ShadowToast.getTextOfLatestToast()));
        assertNotNull(shadowOf(WallpaperManager.getInstance(app)).getBitmap(WallpaperManager.FLAG_LOCK));
        // Neither the repeat download tap nor setting the wallpaper from a photo already saved
        // adds to the count.
        assertEquals(1, Utils.getCountDownload(app));

        // Without storage a tap asks for it.
        shadowOf(app).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        viewer.findViewById(R.id.action_menu_fab_share).performClick();
        // Tapping any action while storage is denied triggers a permission request, not the
        // action.
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(viewer).getLastRequestedPermission().requestedPermissions[0]);
    }

    @Test
    public void aDownloadCutOffMidwayLeavesNoFileBehind() throws Exception {
        photos = AppTestSupport.photoFolder(1);
        server = AppTestSupport.server(photos);
        AppTestSupport.grantStorage();
        FlickrHelper.getNumberPage();
        ArrayList<ImageItem> page = FlickrHelper.getLinkOfPage(1);
        page.get(0).setUrl(AppTestSupport.cutOffPhoto());
        // The viewer is built directly from the list and position extras, so the photo URL can be
        // replaced before anything is fetched.
        ViewImageActivity viewer = Robolectric.buildActivity(ViewImageActivity.class,
                new Intent(app, ViewImageActivity.class).putExtra("list_photo", page).putExtra("position", 0)).setup().get();

        viewer.findViewById(R.id.action_menu_fab_download).performClick();
        Dialog progress = ShadowDialog.getLatestDialog();
        AppTestSupport.await(() -> !progress.isShowing());
        // When the progress dialog closes, no partial file may remain under the photo's name.
        assertFalse(new File(Utils.FOLDER_MAIN, page.get(0).getName()).exists());
    }

    @Test
    public void noDownloadOnceTheCapIsReached() throws Exception {
        ViewImageActivity viewer = openViewer(2, 0);
        // The cap is set after the viewer opens, so the refusal comes from the button handlers
        // themselves, not from MainActivity.
        Utils.setCountDownload(app, Utils.MAX_DOWNLOAD);
        viewer.findViewById(R.id.action_menu_fab_download).performClick();
        viewer.findViewById(R.id.action_menu_fab_setwallpaper).performClick();
        // Runs pending work before the checks, so a dialog, activity or file produced late by
        // either tap would still be caught.
        AppTestSupport.run(1000);
        assertNull(ShadowDialog.getLatestDialog());
        assertNull(shadowOf(viewer).getNextStartedActivity());
        assertEquals(0, new File(Utils.FOLDER_MAIN).list().length);
        // The refused taps leave the count at the cap.
        assertEquals(Utils.MAX_DOWNLOAD, Utils.getCountDownload(app));
    }
}
