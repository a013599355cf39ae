package com.exlusoft.otoreport;

import android.app.Activity;

/** A screen outside this code, kept as a plain activity so that the menus can open it. */
public class PilihKategoriActivity extends Activity {
}
