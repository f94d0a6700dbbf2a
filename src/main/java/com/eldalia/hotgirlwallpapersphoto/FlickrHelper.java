/*
 * Fetches photo pages from the Flickr REST API and turns them into ImageItems. getPhotos() builds
 * the request URL, reads the JSON reply and returns its photos object or throws; getNumberPage()
 * uses page 1 to store the page count in the static NUMBER_PAGE, which MainActivity later counts
 * down from, and getLinkOfPage() maps one page to items. Both public fetchers catch every failure
 * and return 0 or an empty list instead. A separate pair of methods keeps an int in the "flickr"
 * preferences.
 */
package com.eldalia.hotgirlwallpapersphoto;

import android.content.Context;
import android.content.SharedPreferences;

import com.eldalia.util.Utils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

/**
 * Reads the photo list from the Flickr REST API. The endpoints and user come from the System
 * properties "flickr.rest.url", "flickr.photo.url" and "flickr.user"; the key is Utils.KEY.
 */
public class FlickrHelper {

    /**
     * Written only by getNumberPage(); stays 0 if that has not run or has failed.
     */
    public static int NUMBER_PAGE;
    public static final int PER_PAGE = 20;
    public static ArrayList<LinkItem> listInterstitial, listInter, listBanner;

    /**
     * Ascending date order fixes which photos fall on which page: new uploads land on the last
     * page instead of shifting page 1.
     */
    private static final String SORT = "date-posted-asc";
    private static final String PREF_FLICKR = "flickr";
    private static final String CURRENT_IMAGE = "currentimage";

    public static class LinkItem {
        private String link;

        public String getLink() {
            return link;
        }
    }

    /**
     * Reads page 1 and sets NUMBER_PAGE to the page count (0 on any failure). Pages are sorted
     * oldest first, so page NUMBER_PAGE holds the newest photos. Returns the photo total.
     */
    public static int getNumberPage() {
        try {
            JSONObject photos = getPhotos(1);
            // With PER_PAGE 20, a total of 45 photos comes back as 3 pages: two full ones and a
            // last one with 5.
            NUMBER_PAGE = photos.getInt("pages");
            return photos.getInt("total");
        } catch (Exception e) {
            e.printStackTrace();
            NUMBER_PAGE = 0;
            return 0;
        }
    }

    /**
     * The photos of one page; empty on any failure.
     */
    public static ArrayList<ImageItem> getLinkOfPage(int page) {
        ArrayList<ImageItem> list = new ArrayList<ImageItem>();
        try {
            JSONArray photo = getPhotos(page).getJSONArray("photo");
            // The photo host defaults to the public static host unless the system property
            // overrides it.
            String url = System.getProperty("flickr.photo.url", "https://live.staticflickr.com");
            for (int i = 0; i < photo.length(); i++) {
                JSONObject p = photo.getJSONObject(i);
                String id = p.getString("id"), secret = p.getString("secret"), server = p.getString("server");
                ImageItem item = new ImageItem();
                // The name is built from id and secret; the favourites table stores it and
                // checkLink() looks favourites up by it.
                item.setName(id + "_" + secret + ".jpg");
                item.setUrl(Utils.getLinkThumbDetail(url, server, id, secret));
                // Grids and viewers load urlDetail, the link built by getLinkThumbMain; url holds
                // the one from getLinkThumbDetail.
                item.setUrlDetail(Utils.getLinkThumbMain(url, server, id, secret));
                list.add(item);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // A parse error midway would otherwise return a partial page; clearing makes every
            // failure look the same, an empty list, which MainActivity treats as a page to retry.
            list.clear();
        }
        return list;
    }

    private static JSONObject getPhotos(int page) throws Exception {
        String link = Utils.getLinkPhotosPerPage(
                System.getProperty("flickr.rest.url", "https://api.flickr.com/services/rest/"),
                Utils.KEY, String.valueOf(PER_PAGE), System.getProperty("flickr.user", ""),
                SORT, String.valueOf(page));
        // The connection and read run on the caller's thread, and Android forbids network access
        // on the main thread, so callers must run this in the background.
        HttpURLConnection connection = (HttpURLConnection) new URL(link).openConnection();
        try {
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            in.close();
            JSONObject json = new JSONObject(out.toString("UTF-8"));
            // An error reply still parses as JSON, so stat is checked before photos is read; the
            // thrown message carries the API's own text.
            if (!"ok".equals(json.optString("stat"))) {
                throw new Exception("Flickr: " + json.optString("message"));
            }
            return json.getJSONObject("photos");
        } finally {
            connection.disconnect();
        }
    }

    public static int getCurrentImage(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(
                PREF_FLICKR, Context.MODE_PRIVATE);
        // 0 when nothing has been stored yet.
        return sharedPreferences.getInt(CURRENT_IMAGE, 0);
    }

    public static void setCurrentImage(Context context, int count) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(
                PREF_FLICKR, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt(CURRENT_IMAGE, count);
        // commit() writes synchronously and returns only after the preference file is saved.
        editor.commit();
    }
}
