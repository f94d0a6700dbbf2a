/*
 * Shows one favorite wallpaper full screen and lets the user download it, hand it to a "Select"
 * chooser via ACTION_ATTACH_DATA, share it, set it straight as the wallpaper, or remove it from
 * favorites. Each file action first needs write-storage permission. It then names a file in
 * Utils.FOLDER_MAIN after the item and either acts on that file at once if it exists or starts a
 * DownloadImage task. That task writes the file and, in onPostExecute, runs the action whose code
 * it was given. The click handlers, the context menu and the task share METHOD, mFileDownload,
 * asyntaskDownloadImage and TYPE_SETWALL. Removing the favorite deletes its database row and
 * finishes with RESULT_OK.
 */
package com.eldalia.hotgirlwallpapersphoto;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.WallpaperManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.app.AppCompatDialog;
import android.util.Log;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import com.newdevelopers.hotgirlwallpapersphoto.R;
import com.squareup.picasso.Picasso;
import com.eldalia.util.Utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DecimalFormat;

import uk.co.senab.photoview.PhotoView;

public class ViewPhotoFavoriteActivity extends AppCompatActivity {

    /**
     * Request codes passed to startActivityForResult; onActivityResult matches them to choose
     * which success toast to show.
     */
    private final static int REQUEST_CODE_SETWALLPAPER = 10;
    private final static int REQUEST_CODE_SHARE = 20;
    /**
     * Request code for the write-storage permission prompt, checked in onRequestPermissionsResult.
     */
    private final static int REQUEST_PERMISSIONS = 10;

    /**
     * Holds the most recently started download task; dismissProgressDialog reaches that task's
     * dialog through this field.
     */
    private DownloadImage asyntaskDownloadImage;
    // 0 = download, 1 = set wallpaper, 2 = share, 3 = quick set wallpaper
    private int METHOD = -1;

    /**
     * Kept so onStop can dismiss the "Completed" dialog if it is still showing.
     */
    private AlertDialog alertDialogCompleted;
    /**
     * Target file for the current action, rebuilt on each tap as Utils.FOLDER_MAIN plus the item
     * name.
     */
    private File mFileDownload;
    private FloatingActionMenu materialDesignFAM;
    private FloatingActionButton fabDownload, fabSetWallpaper, fabShare, fabQuickSetWall;
    private PhotoView photoView;
    private ImageItem imageItem;
    private ImageButton imgBtnLike, imgBtnBack;

    // 0 = home screen, 1 = lock screen, 2 = both
    private int TYPE_SETWALL;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The orientation is requested before super.onCreate, so the layout is first inflated in
        // the chosen orientation.
        if (Utils.isXLargeScreen(this)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getSupportActionBar().hide();
        setContentView(R.layout.layout_view_photo_favorite);
        // The item comes from the launching intent as a Serializable extra under "imageItem"; if
        // the intent has no extras, getExtras() returns null and this line throws, so callers must
        // always supply it.
        imageItem = (ImageItem) getIntent().getExtras().getSerializable("imageItem");

        materialDesignFAM = findViewById(R.id.layout_view_photo_favorite_menu);
        fabShare = findViewById(R.id.layout_view_photo_favorite_fab_share);
        fabSetWallpaper = findViewById(R.id.layout_view_photo_favorite_fab_setwallpaper);
        fabDownload = findViewById(R.id.layout_view_photo_favorite_fab_download);
        fabQuickSetWall = findViewById(R.id.layout_view_photo_favorite_fab_quicksetwallpaper);
        imgBtnLike = findViewById(R.id.layout_view_photo_favorite_btnlike);
        imgBtnBack = findViewById(R.id.layout_view_photo_favorite_btnback);

        photoView = findViewById(R.id.layout_view_photo_favorite_imageView);
        // Picasso shows the getUrlDetail image, while every download task fetches getUrl, so the
        // image on screen and the saved file come from different URLs.
        Picasso.with(this).load(imageItem.getUrlDetail()).into(photoView);


        // checkLink returns this name's row id (0 if absent), and a positive id shows the favorite icon.
        if (ThTeSoftApp.dbHelper.checkLink(imageItem.getName()) > 0) {
            imgBtnLike.setImageResource(R.drawable.ic_favoritewall);
        } else {
            imgBtnLike.setImageResource(R.drawable.ic_unfavoritewall);
        }

        // The heart button always opens the remove dialog, whichever icon is showing.
        imgBtnLike.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteFavorite();
            }
        });

        imgBtnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // A touch outside the open FAB menu closes it.
        materialDesignFAM.setClosedOnTouchOutside(true);


        // Download: with permission granted, an existing file only gets a toast; otherwise a task
        // with method 0 fetches it and then shows the saved path.
        fabDownload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (checkgrantedWritePermission()) {
                    METHOD = 0;
                    materialDesignFAM.close(true);
                    File mDir = new File(Utils.FOLDER_MAIN);
                    if (!mDir.exists()) {
                        // mkdir creates only the last directory level, so this returns false
                        // without creating anything if a parent of Utils.FOLDER_MAIN is missing.
                        mDir.mkdir();
                    }
                    mFileDownload = new File(Utils.FOLDER_MAIN, imageItem.getName());
                    // A file with this name already on disk counts as a finished download, and no
                    // network request is made.
                    if (mFileDownload.exists()) {
                        Toast.makeText(ViewPhotoFavoriteActivity.this, "Download completed.",
                                Toast.LENGTH_SHORT).show();
                    } else {

                        // Once the stored download count reaches Utils.MAX_DOWNLOAD, the tap does
                        // nothing and shows no message. The count rises only after successful
                        // downloads in onPostExecute, so reusing a file already on disk is never
                        // counted.
                        if (Utils.getCountDownload(ViewPhotoFavoriteActivity.this) >= Utils.MAX_DOWNLOAD)
                            return;

                        // METHOD is copied into the task by value, so the task keeps the action
                        // chosen here even if another button changes METHOD before it finishes.
                        asyntaskDownloadImage = new DownloadImage(METHOD, mFileDownload);
                        asyntaskDownloadImage.execute(imageItem.getUrl());
                    }
                } else {
                    checkPermission();
                }


            }
        });
        fabSetWallpaper.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (checkgrantedWritePermission()) {
                    METHOD = 1;
                    materialDesignFAM.close(true);
                    File mDir = new File(Utils.FOLDER_MAIN);
                    if (!mDir.exists()) {
                        mDir.mkdir();
                    }
                    mFileDownload = new File(Utils.FOLDER_MAIN, imageItem.getName());
                    if (mFileDownload.exists()) {
                        // The authority string must match a FileProvider the app declares, or
                        // getUriForFile throws IllegalArgumentException. The same string is used
                        // in shareImage and onPostExecute.
                        Uri uri = FileProvider.getUriForFile(ViewPhotoFavoriteActivity.this,
                                "com.eldalia.hotgirlwallpapersphoto.provider",
                                mFileDownload);
                        // ACTION_ATTACH_DATA sent through a chooser lets the user pick an app to
                        // apply the image, such as a wallpaper setter. The grant flags let that
                        // app open the content URI.
                        Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
                        intent.setDataAndType(uri, "image/*");
                        intent.putExtra("mimeType", "image/*");
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                        startActivityForResult(Intent.createChooser(intent, "Select"), REQUEST_CODE_SETWALLPAPER);
                    } else {
                        if (Utils.getCountDownload(ViewPhotoFavoriteActivity.this) >= Utils.MAX_DOWNLOAD)
                            return;

                        asyntaskDownloadImage = new DownloadImage(METHOD, mFileDownload);
                        asyntaskDownloadImage.execute(imageItem.getUrl());
                    }
                } else {
                    checkPermission();
                }


            }
        });
        // Share: an existing file is shared at once; otherwise a method 2 task downloads it and
        // then calls shareImage.
        fabShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (checkgrantedWritePermission()) {
                    METHOD = 2;
                    materialDesignFAM.close(true);
                    File mDir = new File(Utils.FOLDER_MAIN);
                    if (!mDir.exists()) {
                        mDir.mkdir();
                    }
                    mFileDownload = new File(Utils.FOLDER_MAIN, imageItem.getName());
                    if (mFileDownload.exists()) {
                        shareImage(mFileDownload);
                    } else {
                        if (Utils.getCountDownload(ViewPhotoFavoriteActivity.this) >= Utils.MAX_DOWNLOAD)
                            return;
                        asyntaskDownloadImage = new DownloadImage(METHOD, mFileDownload);
                        asyntaskDownloadImage.execute(imageItem.getUrl());
                    }
                } else {
                    checkPermission();
                }


            }
        });

        fabQuickSetWall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Unlike the other buttons, the quick set handler returns early when permission is
                // missing, so nothing below runs until the user taps again.
                if (!checkgrantedWritePermission()) {
                    checkPermission();
                    return;
                }

                // On N and later the tap opens the context menu registered below, and the work
                // resumes in onContextItemSelected once a target is picked. Below N, TYPE_SETWALL
                // keeps its current value (0 unless set), and setQuickWallpapers ignores it on
                // those versions.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    openContextMenu(view);
                } else {


                    METHOD = 3;

                    File mDir = new File(Utils.FOLDER_MAIN);
                    if (!mDir.exists()) {
                        mDir.mkdir();
                    }
                    mFileDownload = new File(Utils.FOLDER_MAIN, imageItem.getName());
                    if (mFileDownload.exists()) {
                        setQuickWallpapers(mFileDownload, TYPE_SETWALL);
                    } else {
                        if (Utils.getCountDownload(ViewPhotoFavoriteActivity.this) < Utils.MAX_DOWNLOAD) {
                            asyntaskDownloadImage = new DownloadImage(METHOD, mFileDownload);
                            asyntaskDownloadImage.execute(imageItem.getUrl());
                        }
                    }


                }


            }
        });

        // openContextMenu shows a menu only for a view registered here, which is why this
        // registration uses the same version check as the click handler.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
            registerForContextMenu(fabQuickSetWall);


    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        // The menu_choosetype items map to the home, lock and home-and-lock choices handled in
        // onContextItemSelected.
        getMenuInflater().inflate(R.menu.menu_choosetype, menu);
        menu.setHeaderTitle("Quick set wallpaper");
    }


    /**
     * Records the chosen target in TYPE_SETWALL, then follows the same exists-or-download path as
     * the pre-N quick set branch. Any other menu item returns false, so the event passes on to the
     * default handling.
     */
    @Override
    public boolean onContextItemSelected(final MenuItem item) {
        if (item.getItemId() == R.id.menu_choosetype_home) {
            TYPE_SETWALL = 0;

        } else if (item.getItemId() == R.id.menu_choosetype_lock) {
            TYPE_SETWALL = 1;
        } else if (item.getItemId() == R.id.menu_choosetype_homeandlock) {
            TYPE_SETWALL = 2;
        } else return false;


        // Set only after a valid choice, so a dismissed menu leaves METHOD unchanged.
        METHOD = 3;

        File mDir = new File(Utils.FOLDER_MAIN);
        if (!mDir.exists()) {
            mDir.mkdir();
        }
        mFileDownload = new File(Utils.FOLDER_MAIN, imageItem.getName());
        if (mFileDownload.exists()) {
            setQuickWallpapers(mFileDownload, TYPE_SETWALL);
        } else {
            if (Utils.getCountDownload(ViewPhotoFavoriteActivity.this) < Utils.MAX_DOWNLOAD) {
                asyntaskDownloadImage = new DownloadImage(METHOD, mFileDownload);
                asyntaskDownloadImage.execute(imageItem.getUrl());
            }

        }

        return true;
    }


    /**
     * Glide decodes the file as a center-cropped bitmap. Once the bitmap is ready, it is scaled
     * with Utils.returnBitmap to Utils.WIDTH_SCREEN by Utils.HEIGHT_SCREEN and set as the
     * wallpaper. submit() starts the load without a view target, and the listener does all the
     * work.
     */
    private void setQuickWallpapers(File filePhoto, final int type) {


        Glide.with(this).asBitmap().load(filePhoto).apply(new RequestOptions().centerCrop())
                .listener(new RequestListener<Bitmap>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {

                        // Returning false lets Glide report the failure normally; the user gets no
                        // message.
                        return false;
                    }

                    @Override
                    @SuppressLint("WrongConstant")
                    public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                        try {
                            WallpaperManager wallpaperManager =
                                    WallpaperManager.getInstance(ViewPhotoFavoriteActivity.this);

                            // An offset step of 1 on both axes, with desired dimensions equal to
                            // the screen, asks launchers to treat the wallpaper as a single
                            // screen-sized page.
                            wallpaperManager.setWallpaperOffsetSteps(1, 1);
                            wallpaperManager.suggestDesiredDimensions(Utils.WIDTH_SCREEN, Utils.HEIGHT_SCREEN);
                            // The which-screen flags exist only from N on. Type 0 sets the home
                            // screen, 1 the lock screen, and 2 uses the flagless setBitmap, which
                            // covers both. Any other type on N and later sets nothing, yet the
                            // completion toast still appears.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                if (type == 0) {
                                    wallpaperManager.setBitmap(Utils.returnBitmap(resource, Utils.WIDTH_SCREEN, Utils.HEIGHT_SCREEN), null, true, WallpaperManager.FLAG_SYSTEM);
                                } else if (type == 1) {
                                    wallpaperManager.setBitmap(Utils.returnBitmap(resource, Utils.WIDTH_SCREEN, Utils.HEIGHT_SCREEN), null, true, WallpaperManager.FLAG_LOCK);
                                } else if (type == 2) {
                                    wallpaperManager.setBitmap(Utils.returnBitmap(resource, Utils.WIDTH_SCREEN, Utils.HEIGHT_SCREEN));
                                }
                            } else {
                                wallpaperManager.setBitmap(Utils.returnBitmap(resource, Utils.WIDTH_SCREEN, Utils.HEIGHT_SCREEN));
                            }

                            // This toast is shown only when setBitmap returns. An IOException is
                            // logged instead.
                            Toast.makeText(ViewPhotoFavoriteActivity.this, "Set wallpaper completed", Toast.LENGTH_SHORT).show();
                        } catch (IOException e) {
                            Log.e("Wallpapers4K", "error setting wallpaper. " + e.getMessage(), e);
                        }
                        // Returning false leaves the bitmap to the submitted target as well; it is
                        // not used after this callback.
                        return false;
                    }
                }).submit();


    }

    /**
     * The confirmation dialog cannot be closed with back or an outside touch; "No" just dismisses
     * it.
     */
    private void deleteFavorite() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("Are you sure you want to remove this favorite wallpaper?")
                .setCancelable(false).setNegativeButton("No",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                    }
                }).setPositiveButton("Yes",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // The row id is looked up again here, so an item removed elsewhere since
                        // the screen opened gives the "Cannot remove" toast instead of a delete.
                        if (ThTeSoftApp.dbHelper.checkLink(imageItem.getName()) > 0) {
                            ThTeSoftApp.dbHelper.deleteLink(ThTeSoftApp.dbHelper.checkLink(imageItem.getName()));
                            // Returning RESULT_OK with the launching intent tells the caller that
                            // this favorite is gone before the screen closes.
                            setResult(RESULT_OK, getIntent());
                            finish();
                        } else {
                            Toast.makeText(ViewPhotoFavoriteActivity.this, "Cannot remove", Toast.LENGTH_LONG).show();
                        }

                    }
                });
        builder.create().show();
    }

    /**
     * Divides the byte count by 1024 and formats it with at most two decimals, dropping trailing
     * zeros: 1536 gives "1.5 KB", 51200 gives "50 KB", 1000 gives "0.98 KB". The decimal separator
     * follows the default locale.
     */
    private String calcFileSize(int length) {
        DecimalFormat decimalFormat = new DecimalFormat("#.##");
        return decimalFormat.format(length / 1024d) + " KB";
    }

    /**
     * Shows the saved file path in a dialog that only its Ok button closes.
     */
    private void downloadCompleted(String path) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Completed").setMessage("Path: " + path)
                .setCancelable(false)
                .setNeutralButton("Ok", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                    }
                });
        alertDialogCompleted = builder.create();
        alertDialogCompleted.show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or failed chooser result shows no toast.
        if (resultCode != RESULT_OK)
            return;

        if (requestCode == REQUEST_CODE_SETWALLPAPER)
            Toast.makeText(this, "Set wallpaper success.", Toast.LENGTH_LONG).show();
        else if (requestCode == REQUEST_CODE_SHARE)
            Toast.makeText(this, "Shared Success.", Toast.LENGTH_LONG).show();

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Copies src to dst in 1 KB chunks until read returns -1, then closes both streams.
     */
    public void copy(File src, File dst) throws IOException {
        FileInputStream inStream = new FileInputStream(src);
        FileOutputStream outStream = new FileOutputStream(dst);
        byte[] buffer = new byte[1024];
        int bufferLength;
        while ((bufferLength = inStream.read(buffer)) > 0) {
            outStream.write(buffer, 0, bufferLength);
        }
        inStream.close();
        outStream.close();
    }

    /**
     * Shares through a "Share photo" chooser with a fixed image/jpeg type, passing a FileProvider
     * content URI with read and write grants instead of a raw file path.
     */
    private void shareImage(File path) {

        Uri uri = FileProvider.getUriForFile(this, "com.eldalia.hotgirlwallpapersphoto.provider", path);

        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
        shareIntent.setType("image/jpeg");
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        shareIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        startActivityForResult(Intent.createChooser(shareIntent, "Share photo"), REQUEST_CODE_SHARE);

    }


    /**
     * Runs one HTTP download into mFile behind a progress dialog that cannot be dismissed. The
     * steps are onPreExecute (build dialog), doInBackground (fetch and copy), onProgressUpdate
     * (byte counts), and onPostExecute or onCancelled. On success it increases the stored download
     * count and runs the action for mMethod.
     */
    private class DownloadImage extends AsyncTask<String, Integer, Boolean> {

        /**
         * Action code fixed at construction: 0 download, 1 attach chooser, 2 share, 3 quick set.
         */
        private int mMethod;
        private File mFile;
        private AppCompatDialog mDialogDownload;
        /**
         * Content-Length of the response, which is -1 when the server does not send one;
         * onProgressUpdate then skips the percentage.
         */
        private int fLength;
        private TextView txtPercent, txtDownload;
        private ProgressBar progressBar;
        private Button btnCancel;

        public DownloadImage(int method, File file) {
            this.mMethod = method;
            this.mFile = file;
        }

        /**
         * Lets dismissProgressDialog reach the dialog; it is null until onPreExecute has run.
         */
        public AppCompatDialog getDialog() {
            return mDialogDownload;
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            mDialogDownload = new AppCompatDialog(ViewPhotoFavoriteActivity.this);
            // Only a plain download (method 0) is titled "Downloading..."; the other actions show
            // "Processing...".
            mDialogDownload.setTitle(mMethod == 0 ? "Downloading..." : "Processing...");
            mDialogDownload.setContentView(R.layout.layout_download);
            mDialogDownload.getWindow().setLayout(Utils.WIDTH_SCREEN, WindowManager.LayoutParams.WRAP_CONTENT);
            // Back and outside touches cannot close the dialog, so the cancel button is the only
            // way to stop a running download.
            mDialogDownload.setCancelable(false);
            progressBar = mDialogDownload.findViewById(R.id.layout_download_progressbar);
            txtPercent = mDialogDownload.findViewById(R.id.layout_download_txtpercent);
            txtDownload = mDialogDownload.findViewById(R.id.layout_download_total);
            btnCancel = mDialogDownload.findViewById(R.id.layout_download_btn_cancel);
            btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Deletes the partial file at once, cancels the task with interruption, and
                    // closes the dialog. Because the task is cancelled, onPostExecute never runs,
                    // and no action follows.
                    if (mFile.exists()) {
                        mFile.delete();
                    }
                    DownloadImage.this.cancel(true);
                    mDialogDownload.dismiss();

                }
            });
            mDialogDownload.show();
        }

        @Override
        public void onCancelled() {
            if (mFile.exists()) {
                mFile.delete();
            }

            super.onCancelled();
        }

        /**
         * Streams the response into dst in 1 KB chunks and publishes the running byte total after
         * each chunk. The finally block closes both streams even when a read or write fails, and
         * the exception still reaches doInBackground.
         */
        public void copy(InputStream inStream, File dst, int length) throws IOException {
            FileOutputStream outStream = new FileOutputStream(dst);
            byte[] buffer = new byte[1024];
            int bufferLength;
            int total = 0;
            try {
                while ((bufferLength = inStream.read(buffer)) > 0) {
                    total += bufferLength;
                    outStream.write(buffer, 0, bufferLength);
                    publishProgress(total);
                }
            } finally {
                inStream.close();
                outStream.close();
            }
        }


        @Override
        public Boolean doInBackground(String... values) {
            try {
                // values[0] is the image URL passed to execute; any further values are ignored.
                URL url = new URL(values[0]);
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                // Connect and read each time out after 30 seconds. A timeout lands in the catch
                // below and makes the task report failure.
                connection.setConnectTimeout(30000);
                connection.setReadTimeout(30000);
                connection.setInstanceFollowRedirects(true);
                // getInputStream throws for an error status, so a 404 or similar ends in the catch
                // and writes nothing.
                InputStream inputStream = connection.getInputStream();
                fLength = connection.getContentLength();
                copy(inputStream, mFile, fLength);
                return true;
            } catch (Exception e) {
                e.printStackTrace();
                // A partial file would pass for a finished download on the next tap.
                if (mFile.exists()) {
                    mFile.delete();
                }
            }
            // Failure returns false, so onPostExecute shows nothing beyond closing the dialog and
            // does not increase the count.
            return false;
        }

        @Override
        public void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);

            // Example: 51200 of 204800 bytes gives 51200 * 100 / 204800 = 25 (integer division
            // truncates), and the text reads "50 KB/200 KB". Without a Content-Length only the
            // bytes so far are shown.
            if (fLength > 0) {
                progressBar.setProgress(values[0] * 100 / fLength);
                txtPercent.setText(values[0] * 100 / fLength + "%");
            }
            txtDownload.setText(calcFileSize(values[0]) + (fLength > 0 ? "/" + calcFileSize(fLength) : ""));
        }

        @Override
        public void onPostExecute(Boolean aBoolean) {

            // If the activity is already destroyed (or finishing, before JELLY_BEAN_MR1, which
            // lacks isDestroyed), the result is dropped, so no dialog or chooser opens on a dead
            // window.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                if (ViewPhotoFavoriteActivity.this.isDestroyed()) {
                    return;
                }
            } else {
                if (ViewPhotoFavoriteActivity.this.isFinishing()) {
                    return;
                }
            }
            dismissProgressDialog();
            if (aBoolean) {
                // The count increases only here, after a successful fetch; the MAX_DOWNLOAD checks
                // in the click handlers read it.
                Utils.setCountDownload(ViewPhotoFavoriteActivity.this,
                        Utils.getCountDownload(ViewPhotoFavoriteActivity.this) + 1);
                switch (mMethod) {
                    case 0:
                        downloadCompleted(mFile.getPath());
                        break;
                    case 1:
                        Uri uri = FileProvider.getUriForFile(ViewPhotoFavoriteActivity.this,
                                "com.eldalia.hotgirlwallpapersphoto.provider",
                                mFile);
                        Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
                        intent.setDataAndType(uri, "image/*");
                        intent.putExtra("mimeType", "image/*");
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                        startActivityForResult(Intent.createChooser(intent, "Select"), REQUEST_CODE_SETWALLPAPER);
                        break;
                    case 2:
                        shareImage(mFile);

                        break;
                    case 3:
                        // TYPE_SETWALL is read when the download finishes, not when it started, so
                        // a menu choice made in the meantime decides the target.
                        setQuickWallpapers(mFile, TYPE_SETWALL);
                }
            }

        }
    }

    /**
     * Closes the dialog of the most recent task, if it exists and is showing; dialogs of earlier
     * tasks are not reached through this field.
     */
    private void dismissProgressDialog() {
        if (asyntaskDownloadImage != null) {
            if (asyntaskDownloadImage.getDialog() != null) {
                if (asyntaskDownloadImage.getDialog().isShowing()) {
                    asyntaskDownloadImage.getDialog().dismiss();
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onPause() {
        super.onPause();


    }

    @Override
    public void onStop() {

        // Closing the completed dialog here keeps it from outliving the activity's window.
        if (alertDialogCompleted != null && alertDialogCompleted.isShowing())
            alertDialogCompleted.dismiss();


        super.onStop();
    }

    @Override
    public void onDestroy() {
        // The progress dialog is dismissed before the activity is destroyed, so its window is not
        // left attached to a destroyed activity.
        dismissProgressDialog();
        super.onDestroy();
    }

    /**
     * True only when WRITE_EXTERNAL_STORAGE is currently granted; every action button checks this
     * first.
     */
    private boolean checkgrantedWritePermission() {
        return ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Already granted does nothing. If the system says to explain the request, an indefinite
     * Snackbar asks first and its ENABLE action requests the permission. Otherwise the system
     * prompt appears at once.
     */
    private void checkPermission() {
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            return;
        } else if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            Snackbar.make(findViewById(android.R.id.content),
                    "Please Grant Permissions",
                    Snackbar.LENGTH_INDEFINITE).setAction("ENABLE",
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ActivityCompat.requestPermissions(ViewPhotoFavoriteActivity.this,
                                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                    REQUEST_PERMISSIONS);
                        }
                    }).show();
        } else {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    REQUEST_PERMISSIONS);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == REQUEST_PERMISSIONS) {
            // A grant does not rerun the action that was refused, so the user must tap the button
            // again.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                return;
            } else {
                // After a denial, the indefinite Snackbar's ENABLE action opens this app's system
                // settings page, where the permission can be switched on by hand.
                Snackbar.make(findViewById(android.R.id.content),
                        "Enable Permissions from settings",
                        Snackbar.LENGTH_INDEFINITE).setAction("ENABLE",
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent();
                                intent.setAction(
                                        Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                intent.addCategory(Intent.CATEGORY_DEFAULT);
                                // The "package:" URI plus the package name targets this app's own
                                // details page. The new-task, no-history and exclude-from-recents
                                // flags keep that settings screen out of the back stack and
                                // recents list.
                                intent.setData(Uri.parse("package:" + getPackageName()));
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                                intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                                startActivity(intent);
                            }
                        }).show();
            }
        }
    }

}
