/*
 * Keeps a zoom effect on a scrolling row: after every layout pass and every horizontal scroll step
 * it rescales each attached child, so the scale falls linearly from 1 at the centre to 0.85 at
 * half the width or more away.
 */
package com.exlusoft.otoreport.library;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * A horizontal LinearLayoutManager that scales each child by its distance from the centre, so the
 * centred item is shown at full size and the others shrink down to 85%.
 */
public class CenterZoomLayoutManager extends LinearLayoutManager {
    /**
     * Subtracted from the scale at the largest distance, so 1 - 0.15 gives the 85% floor.
     */
    private static final float SHRINK_AMOUNT = 0.15f;

    public CenterZoomLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        super.onLayoutChildren(recycler, state);
        scaleChildren();
    }

    @Override
    public int scrollHorizontallyBy(int dx, RecyclerView.Recycler recycler, RecyclerView.State state) {
        // The parent moves the children first, so the scaling reads their new positions; the
        // consumed distance is passed back unchanged.
        int scrolled = super.scrollHorizontallyBy(dx, recycler, state);
        scaleChildren();
        return scrolled;
    }

    private void scaleChildren() {
        float midpoint = getWidth() / 2f;
        // Clamped to 1 so a layout of zero width, before it is measured, does not divide by zero.
        float maxDistance = Math.max(midpoint, 1f);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            float childMidpoint = (getDecoratedLeft(child) + getDecoratedRight(child)) / 2f;
            float distance = Math.min(maxDistance, Math.abs(midpoint - childMidpoint));
            // Example with width 1000 and midpoint 500: a child centred at 800 is 300 away, so
            // scale = 1 - 0.15 * 300 / 500 = 0.91; a child centred at 1200 is clamped to 500 away
            // and gets 0.85.
            float scale = 1f - SHRINK_AMOUNT * distance / maxDistance;
            child.setScaleX(scale);
            child.setScaleY(scale);
        }
    }
}
