/*
 * Lists the plain files in Utils.FOLDER_MAIN as a grid of local images and opens the viewer for a
 * tapped file. When the viewer returns RESULT_OK the folder is listed again and a new adapter
 * replaces the old one, so the grid matches the folder as of the latest reload.
 */
package com.eldalia.hotgirlwallpapersphoto;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.eldalia.util.Utils;
import com.newdevelopers.hotgirlwallpapersphoto.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

/**
 * The photos saved in Utils.FOLDER_MAIN, newest first.
 */
public class DownloadedActivitiy extends AppCompatActivity {
    private static final int REQUEST_VIEW_DOWNLOADED = 1;
    private GridView gridView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        if (Utils.isXLargeScreen(this)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        super.onCreate(savedInstanceState);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setContentView(R.layout.layout_downloaded);
        setTitle("Downloaded");
        gridView = findViewById(R.id.layout_downloaded_gridview);
        loadFiles();
    }

    private void loadFiles() {
        final ArrayList<ImageItem> listFile = new ArrayList<>();
        // listFiles() returns null when the folder is missing or cannot be read, which leaves the
        // grid empty.
        File[] files = new File(Utils.FOLDER_MAIN).listFiles();
        if (files != null) {
            for (int i = 0; i < files.length; i++) {
                // Subfolders are skipped; only files become items, each with its path in url,
                // which the adapter's download mode loads as a file.
                if (files[i].isFile()) {
                    ImageItem imageItem = new ImageItem();
                    imageItem.setUrl(files[i].getPath());
                    // lastModified is recorded for the comparator that orders the list next.
                    imageItem.setLastModified(files[i].lastModified());
                    listFile.add(imageItem);
                }
            }
        }
        Collections.sort(listFile, new AutoChangeManagerActivity.LastModifiedComparator());
        AdapterPhotoFavorite adapter = new AdapterPhotoFavorite(this, listFile);
        // Without this the adapter would load urlDetail, which these items never set.
        adapter.setIsDownloadManager();
        gridView.setAdapter(adapter);
        // The listener is set again on each reload so that it reads the new listFile; position i
        // indexes that list because the adapter shows it in the same order.
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Intent intent = new Intent(DownloadedActivitiy.this, ViewDownloadedActivity.class);
                intent.putExtra("pathimage", listFile.get(i).getUrl());
                startActivityForResult(intent, REQUEST_VIEW_DOWNLOADED);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // RESULT_OK means the viewer deleted the file.
        if (requestCode == REQUEST_VIEW_DOWNLOADED && resultCode == RESULT_OK) {
            loadFiles();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
