/*
 * A LinearSnapHelper whose snapping can be switched off: the distance to the snap target is
 * computed only while snapEnabled is true.
 */
package com.lorrera.recruit.utils;

import android.support.annotation.NonNull;
import android.support.v7.widget.LinearSnapHelper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/** Snaps the card list to a card only while CardScaleHelper enables it. */
public class CardLinearSnapHelper extends LinearSnapHelper {
    public boolean snapEnabled = false;

    @Override
    public int[] calculateDistanceToFinalSnap(@NonNull RecyclerView.LayoutManager layoutManager, @NonNull View targetView) {
        // A distance of {0, 0} asks for no snap scroll, so the list stops wherever the fling ends.
        return snapEnabled ? super.calculateDistanceToFinalSnap(layoutManager, targetView) : new int[2];
    }
}
