/*
 * Lets the user pick downloaded photos from Utils.FOLDER_MAIN as the set for an automatic
 * wallpaper change, then saves that set and its timing through ThTeSoftApp.dbHelper, either as a
 * new record or as an edit of record AUTO_ID. Intent extras choose the mode and prefill the
 * settings; in edit mode the saved paths are matched against the folder's files to preselect grid
 * items. The grid is built in onCreate when write storage permission is already granted, otherwise
 * in onRequestPermissionsResult after a grant. The done menu item opens the settings dialog, whose
 * OK button writes the record and its path rows, returns the result and finishes.
 */
package com.eldalia.hotgirlwallpapersphoto;

import android.Manifest;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.app.AppCompatDialog;
import android.support.v7.widget.SwitchCompat;
import android.util.SparseBooleanArray;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.newdevelopers.hotgirlwallpapersphoto.R;
import com.eldalia.util.Utils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;

public class AutoChangeManagerActivity extends AppCompatActivity {
    /**
     * True inserts a new record on OK; false updates record AUTO_ID. Overwritten from the
     * "add_new" extra in onCreate, where a missing key gives false, i.e. edit mode.
     */
    private boolean ADD_NEW = true;
    /**
     * Regular files of the main folder, sorted newest first; grid positions and adapter selection
     * keys index into this list.
     */
    private ArrayList<ImageItem> listFile;
    private AdapterPhotoFavorite adapter;
    /**
     * Dialog settings shared by onCreate, the spinner listeners and the OK handler: TYPE_TIME is a
     * position in minutes/hours/days and TYPE_CHANGE a position in home/lock/both.
     */
    private boolean RANDOM_ORDER;
    private int TIME;
    private int TYPE_TIME;
    private int AUTO_ID = 0;
    /**
     * Play status from the extras, written back unchanged when editing; new records start with
     * false.
     */
    private boolean STATUS = false;
    private int TYPE_CHANGE;
    /**
     * Saved paths of record AUTO_ID, loaded only in edit mode and otherwise left null; the
     * preselect loops read it only when ADD_NEW is false.
     */
    private ArrayList<AutoChangeItem> listPath;
    /**
     * Request code matched in onRequestPermissionsResult to recognise this activity's storage
     * request.
     */
    private static final int REQUEST_PERMISSIONS = 1111;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Orientation is requested before super.onCreate so the activity starts in landscape on
        // extra-large screens and portrait elsewhere.
        if (Utils.isXLargeScreen(this)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setContentView(R.layout.layout_auto_manager);
        // getExtras() is dereferenced for each key, so the caller must pass a bundle; absent int
        // keys read as 0 and absent boolean keys as false.
        ADD_NEW = getIntent().getExtras().getBoolean("add_new");
        AUTO_ID = getIntent().getExtras().getInt("autoid");
        RANDOM_ORDER = getIntent().getExtras().getBoolean("randomorder");
        TIME = getIntent().getExtras().getInt("time");
        TYPE_TIME = getIntent().getExtras().getInt("typetime");
        STATUS = getIntent().getExtras().getBoolean("status_play");
        TYPE_CHANGE = getIntent().getExtras().getInt("typechange");
        if (!ADD_NEW) {
            // Saved paths are read before the grid is built so the preselect loop below can match
            // them.
            listPath = ThTeSoftApp.dbHelper.getListPathAuto(AUTO_ID);
        }
        // Without the permission this whole branch is skipped and the grid stays empty until the
        // user grants access.
        if (checkgrantedWritePermission()) {
            File file = new File(Utils.FOLDER_MAIN);
            if (!file.exists()) {
                // listFiles can still return null (e.g. if the folder couldn't be created), which
                // the null check below handles.
                file.mkdir();
            }
            File[] files = file.listFiles();
            listFile = new ArrayList<>();
            if (files != null) {
                for (int i = 0; i < files.length; i++) {
                    // Only regular files are listed; subfolders are skipped and file types are not
                    // checked.
                    if (files[i].isFile()) {
                        ImageItem imageItem = new ImageItem();
                        imageItem.setUrl(files[i].getPath());
                        imageItem.setLastModified(files[i].lastModified());
                        listFile.add(imageItem);
                    }
                }
            }
            // With no files there is nothing to choose, so the activity closes; the return stops
            // the grid setup below.
            if (listFile.size() == 0) {
                Toast.makeText(this, "Didn't find the downloaded photo.", Toast.LENGTH_LONG).show();
                finish();
                return;
            }
            // After sorting, grid position 0 is the most recently modified file.
            Collections.sort(listFile, new LastModifiedComparator());
            setTitle("0 selected");
            GridView gridView = findViewById(R.id.layoutautomanager_gridView);
            adapter = new AdapterPhotoFavorite(this, listFile);
            adapter.setIsDownloadManager();
            gridView.setAdapter(adapter);
            gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    onListItemSelect(i);
                }
            });
            // Each file is compared with every saved path and toggled on each match, guarded by
            // the running count against listPath's size. Example: saved [a, b] and files [b, c, a]
            // select positions 0 and 2, titled "2 selected".
            if (!ADD_NEW) {
                for (int i = 0; i < listFile.size(); i++) {
                    for (int j = 0; j < listPath.size(); j++) {
                        if (listPath.get(j).getPath().equals(listFile.get(i).getUrl())) {
                            if (adapter.getSelectedCount() <= listPath.size())
                                onListItemSelect(i);
                        }
                    }
                }
            }
        } else {
            checkPermission();
        }
    }

    private void onListItemSelect(int position) {
        // Toggling means a second tap deselects; the title below shows the new count, e.g. "3
        // selected".
        adapter.toggleSelection(position); // Toggle the selection
        // Set the title according to total checked items
        setTitle(String.valueOf(adapter.getSelectedCount()) + " selected");
    }

    // Orders items newest first by last modified time
    public static class LastModifiedComparator implements Comparator<ImageItem> {
        @Override
        public int compare(ImageItem p1, ImageItem p2) {
            // Arguments are compared as p2 against p1 to reverse the order: p1 at 100 and p2 at
            // 200 give a positive result, so p2 sorts first. Long.compareTo avoids the overflow a
            // subtraction cast to int could cause.
            return Long.valueOf(p2.getLastModified()).compareTo(Long.valueOf(p1.getLastModified()));
        }
    }

    /**
     * Builds and shows the timing dialog. Reached only from the done menu item, after more than
     * one photo is selected.
     */
    public void settingsAuto() {
        final AppCompatDialog dialog = new AppCompatDialog(this);
        dialog.supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.layout_auto_change_settings);
        // Width comes from Utils.WIDTH_SCREEN; height wraps the content.
        dialog.getWindow().setLayout(Utils.WIDTH_SCREEN, WindowManager.LayoutParams.WRAP_CONTENT);
        Button btncancel = dialog.findViewById(R.id.layoutacs_btncancel);
        Button btnok = dialog.findViewById(R.id.layoutacs_btnok);
        final EditText edttime = dialog.findViewById(R.id.layoutacs_edttime);
        final Spinner spinnertime = dialog.findViewById(R.id.layoutacs_spinnertype);
        final SwitchCompat switchCompat = dialog.findViewById(R.id.layoutacs_switchrandom);
        final TextView tvincorrect = dialog.findViewById(R.id.layoutacs_tvtimeincorrect);
        final Spinner spinnertypeChange = dialog.findViewById(R.id.layoutacs_spinnertypechange);
        LinearLayout llTypeChange = dialog.findViewById(R.id.lltypechange);
        // The warning label is hidden until OK finds a zero or unparsable time.
        tvincorrect.setVisibility(View.INVISIBLE);
        ArrayList<String> typeTimeList = new ArrayList<>();
        typeTimeList.add("minutes");
        typeTimeList.add("hours");
        typeTimeList.add("days");
        // Random order defaults to on for a new record; edit mode overwrites it below.
        switchCompat.setChecked(true);
        ArrayList<String> typeChangeList = new ArrayList<>();
        typeChangeList.add("Home screen");
        typeChangeList.add("Lock screen");
        typeChangeList.add("Home and lock screens");
        ArrayAdapter<String> typeTimeAdapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, typeTimeList);
        typeTimeAdapter.setDropDownViewResource(android.R.layout.simple_list_item_single_choice);
        spinnertime.setAdapter(typeTimeAdapter);

        ArrayAdapter<String> typeChangeAdapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, typeChangeList);
        typeChangeAdapter.setDropDownViewResource(android.R.layout.simple_list_item_single_choice);
        spinnertypeChange.setAdapter(typeChangeAdapter);
        // Below Android N the "type of change" row is hidden and TYPE_CHANGE forced to 0, the
        // "Home screen" position.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            llTypeChange.setVisibility(View.GONE);
            TYPE_CHANGE = 0;
        }
        // Edit mode fills the controls from the extras read in onCreate; spinner positions follow
        // the list order built above.
        if (!ADD_NEW) {
            edttime.setText(TIME + "");
            switchCompat.setChecked(RANDOM_ORDER);
            spinnertime.setSelection(TYPE_TIME);
            spinnertypeChange.setSelection(TYPE_CHANGE);
        }
        // The OK handler reads TYPE_TIME and TYPE_CHANGE from these fields, not from the spinners,
        // so the listeners keep them current.
        spinnertime.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                TYPE_TIME = i;
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        spinnertypeChange.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                TYPE_CHANGE = i;
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        // No-op listener; OK reads the switch state directly with isChecked.
        switchCompat.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {

            }
        });
        btncancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        btnok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Empty input keeps the dialog open without any message. A value of 0, or one too
                // large for an int, shows the "incorrect" label instead.
                if (edttime.getText().toString().trim().length() != 0) {
                    int time;
                    try {
                        // Text that is not an int, such as "abc" or a value above
                        // Integer.MAX_VALUE, becomes 0 and so takes the warning path below.
                        time = Integer.parseInt(edttime.getText().toString().trim());
                    } catch (NumberFormatException e) {
                        time = 0;
                    }
                    if (time != 0) {
                        // The dialog is closed before the database writes, and the activity
                        // finishes after them.
                        dialog.dismiss();
                        if (ADD_NEW) {
                            AutoChangeItem item = new AutoChangeItem();
                            item.setRandomOrder(switchCompat.isChecked());
                            item.setTypeTimer(TYPE_TIME);
                            item.setTypeChange(TYPE_CHANGE);
                            item.setTime(time);
                            SparseBooleanArray selectedIds = adapter.getSelectedIds();
                            // The title is built from the time of saving so each new record gets
                            // its own name.
                            item.setTitle("Auto_" + new SimpleDateFormat("yyyyddMM_hhmmss").format(new Date()));
                            item.setCount(adapter.getSelectedCount());
                            // The record's path is the URL at the first key of selectedIds;
                            // SparseBooleanArray keeps keys ascending, so this is the lowest
                            // selected grid position.
                            item.setPath(adapter.getItem(selectedIds.keyAt(0)).getUrl());
                            // insertAuto supplies the id the path rows below are linked to, so it
                            // must run before them.
                            item.setId(ThTeSoftApp.dbHelper.insertAuto(item));
                            item.setPlayStatus(false);
                            // Walks the selection backwards and inserts only keys whose value is
                            // true. Example: selected positions {0, 3, 5} insert the URLs at 5, 3,
                            // then 0.
                            for (int j = selectedIds.size() - 1; j >= 0; j--) {
                                if (selectedIds.valueAt(j)) {
                                    ThTeSoftApp.dbHelper.insertPathAuto(adapter.getItem(selectedIds.keyAt(j)).getUrl(), item.getId());
                                }
                            }
                            // The caller receives the play status, time unit and time amount of
                            // the saved record.
                            Intent returnIntent = new Intent();
                            returnIntent.putExtra("status", item.getPlayStatus());
                            returnIntent.putExtra("typetime", item.getTypeTimer());
                            returnIntent.putExtra("time", item.getTime());
                            setResult(RESULT_OK, returnIntent);
                            finish();
                        } else {
                            AutoChangeItem item = new AutoChangeItem();
                            item.setRandomOrder(switchCompat.isChecked());
                            item.setTypeTimer(TYPE_TIME);
                            item.setTypeChange(TYPE_CHANGE);
                            item.setTime(time);
                            // Removing every old path row before re-inserting the current
                            // selection makes deselected photos drop out of the record.
                            ThTeSoftApp.dbHelper.removePathAuto(AUTO_ID);
                            SparseBooleanArray selectedIds = adapter.getSelectedIds();
                            item.setId(AUTO_ID);
                            item.setPath(adapter.getItem(selectedIds.keyAt(0)).getUrl());
                            item.setCount(adapter.getSelectedCount());
                            // Editing keeps the record's id and play status, changing only
                            // settings, first path, count and path rows.
                            item.setPlayStatus(STATUS);
                            ThTeSoftApp.dbHelper.updateAuto(item);
                            for (int j = selectedIds.size() - 1; j >= 0; j--) {
                                if (selectedIds.valueAt(j)) {
                                    ThTeSoftApp.dbHelper.insertPathAuto(adapter.getItem(selectedIds.keyAt(j)).getUrl(), item.getId());
                                }
                            }
                            Intent returnIntent = new Intent();
                            returnIntent.putExtra("status", item.getPlayStatus());
                            returnIntent.putExtra("typetime", item.getTypeTimer());
                            returnIntent.putExtra("time", item.getTime());
                            setResult(RESULT_OK, returnIntent);
                            finish();
                        }
                    } else {
                        // A zero time keeps the dialog open and shows the warning.
                        tvincorrect.setVisibility(View.VISIBLE);
                        edttime.setFocusable(true);
                    }
                } else {
                    // Empty input leaves the dialog open without the warning.
                    edttime.setFocusable(true);
                }
            }
        });
        dialog.show();
    }

    private boolean checkgrantedWritePermission() {
        // Only checks the permission; checkPermission is what asks for it.
        return ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }

    private void checkPermission() {
        // Already granted means there is nothing to request.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            return;
        }
        // When the system suggests a rationale, the request waits behind an indefinite snackbar
        // whose ENABLE action sends it; otherwise it is sent at once.
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            Snackbar.make(findViewById(android.R.id.content), "Please Grant Permissions", Snackbar.LENGTH_INDEFINITE).setAction("ENABLE", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ActivityCompat.requestPermissions(AutoChangeManagerActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_PERMISSIONS);
                }
            }).show();
        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_PERMISSIONS);
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only this activity's storage request code is handled.
        switch (requestCode) {
            case REQUEST_PERMISSIONS:
                // An empty grantResults, which happens when the request is interrupted, is treated
                // as a denial.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Repeats onCreate's folder scan and grid setup; a change to one must be
                    // mirrored in the other.
                    File file = new File(Utils.FOLDER_MAIN);
                    if (!file.exists()) {
                        file.mkdir();
                    }
                    File[] files = file.listFiles();
                    listFile = new ArrayList<>();
                    if (files != null) {
                        for (int i = 0; i < files.length; i++) {
                            if (files[i].isFile()) {
                                ImageItem imageItem = new ImageItem();
                                imageItem.setUrl(files[i].getPath());
                                imageItem.setLastModified(files[i].lastModified());
                                listFile.add(imageItem);
                            }
                        }
                    }
                    if (listFile.size() == 0) {
                        Toast.makeText(this, "Didn't find the downloaded photo.", Toast.LENGTH_LONG).show();
                        // Unlike onCreate there is no return here; the else branch keeps the grid
                        // from being built.
                        finish();
                    } else {
                        Collections.sort(listFile, new LastModifiedComparator());
                        setTitle("0 selected");
                        GridView gridView = findViewById(R.id.layoutautomanager_gridView);
                        adapter = new AdapterPhotoFavorite(this, listFile);
                        adapter.setIsDownloadManager();
                        gridView.setAdapter(adapter);
                        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                                onListItemSelect(i);
                            }
                        });
                        if (!ADD_NEW) {
                            for (int i = 0; i < listFile.size(); i++) {
                                for (int j = 0; j < listPath.size(); j++) {
                                    if (listPath.get(j).getPath().equals(listFile.get(i).getUrl())) {
                                        // Here a matching file is selected only while the count is
                                        // still below listPath's size.
                                        if (adapter.getSelectedCount() < listPath.size())
                                            onListItemSelect(i);
                                    }
                                }
                            }
                        }
                    }
                } else {
                    // On denial the snackbar's action opens this app's system settings page,
                    // addressed by a "package:" URI.
                    Snackbar.make(findViewById(android.R.id.content), "Enable Permissions from settings", Snackbar.LENGTH_INDEFINITE).setAction("ENABLE", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent();
                            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            intent.addCategory(Intent.CATEGORY_DEFAULT);
                            intent.setData(Uri.parse("package:" + getPackageName()));
                            // The settings screen opens in its own task and stays out of history
                            // and recents; returning from it does not rebuild the grid, since
                            // onResume only calls super.
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                            intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                            startActivity(intent);
                        }
                    }).show();
                }
                break;
        }
    }

    /**
     * These lifecycle overrides add nothing to the superclass behaviour.
     */
    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Up acts as back; no result is set on this path, so the caller receives RESULT_CANCELED.
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }
        if (id == R.id.menu_auto_done) {
            // Fewer than 2 selected photos never reach the settings dialog, nor does a tap before
            // the grid is built (storage not granted yet).
            if (adapter != null && adapter.getSelectedCount() > 1) {
                settingsAuto();
            } else {
                Toast.makeText(this, "Please select at least 2 photos", Toast.LENGTH_SHORT).show();
            }
            // The item counts as handled even when only the toast is shown.
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The menu resource supplies the done item checked in onOptionsItemSelected.
        getMenuInflater().inflate(R.menu.menu_auto_edit, menu);
        return true;
    }
}
