/*
 * Exercises the favourites feature against a local photo server and the app's DbHelper. It covers
 * liking and unliking in the gallery viewer, listing and opening favourites with a reload on
 * result, and removal with confirmation in the favourite viewer. It also covers a download that
 * breaks part way and the album rows behind auto change. Each photo-based test first builds its
 * photos with page, which starts the server that the @After method stops. The database is reached
 * through the static ThTeSoftApp.dbHelper.
 */
package com.eldalia.hotgirlwallpapersphoto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;

import com.eldalia.util.Utils;
import com.newdevelopers.hotgirlwallpapersphoto.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import standin.LocalServer;

@RunWith(RobolectricTestRunner.class)
public class FavoritesTest {
    private LocalServer server;

    /**
     * Only tests that called page have a server to stop; the database-only test leaves the field
     * null.
     */
    @After
    public void stopServer() {
        if (server != null) {
            server.stop();
        }
    }

    /** The stand-in's single page of count photos, as the splash hands it to MainActivity. */
    private ArrayList<ImageItem> page(int count) throws Exception {
        server = AppTestSupport.server(AppTestSupport.photoFolder(count));
        FlickrHelper.getNumberPage();
        return FlickrHelper.getLinkOfPage(1);
    }

    /**
     * Reads the resource id the button's drawable was created from, so the like state is compared
     * as ic_favoritewall versus ic_unfavoritewall rather than by pixels.
     */
    private static int icon(ImageButton button) {
        return shadowOf(button.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void likeThenUnlikeInTheViewer() throws Exception {
        ArrayList<ImageItem> photos = page(3);
        // Position 1 opens the middle of the three photos, so the row stored on like must carry
        // photos.get(1)'s name and detail URL.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ViewImageActivity.class)
                .putExtra("list_photo", photos).putExtra("position", 1);
        Activity viewer = Robolectric.buildActivity(ViewImageActivity.class, intent).setup().get();
        ImageButton like = (ImageButton) viewer.findViewById(R.id.layout_view_photo_btnlike_test);
        assertEquals(R.drawable.ic_unfavoritewall, icon(like));

        like.performClick();
        assertEquals(R.drawable.ic_favoritewall, icon(like));
        ArrayList<ImageItem> stored = ThTeSoftApp.dbHelper.getLinkFavorite();
        assertEquals(1, stored.size());
        assertEquals(photos.get(1).getName(), stored.get(0).getName());
        assertEquals(photos.get(1).getUrlDetail(), stored.get(0).getUrlDetail());

        // A second click toggles back: the icon returns to unfavourite and the row is deleted,
        // leaving no favourites stored.
        like.performClick();
        assertEquals(R.drawable.ic_unfavoritewall, icon(like));
        assertEquals(0, ThTeSoftApp.dbHelper.getLinkFavorite().size());
    }

    @Test
    public void favouritesScreenListsOpensAndReloads() throws Exception {
        ArrayList<ImageItem> photos = page(3);
        // Only the first and third photos are stored, and the adapter lists them in insertion
        // order, so index 1 is photos.get(2).
        ThTeSoftApp.dbHelper.insertLink(photos.get(0));
        ThTeSoftApp.dbHelper.insertLink(photos.get(2));
        Activity main = Robolectric.buildActivity(MainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("firstPage", photos)).setup().get();
        main.onOptionsItemSelected(new RoboMenuItem(R.id.menu_main_favorite));
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(FavoriteActivity.class.getName(), open.getComponent().getClassName());

        Activity favorites = Robolectric.buildActivity(FavoriteActivity.class, open).setup().get();
        GridView grid = (GridView) favorites.findViewById(R.id.layout_favorite_gridview);
        AdapterPhotoFavorite adapter = (AdapterPhotoFavorite) grid.getAdapter();
        assertEquals(2, adapter.getCount());
        assertEquals(photos.get(2).getName(), adapter.getItem(1).getName());

        AppTestSupport.run(300);
        grid.performItemClick(grid.getChildAt(1), 1, 1);
        ShadowActivity.IntentForResult view = shadowOf(favorites).getNextStartedActivityForResult();
        assertEquals(ViewPhotoFavoriteActivity.class.getName(), view.intent.getComponent().getClassName());
        assertEquals(photos.get(2).getName(), ((ImageItem) view.intent.getSerializableExtra("imageItem")).getName());

        // The row for photos.get(0) is deleted straight from the database, so only a reload on
        // RESULT_OK can shrink the grid to one. checkLink gives a positive value for a stored
        // name, and deleteLink is given that value.
        ThTeSoftApp.dbHelper.deleteLink(ThTeSoftApp.dbHelper.checkLink(photos.get(0).getName()));
        shadowOf(favorites).receiveResult(view.intent, Activity.RESULT_OK, new Intent());
        assertEquals(1, grid.getAdapter().getCount());
        assertEquals(photos.get(2).getName(), ((AdapterPhotoFavorite) grid.getAdapter()).getItem(0).getName());
    }

    @Test
    public void removalInTheFavouriteViewerRemovesItsOwnRow() throws Exception {
        ArrayList<ImageItem> photos = page(2);
        ThTeSoftApp.dbHelper.insertLink(photos.get(0));
        ThTeSoftApp.dbHelper.insertLink(photos.get(1));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ViewPhotoFavoriteActivity.class)
                .putExtra("imageItem", photos.get(1));
        Activity viewer = Robolectric.buildActivity(ViewPhotoFavoriteActivity.class, intent).setup().get();
        ImageButton like = (ImageButton) viewer.findViewById(R.id.layout_view_photo_favorite_btnlike);
        assertEquals(R.drawable.ic_favoritewall, icon(like));

        // In the favourite viewer the like button starts as favourite and a click asks for
        // confirmation. The main looper is idled after Yes so the posted removal and finish run.
        like.performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        Button yes = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals("Yes", yes.getText().toString());
        yes.performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // Only the viewed photo's row goes: checkLink gives 0 for it and still a positive value
        // for photos.get(0). The viewer finishes with RESULT_OK so a caller can reload.
        assertEquals(0, ThTeSoftApp.dbHelper.checkLink(photos.get(1).getName()));
        assertTrue(ThTeSoftApp.dbHelper.checkLink(photos.get(0).getName()) > 0);
        assertEquals(Activity.RESULT_OK, shadowOf(viewer).getResultCode());
        assertTrue(viewer.isFinishing());
    }

    @Test
    public void aDownloadCutOffMidwayLeavesNoFileBehind() throws Exception {
        ImageItem photo = page(1).get(0);
        // The photo's URL is replaced by one whose transfer is cut off, and storage is granted so
        // the download is not stopped for lack of permission.
        photo.setUrl(AppTestSupport.cutOffPhoto());
        AppTestSupport.grantStorage();
        Activity viewer = Robolectric.buildActivity(ViewPhotoFavoriteActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ViewPhotoFavoriteActivity.class).putExtra("imageItem", photo)).setup().get();

        viewer.findViewById(R.id.layout_view_photo_favorite_fab_download).performClick();
        Dialog progress = ShadowDialog.getLatestDialog();
        // Waits for the progress dialog to close, taken here as the end of the attempt; no partial
        // file named after the photo may remain under Utils.FOLDER_MAIN.
        AppTestSupport.await(() -> !progress.isShowing());
        assertFalse(new File(Utils.FOLDER_MAIN, photo.getName()).exists());
    }

    @Test
    public void unknownNameAndPlayMovingBetweenAlbums() throws Exception {
        DbHelper db = ThTeSoftApp.dbHelper;
        // With an empty database an unknown name gives 0, and no album is picked for auto change,
        // so getDataToAutoChange returns null.
        assertEquals(0, db.checkLink("no_such_photo.jpg"));
        assertNull(db.getDataToAutoChange());

        // insertAuto returns the new album's id, which the path rows and status updates then use.
        int first = db.insertAuto(new AutoChangeItem());
        int second = db.insertAuto(new AutoChangeItem());
        // Paths of the two albums are inserted interleaved to check that getPathFile filters by
        // the active album and keeps insertion order: album first yields /a/1.jpg then /a/2.jpg.
        db.insertPathAuto("/a/1.jpg", first);
        db.insertPathAuto("/b/1.jpg", second);
        db.insertPathAuto("/a/2.jpg", first);
        db.insertPathAuto("/b/2.jpg", second);
        db.updateStatusAuto(first, true);
        assertEquals(Arrays.asList("/a/1.jpg", "/a/2.jpg"), db.getPathFile());

        // Turning the first album off and the second on moves play over: getDataToAutoChange now
        // returns the second album and the paths switch to /b.
        db.updateStatusAuto(first, false);
        db.updateStatusAuto(second, true);
        assertEquals(second, db.getDataToAutoChange().getId());
        assertEquals(Arrays.asList("/b/1.jpg", "/b/2.jpg"), db.getPathFile());
    }
}
