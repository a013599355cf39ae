package com.exlusoft.otoreport.library;

import androidx.recyclerview.widget.LinearSnapHelper;

/** Settles a RecyclerView on the item nearest its centre. */
public class RecyclerHelper extends LinearSnapHelper {
}
