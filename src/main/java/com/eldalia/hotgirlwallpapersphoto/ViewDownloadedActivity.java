/*
 * Shows one image file, whose path comes in the "pathimage" intent extra, together with its file
 * name, size, pixel dimensions and path. A floating action menu offers four actions: share,
 * set-as, quick-set and delete. Share and set-as pass a FileProvider content URI to a system
 * chooser and confirm success in onActivityResult. Quick-set decodes the file through Glide and
 * writes it straight to WallpaperManager. On Android N and later, quick-set first opens a context
 * menu that stores the target in TYPE_SETWALL before the call. Delete asks for confirmation,
 * removes the file and finishes with RESULT_OK.
 */
package com.eldalia.hotgirlwallpapersphoto;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.WallpaperManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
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
import java.io.IOException;
import java.text.DecimalFormat;

import uk.co.senab.photoview.PhotoView;

public class ViewDownloadedActivity extends AppCompatActivity  {

    private FloatingActionMenu materialDesignFAM;
    private FloatingActionButton fabShare, fabSetWallpaper, fabDelete, fabQuickSetWall;
    private ImageButton imgBtnBack;
    private String mPath;
    private File mFile;
    /**
     * Request codes let onActivityResult tell the set-as chooser result from the share chooser
     * result.
     */
    protected static final int REQUEST_CODE_SETWALLPAPER = 1;
    protected static final int REQUEST_CODE_SHARE = 2;

    private PhotoView imageViewDownloaded;
    private TextView tvTitle, tvSize, tvResolution, tvPath;

    private Handler handler;

    private Runnable runRequestAds;
    /**
     * Wallpaper target for quick-set: 0 home screen, 1 lock screen, 2 both. onContextItemSelected
     * writes it just before calling setQuickWallpapers.
     */
    private int TYPE_SETWALL;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Extra-large screens are locked to landscape and all other screens to portrait, so
        // rotation never recreates this activity.
        if (Utils.isXLargeScreen(this)) {
            // Orientation is requested before super.onCreate.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getSupportActionBar().hide();
        setContentView(R.layout.layout_view_downloaded);

        imageViewDownloaded = findViewById(R.id.imageViewDownloaded);
        // The launching intent must carry the "pathimage" extra, because every action below reads
        // mPath or mFile.
        mPath = getIntent().getExtras().getString("pathimage");
        mFile = new File(mPath);

        // Glide decodes the file off the main thread and fills the zoomable PhotoView when it is
        // ready.
        Glide.with(this).load(mFile).into(imageViewDownloaded);

        materialDesignFAM = findViewById(R.id.layout_downloaded_action_menu);
        fabShare = findViewById(R.id.layout_downloaded_fab_share);
        fabSetWallpaper = findViewById(R.id.layout_downloaded_fab_setwallpaper);
        fabDelete = findViewById(R.id.layout_downloaded_fab_delete);
        fabQuickSetWall = findViewById(R.id.layout_downloaded_fab_quicksetwallpaper);
        imgBtnBack = findViewById(R.id.layout_downloaded_btnback);

        // Tapping outside the open action menu collapses it.
        materialDesignFAM.setClosedOnTouchOutside(true);

        fabShare.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // getUriForFile throws if the file lies outside the paths configured for this
                // provider authority, so the authority string must match the declared provider.
                Uri fileUri = FileProvider.getUriForFile(ViewDownloadedActivity.this, "com.eldalia.hotgirlwallpapersphoto.provider", new File(mPath));
                Intent share = new Intent();
                share.setAction(Intent.ACTION_SEND);
                share.putExtra(Intent.EXTRA_STREAM, fileUri);
                share.setType("image/jpeg");
                // The grant flags let the app chosen in the chooser open the content URI without
                // storage permission.
                share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                share.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                startActivityForResult(Intent.createChooser(share, "Share photo"), REQUEST_CODE_SHARE);
            }
        });

        // If SettingWallPaper
        fabSetWallpaper.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Uri fileUri = FileProvider.getUriForFile(ViewDownloadedActivity.this, "com.eldalia.hotgirlwallpapersphoto.provider", mFile);
                // ACTION_ATTACH_DATA lets the user pick an app that takes the image, such as the
                // system wallpaper picker.
                Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
                intent.setDataAndType(fileUri, "image/*");
                intent.putExtra("mimeType", "image/*");
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                startActivityForResult(Intent.createChooser(intent, "Select"), REQUEST_CODE_SETWALLPAPER);
            }
        });

        // If Delete
        fabDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                deleteWallpaper();
            }
        });

        fabQuickSetWall.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // From N on, a context menu asks for home, lock or both. Below N there is no
                // lock-screen target, and setQuickWallpapers ignores the type.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    openContextMenu(view);

                } else {
                    setQuickWallpapers(mFile, TYPE_SETWALL);
                }
            }
        });
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // Without this registration, openContextMenu on the button would show nothing.
            registerForContextMenu(fabQuickSetWall);
        }
        imgBtnBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        tvTitle = findViewById(R.id.layout_view_downloaded_txttitle);
        tvSize = findViewById(R.id.layout_view_downloaded_txtsize);
        tvResolution = findViewById(R.id.layout_view_downloaded_txtresolution);
        tvPath = findViewById(R.id.layout_view_downloaded_txtpath);

        // With inJustDecodeBounds set, decodeFile allocates no pixels and returns null; it only
        // fills outWidth and outHeight from the image header.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(mFile.getPath(), options);

        final int width = options.outWidth;
        final int height = options.outHeight;

        // Takes the text after the last '/'. For example, "/sdcard/Pictures/a.jpg" gives "a.jpg",
        // and a path with no slash gives the whole path because lastIndexOf returns -1.
        tvTitle.setText("Title : " + mPath.substring(mPath.lastIndexOf("/") + 1, mPath.length()));
        tvSize.setText("Size : " + calcFileSize(mFile.length()));
        tvResolution.setText("Resolution : " + width + "x" + height);
        tvPath.setText("Path : " + mPath);
    }

    @SuppressLint("NewApi")
    private void setQuickWallpapers(File file, int type) {
        // submit() loads without a view target. The centre-cropped bitmap reaches onResourceReady,
        // which applies it as the wallpaper.
        Glide.with(this).asBitmap().load(file).apply(new RequestOptions().centerCrop()).listener(new RequestListener<Bitmap>() {
            @Override
            @SuppressLint("WrongConstant")
            public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                try {
                    WallpaperManager myWallpaperManager = WallpaperManager.getInstance(ViewDownloadedActivity.this);
                    // Offset steps of 1 mean a single page, so the wallpaper does not scroll
                    // across launcher screens. The suggested size is the screen size stored in
                    // Utils.
                    myWallpaperManager.setWallpaperOffsetSteps(1, 1);
                    myWallpaperManager.suggestDesiredDimensions(Utils.WIDTH_SCREEN, Utils.HEIGHT_SCREEN);
                    // The setBitmap overload that takes a target flag only exists from N on, so
                    // older versions use the plain call.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                        myWallpaperManager.setBitmap(Utils.returnBitmap(resource, Utils.WIDTH_SCREEN, Utils.HEIGHT_SCREEN));
                    } else {
                        // Type 2 uses the plain call, which sets both home and lock. A type
                        // outside 0–2 sets nothing, yet the completion toast below still shows.
                        if (type == 0) {
                            myWallpaperManager.setBitmap(Utils.returnBitmap(resource, Utils.WIDTH_SCREEN, Utils.HEIGHT_SCREEN), null, true, WallpaperManager.FLAG_SYSTEM);
                        } else if (type == 1) {
                            myWallpaperManager.setBitmap(Utils.returnBitmap(resource, Utils.WIDTH_SCREEN, Utils.HEIGHT_SCREEN), null, true, WallpaperManager.FLAG_LOCK);
                        } else if (type == 2) {
                            myWallpaperManager.setBitmap(Utils.returnBitmap(resource, Utils.WIDTH_SCREEN, Utils.HEIGHT_SCREEN));
                        }
                    }

                    Toast.makeText(ViewDownloadedActivity.this, "Set wallpaper completed", Toast.LENGTH_SHORT).show();
                } catch (IOException e) {
                    // A failed write is only logged, and the user sees no message.
                    Log.e("Wallpapers4K", "error setting wallpaper. " + e.getMessage(), e);
                }

                // Returning false lets Glide finish the request normally.
                return false;
            }

            @Override
            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                // A failed load is silent; nothing is set and no toast appears.
                return false;
            }
        }).submit();
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        MenuInflater menuInflater = getMenuInflater();
        // The items of menu_choosetype map to TYPE_SETWALL values in onContextItemSelected.
        menuInflater.inflate(R.menu.menu_choosetype, menu);
        menu.setHeaderTitle("Quick set wallpaper");
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_choosetype_home) {
            TYPE_SETWALL = 0;

        } else if (item.getItemId() == R.id.menu_choosetype_lock) {
            TYPE_SETWALL = 1;
        } else if (item.getItemId() == R.id.menu_choosetype_homeandlock) {
            TYPE_SETWALL = 2;
        } else {
            // Unknown items return false so that other handlers can process the selection.
            return false;
        }

        setQuickWallpapers(mFile, TYPE_SETWALL);
        return true;
    }

    @SuppressLint("DefaultLocale")
    private String calcFileSize(long mSize) {
        DecimalFormat df = new DecimalFormat("#.##");
        double size = mSize / 1024.0;
        String strReturn = df.format(size) + " KB";

        if (size < 1024.0) {
            return strReturn;
        }

        size /= 1024.0;
        strReturn = df.format(size) + " MB";
        return strReturn;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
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
    public void onDestroy() {
        // The null check keeps onDestroy from calling removeCallbacks on a Handler that was never
        // created.
        if (handler != null) {
            handler.removeCallbacks(runRequestAds);
        }
        super.onDestroy();
    }

    private void deleteWallpaper() {
        final LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        // The inflated layout holds the itemview_image preview, which the dialog shows under its
        // question.
        View dialogview = inflater.inflate(R.layout.item_view, null);
        final AlertDialog.Builder mBuilder = new AlertDialog.Builder(ViewDownloadedActivity.this);
        mBuilder.setMessage("Are you sure you want to delete this background?")
                .setView(dialogview)
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The boolean result of delete() is ignored, so the activity finishes with
                        // RESULT_OK even if the file remains.
                        mFile.delete();
                        setResult(RESULT_OK);
                        finish();
                    }
                })
                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
        final AlertDialog alertDialog = mBuilder.create();
        alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                // Views inside the dialog can only be looked up once it is shown, which is why the
                // preview is loaded in the show listener.
                SquareImageView image = alertDialog
                        .findViewById(R.id.itemview_image);
                Picasso.with(ViewDownloadedActivity.this).load(mFile).fit().centerInside()
                        .into(image);
            }
        });
        alertDialog.show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK produces a toast; cancelled or other results from either chooser are
        // ignored.
        switch (resultCode) {
            case RESULT_OK:
                switch (requestCode) {

                    case REQUEST_CODE_SETWALLPAPER:
                        Toast.makeText(this, "Set wallpaper success.", Toast.LENGTH_LONG).show();
                        break;
                    case REQUEST_CODE_SHARE:
                        Toast.makeText(this, "Shared Success.", Toast.LENGTH_LONG).show();
                        break;
                    default:
                        break;
                }
                break;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            // The action-bar home id behaves like the back button. The action bar is hidden in
            // onCreate, however.
            case android.R.id.home:

                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
