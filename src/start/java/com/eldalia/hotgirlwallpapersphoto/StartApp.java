/*
 * Launches the app from its launcher intent under Robolectric against a local server and prints
 * each screen it reaches: the splash, the main grid, the photo opened from the grid after the like
 * and download taps, the screens three menu items open, and the main screen after the effect menu.
 * It ends with a PNG of that last screen. The run moves forward by stepping the main looper in 100
 * ms slices while the thread sleeps, so background threads get real time too. Started intents are
 * taken from the activities' shadows one at a time.
 */
package com.eldalia.hotgirlwallpapersphoto;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.eldalia.util.Utils;
import com.newdevelopers.hotgirlwallpapersphoto.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;

import standin.LocalServer;

/**
 * The start: runs the app in Robolectric the way a phone's launcher does, against the stand-in
 * server, and prints what each screen shows. No assertions; run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    /**
     * Text of the latest toast at the last poll. A toast is printed only when its text differs
     * from this, so the same text shown twice in a row prints once.
     */
    private String lastToast;

    @Test
    public void start() throws Exception {
        File data = Files.createTempDirectory("standin").toFile();
        File images = new File(data, "images");
        images.mkdir();
        // Relative paths resolve against the working directory, so the run must start at the
        // project root; otherwise listFiles returns null and the loop throws.
        for (File image : new File("stubs/server/data/images").listFiles()) {
            Files.copy(image.toPath(), new File(images, image.getName()).toPath(), StandardCopyOption.COPY_ATTRIBUTES);
        }
        LocalServer server = LocalServer.start(images, new File("stubs/server/data/walls.json"));
        // Comes before any activity is built, so everything the app does runs after it has been
        // pointed at this server.
        server.pointAppHere();
        System.out.println("Stand-in server on 127.0.0.1:" + server.port());
        // The user allows storage when the app asks.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Creates every folder above Utils.FOLDER_MAIN; mkdirs simply returns false when they
        // already exist.
        new File(Utils.FOLDER_MAIN).getParentFile().mkdirs();

        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(RuntimeEnvironment.getApplication(), SplashScreenActivity.class.getName());
        Activity splash = Robolectric.buildActivity(SplashScreenActivity.class, launcher).setup().get();
        describe(splash);
        Intent next = waitForStart(splash);
        System.out.println("Config: banner " + MyConfig.FB_ADS_BANNER_PLACEMENT_ID + ", interstitial "
                + MyConfig.FB_ADS_INTERSTITIAL_PLACEMENT_ID + ", rate dialog \"" + MyConfig.RATE + "\"");
        Activity main = open(next);

        AdapterView<?> grid = (AdapterView<?>) main.findViewById(R.id.layout_main_gridview);
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        // getNextStartedActivity takes each started intent off the shadow's queue, so every call
        // sees the next one.
        Activity viewer = open(shadowOf(main).getNextStartedActivity());
        viewer.findViewById(R.id.layout_view_photo_btnlike_test).performClick();
        System.out.println("Tapped like");
        viewer.findViewById(R.id.action_menu_fab_download).performClick();
        System.out.println("Tapped Download");
        waitFor(3000);
        describe(viewer);

        // Each item is chosen on the main screen, and the activity it starts is built and printed;
        // main stays the activity the menus act on.
        for (int id : new int[]{R.id.menu_main_favorite, R.id.menu_main_downloaded, R.id.menu_main_autochange}) {
            main.onOptionsItemSelected(new RoboMenuItem(id));
            open(shadowOf(main).getNextStartedActivity());
        }
        main.onOptionsItemSelected(new RoboMenuItem(R.id.menu_main_effect));
        waitFor(200);
        describe(main);
        screenshot(main, new File("target/start-screen.png"));
        server.stop();
    }

    private Activity open(Intent intent) throws Exception {
        // The intent must name its component, and that class must be an Activity, or asSubclass
        // throws ClassCastException.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
        waitFor(1000);
        describe(controller.get());
        return controller.get();
    }

    private Intent waitForStart(Activity activity) throws Exception {
        // At most 300 rounds: 30 s of looper time, with 50 ms of real sleep in each round for
        // background threads.
        for (int i = 0; i < 300; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Intent intent = shadowOf(activity).getNextStartedActivity();
            if (intent != null) {
                printToast();
                return intent;
            }
            printToast();
            Thread.sleep(50);
        }
        describe(activity);
        throw new IllegalStateException("the splash started nothing");
    }

    private void waitFor(long millis) throws Exception {
        // Time advances in 100 ms steps, so millis rounds up: 3000 gives 30 steps and 250 gives 3.
        for (long t = 0; t < millis; t += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
            printToast();
        }
    }

    private void printToast() {
        String toast = ShadowToast.getTextOfLatestToast();
        if (toast != null && !toast.equals(lastToast)) {
            System.out.println("  Toast: " + toast);
        }
        lastToast = toast;
    }

    private void describe(Activity activity) {
        System.out.println("== " + activity.getClass().getSimpleName() + ": \"" + activity.getTitle() + "\"");
        print(activity.getWindow().getDecorView(), "  ");
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The latest dialog may belong to an earlier screen, so it is printed only while it is
        // still showing.
        if (dialog != null && dialog.isShowing()) {
            System.out.println("  Dialog:");
            print(dialog.getWindow().getDecorView(), "    ");
        }
    }

    private void print(View view, String indent) {
        // Invisible or gone views are skipped together with everything under them.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + "Text: " + ((TextView) view).getText());
        } else if (view instanceof AdapterView && ((AdapterView<?>) view).getAdapter() != null) {
            System.out.println(indent + view.getClass().getSimpleName() + " of " + ((AdapterView<?>) view).getAdapter().getCount() + " items");
        } else if (view instanceof RecyclerView && ((RecyclerView) view).getAdapter() != null) {
            System.out.println(indent + "List of " + ((RecyclerView) view).getAdapter().getItemCount() + " items");
        }
        // An AdapterView prints only its item count. A RecyclerView is a ViewGroup but not an
        // AdapterView, so its rows are walked and their texts are printed as well.
        if (view instanceof ViewGroup && !(view instanceof AdapterView)) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent);
            }
        }
    }

    private void screenshot(Activity activity, File file) throws Exception {
        View root = activity.getWindow().getDecorView();
        // The decor view must already be laid out, because createBitmap throws for a zero width or
        // height.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("Screenshot: " + file.getPath());
    }
}
