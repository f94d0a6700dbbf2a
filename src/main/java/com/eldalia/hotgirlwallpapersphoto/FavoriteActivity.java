/*
 * Shows the favourites stored in the database as a grid and opens the tapped one in the favourite
 * viewer, passing the whole ImageItem. Each load reads the favorite table afresh and installs a
 * new adapter over the result.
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

import java.util.ArrayList;

/**
 * Grid of the favourite photos. A tap opens the photo, and a removal there reloads the grid.
 */
public class FavoriteActivity extends AppCompatActivity {
    private static final int REQUEST_VIEW_FAVORITE = 30;

    private GridView gridView;
    /**
     * Replaced on every load; the click listener reads this field rather than a captured list, so
     * after a reload positions index the new list.
     */
    private ArrayList<ImageItem> listFavorite;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        if (Utils.isXLargeScreen(this)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        super.onCreate(savedInstanceState);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setContentView(R.layout.layout_favorite);
        setTitle("Favorite");

        gridView = findViewById(R.id.layout_favorite_gridview);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Intent intent = new Intent(FavoriteActivity.this, ViewPhotoFavoriteActivity.class);
                // ImageItem is Serializable, so it travels in the intent; the viewer's changes
                // reach this screen only through the result code.
                intent.putExtra("imageItem", listFavorite.get(i));
                startActivityForResult(intent, REQUEST_VIEW_FAVORITE);
            }
        });
        loadFavorites();
    }

    private void loadFavorites() {
        // Reads through the shared helper, whose database must already be open.
        listFavorite = ThTeSoftApp.dbHelper.getLinkFavorite();
        gridView.setAdapter(new AdapterPhotoFavorite(this, listFavorite));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Other request codes and cancelled results leave the grid as it is.
        if (requestCode == REQUEST_VIEW_FAVORITE && resultCode == RESULT_OK) {
            loadFavorites();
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
