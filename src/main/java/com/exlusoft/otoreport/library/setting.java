package com.exlusoft.otoreport.library;

import android.content.Context;

import androidx.preference.PreferenceManager;

import com.exlusoft.otoreport.R;

/**
 * The server address. The "baseUrl" value of the default preferences, where set, overrides the
 * base_url string resource; both end in "/".
 */
public class setting {
    public static String baseUrl;

    public setting(Context context) {
        baseUrl = PreferenceManager.getDefaultSharedPreferences(context)
                .getString("baseUrl", context.getString(R.string.base_url));
    }
}
