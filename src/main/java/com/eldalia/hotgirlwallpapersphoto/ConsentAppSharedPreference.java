package com.eldalia.hotgirlwallpapersphoto;

import android.content.Context;
import android.content.SharedPreferences;

public class ConsentAppSharedPreference {
    private static final String PREF_ALLOWCONSENT = "allowconsent";
    private static final String ALLOW = "allow";

    /**
     * Consent defaults to true when nothing has been stored yet.
     */
    public static boolean getAllowConsent(Context context) {
        SharedPreferences pre=context.getSharedPreferences(PREF_ALLOWCONSENT, 0);
        return pre.getBoolean(ALLOW, true);
    }

    public static void setAllowConsent(Context context, boolean allow) {
        SharedPreferences pre = context.getSharedPreferences(PREF_ALLOWCONSENT, 0);
        SharedPreferences.Editor editor = pre.edit();
        editor.putBoolean(ALLOW, allow);
        // commit() writes synchronously before returning.
        editor.commit();
    }
}
