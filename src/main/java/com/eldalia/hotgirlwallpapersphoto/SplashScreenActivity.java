/*
 * Shows a full-screen animated splash while it checks connectivity, loads remote ad and
 * rate-dialog settings, and fetches a page of wallpaper links in the background, then opens the
 * main screen. onCreate sets the orientation and starts the settings request and interstitial
 * load. It then stores screen sizes in Utils, clears FlickrHelper's cached lists, and either
 * starts GetPage or shows an offline dialog. On success GetPage updates the stored image count
 * and, after two seconds, hands the page to MainActivity and shows the interstitial if it is
 * ready. On failure it offers retries, and from the sixth failure on it also offers the downloaded
 * wallpapers offline.
 */
package com.eldalia.hotgirlwallpapersphoto;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.PixelFormat;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.newdevelopers.hotgirlwallpapersphoto.R;
import com.eldalia.util.Utils;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class SplashScreenActivity extends Activity {
	/**
	 * Static, so other classes share it; it is reset to true here and again after a successful
	 * load.
	 */
	public static boolean mFirstLoad = true;

	/**
	 * Counts failed loads since the last reset and picks which retry dialog onPostExecute shows.
	 */
	private int LOAD_FAILED = 0;
	/**
	 * Total image count read in the background by FlickrHelper.getNumberPage, compared later with
	 * the count saved on the device.
	 */
	private int photosonflickr;
	private ImageView imgLoading;
	private GetPage getpage;

	private final String TAG = SplashScreenActivity.class.getSimpleName();
	private InterstitialAd interstitialAd;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		// The orientation is requested before super.onCreate and before any content is set.
		if (Utils.isXLargeScreen(this)) {
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		} else {
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}

		super.onCreate(savedInstanceState);
		// requestWindowFeature must run before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.layout_splashscreen);

		getMediation();

		interstitialAd = new InterstitialAd(this, MyConfig.FB_ADS_INTERSTITIAL_PLACEMENT_ID);

		interstitialAd.setAdListener(new InterstitialAdListener() {
			@Override
			public void onInterstitialDisplayed(Ad ad) {
				Log.e(TAG, "Interstitial ad displayed.");
			}

			@Override
			public void onInterstitialDismissed(Ad ad) {
				Log.e(TAG, "Interstitial ad dismissed.");
			}

			@Override
			public void onError(Ad ad, AdError adError) {
				Log.e(TAG, "Interstitial ad failed to load: " + adError.getErrorMessage());
			}

			@Override
			public void onAdLoaded(Ad ad) {
				Log.d(TAG, "Interstitial ad is loaded and ready to be displayed!");
			}

			@Override
			public void onAdClicked(Ad ad) {
				Log.d(TAG, "Interstitial ad clicked!");
			}

			@Override
			public void onLoggingImpression(Ad ad) {
				Log.d(TAG, "Interstitial ad impression logged!");
			}
		});

		// The ad loads alongside the page fetch and is shown only if isAdLoaded is true when the
		// delayed runnable runs.
		interstitialAd.loadAd();

		imgLoading = findViewById(R.id.img_loading);
		Animation loading = AnimationUtils.loadAnimation(this, R.anim.loading);
		imgLoading.startAnimation(loading);

		Utils.WIDTH_SCREEN = getResources().getDisplayMetrics().widthPixels;
		Utils.HEIGHT_SCREEN = getResources().getDisplayMetrics().heightPixels;
		// Integer math runs first: a width of 1080 gives 1080*5/36 = 150 px. At densityDpi 480
		// that converts to 50 dp and back to 150 px, and the cast then drops any fraction.
		Utils.HEIGHT_BANNER = (int) convertDpToPixel(convertPixelsToDp(Utils.WIDTH_SCREEN * 5 / 36));
		mFirstLoad = true;
		// These static lists are cleared on every splash launch.
		FlickrHelper.listInterstitial = null;
		FlickrHelper.listInter = null;
		FlickrHelper.listBanner = null;

		if (isNetworkOnline()) {
			getpage = new GetPage();
			getpage.execute();
		} else {
			alertDialogNetwork();
		}
	}

	public float convertPixelsToDp(float px) {
		// The factor is densityDpi/160, so at 480 dpi 300 px becomes 100 dp.
		return px / (getResources().getDisplayMetrics().densityDpi / 160f);
	}

	public float convertDpToPixel(float dp) {
		return dp * (getResources().getDisplayMetrics().densityDpi / 160f);
	}

	@Override
	public void onDestroy() {
		if (getpage != null) {
			// A task cancelled this way never reaches onPostExecute, so no dialog or navigation
			// follows once the activity is gone.
			getpage.cancel(true);
		}
		super.onDestroy();
	}

	private void alertDialogNetwork() {
		Builder builder = new Builder(this);
		// With cancelling off, Back cannot dismiss it, and only one of the two buttons closes it.
		builder.setCancelable(false);
		builder.setTitle("No network connection.");
		builder.setMessage(
				"Could not find a network connection. Please check your network connection.");
		builder.setNegativeButton("Downloaded", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Intent intent = new Intent(SplashScreenActivity.this, DownloadedActivitiy.class);
				intent.putExtra("offline", true);
				startActivity(intent);
				finish();
			}
		});
		builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				finish();
			}
		});
		builder.show();
	}

	public boolean isNetworkOnline() {
		boolean status = false;
		try {
			ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
			// Wi-Fi is checked only if mobile data is not connected. Any exception counts as
			// offline.
			NetworkInfo netInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
			if (netInfo != null && netInfo.getState() == NetworkInfo.State.CONNECTED) {
				status = true;
			} else {
				netInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
				if (netInfo != null && netInfo.getState() == NetworkInfo.State.CONNECTED) {
					status = true;
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		return status;
	}

	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Requests a 32-bit RGBA surface for the window.
		getWindow().setFormat(PixelFormat.RGBA_8888);
	}

	// Loads ad placement ids and rate dialog texts from the server
	public void getMediation() {

		Log.d("object mediation", "http://config.example:8080/walls");

		// Volley sends the request asynchronously, so onCreate carries on without waiting for it.
		StringRequest stringRequest = new StringRequest(Request.Method.GET, "http://config.example:8080/walls", new Response.Listener<String>() {
			@Override
			public void onResponse(String s) {

				try {
					JSONObject jsonObject = new JSONObject(s);

					Log.d("object mediation", jsonObject.toString());

					// getString throws on a missing key, so fields set before that key keep their
					// new values and the rest keep their old ones.
					MyConfig.FB_ADS_BANNER_PLACEMENT_ID = jsonObject.getString("fb_bn_1");
					MyConfig.FB_ADS_BANNER_2_PLACEMENT_ID = jsonObject.getString("fb_bn_2");
					MyConfig.FB_ADS_INTERSTITIAL_PLACEMENT_ID = jsonObject.getString("fb_in_1");
					MyConfig.FB_ADS_INTERSTITIAL_2_PLACEMENT_ID = jsonObject.getString("fb_in_2");
					MyConfig.FB_ADS_INTERSTITIAL_3_PLACEMENT_ID = jsonObject.getString("fb_in_3");

					MyConfig.RATE = jsonObject.getString("rate");
					MyConfig.CONTENT = jsonObject.getString("content");
					MyConfig.NOT_NOW = jsonObject.getString("not_now");
					MyConfig.SHOW = jsonObject.getString("show");

				} catch (JSONException e) {
					Log.d("NO INTERNET 1", "NO INTERNET 1");
					e.printStackTrace();
				}

			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError volleyError) {
				// A failed request is only logged, and every MyConfig field keeps its previous
				// value.
				volleyError.printStackTrace();
				Log.d("NO INTERNET 2", "NO INTERNET 2");
			}
		});

		// Each call builds a new request queue.
		RequestQueue requestQueue = Volley.newRequestQueue(this);
		requestQueue.add(stringRequest);
	}

	public class GetPage extends AsyncTask<Void, Void, Boolean> {

		private ArrayList<ImageItem> pageFirst;

		public GetPage() {
			super();
		}

		@Override
		public void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		public Boolean doInBackground(Void... params) {

			// Runs on a worker thread.
			photosonflickr = FlickrHelper.getNumberPage();

			if (FlickrHelper.NUMBER_PAGE > 0) {
				pageFirst = FlickrHelper.getLinkOfPage(FlickrHelper.NUMBER_PAGE);
			}

			// Short-circuiting keeps pageFirst, which stays null when NUMBER_PAGE is 0 or less,
			// from being dereferenced.
			return FlickrHelper.NUMBER_PAGE > 0 && pageFirst.size() > 0;
		}

		@Override
		public void onPostExecute(Boolean aBoolean) {
			super.onPostExecute(aBoolean);
			if (aBoolean) {
				mFirstLoad = true;
				// A saved count above zero means an earlier run stored one, so the difference can
				// be reported.
				if (FlickrHelper.getCurrentImage(SplashScreenActivity.this) > 0) {

					// If 100 were saved and photosonflickr is 112, newImage is 12, the toast says
					// "12 new images." and 112 is saved. A difference of zero or less changes
					// nothing.
					int newImage = photosonflickr - FlickrHelper.getCurrentImage(SplashScreenActivity.this);
					if (newImage > 0) {
						FlickrHelper.setCurrentImage(SplashScreenActivity.this, photosonflickr);
						Toast.makeText(SplashScreenActivity.this, newImage + " new images.", Toast.LENGTH_LONG).show();
					}
				} else {
					FlickrHelper.setCurrentImage(SplashScreenActivity.this, photosonflickr);
				}
				// The Handler is created on the UI thread, so the runnable runs there after 2000
				// ms.
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						// finish runs first so the splash leaves the back stack; the activity is
						// still a valid context for startActivity.
						finish();
						Intent intent = new Intent(SplashScreenActivity.this, MainActivity.class);
						intent.putExtra("firstPage", pageFirst);

						startActivity(intent);
						Log.d("ad_inter",interstitialAd.isAdLoaded()+"");

						if (interstitialAd.isAdLoaded()) {
							interstitialAd.show();
						}
					}
				}, 2000);

			} else {
				// Failures with the counter at 0 to 4 raise it to 1 to 5 and show the plain retry
				// dialog; a failure at 5 takes the else branch.
				if (LOAD_FAILED < 5) {
					LOAD_FAILED += 1;
					AlertDialog.Builder dialog = new AlertDialog.Builder(SplashScreenActivity.this);
					dialog.setMessage("Unable to connect to the server.")
							.setCancelable(false)
							.setPositiveButton("Try Again", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									Toast.makeText(
											SplashScreenActivity.this,
											"Reconnecting...",
											Toast.LENGTH_LONG).show();
									// An AsyncTask instance can be executed only once, so every
									// retry builds a new one.
									getpage = new GetPage();
									getpage.execute();
								}
							});
					AlertDialog alert = dialog.create();
					alert.show();
				} else {
					// The reset means the next five failures show the plain dialog again.
					LOAD_FAILED = 0;
					AlertDialog.Builder dialog = new AlertDialog.Builder(SplashScreenActivity.this);
					dialog.setMessage("It seems impossible to connect to the server. You may be using a 3G / 4G mobile data connection. Please switch to WIFI connection. Or do you want to go to the downloaded wallpapers?")
							.setCancelable(false)
							.setNegativeButton("Go to Downloaded", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									Intent intent = new Intent(SplashScreenActivity.this, DownloadedActivitiy.class);
									intent.putExtra("offline", true);
									startActivity(intent);
									finish();
								}
							}).setPositiveButton("Try Again", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							Toast.makeText(
									SplashScreenActivity.this,
									"Reconnecting...",
									Toast.LENGTH_LONG).show();
							getpage = new GetPage();
							getpage.execute();
						}
					});
					AlertDialog alert = dialog.create();
					alert.show();
				}
			}
		}
	}

}
