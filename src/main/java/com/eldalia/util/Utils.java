/*
 * Holds app-wide static helpers: SharedPreferences getters and setters, screen-size checks, an
 * installed-package check, a random integer helper, a time-unit converter and a centre-crop bitmap
 * scaler. Loading the class also loads a native library, and the declared native methods take
 * their results from it; getkey copies one of those results into KEY. Each preference getter or
 * setter opens its named file on every call. Getters return a default when the key is absent, and
 * setters write with commit(). A getter and a setter share data only when they use the same file
 * constant and the same key constant.
 */
package com.eldalia.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.os.Environment;

import java.util.Random;

public class Utils {

    public static final int[] TIMER = {2000, 4000, 6000, 8000};
    /**
     * Built once, when the class is initialised, by joining the external storage root's path with
     * a fixed folder name as a string; this class never creates the folder.
     */
    public static final String FOLDER_MAIN = Environment
            .getExternalStorageDirectory()
            + "/TSHotGirlsWallpapers";
    /**
     * PREF_APP names the preferences file that holds the next four keys: the auto-change flag, the
     * notification flag, the photo path and the photo position.
     */
    private static final String PREF_APP = "prefapp";
    private static final String NOTIFICATION_RUNNING = "notifi_run";
    private static final String ISAUTO = "isauto";
    private static final String CURRENT_PATH_PHOTO = "currentpath";
    private static final String POSITION_PHOTOS_AUTO = "positionphoto";
    public static int VERSION_ = 10;

    private static final String VERSION = "version";

    private static final String COUNTOPENAPP = "count"; // count for open app

    /**
     * NEVERSHOW is stored in the PREF_OPENAPP file, next to the open-app counter.
     */
    private static final String NEVERSHOW = "never";
    private static final String PREF_NAME_RATE = "rateapp";
    private static final String PREF_UPDATE = "update";
    public static int MAX_DOWNLOAD = 100000;
    private static final String PREF_OPENAPP = "openapp";
    /**
     * The screen and banner sizes are plain static ints that this class never writes, so they read
     * 0 until they are assigned.
     */
    public static int HEIGHT_SCREEN;
    public static int WIDTH_SCREEN;
    public static int TOTAL_LINK;
    public static String PUBLISHER = "EldaLia";
    public static String KEY = "";
    private static final String PREF_REWARDEDAD = "rewared";
    private static final String IS_RATE = "israte";
    /**
     * This key has the same string as COUNTOPENAPP, but it is only used with the PREF_REWARDEDAD
     * file, so the download counter and the open-app counter stay separate.
     */
    private static final String COUNTDOWNLOAD = "count";
    public static int HEIGHT_BANNER;

    /**
     * Asks PackageManager for the package's info, and a NameNotFoundException means the package is
     * not installed; any other exception reaches the caller.
     */
    public static boolean isPackageInstalled(String packagename, Context context) {
        PackageManager pm = context.getPackageManager();
        try {
            pm.getPackageInfo(packagename, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Returns a value from min to max with both ends included: randInt(0, 17) calls nextInt(18)
     * and adds 0, giving 0 to 17. max must be at least min; otherwise the bound is zero or
     * negative and nextInt throws IllegalArgumentException. A span that overflows int fails the
     * same way.
     */
    public static int randInt(int min, int max) {
        // NOTE: Usually this should be a field rather than a method
        // variable so that it is not re-seeded every call.
        Random rand = new Random();
        // nextInt is normally exclusive of the top value,
        // so add 1 to make it inclusive
        return rand.nextInt((max - min) + 1) + min;
    }

    static {
        // Runs once, when the class is first initialised. If the library cannot load, the
        // UnsatisfiedLinkError escapes initialisation, and any later use of Utils fails with
        // NoClassDefFoundError, including the pure-Java preference helpers.
        System.loadLibrary("getKey");
    }

    /**
     * Implemented in the native library; in this class, only getkey calls it.
     */
    private static native String getProtection();

    /**
     * These methods are declared here and implemented in the native library; no Java code checks
     * their arguments or results.
     */
    public native static String getApiSigGETLIST(String method, String apiKey,
            String extras);

    public native static String getApiSigGETINFO(String method, String apiKey,
            String id, String secret);

    public native static String getLinkPhotosPerPage(String url,
            String api_key, String perpage, String user, String sort,
            String page);

    public native static String getLinkGetPhotoInfo(String url, String apikey,
            String secret, String iphoto);

    public native static String getLinkPhotoSET(String url, String apikey,
            String userid);

    public native static String getLinkThumbMain(String url, String fserver,
            String iphoto, String secret);

    public native static String getLinkThumbCategory(String url,
            String fserver, String iphoto, String secret);

    public native static String getLinkThumbDetail(String url, String fserver,
            String iphoto, String secret);

    public native static String getSigGetPhotoPerpage(String extras,
            String apikey, String method, String perpage, String user,
            String sort);

    /**
     * Copies the native result into the public KEY field; until this runs, KEY keeps its initial
     * value.
     */
    public static void getkey() {
        KEY = getProtection();
    }

    /**
     * Masks the size bits out of screenLayout and compares them with LARGE. The size constants
     * rise with screen size, so xlarge screens also return true here.
     */
    public static boolean isTablet(Context context) {
        return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /**
     * Uses the same mask but returns true only for XLARGE or larger.
     */
    public static boolean isXLargeScreen(Context context) {
        return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_XLARGE;
    }

    /**
     * Returns the version stored in the PREF_UPDATE file, or 0 if none has been saved.
     */
    public static int getVersion(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(
                PREF_UPDATE, Context.MODE_PRIVATE);
        return sharedPreferences.getInt(VERSION, 0);
    }

    /**
     * commit() writes synchronously and returns a boolean; this setter and every setter below
     * ignore that result.
     */
    public static void setVersion(Context context, int version) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(
                PREF_UPDATE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt(VERSION, version);
        editor.commit();
    }

    public static boolean getRateApp(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(
                PREF_NAME_RATE, Context.MODE_PRIVATE);
        return sharedPreferences.getBoolean(IS_RATE, false);
    }

    /**
     * Can only store true; nothing in this class clears the flag.
     */
    public static void setRateApp(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(
                PREF_NAME_RATE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(IS_RATE, true);
        editor.commit();
    }

    /**
     * Returns the count from the PREF_REWARDEDAD file, or 0 if none has been saved.
     */
    public static int getCountDownload(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(
                PREF_REWARDEDAD, Context.MODE_PRIVATE);
        return sharedPreferences.getInt(COUNTDOWNLOAD, 0);
    }

    public static void setCountDownload(Context context, int count) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(
                PREF_REWARDEDAD, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt(COUNTDOWNLOAD, count);
        editor.commit();
    }

    public static int getOpenApp(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(
                PREF_OPENAPP, Context.MODE_PRIVATE);
        return sharedPreferences.getInt(COUNTOPENAPP, 0);
    }

    public static void setOpenApp(Context context, int count) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(
                PREF_OPENAPP, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt(COUNTOPENAPP, count);
        editor.commit();
    }

    /**
     * Reads from the same file as getOpenApp; setNeverShowRate can only set it to true.
     */
    public static boolean getNeverShowRate(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(
                PREF_OPENAPP, Context.MODE_PRIVATE);
        return sharedPreferences.getBoolean(NEVERSHOW, false);
    }

    public static void setNeverShowRate(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(
                PREF_OPENAPP, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(NEVERSHOW, true);
        editor.commit();
    }

    public static boolean getIsAutoChange(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(
                PREF_APP, Context.MODE_PRIVATE);
        return sharedPreferences
                .getBoolean(ISAUTO, false);
    }

    public static void setIsAutoChange(Context context, boolean isAuto) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(
                PREF_APP, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(ISAUTO, isAuto);
        editor.commit();
    }

    /**
     * Unlike the other flags, this one defaults to true, so it reads true until false is stored.
     */
    public static boolean getNotificationRun(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(
                PREF_APP, Context.MODE_PRIVATE);
        return sharedPreferences.getBoolean(NOTIFICATION_RUNNING,
                true);
    }

    public static void setNotificationRun(Context context, boolean isNotification) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(
                PREF_APP, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(NOTIFICATION_RUNNING, isNotification);
        editor.commit();
    }

    public static void setCurrentPositionPhoto(Context context, int position) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(
                PREF_APP, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt(POSITION_PHOTOS_AUTO, position);
        editor.commit();
    }

    /**
     * Returns 0 if no position has been stored.
     */
    public static int getCurrentPositionPhoto(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(
                PREF_APP, Context.MODE_PRIVATE);
        return sharedPreferences.getInt(POSITION_PHOTOS_AUTO, 0);
    }

    public static void setCurrentPathPhoto(Context context, String path) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(
                PREF_APP, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(CURRENT_PATH_PHOTO, path);
        editor.commit();
    }

    public static String getCurrentPathPhoto(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(
                PREF_APP, Context.MODE_PRIVATE);
        return sharedPreferences.getString(CURRENT_PATH_PHOTO, "");
    }

    // type: 0 minutes, 1 hours, 2 days
    public static long parseTypeTimeToTimer(int time, int type) {
        // 60000L makes the multiplication long, so large inputs do not overflow int. For example,
        // time = 3 and type = 1 gives 3 × 60000 × 60 = 10,800,000 ms, and 30 days gives
        // 2,592,000,000, which is beyond int range. Any other type returns 0.
        switch (type) {
            case 0:
                return time * 60000L;
            case 1:
                return time * 60000L * 60;

            case 2:
                return time * 60000L * 60 * 24;
            default:
                return 0;
        }
    }

    // Scales src to cover a w x h bitmap, centered and cropped
    public static Bitmap returnBitmap(Bitmap src, int w, int h) {
        // The result is always a new w × h ARGB_8888 bitmap, and src is only drawn from. w and h
        // must be positive, or createBitmap throws.
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        float originalWidth = src.getWidth(), originalHeight = src.getHeight();
        Canvas canvas = new Canvas(b);
        float scale, dx = 0, dy = 0;

        // Compares aspect ratios by cross-multiplying. A source wider than the target is scaled to
        // fit its height and centred horizontally; otherwise it is scaled to fit its width and
        // centred vertically. Example: 1000×500 into 400×400 gives 400000 > 200000, so scale =
        // 400/500 = 0.8. The image becomes 800×400, and dx = (400 − 800) × 0.5 = −200, which trims
        // 200 px from each side.
        if (originalWidth * h > w * originalHeight) {
            scale = h / originalHeight;
            dx = (w - originalWidth * scale) * 0.5f;

        } else {
            scale = w / originalWidth;
            dy = (h - originalHeight * scale) * 0.5f;
        }
        Matrix mat = new Matrix();
        mat.setScale(scale, scale);
        // Snaps the offsets to whole pixels by adding 0.5 and casting to int, which truncates
        // toward zero.
        mat.postTranslate((int) (dx + 0.5f), (int) (dy + 0.5f));
        Paint paint = new Paint();
        // Filtering smooths the image while it is scaled.
        paint.setFilterBitmap(true);
        canvas.drawBitmap(src, mat, paint);
        return b;
    }
}
