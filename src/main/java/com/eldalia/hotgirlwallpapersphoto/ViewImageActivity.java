/*
 * Shows a list of image items from the launching intent in a full-screen pager, starting at a
 * given position, and lets the user favorite, download, set as wallpaper, share or quick-set the
 * current image. The download, set-wallpaper and share buttons build a target file in
 * Utils.FOLDER_MAIN named after the current item. If that file already exists, the action runs at
 * once; otherwise a DownloadImage task fetches the item's URL into it, and the task's
 * onPostExecute dispatches on a method code (0 download, 1 set wallpaper through a chooser, 2
 * share, 3 quick set). The POSITION field is updated by the page listener and picks the item every
 * button acts on, while METHOD and TYPE_SETWALL carry the chosen action and wallpaper target into
 * the task and into setQuickWallpapers. Storage actions need write permission first, and an
 * interstitial ad loaded in onCreate may be shown after some actions finish.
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
import android.os.Handler;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.app.AppCompatDialog;
import android.util.Log;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import com.newdevelopers.hotgirlwallpapersphoto.R;
import com.squareup.picasso.Picasso;
import com.eldalia.util.Utils;
import com.ralvono.transformer.TransformerHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DecimalFormat;
import java.util.ArrayList;

import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * Registers as a photo-tap listener, but both tap callbacks are empty, so taps on the photo change
 * nothing here.
 */
public class ViewImageActivity extends AppCompatActivity implements
        PhotoViewAttacher.OnPhotoTapListener {
    /**
     * Created and loaded once in onCreate; showInter displays it only after loading has finished.
     */
    private InterstitialAd interstitialAd;
    private ImageView imgtemp;
    /**
     * Built from MainActivity's simple name, so the ad listener's log lines appear under that name
     * rather than this class's.
     */
    private final String TAG = MainActivity.class.getSimpleName();


    private FloatingActionMenu materialDesignFAM;
    private FloatingActionButton fabDownload, fabSetWallpaper, fabShare, fabQuicklySetwall;
    /**
     * Holds one ImageDetailFragment per item, supplied by ImagePagerAdapter.
     */
    private HackyViewPager mViewPager;
    /**
     * Read from the "list_photo" extra; the element at POSITION is the item every button, the like
     * toggle and the counter act on.
     */
    private ArrayList<ImageItem> mListLinkPhoto;
    private ImagePagerAdapter mAdapter;
    private ImageButton imgBtnBack;
    private ImageButton imgBtnLike;
    private TextView txtTitle;
    /**
     * Incremented on each page change and reset to 0 once it reaches FlickrHelper.PER_PAGE / 2;
     * with a PER_PAGE of 20, the tenth selection resets it. Nothing else in this class reads it.
     */
    private int COUNT_VIEW = 0;
    /**
     * Action code copied into each DownloadImage: 0 download, 1 set wallpaper, 2 share, 3 quick
     * set; it stays -1 until a button is tapped.
     */
    private int METHOD = -1;
    /**
     * Request codes that onActivityResult uses to tell a wallpaper chooser result from a share
     * chooser result.
     */
    private static final int REQUEST_CODE_SETWALLPAPER = 1, REQUEST_CODE_SHARE = 2;
    private AlertDialog alertDialogCompleted;
    /**
     * Index of the visible page: it starts from the "position" extra and is then updated only in
     * onPageSelected.
     */
    private int POSITION = 0;
    /**
     * Target file of the latest action. Because the name comes from the item's name, a second tap
     * on the same image finds the existing file and skips the download.
     */
    private File mFileDownload;
    /**
     * Latest task started; kept so dismissProgressDialog can close its dialog from onPostExecute
     * or onDestroy.
     */
    private DownloadImage asyntaskDownloadImage;
    private static final int REQUEST_PERMISSIONS = 10;
    /**
     * Wallpaper target for setQuickWallpapers: 0 home, 1 lock, 2 both. Below Android N the context
     * menu is never registered and no path assigns it, so it keeps its default of 0.
     */
    private int TYPE_SETWALL;
    Runnable runRequestAds;
    Handler handler = new Handler();


    /**
     * Requires intent extras holding "list_photo" and "position", since getExtras() is
     * dereferenced directly. The orientation request is made before super.onCreate, and the action
     * bar is hidden, so the visible page counter is txtTitle.
     */
    @SuppressLint("SourceLockedOrientationActivity")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Extra-large screens are locked to landscape and all others to portrait.
        if (Utils.isXLargeScreen(ViewImageActivity.this))
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        else setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        super.onCreate(savedInstanceState);
        // Full screen with the screen kept on while this activity is visible.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getSupportActionBar().hide();
        setContentView(R.layout.layout_view_photo);

        // Instantiate an InterstitialAd object.
        interstitialAd = new InterstitialAd(this, MyConfig.FB_ADS_INTERSTITIAL_3_PLACEMENT_ID);
        // Every callback only logs; none of them shows, reloads or destroys the ad.
        interstitialAd.setAdListener(new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {
                // Interstitial ad displayed callback
                Log.e(TAG, "Interstitial ad displayed.");


            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                // Interstitial dismissed callback
                Log.e(TAG, "Interstitial ad dismissed.");
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                // Ad error callback
                Log.e(TAG, "Interstitial ad failed to load: " + adError.getErrorMessage());
            }

            @Override
            public void onAdLoaded(Ad ad) {
                // Interstitial ad is loaded and ready to be displayed
                Log.d(TAG, "Interstitial ad is loaded and ready to be displayed!");
            }

            @Override
            public void onAdClicked(Ad ad) {
                // Ad clicked callback
                Log.d(TAG, "Interstitial ad clicked!");
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                // Ad impression logged callback
                Log.d(TAG, "Interstitial ad impression logged!");
            }
        });

        // Loading runs asynchronously; showInter later checks isAdLoaded rather than assuming the
        // load has finished.
        interstitialAd.loadAd();

        // Unchecked cast: the extra must be a serialized ArrayList of ImageItem, and it is assumed
        // to be non-empty with "position" as a valid index.
        mListLinkPhoto = (ArrayList<ImageItem>) getIntent().getExtras().getSerializable("list_photo");
        POSITION = getIntent().getExtras().getInt("position");

        mViewPager = findViewById(R.id.layoutview_viewpager);
        mAdapter = new ImagePagerAdapter(getSupportFragmentManager(), mListLinkPhoto);
        mViewPager.setAdapter(mAdapter);
        // Keeps up to two pages alive on each side of the current one, so neighbouring images are
        // ready when the user swipes.
        mViewPager.setOffscreenPageLimit(2);
        // This runs before the page listener is attached below, so onPageSelected does not fire
        // for the starting page; the like icon and counter are therefore set by hand further down.
        mViewPager.setCurrentItem(POSITION);
        // Sets the activity title; because the action bar is hidden, the on-screen counter comes
        // from txtTitle instead.
        setTitle((POSITION + 1) + "/" + mListLinkPhoto.size());


        imgtemp = findViewById(R.id.layout_view_photoimg);
        // Loads each link from FlickrHelper.listInterstitial into imgtemp with Picasso; this is
        // skipped when that list is null.
        if (FlickrHelper.listInterstitial != null) {
            for (int i = 0; i < FlickrHelper.listInterstitial.size(); i++) {
                Picasso.with(ViewImageActivity.this).load(FlickrHelper.listInterstitial.get(i).getLink()).into(imgtemp);

            }

        }

        mViewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                COUNT_VIEW++;
                if (COUNT_VIEW >= FlickrHelper.PER_PAGE / 2) {
                    COUNT_VIEW = 0;
                }
                // POSITION must be updated before the counter and like-icon lookups below, which
                // both read it.
                POSITION = position;
                // Counter is one-based, for example page index 2 of 10 shows "3 / 10".
                txtTitle.setText((POSITION + 1) + " / " + mListLinkPhoto.size());
                // checkLink returns a value greater than 0 when the item's name is stored as a
                // favorite; the like button passes that same value to deleteLink as the entry to
                // remove.
                if (ThTeSoftApp.dbHelper.checkLink(mListLinkPhoto.get(POSITION).getName()) > 0) {
                    imgBtnLike.setImageResource(R.drawable.ic_favoritewall);
                } else {
                    imgBtnLike.setImageResource(R.drawable.ic_unfavoritewall);
                }
            }
        });


        TransformerHelper.setTransformer(mViewPager);


        materialDesignFAM = findViewById(R.id.material_design_android_floating_action_menu);
        fabShare = findViewById(R.id.action_menu_fab_share);
        fabSetWallpaper = findViewById(R.id.action_menu_fab_setwallpaper);
        fabDownload = findViewById(R.id.action_menu_fab_download);
        fabQuicklySetwall = findViewById(R.id.action_menu_fab_quicksetwallpaper);
        imgBtnLike = findViewById(R.id.layout_view_photo_btnlike_test);
        imgBtnBack = findViewById(R.id.layout_view_photo_btnback);


        txtTitle = findViewById(R.id.layout_view_photo_txt);


        // Initial state for the starting page, since the page listener was attached after
        // setCurrentItem and never ran for it.
        if (ThTeSoftApp.dbHelper.checkLink(mListLinkPhoto.get(POSITION).getName()) > 0) {
            imgBtnLike.setImageResource(R.drawable.ic_favoritewall);
        } else {
            imgBtnLike.setImageResource(R.drawable.ic_unfavoritewall);
        }
        txtTitle.setText((POSITION + 1) + " / " + mListLinkPhoto.size());

        // Toggles the favorite by asking the database again at tap time instead of reading the
        // icon, then updates the icon to match the new state.
        imgBtnLike.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int flag = ThTeSoftApp.dbHelper.checkLink(mListLinkPhoto.get(POSITION).getName());
                if (flag > 0) {
                    ThTeSoftApp.dbHelper.deleteLink(flag);
                    imgBtnLike.setImageResource(R.drawable.ic_unfavoritewall);
                } else {
                    imgBtnLike.setImageResource(R.drawable.ic_favoritewall);
                    ThTeSoftApp.dbHelper.insertLink(mListLinkPhoto.get(POSITION));
                }
            }
        });
        imgBtnBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Going through onBackPressed makes the RESULT_OK result get set, just as with the
                // system back key.
                onBackPressed();
            }
        });

        // Keeps the action menu open when the user touches outside it.
        materialDesignFAM.setClosedOnTouchOutside(false);

        // 0 is down, 1 is setwallpaper,2 is share

        fabDownload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each storage action runs only if write permission is already granted; otherwise
                // checkPermission asks for it, and the user must tap again after granting.
                if (checkgrantedWritePermission()) {
                    METHOD = 0;
                    // mkdir creates only the last directory level, so the parent of FOLDER_MAIN
                    // must already exist for this to succeed.
                    File target = new File(Utils.FOLDER_MAIN);
                    if (!target.exists())
                        target.mkdir();
                    // The file's existence is the only sign that the image was already fetched; a
                    // failed or cancelled download deletes it so this check stays accurate.
                    mFileDownload = new File(Utils.FOLDER_MAIN, mListLinkPhoto.get(POSITION).getName());
                    if (!mFileDownload.exists()) {
                        // A download starts only while the stored download count is below
                        // Utils.MAX_DOWNLOAD; at the limit the tap shows nothing.
                        if (Utils.getCountDownload(ViewImageActivity.this) < Utils.MAX_DOWNLOAD) {
                            asyntaskDownloadImage = new DownloadImage(METHOD, mFileDownload);
                            asyntaskDownloadImage.execute(mListLinkPhoto.get(POSITION).getUrl());
                        }
                    } else {
                        // The file is already on disk, so no new download starts and only a toast
                        // is shown.
                        Toast.makeText(ViewImageActivity.this, "Download completed.", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    checkPermission();
                }
            }
        });
        fabSetWallpaper.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkgrantedWritePermission()) {
                    METHOD = 1;
                    File target = new File(Utils.FOLDER_MAIN);
                    if (!target.exists())
                        target.mkdir();
                    mFileDownload = new File(Utils.FOLDER_MAIN, mListLinkPhoto.get(POSITION).getName());
                    if (!mFileDownload.exists()) {
                        if (Utils.getCountDownload(ViewImageActivity.this) < Utils.MAX_DOWNLOAD) {
                            asyntaskDownloadImage = new DownloadImage(METHOD, mFileDownload);
                            asyntaskDownloadImage.execute(mListLinkPhoto.get(POSITION).getUrl());
                        }
                    } else {
                        // FileProvider turns the file into a content URI; the authority string
                        // must match the provider declared for the app, or getUriForFile throws.
                        Uri uriwallpaper = FileProvider.getUriForFile(ViewImageActivity.this, "com.eldalia.hotgirlwallpapersphoto.provider", mFileDownload);
                        // ACTION_ATTACH_DATA with an image type lets the user choose an app to use
                        // the picture, for example as a wallpaper; its result returns under
                        // REQUEST_CODE_SETWALLPAPER.
                        Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
                        intent.setDataAndType(uriwallpaper, "image/*");
                        intent.putExtra("mimeType", "image/*");
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                        startActivityForResult(Intent.createChooser(intent, "Select"), REQUEST_CODE_SETWALLPAPER);
                    }
                } else {
                    checkPermission();
                }
            }
        });
        fabShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkgrantedWritePermission()) {
                    METHOD = 2;
                    File target = new File(Utils.FOLDER_MAIN);
                    if (!target.exists())
                        target.mkdir();
                    mFileDownload = new File(Utils.FOLDER_MAIN, mListLinkPhoto.get(POSITION).getName());
                    if (!mFileDownload.exists()) {
                        if (Utils.getCountDownload(ViewImageActivity.this) < Utils.MAX_DOWNLOAD) {
                            asyntaskDownloadImage = new DownloadImage(METHOD, mFileDownload);
                            asyntaskDownloadImage.execute(mListLinkPhoto.get(POSITION).getUrl());
                        }
                    } else
                        shareImage(mFileDownload);
                } else {
                    checkPermission();
                }
            }
        });

        fabQuicklySetwall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkgrantedWritePermission()) {
                    // On Android N and later, the tap opens the home/lock/both context menu and
                    // the flow continues in onContextItemSelected. Earlier versions go straight to
                    // a quick set, because per-screen wallpaper flags exist only from N.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        TYPE_SETWALL = 0;
                        openContextMenu(v);
                    } else {
                        METHOD = 3;
                        File target = new File(Utils.FOLDER_MAIN);
                        if (!target.exists())
                            target.mkdir();
                        mFileDownload = new File(Utils.FOLDER_MAIN, mListLinkPhoto.get(POSITION).getName());
                        if (mFileDownload.exists()) {
                            setQuickWallpapers(mFileDownload, TYPE_SETWALL);
                        } else {
                            if (Utils.getCountDownload(ViewImageActivity.this) < Utils.MAX_DOWNLOAD) {
                                asyntaskDownloadImage = new DownloadImage(METHOD, mFileDownload);
                                asyntaskDownloadImage.execute(mListLinkPhoto.get(POSITION).getUrl());
                            }
                        }
                    }
                } else {
                    checkPermission();
                }

            }
        });

        // Registration is limited to N and later, matching the branch in the quick-set button;
        // openContextMenu only shows a menu for a registered view.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            registerForContextMenu(fabQuicklySetwall);
        }
    }

    /**
     * Builds the quick-set menu from menu_choosetype; its items are handled in
     * onContextItemSelected.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        getMenuInflater().inflate(R.menu.menu_choosetype, menu);
        menu.setHeaderTitle("Quick set wallpaper");
    }

    /**
     * Maps the chosen item to TYPE_SETWALL (home 0, lock 1, both 2) and returns false for any
     * other item so other handlers can take it. It then follows the same path as the quick-set
     * button on older versions: use the file if it exists, otherwise download it with METHOD 3.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_choosetype_home) {
            TYPE_SETWALL = 0;
        } else if (item.getItemId() == R.id.menu_choosetype_lock) {
            TYPE_SETWALL = 1;
        } else if (item.getItemId() == R.id.menu_choosetype_homeandlock) {
            TYPE_SETWALL = 2;
        } else {
            return false;
        }
        METHOD = 3;
        File target = new File(Utils.FOLDER_MAIN);
        if (!target.exists())
            target.mkdir();
        mFileDownload = new File(Utils.FOLDER_MAIN, mListLinkPhoto.get(POSITION).getName());
        if (mFileDownload.exists()) {
            setQuickWallpapers(mFileDownload, TYPE_SETWALL);
        } else {
            mFileDownload = new File(Utils.FOLDER_MAIN, mListLinkPhoto.get(POSITION).getName());
            if (mFileDownload.exists()) {
                setQuickWallpapers(mFileDownload, TYPE_SETWALL);
            } else {
                if (Utils.getCountDownload(ViewImageActivity.this) < Utils.MAX_DOWNLOAD) {
                    asyntaskDownloadImage = new DownloadImage(METHOD, mFileDownload);
                    asyntaskDownloadImage.execute(mListLinkPhoto.get(POSITION).getUrl());
                }
            }
        }
        return true;
    }

    /**
     * Decodes the file through Glide into a center-cropped bitmap. submit() loads it without a
     * view target, so the work is done in the listener once the bitmap is ready; a failed load
     * returns false from onLoadFailed, and no message is shown.
     */
    private void setQuickWallpapers(File file, final int type) {

        Glide.with(this)
                .asBitmap()
                .load(file)
                .apply(new RequestOptions().centerCrop())
                .listener(new RequestListener<Bitmap>() {
                    @SuppressLint("WrongConstant")
                    @Override
                    public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                        try {
                            // Sets the suggested wallpaper size to the screen size stored in
                            // Utils, and the bitmap is scaled to that size through
                            // Utils.returnBitmap before being applied.
                            WallpaperManager wallpaperManager = WallpaperManager.getInstance(ViewImageActivity.this);
                            wallpaperManager.setWallpaperOffsetSteps(1, 1);
                            wallpaperManager.suggestDesiredDimensions(Utils.WIDTH_SCREEN, Utils.HEIGHT_SCREEN);
                            // Below N, type is ignored and the single-argument setBitmap is used.
                            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N)
                                wallpaperManager.setBitmap(Utils.returnBitmap(resource, Utils.WIDTH_SCREEN, Utils.HEIGHT_SCREEN));
                            else {
                                // Type 0 passes FLAG_SYSTEM (home screen) and type 1 passes
                                // FLAG_LOCK. Type 2 uses the single-argument setBitmap, which sets
                                // both the home and lock wallpapers; any other value sets nothing
                                // but still shows the toast.
                                if (type == 0)
                                    wallpaperManager.setBitmap(Utils.returnBitmap(resource, Utils.WIDTH_SCREEN, Utils.HEIGHT_SCREEN), null, true, WallpaperManager.FLAG_SYSTEM);
                                else if (type == 1)
                                    wallpaperManager.setBitmap(Utils.returnBitmap(resource, Utils.WIDTH_SCREEN, Utils.HEIGHT_SCREEN), null, true, WallpaperManager.FLAG_LOCK);
                                else if (type == 2)
                                    wallpaperManager.setBitmap(Utils.returnBitmap(resource, Utils.WIDTH_SCREEN, Utils.HEIGHT_SCREEN));
                            }
                            Toast.makeText(ViewImageActivity.this, "Set wallpaper completed", Toast.LENGTH_SHORT).show();
                        } catch (IOException e) {
                            // A failure while setting the wallpaper is only logged, and the
                            // success toast is skipped.
                            Log.e("Wallpapers4K", "error setting wallpaper. " + e.getMessage(), e);
                        }
                        // Returning false lets Glide finish the request normally after the
                        // listener has run.
                        return false;
                    }

                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                        return false;
                    }
                })
                .submit();
    }

    private void dialogRewardedVideo() {

        // The dialog cannot be cancelled, so only OK closes it, and the OK handler does nothing
        // more.
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setMessage("Thank you for using the app. Wallpaper downloads have reached the limit, you need to finish watching the video to continue.")
                .setCancelable(false)
                .setPositiveButton("OK",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {

                            }
                        });

        // create alert dialog
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    /**
     * Shows this screen's ad only once it has finished loading, and any exception is logged and
     * swallowed.
     */
    public void showInter() {
        try {
            if (interstitialAd.isAdLoaded()) {
                interstitialAd.show();
            }

        } catch (Exception e) {
            Log.d("showintererr", "showintererr");
            e.printStackTrace();
        }
    }


    /**
     * Always returns RESULT_OK with an empty intent, whether the user leaves through the back key,
     * imgBtnBack or the home item.
     */
    @Override
    public void onBackPressed() {
        Intent mIntent = new Intent();
        setResult(RESULT_OK, mIntent);
        super.onBackPressed();
    }

    /**
     * Copies src into dst in 1 KB chunks, overwriting dst. The loop ends when read returns -1 at
     * end of stream.
     */
    public void copy(File src, File dst) throws IOException {
        FileInputStream in = new FileInputStream(src);
        FileOutputStream out = new FileOutputStream(dst);

        // Transfer bytes from in to out
        byte[] buf = new byte[1024];
        int len;
        while ((len = in.read(buf)) > 0) {
            out.write(buf, 0, len);
        }
        in.close();
        out.close();
    }

    /**
     * Sends the file as a content URI in EXTRA_STREAM with the type fixed to image/jpeg; the read
     * grant lets the receiving app open the URI. The result comes back under REQUEST_CODE_SHARE.
     */
    private void shareImage(File mFile) {
        Uri bmpUri = FileProvider.getUriForFile(this, "com.eldalia.hotgirlwallpapersphoto.provider", mFile);
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_STREAM, bmpUri);
        intent.setType("image/jpeg");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        startActivityForResult(Intent.createChooser(intent, "Share photo"), REQUEST_CODE_SHARE);
    }

    // format file size
    private String calcFileSize(int fileSize) {
        DecimalFormat df = new DecimalFormat("#.##");
        String calcFileSize;
        // Whole kilobytes, truncated, are used only to pick the unit and to compute megabytes.
        int kBFileSize = fileSize / 1024;

        // Example: 1536 bytes gives "1.5 KB" and 500 bytes gives "0.49 KB". At 1024 KB or more the
        // MB form replaces it, so 3145728 bytes gives 3072 KB and then "3 MB".
        calcFileSize = df.format(fileSize / 1024.0) + " KB";

        if (kBFileSize >= 1024) {
            calcFileSize = df.format(kBFileSize / 1024.0) + " MB";
        }
        return calcFileSize;
    }


    private void downloadCompleted(String path) {
        // When Utils.randInt(1, 10) returns 1, a non-cancelable dialog is shown whose Ok button
        // calls showInter. Otherwise only a toast with the path is shown.
        if (Utils.randInt(1, 10) == 1) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setIcon(R.mipmap.ic_launcher).setTitle("Download Completed").setMessage("Path: " + path).setCancelable(false)
                    .setNeutralButton("Ok",
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    showInter();
                                }
                            });
            // Kept in a field so onStop can dismiss it if the activity leaves the screen while the
            // dialog is open.
            alertDialogCompleted = builder.create();
            alertDialogCompleted.show();
        } else
            Toast.makeText(this, "Download completed. Path: " + path, Toast.LENGTH_SHORT).show();

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Utils.randInt(1, 10);
        // Results other than RESULT_OK show no message.
        if (resultCode == RESULT_OK) {
            // Request codes other than the two chooser codes show nothing.
            switch (requestCode) {
                case REQUEST_CODE_SETWALLPAPER:
                    Toast.makeText(this, "Set wallpaper success.", Toast.LENGTH_LONG).show();
                    break;
                case REQUEST_CODE_SHARE:
                    Toast.makeText(this, "Shared Success.", Toast.LENGTH_LONG).show();
                    break;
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

    /**
     * The null checks let this run safely before any download has started and after the task's
     * dialog has already closed.
     */
    private void dismissProgressDialog() {
        if (asyntaskDownloadImage != null && asyntaskDownloadImage.getDialog() != null && asyntaskDownloadImage.getDialog().isShowing()) {
            asyntaskDownloadImage.getDialog().dismiss();

        }
    }

    @Override
    public void onStop() {
        // Closes the completion dialog so it is not left attached to the window of a stopped
        // activity.
        if (alertDialogCompleted != null && alertDialogCompleted.isShowing()) {
            alertDialogCompleted.dismiss();
        }
        super.onStop();
    }


    @Override
    public void onDestroy() {
        // Closes the progress dialog of a task that is still running when the activity is
        // destroyed.
        dismissProgressDialog();
        super.onDestroy();

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The home item goes through onBackPressed so the same result is set.
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }


    // downloads an image into a file with a progress dialog, then runs the chosen action
    private class DownloadImage extends AsyncTask<String, Integer, Boolean> {
        private TextView txtPercent;
        private ProgressBar progressBar;
        private TextView txtTotal;
        private Button btnCancel;
        private AppCompatDialog mDialogDownload;
        /**
         * Copied from METHOD when the task is created, so a later change to METHOD does not alter
         * what this task does when it finishes.
         */
        private int mMethod;
        private File mFile;
        /**
         * Content-Length reported by the server; HttpURLConnection gives -1 when it is unknown. It
         * is written on the background thread and read in onProgressUpdate.
         */
        private int fLength;

        public DownloadImage(int method, File file) {
            mMethod = method;
            mFile = file;
        }

        public AppCompatDialog getDialog() {
            return mDialogDownload;
        }

        /**
         * Runs on the UI thread before doInBackground and builds a non-cancelable progress dialog.
         * Only method 0 is titled "Downloading..."; the others show "Processing...".
         */
        @Override
        public void onPreExecute() {
            super.onPreExecute();
            mDialogDownload = new AppCompatDialog(ViewImageActivity.this);
            mDialogDownload.setTitle(mMethod == 0 ? "Downloading..." : "Processing...");
            mDialogDownload.setContentView(R.layout.layout_download);
            mDialogDownload.getWindow().setLayout(Utils.WIDTH_SCREEN, ViewGroup.LayoutParams.WRAP_CONTENT);
            mDialogDownload.setCancelable(false);
            progressBar = mDialogDownload.findViewById(R.id.layout_download_progressbar);
            txtPercent = mDialogDownload.findViewById(R.id.layout_download_txtpercent);
            txtTotal = mDialogDownload.findViewById(R.id.layout_download_total);
            btnCancel = mDialogDownload.findViewById(R.id.layout_download_btn_cancel);
            // Cancel deletes the partial file and then calls cancel(true) to interrupt the
            // background read. onCancelled deletes the file again in case more bytes were written
            // after this first delete.
            btnCancel.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (mFile.exists())
                        mFile.delete();
                    cancel(true);
                    mDialogDownload.dismiss();
                }
            });
            mDialogDownload.show();
        }

        /**
         * Runs instead of onPostExecute after cancel, so a cancelled task neither increases the
         * download count nor runs its action.
         */
        @Override
        public void onCancelled() {
            if (mFile.exists())
                mFile.delete();
            super.onCancelled();
        }

        /**
         * Publishes the running byte total after each chunk of up to 1024 bytes. The finally block
         * closes both streams even if a read or write throws, and the exception then reaches
         * doInBackground.
         */
        public void copy(InputStream input, File file, int length) throws IOException {
            FileOutputStream out = new FileOutputStream(file);

            // Transfer bytes from in to out
            byte[] buf = new byte[1024];
            int len;
            int total = 0;
            try {
                while ((len = input.read(buf)) > 0) {
                    total += len;
                    out.write(buf, 0, len);
                    publishProgress(total);
                }
            } finally {
                input.close();
                out.close();
            }
        }

        /**
         * Fetches params[0], the item's URL, with 30-second connect and read timeouts and
         * redirects followed. Any exception makes the result false, so onPostExecute only closes
         * the dialog.
         */
        @Override
        public Boolean doInBackground(String... params) {
            Boolean result = false;
            try {
                URL url = new URL(params[0]);
                HttpURLConnection huc = (HttpURLConnection) url.openConnection();
                huc.setConnectTimeout(30000);
                huc.setReadTimeout(30000);
                huc.setInstanceFollowRedirects(true);
                final InputStream input = huc.getInputStream();
                // Read after getInputStream has opened the connection; -1 means the size is
                // unknown, and the progress bar then stays unchanged.
                fLength = huc.getContentLength();
                copy(input, mFile, fLength);
                result = true;
            } catch (Exception e) {
                e.printStackTrace();
                // A partial file would pass for a finished download on the next tap.
                if (mFile.exists())
                    mFile.delete();
            }
            return result;
        }

        @Override
        public void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            // Percent is cumulative bytes over Content-Length, in integer math. For example, 51200
            // of 204800 bytes gives 5120000 / 204800 = 25. Without a Content-Length only the
            // bytes so far are shown.
            if (fLength > 0) {
                progressBar.setProgress(values[0] * 100 / fLength);
                txtPercent.setText(values[0] * 100 / fLength + "%");
            }

            // Shows bytes so far and, when known, the total; for example, 51200 of 204800 bytes
            // reads "50 KB/200 KB".
            txtTotal.setText(calcFileSize(values[0]) + (fLength > 0 ? "/" + calcFileSize(fLength) : ""));


        }

        @Override
        public void onPostExecute(Boolean result) {
            // If the activity is already destroyed (checked through isFinishing before API 17),
            // nothing runs: no dialog is closed, no count is increased and no action starts, since
            // they all need a live activity.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                if (isDestroyed()) {
                    return;
                }
            } else if (isFinishing()) {
                return;
            }
                // Closes the dialog through the activity's asyntaskDownloadImage field rather than
                // mDialogDownload.
                dismissProgressDialog();
                if (result) {
                    // Each successful fetch, whatever its method, adds one to the stored count
                    // that all four actions compare against Utils.MAX_DOWNLOAD.
                    Utils.setCountDownload(ViewImageActivity.this, Utils.getCountDownload(ViewImageActivity.this) + 1);
                    // Runs the action chosen at creation. For example, a share tap on a new image
                    // arrives here with mMethod 2 and opens the share chooser.
                    switch (mMethod) {
                        case 0:
                            downloadCompleted(mFile.getPath());
                            break;
                        case 1:
                            Uri fileUri = FileProvider.getUriForFile(ViewImageActivity.this, "com.eldalia.hotgirlwallpapersphoto.provider", mFile);
                            Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
                            intent.setDataAndType(fileUri, "image/*");
                            intent.putExtra("mimeType", "image/*");
                            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                            startActivityForResult(Intent.createChooser(intent, "Select"), REQUEST_CODE_SETWALLPAPER);
                            // Called right after the chooser is started, so the ad is shown as the
                            // chooser opens.
                            showInter();
                            break;
                        case 2:
                            shareImage(mFile);
                            break;
                        case 3:
                            setQuickWallpapers(mFile, TYPE_SETWALL);
                            showInter();
                            break;
                    }
                }

        }
    }

    /**
     * FragmentStatePagerAdapter keeps only nearby fragments and saves the state of the others, so
     * memory stays bounded for long lists.
     */
    private class ImagePagerAdapter extends FragmentStatePagerAdapter {

        private ArrayList<ImageItem> mData;
        private final int mSize;

        public ImagePagerAdapter(FragmentManager fm, ArrayList<ImageItem> linkPhotos) {
            super(fm);
            mData = linkPhotos;
            // The size is taken once at construction, so later changes to the list are not
            // reflected in getCount.
            mSize = linkPhotos.size();
        }

        @Override
        public int getCount() {
            return mSize;
        }

        @Override
        public Fragment getItem(int position) {
            return ImageDetailFragment.newInstance(mData.get(position));
        }

    }

    private boolean checkgrantedWritePermission() {

        // True only when WRITE_EXTERNAL_STORAGE is currently granted.
        return ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }


    /**
     * Does nothing when the permission is already granted. If the system says a rationale should
     * be shown (the user denied before), an indefinite snackbar asks first and its ENABLE button
     * sends the request; otherwise the request is sent directly. The answer arrives in
     * onRequestPermissionsResult.
     */
    private void checkPermission() {


        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {

            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

                Snackbar.make(findViewById(android.R.id.content),
                        "Please Grant Permissions",
                        Snackbar.LENGTH_INDEFINITE).setAction("ENABLE",
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                ActivityCompat.requestPermissions(ViewImageActivity.this,
                                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                        REQUEST_PERMISSIONS);

                            }
                        }).show();
            } else {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        REQUEST_PERMISSIONS);
            }
            return;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {

        // An empty grantResults, as when the request is interrupted, is treated like a denial. A
        // grant does nothing here, so the user repeats the tap.
        if (requestCode == REQUEST_PERMISSIONS
                && (grantResults.length <= 0
                || grantResults[0] != PackageManager.PERMISSION_GRANTED)) {

                Snackbar.make(findViewById(android.R.id.content),
                        "Enable Permissions from settings",
                        Snackbar.LENGTH_INDEFINITE).setAction("ENABLE",
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent();
                                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                intent.addCategory(Intent.CATEGORY_DEFAULT);
                                // The package: URI points the settings screen at this app's own
                                // details page, where storage permission can be turned on by hand.
                                intent.setData(Uri.parse("package:" + getPackageName()));
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                                intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                                startActivity(intent);
                            }
                        }).show();
        }
    }

    /**
     * Empty; a photo tap reaching this listener has no effect.
     */
    @Override
    public void onPhotoTap(View view, float x, float y) {

    }

    public void onOutsidePhotoTap() {

    }


}
