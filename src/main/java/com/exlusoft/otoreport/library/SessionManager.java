package com.exlusoft.otoreport.library;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;

/**
 * The stored session of the logged-in member, kept in shared preferences. The login, outside this
 * code, writes it under the keys idmem, saldo, komisi, poin and level.
 */
public class SessionManager {
    public static final String PREF_NAME = "session";
    private static final String[] KEYS = {"idmem", "saldo", "komisi", "poin", "level"};
    private static SessionManager instance;
    private final SharedPreferences pref;

    private SessionManager(Context context) {
        pref = context.getApplicationContext().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public static synchronized SessionManager getInstance(Context context) {
        if (instance == null) {
            instance = new SessionManager(context);
        }
        return instance;
    }

    /** The stored values by key; a key that is not stored maps to null. */
    public HashMap<String, String> getUserDetails() {
        HashMap<String, String> user = new HashMap<>();
        for (String key : KEYS) {
            user.put(key, pref.getString(key, null));
        }
        return user;
    }

    /** Ends the session: every stored value is removed. */
    public void logoutUser() {
        pref.edit().clear().commit();
    }
}
