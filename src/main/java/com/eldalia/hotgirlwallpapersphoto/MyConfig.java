package com.eldalia.hotgirlwallpapersphoto;

/**
 * Ad placement ids and rate dialog texts; SplashScreenActivity replaces them with the server's
 * values when it can reach the config server.
 */
public class MyConfig {
    public static String FB_ADS_BANNER_PLACEMENT_ID = "";
    public static String FB_ADS_BANNER_2_PLACEMENT_ID = "";
    public static String FB_ADS_INTERSTITIAL_PLACEMENT_ID = "";
    public static String FB_ADS_INTERSTITIAL_2_PLACEMENT_ID = "";
    public static String FB_ADS_INTERSTITIAL_3_PLACEMENT_ID = "";

    public static String RATE = "Rate this app";
    public static String CONTENT = "If you enjoy this app, please take a moment to rate it. Thanks for your support!";
    public static String NOT_NOW = "Not now";
    public static String SHOW = "Rate now";
}
