/*
 * Stores one consent flag in the private preferences file allowconsent, and reading it gives true
 * when it was never written.
 */
package com.eldalia.hotgirlwallpapersphoto;

import android.content.Context;
import android.content.SharedPreferences;

public class ConsentAppSharedPreference {
    private static final String PREF_ALLOWCONSENT = "allowconsent";
    private static final String ALLOW = "allow";

    public static boolean getAllowConsent(Context context) {
        SharedPreferences pre=context.getSharedPreferences(PREF_ALLOWCONSENT, Context.MODE_PRIVATE);
        return pre.getBoolean(ALLOW, true);
    }

    public static void setAllowConsent(Context context, boolean allow) {
        SharedPreferences pre = context.getSharedPreferences(PREF_ALLOWCONSENT, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pre.edit();
        editor.putBoolean(ALLOW, allow);
        // commit writes synchronously and returns only once the value is saved.
        editor.commit();
    }
}
