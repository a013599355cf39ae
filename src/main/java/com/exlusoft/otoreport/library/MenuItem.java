package com.exlusoft.otoreport.library;

import android.view.View;

/** A menu entry: the pipe-delimited levels it is hidden from, and its view. The code is not kept. */
public class MenuItem {
    private final String hiddenLevels;
    private final View view;

    public MenuItem(String code, String hiddenLevels, View view) {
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
