/*
 * Lists the stored auto-change entries from ThTeSoftApp.dbHelper and lets the user start, stop,
 * edit, add or delete them. Starting an entry stops any other running one, records the state in
 * the database and in Utils, schedules one AlarmManager broadcast to AutoChangeWallpaperReceiver
 * and applies a wallpaper at once; stopping cancels that broadcast. Adds and edits go through
 * AutoChangeManagerActivity under REQUEST_EDIT_AUTO, and onActivityResult reschedules the alarm
 * when needed and rebuilds the adapter from the database. The wallpaper pick reads and writes the
 * rotation position and last path through Utils, the same values the receiver uses, so both
 * continue one sequence.
 */
package com.eldalia.hotgirlwallpapersphoto;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.newdevelopers.hotgirlwallpapersphoto.R;
import com.eldalia.util.Utils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;

public class AutoChangeWallActivity extends AppCompatActivity {
    private RecyclerView recyclerView;
    private AdapterItemAuto mAdapter;
    /**
     * Request code for both the add launch and the edit launch; onActivityResult acts only on
     * results that carry it.
     */
    private static final int REQUEST_EDIT_AUTO = 112;
    /**
     * Same list object the adapter holds, until onActivityResult replaces both with a fresh
     * database read.
     */
    private ArrayList<AutoChangeItem> listAuto;
    /**
     * Index into the path list most recently picked by changeWallpaperInstant.
     */
    private int chosenIndex;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        //setup orientation screen if running on tablet
        if (Utils.isXLargeScreen(this)) {
            // Orientation is requested before super.onCreate: landscape on extra-large screens,
            // portrait otherwise.
            AutoChangeWallActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            AutoChangeWallActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        super.onCreate(savedInstanceState);

        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setContentView(R.layout.layout_auto_change);

        recyclerView = findViewById(R.id.layout_autochange_recyclerview);

        // The adapter gets this same list, so changes made to it by the row buttons show after a
        // notify call.
        listAuto = ThTeSoftApp.dbHelper.getListAutoItem();
        mAdapter = new AdapterItemAuto(listAuto);
        recyclerView.setHasFixedSize(true);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(mAdapter);
        recyclerView.addItemDecoration(new DividerItemDecoration(recyclerView.getContext(),
                DividerItemDecoration.VERTICAL));
        recyclerView.addOnItemTouchListener(
                new RecyclerTouchListener(this, recyclerView, new RecyclerTouchListener.ClickListener() {
                    @Override
                    public void onClick(View view, final int position) {
                    }

                    @Override
                    public void onLongClick(View view, int position) {
                    }
                }));

        setTitle("Auto Change Wallpaper");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                onBackPressed();
                return true;
            case R.id.menu_auto_add:
                // A new entry starts with id 0, sequential order, time 10 with time type 0, not
                // playing and change type 0; add_new true separates this launch from the Setting
                // button's edit launch, which passes false and the entry's own values.
                Intent addItem = new Intent(AutoChangeWallActivity.this, AutoChangeManagerActivity.class);
                addItem.putExtra("add_new", true);
                addItem.putExtra("autoid", 0);
                addItem.putExtra("randomorder", false);
                addItem.putExtra("time", 10);
                addItem.putExtra("typetime", 0);
                addItem.putExtra("status_play", false);
                addItem.putExtra("typechange", 0); //0: home screen 1: lock screen 2: both
                startActivityForResult(addItem, REQUEST_EDIT_AUTO);
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_auto_main, menu);
        return true;
    }


    /**
     * Binds each AutoChangeItem to a row with icon, title, description and random-order label,
     * plus play, settings and delete buttons whose listeners act on the bound item and on the
     * activity's alarm, database and Utils state.
     */
    public class AdapterItemAuto extends RecyclerView.Adapter<AdapterItemAuto.AutoItemViewHolder> {
        private Context mContext;
        private ArrayList<AutoChangeItem> listAuto;

        public void setContext(Context mContext) {
            this.mContext = mContext;
        }

        public AdapterItemAuto(ArrayList<AutoChangeItem> auto) {
            this.listAuto = auto;
        }

        @Override
        public AutoItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_auto_change, parent, false);

            return new AutoItemViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(final AutoItemViewHolder holder, final int position) {
            final AutoChangeItem autoChangeItem = listAuto.get(position);
            // Glide loads the entry's path into the icon asynchronously, using the holder view's
            // context.
            Glide.with(holder.imgIcon.getContext()).load(autoChangeItem.getPath()).into(holder.imgIcon);
            holder.tvTitle.setText(autoChangeItem.getTitle());
            holder.tvDescription.setText(autoChangeItem.getDescription());

            // The icon follows the stored play flag: pause while running, slide while stopped.
            if(autoChangeItem.getPlayStatus())
                holder.btnPlay.setImageResource(R.drawable.ic_menu_slide_pause);
            else
                holder.btnPlay.setImageResource(R.drawable.ic_menu_slide);

            // The listener closes over the item bound at this position, so a recycled holder gets
            // a new listener on each bind.
            holder.btnPlay.setOnClickListener(new View.OnClickListener() {
                public long timer;

                @Override
                public void onClick(View v) {
                    // Before a stopped entry starts, each entry already marked playing is stopped
                    // in memory, in the database and in Utils, and the shared alarm is cancelled,
                    // so no other entry stays marked as running.
                    if(autoChangeItem.getPlayStatus() == false){
                        for (int i=0; i<listAuto.size(); i++){
                            if(listAuto.get(i).getPlayStatus()){
                                listAuto.get(i).setPlayStatus(false);
                                notifyDataSetChanged();
                                //update db
                                ThTeSoftApp.dbHelper.updateStatusAuto(listAuto.get(i).getId(), false);
                                cancelAlarm();
                                Utils.setIsAutoChange(AutoChangeWallActivity.this, false);
                            }
                        }
                    }

                    // The loop above only touches entries that were playing, never this stopped
                    // one, so a stopped entry always reaches the start branch here.
                    if (autoChangeItem.getPlayStatus()) {
                        Utils.setIsAutoChange(AutoChangeWallActivity.this, false);
                        autoChangeItem.setPlayStatus(false);
                        holder.btnPlay.setImageResource(R.drawable.ic_menu_slide);

                        //update db
                        ThTeSoftApp.dbHelper.updateStatusAuto(autoChangeItem.getId(), false);

                        cancelAlarm();
                        Toast.makeText(AutoChangeWallActivity.this, "Auto Change Wallpaper: Stop", Toast.LENGTH_SHORT).show();
                    } else {
                        // Start order: set the Utils flag, mark and redraw the row, schedule the
                        // next alarm, persist the flag, then apply a wallpaper at once instead of
                        // waiting for the first interval.
                        Utils.setIsAutoChange(AutoChangeWallActivity.this, true);
                        autoChangeItem.setPlayStatus(true);
                        holder.btnPlay.setImageResource(R.drawable.ic_menu_slide_pause);
                        //set alarm
                        timer = Utils.parseTypeTimeToTimer(autoChangeItem.getTime(), autoChangeItem.getTypeTimer());
                        scheduleAlarm(timer);

                        //update db
                        ThTeSoftApp.dbHelper.updateStatusAuto(autoChangeItem.getId(), true);

                        //change wallpaper instant
                        changeWallpaperInstant(autoChangeItem);

                        Toast.makeText(AutoChangeWallActivity.this, "Auto Change Wallpaper: Running", Toast.LENGTH_SHORT).show();
                    }
                }
            });

            holder.btnSetting.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The edit launch passes every current setting of this entry, and its result
                    // comes back through the same REQUEST_EDIT_AUTO path as an add.
                    Intent addItem = new Intent(AutoChangeWallActivity.this, AutoChangeManagerActivity.class);
                    addItem.putExtra("add_new", false);
                    addItem.putExtra("autoid", autoChangeItem.getId());
                    addItem.putExtra("randomorder", autoChangeItem.getRandomOrder());
                    addItem.putExtra("time", autoChangeItem.getTime());
                    addItem.putExtra("typetime", autoChangeItem.getTypeTimer());
                    addItem.putExtra("status_play", autoChangeItem.getPlayStatus());
                    addItem.putExtra("typechange", autoChangeItem.getTypeChange()); //0: home screen 1: lock screen 2: both
                    startActivityForResult(addItem, REQUEST_EDIT_AUTO);
                }
            });

            holder.btnDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // position is the one captured at bind time, and deleteAuto removes that list
                    // slot.
                    deleteAuto(position, autoChangeItem.getId());
                }
            });

            holder.tvRandom.setText("Random Order: " + (autoChangeItem.getRandomOrder() ? "ON" : "OFF"));
        }

        @Override
        public int getItemCount() {
            return listAuto.size();
        }


        /**
         * Asks for confirmation, and only the Delete button changes anything. If the entry is
         * running, its alarm is cancelled and the Utils flag cleared first; then the entry's path
         * rows and the entry itself are removed from the database before the list slot is dropped
         * and the whole list redrawn.
         */
        public void deleteAuto(final int position, final int autoid) {
            AlertDialog.Builder dialog = new AlertDialog.Builder(AutoChangeWallActivity.this);
            dialog.setMessage("Are you sure you want to delete this album?")
                    .setPositiveButton("Cancel", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    })
                    .setNegativeButton("Delete", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (listAuto.get(position).getPlayStatus()) {
                                cancelAlarm();
                                Utils.setIsAutoChange(AutoChangeWallActivity.this, false);
                            }
                            ThTeSoftApp.dbHelper.removePathAuto(autoid);
                            ThTeSoftApp.dbHelper.removeAuto(autoid);
                            listAuto.remove(position);
                            notifyDataSetChanged();
                        }
                    });
            // Create the AlertDialog object and show it
            dialog.create().show();
        }

        /**
         * Caches the row's views once per holder so binding does not search the layout again.
         */
        public class AutoItemViewHolder extends RecyclerView.ViewHolder {
            public ImageView imgIcon;
            public TextView tvTitle, tvDescription;
            public ImageButton btnPlay, btnSetting, btnDelete;
            public TextView tvRandom;

            public AutoItemViewHolder(View view) {
                super(view);
                imgIcon = view.findViewById(R.id.item_auto_change_icon);
                tvTitle = view.findViewById(R.id.item_auto_change_tvtitle);
                tvDescription = view.findViewById(R.id.item_auto_change_tvdescription);
                btnPlay = view.findViewById(R.id.item_auto_change_btnplay);
                btnSetting = view.findViewById(R.id.item_auto_change_btnsettings);
                btnDelete = view.findViewById(R.id.item_auto_change_btndelete);
                tvRandom = view.findViewById(R.id.item_auto_change_tvrandom);
            }
        }
    }

    /**
     * Schedules one broadcast to AutoChangeWallpaperReceiver at about timer milliseconds from now.
     * The PendingIntent is keyed by the receiver class and REQUEST_CODE with FLAG_UPDATE_CURRENT,
     * so a new schedule replaces an earlier alarm with the same PendingIntent and cancelAlarm can
     * match it.
     */
    public void scheduleAlarm(long timer) {
        // Construct an intent that will execute the AutoChangeWallpaperReceiver
        Intent intent = new Intent(getApplicationContext(), AutoChangeWallpaperReceiver.class);
        // Create a PendingIntent to be triggered when the alarm goes off
        final PendingIntent pIntent = PendingIntent.getBroadcast(this, AutoChangeWallpaperReceiver.REQUEST_CODE,
                intent, PendingIntent.FLAG_UPDATE_CURRENT);
        long firstMillis = timer;
        AlarmManager alarm = (AlarmManager) this.getSystemService(Activity.ALARM_SERVICE);
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(System.currentTimeMillis());
        // The seconds field is forced to 1 while the milliseconds stay, so the base is the current
        // minute plus one second; at 10:05:42.300 with timer 600000 the alarm fires at
        // 10:15:01.300.
        cal.set(Calendar.SECOND, 1);
        firstMillis += cal.getTimeInMillis();

        // API 23 and later use an exact alarm that still fires while the device idles, API 19 to
        // 22 an exact alarm, and older versions set.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            alarm.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, firstMillis, pIntent);
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                alarm.setExact(AlarmManager.RTC_WAKEUP, firstMillis, pIntent);
            } else {
                alarm.set(AlarmManager.RTC_WAKEUP, firstMillis, pIntent);
            }
        }
    }

    /**
     * Picks one stored path, either at random or the next in sequence after the saved position,
     * loads it with Glide as a center-cropped bitmap and sets it as wallpaper on the screens the
     * entry's change type selects. An empty path table does nothing.
     */
    public void changeWallpaperInstant(final AutoChangeItem autoChangeItem) {
        final ArrayList<String> pathlist = ThTeSoftApp.dbHelper.getPathFile();

        if (pathlist.size() > 0) {
            // The index goes into a field because the listener reads it when the bitmap arrives.
            // The loop repeats until the chosen path differs from the one applied last, unless
            // there is no other path to choose.
            int next = Utils.getCurrentPositionPhoto(this);
            do {
                if (autoChangeItem.getRandomOrder()) {
                    chosenIndex = Utils.randInt(0, pathlist.size() - 1);
                } else {
                    // Sequential example: 3 paths and saved position 2 whose path is also the
                    // current wallpaper; 2 % 3 = 2 matches, so next becomes 3 and 3 % 3 = 0 is
                    // picked.
                    chosenIndex = next++ % pathlist.size();
                }
            } while (pathlist.size() > 1 && pathlist.get(chosenIndex).equals(Utils.getCurrentPathPhoto(this))); //make sure currentPath != nextPath
            Glide.with(this)
                    .asBitmap()
                    .load(pathlist.get(chosenIndex))
                    .apply(new RequestOptions().centerCrop())
                    .listener(new RequestListener<Bitmap>() {
                        @SuppressLint("WrongConstant")
                        @Override
                        public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                            try {
                                WallpaperManager mManager = WallpaperManager.getInstance(AutoChangeWallActivity.this);
                                // One offset step in each direction and the saved screen size are
                                // suggested before setting; Utils.returnBitmap sizes the bitmap to
                                // the same width and height.
                                mManager.setWallpaperOffsetSteps(1, 1);
                                mManager.suggestDesiredDimensions(Utils.WIDTH_SCREEN, Utils.HEIGHT_SCREEN);
                                // Before Android N the bitmap is set with no screen flag; from N
                                // on, any change type other than 0, 1 or 2 sets nothing.
                                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                                    mManager.setBitmap(Utils.returnBitmap(resource, Utils.WIDTH_SCREEN, Utils.HEIGHT_SCREEN));
                                } else {
                                    if (autoChangeItem.getTypeChange() == 0) {
                                        mManager.setBitmap(Utils.returnBitmap(resource, Utils.WIDTH_SCREEN, Utils.HEIGHT_SCREEN), null, true, WallpaperManager.FLAG_SYSTEM);
                                    } else if (autoChangeItem.getTypeChange() == 1) {
                                        mManager.setBitmap(Utils.returnBitmap(resource, Utils.WIDTH_SCREEN, Utils.HEIGHT_SCREEN), null, true, WallpaperManager.FLAG_LOCK);
                                    } else if (autoChangeItem.getTypeChange() == 2) {
                                        mManager.setBitmap(Utils.returnBitmap(resource, Utils.WIDTH_SCREEN, Utils.HEIGHT_SCREEN));
                                    }
                                }
                                // The saved position is the one after the chosen index, wrapped to
                                // 0 at the end: with 3 paths, index 2 stores 3 and then 0.
                                // Position and path are saved only after setBitmap returns without
                                // an IOException.
                                Utils.setCurrentPositionPhoto(AutoChangeWallActivity.this, chosenIndex + 1);
                                if (Utils.getCurrentPositionPhoto(AutoChangeWallActivity.this) >= pathlist.size()) {
                                    Utils.setCurrentPositionPhoto(AutoChangeWallActivity.this, 0);
                                }
                                Utils.setCurrentPathPhoto(AutoChangeWallActivity.this, pathlist.get(chosenIndex));
                            } catch (IOException e) {
                                // An IOException while setting is only logged, and the saved
                                // position and path stay as they were.
                                Log.e("Wallpapers4K", "error setting wallpaper. " + e.getMessage(), e);
                            }
                            // Returning false lets Glide still deliver the bitmap to the target
                            // that submit created.
                            return false;
                        }

                        @Override
                        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                            // A failed load changes no wallpaper and no saved position or path.
                            return false;
                        }
                    }).submit();
        }
    }

    /**
     * Builds a PendingIntent equal to the one from scheduleAlarm, with the same receiver class and
     * request code, so AlarmManager cancels that alarm.
     */
    public void cancelAlarm() {
        Intent intent = new Intent(getApplicationContext(), AutoChangeWallpaperReceiver.class);
        final PendingIntent pIntent = PendingIntent.getBroadcast(this, AutoChangeWallpaperReceiver.REQUEST_CODE,
                intent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarm = (AlarmManager) this.getSystemService(Activity.ALARM_SERVICE);
        alarm.cancel(pIntent);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The manager's extras status, typetime and time decide whether the alarm is rescheduled.
        if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_EDIT_AUTO) {
            Bundle extras = data.getExtras();
            boolean isPlaying = extras.getBoolean("status");

            int type = extras.getInt("typetime");

            int time = extras.getInt("time");

            // A running entry has its alarm cancelled and set again with the new interval; a
            // stopped one leaves any existing alarm as it is.
            if (isPlaying) {
                long timer = Utils.parseTypeTimeToTimer(time, type);
                cancelAlarm();
                scheduleAlarm(timer);
            }

            // The list is reread from the database and a new adapter set, so rows written by the
            // manager appear.
            listAuto = ThTeSoftApp.dbHelper.getListAutoItem();
            mAdapter = new AdapterItemAuto(listAuto);
            recyclerView.setAdapter(mAdapter);
        }
    }

}
