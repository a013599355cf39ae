package com.exlusoft.otoreport.library;

import android.view.View;

/** A menu entry: its code, the pipe-delimited levels it is hidden from, and its view. */
public class MenuItem {
    private final String code;
    private final String hiddenLevels;
    private final View view;

    public MenuItem(String code, String hiddenLevels, View view) {
        this.code = code;
        this.hiddenLevels = hiddenLevels;
        this.view = view;
    }

    public String getHiddenLevels() {
        return hiddenLevels;
    }

    public View getView() {
        return view;
    }
}
