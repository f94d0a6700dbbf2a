/*
 * Each test starts from three photos in Utils.FOLDER_MAIN, named 2001.jpg to 2003.jpg with rising
 * modification times, and from a fresh AutoChangeWallActivity. Albums are added by taking the
 * intent the list starts for a result, building the editor from it, tapping grid cells and filling
 * the settings dialog; the editor's result is then handed back to the list by hand. Checks read
 * the database helper, the list rows, toasts, and the shadow alarm and wallpaper managers. The
 * receiver is driven by calling onReceive directly with the alarm's saved intent or a boot intent.
 */
package com.eldalia.hotgirlwallpapersphoto;

import static com.eldalia.hotgirlwallpapersphoto.AppTestSupport.await;
import static com.eldalia.hotgirlwallpapersphoto.AppTestSupport.run;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Dialog;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.Spinner;
import android.widget.TextView;

import com.eldalia.util.Utils;
import com.newdevelopers.hotgirlwallpapersphoto.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWallpaperManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The album list, the album editor and the alarm receiver. */
@RunWith(RobolectricTestRunner.class)
public class AutoChangeTest {
    /**
     * One minute in milliseconds, the unit of the alarm checks and of the parseTypeTimeToTimer
     * checks.
     */
    private static final long MINUTE = 60000;
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The shadow records alarms instead of firing them, so the tests fire the receiver themselves.
     */
    private final ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
    /**
     * Keeps the bitmap last set for each flag, so the home screen and the lock screen are checked
     * separately.
     */
    private final ShadowWallpaperManager wallpaper = shadowOf(WallpaperManager.getInstance(app));
    private AutoChangeWallActivity list;

    @Before
    public void setUp() throws Exception {
        // grantStorage empties the folder first, so every test sees exactly these three photos.
        AppTestSupport.addPhotos(AppTestSupport.grantStorage(), 3);
        // The splash measures the screen before the user can reach the list.
        Utils.WIDTH_SCREEN = app.getResources().getDisplayMetrics().widthPixels;
        Utils.HEIGHT_SCREEN = app.getResources().getDisplayMetrics().heightPixels;
        // Each test gets its own list, built through setup() with no splash before it.
        list = Robolectric.buildActivity(AutoChangeWallActivity.class,
                new Intent(app, AutoChangeWallActivity.class)).setup().get();
    }

    /** The photo at a grid position of the editor: newest first. */
    private static String photo(int position) {
        // Position 0 gives 2003.jpg and position 2 gives 2001.jpg; this holds only for the three
        // photos from setUp.
        return new File(Utils.FOLDER_MAIN, (2003 - position) + ".jpg").getPath();
    }

    private Intent addIntent() {
        list.onOptionsItemSelected(new RoboMenuItem(R.id.menu_auto_add));
        // Taking the intent off the shadow's queue means the next call sees only later starts.
        return shadowOf(list).getNextStartedActivityForResult().intent;
    }

    private AutoChangeManagerActivity editor(Intent intent, int... taps) {
        AutoChangeManagerActivity editor = Robolectric.buildActivity(AutoChangeManagerActivity.class, intent).setup().get();
        GridView grid = (GridView) editor.findViewById(R.id.layoutautomanager_gridView);
        for (int tap : taps) {
            // Each tap clicks the cell at that child index and uses the same number as position
            // and id, so the grid must already have laid out that cell.
            grid.performItemClick(grid.getChildAt(tap), tap, tap);
        }
        return editor;
    }

    private Dialog done(AutoChangeManagerActivity editor) {
        editor.onOptionsItemSelected(new RoboMenuItem(R.id.menu_auto_done));
        // The latest dialog is whatever was shown last; when Done only shows a toast, this can be
        // an earlier dialog or null.
        return ShadowDialog.getLatestDialog();
    }

    /** Fills the settings dialog, taps OK and hands the editor's result back to the list. */
    private void ok(AutoChangeManagerActivity editor, Intent intent, String interval, int unit, boolean random, int target)
            throws Exception {
        Dialog dialog = done(editor);
        ((EditText) dialog.findViewById(R.id.layoutacs_edttime)).setText(interval);
        ((Spinner) dialog.findViewById(R.id.layoutacs_spinnertype)).setSelection(unit);
        ((Spinner) dialog.findViewById(R.id.layoutacs_spinnertypechange)).setSelection(target);
        ((SwitchCompat) dialog.findViewById(R.id.layoutacs_switchrandom)).setChecked(random);
        // Spinner selection callbacks arrive through the main looper, so the looper runs before OK
        // is tapped.
        run(200);
        dialog.findViewById(R.id.layoutacs_btnok).performClick();
        assertTrue(editor.isFinishing());
        // receiveResult matches this intent to the request the list made, so it must be the same
        // intent the list started.
        shadowOf(list).receiveResult(intent, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
        run(200);
    }

    private void addAlbum(String minutes, boolean random, int target, int... taps) throws Exception {
        Intent intent = addIntent();
        // Unit 0 is minutes, as the parseTypeTimeToTimer checks show: 0 is minutes, 1 is hours and
        // 2 is days.
        ok(editor(intent, taps), intent, minutes, 0, random, target);
    }

    private RecyclerView.ViewHolder row(int position) {
        // Gives null when no row holds that position, as after the only album is deleted.
        return ((RecyclerView) list.findViewById(R.id.layout_autochange_recyclerview)).findViewHolderForAdapterPosition(position);
    }

    private void tap(int position, int button) throws Exception {
        row(position).itemView.findViewById(button).performClick();
        run(100);
    }

    private List<String> paths(int albumId) {
        List<String> paths = new ArrayList<>();
        for (AutoChangeItem item : ThTeSoftApp.dbHelper.getListPathAuto(albumId)) {
            paths.add(item.getPath());
        }
        return paths;
    }

    private String text(int position, int id) {
        return ((TextView) row(position).itemView.findViewById(id)).getText().toString();
    }

    /** Asserts the next alarm goes to the receiver about minutes on from now. */
    private void assertAlarmIn(long minutes) {
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        long in = alarm.triggerAtTime - System.currentTimeMillis();
        // Must fall within a minute either way on the real clock: for 15, the alarm must be 840000
        // to 960000 ms from now.
        assertTrue("alarm in " + in, Math.abs(in - minutes * MINUTE) <= MINUTE);
        assertEquals(AutoChangeWallpaperReceiver.class.getName(),
                shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void addAnAlbumThroughTheEditor() throws Exception {
        Intent intent = addIntent();
        assertEquals(AutoChangeManagerActivity.class.getName(), intent.getComponent().getClassName());
        Bundle extras = intent.getExtras();
        assertTrue(extras.getBoolean("add_new"));
        // A new album starts from id 0, ordered play, an interval of 10 in unit 0, not playing,
        // and target 0.
        assertEquals(Arrays.asList(0, false, 10, 0, false, 0), Arrays.asList(extras.getInt("autoid"),
                extras.getBoolean("randomorder"), extras.getInt("time"), extras.getInt("typetime"),
                extras.getBoolean("status_play"), extras.getInt("typechange")));
        // Positions 0 and 2 pick 2003.jpg and 2001.jpg.
        AutoChangeManagerActivity editor = editor(intent, 0, 2);
        assertEquals("2 selected", editor.getTitle().toString());

        ok(editor, intent, "15", 0, true, 0);

        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
        AutoChangeItem album = ThTeSoftApp.dbHelper.getListAutoItem().get(0);
        assertEquals(Arrays.asList(15, 0, true, 0, 2, false), Arrays.asList(album.getTime(), album.getTypeTimer(),
                album.getRandomOrder(), album.getTypeChange(), album.getCount(), album.getPlayStatus()));
        // The paths come back as 2001.jpg then 2003.jpg, even though position 0 was tapped first.
        assertEquals(Arrays.asList(photo(2), photo(0)), paths(album.getId()));
        assertEquals(album.getTitle(), text(0, R.id.item_auto_change_tvtitle));
        assertTrue(album.getTitle().startsWith("Auto_"));
        assertEquals("2 photos, every 15 minutes", text(0, R.id.item_auto_change_tvdescription));
        assertEquals("Random Order: ON", text(0, R.id.item_auto_change_tvrandom));
    }

    @Test
    public void playChangesTheWallpaperAndArmsTheAlarmThenPlayAgainStops() throws Exception {
        // Target 0 with positions 0 and 1, which are 2003.jpg and 2002.jpg, played in order every
        // 15 minutes.
        addAlbum("15", false, 0, 0, 1);

        tap(0, R.id.item_auto_change_btnplay);
        assertTrue(ThTeSoftApp.dbHelper.getListAutoItem().get(0).getPlayStatus());
        assertTrue(Utils.getIsAutoChange(app));
        assertAlarmIn(15);
        assertEquals("Auto Change Wallpaper: Running", ShadowToast.getTextOfLatestToast());
        // The wallpaper is set later, so the looper runs until a home screen bitmap appears.
        await(() -> wallpaper.getBitmap(WallpaperManager.FLAG_SYSTEM));
        // Play shows 2002.jpg, the older of the two photos and the first stored path.
        assertEquals(photo(1), Utils.getCurrentPathPhoto(app));
        assertNull(wallpaper.getBitmap(WallpaperManager.FLAG_LOCK));

        // A second tap on the same button stops play and removes the alarm.
        tap(0, R.id.item_auto_change_btnplay);
        assertFalse(ThTeSoftApp.dbHelper.getListAutoItem().get(0).getPlayStatus());
        assertFalse(Utils.getIsAutoChange(app));
        assertNull(alarms.peekNextScheduledAlarm());
        assertEquals("Auto Change Wallpaper: Stop", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void deleteAsksThenRemovesTheAlbumAndItsPaths() throws Exception {
        addAlbum("15", true, 0, 0, 1);
        int id = ThTeSoftApp.dbHelper.getListAutoItem().get(0).getId();

        tap(0, R.id.item_auto_change_btndelete);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Are you sure you want to delete this album?",
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // Here the delete runs from the negative button.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        run(200);

        assertEquals(0, ThTeSoftApp.dbHelper.getListAutoItem().size());
        assertEquals(0, paths(id).size());
        // With the only album gone, the list has no row 0.
        assertNull(row(0));
    }

    @Test
    public void editStartsWithTheAlbumsPhotosAndReplacesThem() throws Exception {
        addAlbum("15", true, 0, 0, 2);
        int id = ThTeSoftApp.dbHelper.getListAutoItem().get(0).getId();

        tap(0, R.id.item_auto_change_btnsettings);
        // Settings opens the same editor for a result, with add_new false and the album's id.
        Intent intent = shadowOf(list).getNextStartedActivityForResult().intent;
        assertFalse(intent.getBooleanExtra("add_new", true));
        assertEquals(id, intent.getIntExtra("autoid", 0));
        AutoChangeManagerActivity editor = editor(intent);
        assertEquals("2 selected", editor.getTitle().toString());
        GridView grid = (GridView) editor.findViewById(R.id.layoutautomanager_gridView);
        // A null view is enough for a click at position 1, which adds 2002.jpg to the two photos
        // already picked.
        grid.performItemClick(null, 1, 1);
        Dialog dialog = done(editor);
        assertEquals("15", ((EditText) dialog.findViewById(R.id.layoutacs_edttime)).getText().toString());
        // The prefilled dialog is dismissed, and ok then opens a new one through done.
        dialog.dismiss();

        // An interval of 2 in unit 1 means every 2 hours.
        ok(editor, intent, "2", 1, true, 0);

        AutoChangeItem album = ThTeSoftApp.dbHelper.getListAutoItem().get(0);
        // Editing keeps the album's id and replaces its interval, unit and photo count.
        assertEquals(Arrays.asList(id, 2, 1, 3), Arrays.asList(album.getId(), album.getTime(), album.getTypeTimer(), album.getCount()));
        assertEquals(Arrays.asList(photo(2), photo(1), photo(0)), paths(id));
        assertEquals("3 photos, every 2 hours", text(0, R.id.item_auto_change_tvdescription));
    }

    @Test
    public void receiverSetsTheNextPhotoInOrderAndBootRearmsTheAlarm() throws Exception {
        // Target 1 sends the photos to the lock screen only.
        addAlbum("15", false, 1, 0, 1);
        tap(0, R.id.item_auto_change_btnplay);
        await(() -> wallpaper.getBitmap(WallpaperManager.FLAG_LOCK));
        // The intent saved in the armed alarm is the one fed to the receiver by hand below.
        Intent alarm = shadowOf(alarms.peekNextScheduledAlarm().operation).getSavedIntent();

        // The second photo, then the first again: the order wraps after the last photo.
        for (int step : new int[]{0, 1}) {
            // The bitmaps are compared by reference, so a new bitmap object marks the next change.
            Bitmap before = wallpaper.getBitmap(WallpaperManager.FLAG_LOCK);
            // Removes the armed alarm so that assertAlarmIn sees only the one the receiver arms.
            alarms.getNextScheduledAlarm();
            new AutoChangeWallpaperReceiver().onReceive(app, alarm);
            await(() -> wallpaper.getBitmap(WallpaperManager.FLAG_LOCK) != before);
            assertEquals(photo(step), Utils.getCurrentPathPhoto(app));
            assertEquals(step, Utils.getCurrentPositionPhoto(app));
            assertAlarmIn(15);
        }
        assertNull(wallpaper.getBitmap(WallpaperManager.FLAG_SYSTEM));

        alarms.getNextScheduledAlarm();
        // A boot re-arms the alarm for the same interval without changing the photo.
        new AutoChangeWallpaperReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertAlarmIn(15);
        assertEquals(photo(1), Utils.getCurrentPathPhoto(app));

        alarms.getNextScheduledAlarm();
        // With auto change off, neither a boot nor the alarm arms anything or changes the photo.
        Utils.setIsAutoChange(app, false);
        new AutoChangeWallpaperReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        new AutoChangeWallpaperReceiver().onReceive(app, alarm);
        // Gives any background work half a second before the checks.
        run(500);
        assertNull(alarms.peekNextScheduledAlarm());
        assertEquals(photo(1), Utils.getCurrentPathPhoto(app));
    }

    @Test
    public void editorRefusesFewerThanTwoPhotosAndABadIntervalAndNeedsDownloadedPhotos() throws Exception {
        Intent intent = addIntent();
        AutoChangeManagerActivity editor = editor(intent, 0);
        editor.onOptionsItemSelected(new RoboMenuItem(R.id.menu_auto_done));
        // With one photo picked, Done only shows a toast and opens no dialog.
        assertEquals("Please select at least 2 photos", ShadowToast.getTextOfLatestToast());

        GridView grid = (GridView) editor.findViewById(R.id.layoutautomanager_gridView);
        grid.performItemClick(null, 1, 1);
        Dialog dialog = done(editor);
        TextView incorrect = (TextView) dialog.findViewById(R.id.layoutacs_tvtimeincorrect);
        // The first OK, with the interval as the dialog opened it, leaves the dialog open and the
        // error label hidden; only after 0 is entered does the label show.
        dialog.findViewById(R.id.layoutacs_btnok).performClick();
        assertTrue(dialog.isShowing());
        assertEquals(View.INVISIBLE, incorrect.getVisibility());
        ((EditText) dialog.findViewById(R.id.layoutacs_edttime)).setText("0");
        dialog.findViewById(R.id.layoutacs_btnok).performClick();
        assertTrue(dialog.isShowing());
        assertEquals(View.VISIBLE, incorrect.getVisibility());
        assertFalse(editor.isFinishing());
        // None of the refused attempts finished the editor or stored an album.
        assertEquals(0, ThTeSoftApp.dbHelper.getListAutoItem().size());

        // Emptying the folder leaves a new editor with no photos, so it shows a toast and finishes
        // at once.
        AppTestSupport.grantStorage();
        editor = Robolectric.buildActivity(AutoChangeManagerActivity.class, intent).setup().get();
        assertEquals("Didn't find the downloaded photo.", ShadowToast.getTextOfLatestToast());
        assertTrue(editor.isFinishing());

        // Storage not granted: no grid yet, and Done still only asks for photos.
        shadowOf(app).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Built without storage, the editor still answers Done with the two-photo toast.
        editor = Robolectric.buildActivity(AutoChangeManagerActivity.class, intent).setup().get();
        editor.onOptionsItemSelected(new RoboMenuItem(R.id.menu_auto_done));
        assertEquals("Please select at least 2 photos", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void parseTypeTimeToTimerTurnsMinutesHoursAndDaysIntoMillis() {
        assertEquals(15 * MINUTE, Utils.parseTypeTimeToTimer(15, 0));
        // 40000 minutes is 2400000000 ms, which is past the int maximum of 2147483647, so the
        // result must be computed as a long.
        assertEquals(40000 * MINUTE, Utils.parseTypeTimeToTimer(40000, 0));
        assertEquals(2 * 60 * MINUTE, Utils.parseTypeTimeToTimer(2, 1));
        assertEquals(3 * 24 * 60 * MINUTE, Utils.parseTypeTimeToTimer(3, 2));
        // An unknown unit such as 3 gives 0.
        assertEquals(0, Utils.parseTypeTimeToTimer(5, 3));
    }

    @Test
    public void playingASecondAlbumStopsTheFirst() throws Exception {
        // The first album has three photos in order for the home screen every 15 minutes; the
        // second has two photos with target 2 every 30 minutes.
        addAlbum("15", false, 0, 0, 1, 2);
        addAlbum("30", false, 2, 0, 1);
        tap(0, R.id.item_auto_change_btnplay);
        // After play the stored position is 1, and one alarm moves it to 2.
        await(() -> Utils.getCurrentPositionPhoto(app) == 1);
        new AutoChangeWallpaperReceiver().onReceive(app, shadowOf(alarms.peekNextScheduledAlarm().operation).getSavedIntent());
        await(() -> Utils.getCurrentPositionPhoto(app) == 2);

        // The stored position (2) lies past the end of the second album's two photos.
        tap(1, R.id.item_auto_change_btnplay);
        List<AutoChangeItem> albums = ThTeSoftApp.dbHelper.getListAutoItem();
        assertFalse(albums.get(0).getPlayStatus());
        assertTrue(albums.get(1).getPlayStatus());
        // getDataToAutoChange returns the playing album, which is now the second.
        assertEquals(albums.get(1).getId(), ThTeSoftApp.dbHelper.getDataToAutoChange().getId());
        assertTrue(Utils.getIsAutoChange(app));
        assertAlarmIn(30);
        // The second album then shows 2003.jpg, and target 2 also sets the lock screen.
        await(() -> photo(0).equals(Utils.getCurrentPathPhoto(app)));
        assertNotNull(wallpaper.getBitmap(WallpaperManager.FLAG_LOCK));
    }
}
