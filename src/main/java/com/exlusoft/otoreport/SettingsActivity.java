/*
 * Hosts one preference fragment that fills the activity's content area with the screens inflated
 * from the preferences XML resource; reading and writing the values is left to the preference
 * library.
 */
package com.exlusoft.otoreport;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;
import androidx.preference.PreferenceFragmentCompat;

/**
 * The settings screen: the app lock ("gunakanapplock") and its password ("setpassword"), kept in
 * the default shared preferences.
 */
public class SettingsActivity extends FragmentActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only on first creation: after a recreation the fragment manager restores the existing
        // fragment, and replacing it would throw away the restored one's state.
        if (savedInstanceState == null) {
            // commitNow runs the transaction before onCreate returns, so the fragment exists as
            // soon as the activity starts.
            getSupportFragmentManager().beginTransaction()
                    .replace(android.R.id.content, new SettingsFragment())
                    .commitNow();
        }
    }

    public static class SettingsFragment extends PreferenceFragmentCompat {
        @Override
        public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
            // A null rootKey inflates the whole hierarchy from the top; a non-null key would show
            // only that sub-screen.
            setPreferencesFromResource(R.xml.preferences, rootKey);
        }
    }
}
