/*
 * Handles the alarm broadcast that drives automatic wallpaper changes, and the boot broadcast that
 * restarts that chain. On boot with auto change enabled it only reads the stored entry and
 * schedules the next alarm; on any other broadcast with the flag on it picks a path, applies it as
 * wallpaper through Glide and schedules the following alarm, so each firing sets up the next. The
 * rotation position and last path live in Utils and are also used by AutoChangeWallActivity, and
 * REQUEST_CODE is the value both classes use to address the same alarm.
 */
package com.eldalia.hotgirlwallpapersphoto;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.WallpaperManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.support.annotation.Nullable;
import android.util.Log;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.eldalia.util.Utils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Random;

public class AutoChangeWallpaperReceiver extends BroadcastReceiver {
    public final static int REQUEST_CODE = 12345;
    private DbHelper dbHelper;
    private AutoChangeItem mItem;
    /**
     * Index picked for this firing; the Glide listener reads it when the bitmap arrives.
     */
    private int chosenIndex;

    /**
     * Uniform random int in [min, max] with both ends included; randInt(0, 4) calls nextInt(5) and
     * adds 0, giving 0 to 4.
     */
    private static int randInt(int min, int max) {
        Random rand = new Random();
        return rand.nextInt((max - min) + 1) + min;
    }

    @Override
    public void onReceive(final Context context, Intent intent) {
        // Boot with the flag off falls to the else branch, where the same flag check fails, so
        // nothing runs.
        if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction()) && Utils.getIsAutoChange(context)) {
            try {
                //get data
                DbHelper db = new DbHelper(context);
                db.openDataBase();
                // Only the entry's time settings are needed here, so the database is closed before
                // scheduling.
                mItem = db.getDataToAutoChange();
                db.close();

                long timer = Utils.parseTypeTimeToTimer(mItem.getTime(), mItem.getTypeTimer());
                PendingIntent pIntent = PendingIntent.getBroadcast(context, AutoChangeWallpaperReceiver.REQUEST_CODE,
                        new Intent(context, AutoChangeWallpaperReceiver.class), PendingIntent.FLAG_UPDATE_CURRENT);
                AlarmManager alarm = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                Calendar cal = Calendar.getInstance();
                cal.setTimeInMillis(System.currentTimeMillis());
                // As in the activity, the seconds field is forced, here to 10: at 08:00:37 with a
                // 60000 ms interval the alarm fires at 08:01:10, keeping the current milliseconds.
                cal.set(Calendar.SECOND, 10);
                timer += cal.getTimeInMillis();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    alarm.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, timer, pIntent);
                } else {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        alarm.setExact(AlarmManager.RTC_WAKEUP, timer, pIntent);
                    } else {
                        alarm.set(AlarmManager.RTC_WAKEUP, timer, pIntent);
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            // Reached by the alarm broadcast; all of the work below requires the auto-change flag
            // that the activity sets when an entry starts.
            if (Utils.getIsAutoChange(context)) {
                dbHelper = new DbHelper(context);
                try {
                    //get width height
                    Utils.WIDTH_SCREEN = context.getResources().getDisplayMetrics().widthPixels;
                    Utils.HEIGHT_SCREEN = context.getResources().getDisplayMetrics().heightPixels;

                    dbHelper.openDataBase();
                    // Paths and the entry are read while the database is open; the listener later
                    // uses only these in-memory values.
                    final ArrayList<String> pathlist = dbHelper.getPathFile();
                    mItem = dbHelper.getDataToAutoChange();
                    dbHelper.close();

                    if (pathlist.size() > 0) {
                        int next = Utils.getCurrentPositionPhoto(context);
                        // Same pick as in the activity: random redraws, or a sequential step from
                        // the saved position, until the path differs from the current one when
                        // more than one path exists.
                        do {
                            if (mItem.getRandomOrder()) {
                                chosenIndex = randInt(0, pathlist.size() - 1);
                            } else {
                                chosenIndex = next++ % pathlist.size();
                            }
                        }
                        while (pathlist.size() > 1 && pathlist.get(chosenIndex).equals(Utils.getCurrentPathPhoto(context))); //make sure currentPath != nextPath
                        Glide.with(context)
                                .asBitmap()
                                .load(pathlist.get(chosenIndex))
                                .apply(new RequestOptions().centerCrop())
                                .listener(new RequestListener<Bitmap>() {
                                    @SuppressLint("WrongConstant")
                                    @Override
                                    public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                                        try {
                                            WallpaperManager mManager = WallpaperManager.getInstance(context);
                                            mManager.setWallpaperOffsetSteps(1, 1);
                                            mManager.suggestDesiredDimensions(Utils.WIDTH_SCREEN, Utils.HEIGHT_SCREEN);
                                            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                                                mManager.setBitmap(Utils.returnBitmap(resource, Utils.WIDTH_SCREEN, Utils.HEIGHT_SCREEN));
                                            } else {
                                                if (mItem.getTypeChange() == 0) {
                                                    mManager.setBitmap(Utils.returnBitmap(resource, Utils.WIDTH_SCREEN, Utils.HEIGHT_SCREEN), null, true, WallpaperManager.FLAG_SYSTEM);
                                                } else if (mItem.getTypeChange() == 1) {
                                                    mManager.setBitmap(Utils.returnBitmap(resource, Utils.WIDTH_SCREEN, Utils.HEIGHT_SCREEN), null, true, WallpaperManager.FLAG_LOCK);
                                                } else if (mItem.getTypeChange() == 2) {
                                                    mManager.setBitmap(Utils.returnBitmap(resource, Utils.WIDTH_SCREEN, Utils.HEIGHT_SCREEN));
                                                }
                                            }
                                            // The saved position wraps to 0 after the last path,
                                            // and position and path are stored only when setting
                                            // succeeds.
                                            Utils.setCurrentPositionPhoto(context, chosenIndex + 1);
                                            if (Utils.getCurrentPositionPhoto(context) >= pathlist.size()) {
                                                Utils.setCurrentPositionPhoto(context, 0);
                                            }
                                            Utils.setCurrentPathPhoto(context, pathlist.get(chosenIndex));
                                        } catch (IOException e) {
                                            Log.e("Wallpapers4K", "error setting wallpaper. " + e.getMessage(), e);
                                        }
                                        // Returning false lets Glide still deliver the bitmap to
                                        // the target that submit created.
                                        return false;
                                    }

                                    @Override
                                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                                        return false;
                                    }
                                }).submit();

                        // The next alarm is scheduled right after the load is submitted, without
                        // waiting for it, so a failed load still keeps the cycle going; with no
                        // paths nothing is scheduled and the cycle stops.
                        long timer = Utils.parseTypeTimeToTimer(mItem.getTime(), mItem.getTypeTimer());
                        PendingIntent pIntent = PendingIntent.getBroadcast(context, AutoChangeWallpaperReceiver.REQUEST_CODE,
                                new Intent(context, AutoChangeWallpaperReceiver.class), PendingIntent.FLAG_UPDATE_CURRENT);
                        AlarmManager alarm = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                        Calendar cal = Calendar.getInstance();
                        cal.setTimeInMillis(System.currentTimeMillis());
                        cal.set(Calendar.SECOND, 10);
                        timer += cal.getTimeInMillis();
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            alarm.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, timer, pIntent);
                        } else {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                                alarm.setExact(AlarmManager.RTC_WAKEUP, timer, pIntent);
                            } else {
                                alarm.set(AlarmManager.RTC_WAKEUP, timer, pIntent);
                            }
                        }
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
