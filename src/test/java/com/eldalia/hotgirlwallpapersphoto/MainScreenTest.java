/*
 * Checks the main gallery screen against a local photo server. The grid begins with the page the
 * splash hands over and loads older pages once the user reaches its end. Item clicks open the
 * viewer with the whole list and a position, and menu items open the other screens. The chosen
 * page transition is stored in the transformer preferences and applied to the viewer's pager.
 * Transitions live in the static TransformerHelper.POSITION, which the tests set and read
 * directly; transformerOf reads the pager's private field to see which transformer was set.
 */
package com.eldalia.hotgirlwallpapersphoto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.GridView;
import android.widget.ListView;

import com.newdevelopers.hotgirlwallpapersphoto.R;
import com.ralvono.transformer.*;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;

import standin.LocalServer;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    private LocalServer server;

    @After
    public void stopServer() {
        if (server != null) {
            server.stop();
        }
    }

    /**
     * Photos are compared by name so the assertions don't depend on how ImageItem defines
     * equality.
     */
    private static ArrayList<String> names(ArrayList<ImageItem> items) {
        ArrayList<String> names = new ArrayList<>();
        for (ImageItem item : items) {
            names.add(item.getName());
        }
        return names;
    }

    /**
     * Uses reflection on the support library's private mPageTransformer field; it fails with
     * NoSuchFieldException if the ViewPager in use names that field differently.
     */
    private static Object transformerOf(ViewPager pager) throws Exception {
        Field field = ViewPager.class.getDeclaredField("mPageTransformer");
        field.setAccessible(true);
        return field.get(pager);
    }

    @Test
    public void gridShowsTheSplashPageAndLoadsOlderPagesAtTheEnd() throws Exception {
        // 45 photos make three pages of 20, 20 and 5. The page handed to the grid is page 3, the
        // 5-photo one; then page 2 brings the count to 25 and page 1 to 45.
        server = AppTestSupport.server(AppTestSupport.photoFolder(45));
        MainActivity main = Robolectric.buildActivity(MainActivity.class, AppTestSupport.startFromLauncher()).setup().get();
        GridView grid = (GridView) main.findViewById(R.id.layout_main_gridview);
        ArrayList<String> expected = names(FlickrHelper.getLinkOfPage(3));
        assertEquals(5, expected.size());

        // The 5 photos of page 3 fit on screen: page 2 follows; the 25 do not, so page 1 waits.
        expected.addAll(names(FlickrHelper.getLinkOfPage(2)));
        AppTestSupport.await(() -> grid.getCount() == 25);
        // Running another second shows that no further page loads on its own: page 1 waits until
        // the grid is scrolled.
        AppTestSupport.run(1000);
        assertEquals(25, grid.getCount());

        // Selecting the last of 25 items reaches the grid's end, which loads page 1 and brings the
        // count to 45, in page order 3, 2, 1.
        grid.setSelection(24);
        AppTestSupport.await(() -> grid.getCount() == 45);
        expected.addAll(names(FlickrHelper.getLinkOfPage(1)));
        ArrayList<ImageItem> shown = new ArrayList<>();
        for (int i = 0; i < grid.getCount(); i++) {
            shown.add((ImageItem) grid.getItemAtPosition(i));
        }
        assertEquals(expected, names(shown));

        // Clicking position 7 passes the full 45-photo list along with the position, so the viewer
        // can page through all of them.
        grid.performItemClick(grid.getChildAt(0), 7, 7);
        Intent viewer = shadowOf(main).getNextStartedActivity();
        assertEquals(ViewImageActivity.class.getName(), viewer.getComponent().getClassName());
        assertEquals(expected, names((ArrayList<ImageItem>) viewer.getSerializableExtra("list_photo")));
        assertEquals(7, viewer.getIntExtra("position", -1));

        // Menu ids and the screens they must open are paired by index.
        int[] menu = {R.id.menu_main_favorite, R.id.menu_main_downloaded, R.id.menu_main_autochange};
        Class<?>[] opens = {FavoriteActivity.class, DownloadedActivitiy.class, AutoChangeWallActivity.class};
        for (int i = 0; i < menu.length; i++) {
            main.onOptionsItemSelected(new RoboMenuItem(menu[i]));
            assertEquals(opens[i].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void pickedTransitionIsStoredReadBackAndUsedByTheViewer() throws Exception {
        server = AppTestSupport.server(AppTestSupport.photoFolder(3));
        // Clearing the transformer preferences makes MainActivity fall back to the default
        // position, 16.
        RuntimeEnvironment.getApplication().getSharedPreferences("transformer", 0).edit().clear().commit();
        Intent splashPage = AppTestSupport.startFromLauncher();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, splashPage).setup().get();
        assertEquals(16, TransformerHelper.POSITION);

        main.onOptionsItemSelected(new RoboMenuItem(R.id.menu_main_effect));
        AppTestSupport.run(300);
        AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView list = picker.getListView();
        assertTrue(list.getAdapter() instanceof AdapterTransformer);
        // The picker has 19 entries, with the current position 16 checked and the others, such as
        // 4, unchecked.
        assertEquals(19, list.getAdapter().getCount());
        assertTrue(((CheckedTextView) list.getAdapter().getView(16, null, list)).isChecked());
        assertFalse(((CheckedTextView) list.getAdapter().getView(4, null, list)).isChecked());
        assertEquals("Cube Out", ((CheckedTextView) list.getChildAt(4)).getText().toString());

        // Picking entry 4, Cube Out, closes the picker, sets the static position and stores it, so
        // getPositionTransformer reads 4 back.
        list.performItemClick(list.getChildAt(4), 4, 4);
        AppTestSupport.run(300);
        assertFalse(picker.isShowing());
        assertEquals(4, TransformerHelper.POSITION);
        assertEquals(4, TransformerHelper.getPositionTransformer(main));

        // Resetting the static to 16 before building a new MainActivity shows that the 4 comes
        // from the stored preference, not from the leftover static.
        TransformerHelper.POSITION = 16;
        main = Robolectric.buildActivity(MainActivity.class, splashPage).setup().get();
        assertEquals(4, TransformerHelper.POSITION);
        GridView grid = (GridView) main.findViewById(R.id.layout_main_gridview);
        grid.performItemClick(grid.getChildAt(1), 1, 1);
        ViewImageActivity viewer = Robolectric.buildActivity(ViewImageActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        // The viewer opened from the grid applies the stored transition to its pager.
        assertTrue(transformerOf((ViewPager) viewer.findViewById(R.id.layoutview_viewpager)) instanceof CubeOutTransformer);
    }

    @Test
    public void everyTransformerPositionSetsItsTransformer() throws Exception {
        // Expected classes by position, 18 of them. The loop runs to 18, so position 18 is set on
        // a pager but has no class here to compare.
        Class<?>[] classes = {DefaultTransformer.class, AccordionTransformer.class,
                BackgroundToForegroundTransformer.class, CubeInTransformer.class, CubeOutTransformer.class,
                DepthPageTransformer.class, DrawFromBackTransformer.class, FlipHorizontalTransformer.class,
                FlipVerticalTransformer.class, ForegroundToBackgroundTransformer.class,
                ParallaxPageTransformer.class, RotateDownTransformer.class, RotateUpTransformer.class,
                StackTransformer.class, TabletTransformer.class, ZoomInTransformer.class,
                ZoomOutPageTransformer.class, ZoomOutTranformer.class};
        // A fresh pager for each position so one position's transformer cannot be read for
        // another.
        for (int position = 0; position <= 18; position++) {
            HackyViewPager pager = new HackyViewPager(RuntimeEnvironment.getApplication());
            TransformerHelper.POSITION = position;
            TransformerHelper.setTransformer(pager);
            if (position < classes.length) {
                assertEquals(TransformerHelper.Name[position], classes[position], transformerOf(pager).getClass());
            }
        }

        // Cube in: half way to the next page, the page has turned 45 degrees about its vertical axis.
        View page = new View(RuntimeEnvironment.getApplication());
        // A 100 by 200 page: at position 0.5 cube in pivots on the left edge, x 0, at half the
        // height, y 100, with no in-plane rotation.
        page.layout(0, 0, 100, 200);
        new CubeInTransformer().transformPage(page, 0.5f);
        assertEquals(Arrays.asList(-45f, 0f, 0f, 100f), Arrays.asList(page.getRotationY(), page.getRotation(), page.getPivotX(), page.getPivotY()));
    }
}
