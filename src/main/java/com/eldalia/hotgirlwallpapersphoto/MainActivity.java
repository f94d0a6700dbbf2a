/*
 * Shows the photo grid that starts with the page handed over in the "firstPage" extra and appends
 * older pages as the user scrolls to the bottom. Paging counts down from FlickrHelper.NUMBER_PAGE
 * - 1 to 1; a LoadPage task fetches each page off the main thread, and mLoadPage doubles as the
 * flag that a fetch is under way. A tap passes the whole loaded list and the position to the image
 * viewer, and the menu opens the other screens or a dialog that stores the chosen transition
 * effect.
 */
package com.eldalia.hotgirlwallpapersphoto;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;

import com.eldalia.util.Utils;
import com.newdevelopers.hotgirlwallpapersphoto.R;
import com.ralvono.transformer.AdapterTransformer;
import com.ralvono.transformer.TransformerHelper;

import java.util.ArrayList;

/**
 * The photos of the page the splash loaded, then the older pages as the user scrolls to the end.
 */
public class MainActivity extends AppCompatActivity {
    /**
     * The same list object backs the adapter, so appending to it and notifying is enough to grow
     * the grid.
     */
    private ArrayList<ImageItem> mListPhoto;
    private AdapterPhotoFavorite adapter;
    // The splash loads page NUMBER_PAGE, the newest; the pages below it are not shown yet.
    private int mNextPage;
    /**
     * Non-null exactly while a fetch runs; onScroll() starts a new one only when it is null.
     */
    private LoadPage mLoadPage;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        if (Utils.isXLargeScreen(this)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_main);
        // Loads the stored transition choice into the shared static before any viewer reads it.
        TransformerHelper.POSITION = TransformerHelper.getPositionTransformer(this);

        // Unchecked cast: the extras must exist and "firstPage" must hold an ArrayList of
        // ImageItem.
        mListPhoto = (ArrayList<ImageItem>) getIntent().getExtras().getSerializable("firstPage");
        // Example: with NUMBER_PAGE 3 the first scroll to the end fetches page 2, the next page 1,
        // and at 0 loading stops. With NUMBER_PAGE 0 or 1 no further page is ever fetched.
        mNextPage = FlickrHelper.NUMBER_PAGE - 1;
        GridView gridView = findViewById(R.id.layout_main_gridview);
        adapter = new AdapterPhotoFavorite(this, mListPhoto);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Intent intent = new Intent(MainActivity.this, ViewImageActivity.class);
                // The list as loaded at this tap goes into the intent with the tapped position.
                intent.putExtra("list_photo", mListPhoto);
                intent.putExtra("position", i);
                startActivity(intent);
            }
        });
        gridView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int state) {
            }

            @Override
            public void onScroll(AbsListView absListView, int first, int visible, int total) {
                // One page at a time, once the last photo is on screen.
                if (total > 0 && first + visible >= total && mLoadPage == null && mNextPage > 0) {
                    mLoadPage = new LoadPage();
                    mLoadPage.execute(mNextPage);
                }
            }
        });
    }

    private class LoadPage extends AsyncTask<Integer, Void, ArrayList<ImageItem>> {
        @Override
        public ArrayList<ImageItem> doInBackground(Integer... pages) {
            // getLinkOfPage() returns an empty list rather than null on failure, so
            // onPostExecute() needs no null check.
            return FlickrHelper.getLinkOfPage(pages[0]);
        }

        @Override
        public void onPostExecute(ArrayList<ImageItem> page) {
            // A failed page is asked for again on the next scroll to the end.
            if (page.size() > 0) {
                // Pages arrive in descending order, so each older page goes below the photos
                // already shown.
                mListPhoto.addAll(page);
                mNextPage--;
                adapter.notifyDataSetChanged();
            }
            // Cleared whether or not the page loaded, so the next scroll to the end can start a
            // fetch.
            mLoadPage = null;
        }
    }

    @Override
    public void onDestroy() {
        if (mLoadPage != null) {
            // A cancelled AsyncTask calls onCancelled() instead of onPostExecute(), so the adapter
            // of a destroyed activity is not touched.
            mLoadPage.cancel(true);
        }
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_main_favorite:
                startActivity(new Intent(this, FavoriteActivity.class));
                return true;
            case R.id.menu_main_downloaded:
                startActivity(new Intent(this, DownloadedActivitiy.class));
                return true;
            case R.id.menu_main_autochange:
                startActivity(new Intent(this, AutoChangeWallActivity.class));
                return true;
            case R.id.menu_main_effect:
                new AlertDialog.Builder(this).setTitle("Transition effect")
                        .setAdapter(new AdapterTransformer(this, TransformerHelper.Name), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // which is the index of the tapped row in TransformerHelper.Name;
                                // it is set and then saved so later viewers and launches use it.
                                TransformerHelper.POSITION = which;
                                TransformerHelper.setPositionTransformer(MainActivity.this);
                            }
                        }).show();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
