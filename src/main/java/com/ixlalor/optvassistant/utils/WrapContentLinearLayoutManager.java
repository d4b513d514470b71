package com.ixlalor.optvassistant.utils;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixlalor.tv.util.TvLog;

/**
 * Vertical list layout for device lists that discovery keeps changing: a layout pass that meets a
 * list changed under it ("Inconsistency detected") is logged and skipped instead of crashing;
 * the next pass lays out the current list.
 */
public class WrapContentLinearLayoutManager extends LinearLayoutManager {

    public WrapContentLinearLayoutManager(Context context) {
        super(context);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        try {
            super.onLayoutChildren(recycler, state);
        } catch (IndexOutOfBoundsException e) {
            TvLog.logError("WrapContentLinearLayoutManager", "layout skipped: " + e);
        }
    }
}
