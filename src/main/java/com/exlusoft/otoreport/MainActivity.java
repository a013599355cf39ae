package com.exlusoft.otoreport;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.exlusoft.otoreport.library.SessionManager;

import app.home.BannerFragment;
import app.home.HomeFragment;
import app.home.MenuFragment;

/**
 * The launcher: the home screen, the menu page and the banner page in one scrolling column. The
 * extra "keluar" (true) closes the app; "logout" (true) ends the stored session first.
 */
public class MainActivity extends FragmentActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getIntent().getBooleanExtra("keluar", false)) {
            finish();
            return;
        }
        if (getIntent().getBooleanExtra("logout", false)) {
            SessionManager.getInstance(this).logoutUser();
        }
        setContentView(R.layout.activity_main);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.home_container, HomeFragment.newInstance(0))
                    .add(R.id.menu_container, MenuFragment.newInstance(0))
                    .add(R.id.banner_container, BannerFragment.newInstance(0))
                    .commit();
        }
    }
}
