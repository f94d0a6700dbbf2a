/*
 * Drives the downloaded-photos flow end to end under Robolectric. Three photos are written to the
 * granted storage folder and the list screen is built. The first item is opened, the viewer's
 * details are checked and the photo is deleted through the confirm dialog. The viewer's result is
 * then fed back to the list so it reloads. Here the list and viewer are linked by the file on disk
 * and by the result passed back through receiveResult, so the steps must run in this order.
 */
package com.eldalia.hotgirlwallpapersphoto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.GridView;
import android.widget.TextView;

import com.newdevelopers.hotgirlwallpapersphoto.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class DownloadedTest {

    /**
     * Casts the found view to TextView, so an id that names a view of another type fails with
     * ClassCastException rather than with an assertion.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void listNewestFirstViewDetailsAndDeleteReloads() throws Exception {
        File folder = AppTestSupport.grantStorage();
        AppTestSupport.addPhotos(folder, 3);
        Intent open = new Intent(RuntimeEnvironment.getApplication(), DownloadedActivitiy.class);
        DownloadedActivitiy list = Robolectric.buildActivity(DownloadedActivitiy.class, open).setup().get();
        GridView grid = (GridView) list.findViewById(R.id.layout_downloaded_gridview);
        assertEquals(3, grid.getCount());
        // The three photos are 2001.jpg to 2003.jpg and the grid lists them newest first, so
        // position i holds 2003 - i; position 2, for example, is 2001.jpg.
        for (int i = 0; i < 3; i++) {
            assertEquals(new File(folder, (2003 - i) + ".jpg").getPath(), ((ImageItem) grid.getItemAtPosition(i)).getUrl());
        }

        // The list opens the viewer with startActivityForResult, which lets it get the viewer's
        // result back at the end.
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        ShadowActivity.IntentForResult started = shadowOf(list).getNextStartedActivityForResult();
        String path = new File(folder, "2003.jpg").getPath();
        assertEquals(ViewDownloadedActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(path, started.intent.getStringExtra("pathimage"));

        ViewDownloadedActivity viewer = Robolectric.buildActivity(ViewDownloadedActivity.class, started.intent).setup().get();
        assertEquals("Title : 2003.jpg", text(viewer, R.id.layout_view_downloaded_txttitle));
        assertEquals("Size : 0.93 KB", text(viewer, R.id.layout_view_downloaded_txtsize));
        assertEquals("Resolution : 120x160", text(viewer, R.id.layout_view_downloaded_txtresolution));
        assertEquals("Path : " + path, text(viewer, R.id.layout_view_downloaded_txtpath));

        viewer.findViewById(R.id.layout_downloaded_fab_delete).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(confirm.findViewById(R.id.itemview_image) != null);
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Gives the deletion time to run before the file and the finishing state are checked.
        AppTestSupport.run(100);
        assertFalse(new File(path).exists());
        assertTrue(viewer.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(viewer).getResultCode());

        // Hands the viewer's RESULT_OK back to the list, which reloads from the folder and shows
        // 2002.jpg first of the two photos left.
        shadowOf(list).receiveResult(started.intent, shadowOf(viewer).getResultCode(), shadowOf(viewer).getResultIntent());
        assertEquals(2, grid.getCount());
        assertEquals(new File(folder, "2002.jpg").getPath(), ((ImageItem) grid.getItemAtPosition(0)).getUrl());
    }
}
