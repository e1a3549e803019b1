/*
 * Builds its own content in the constructor: a FrameLayout holding the list, with a centred tip
 * stacked above it that starts hidden. The other methods pass through to the list, so callers set
 * the adapter and layout manager here or through getRealListView. The tip reads 暂无数据 until
 * setEmptyTips changes it.
 */
package com.dratavia.module_common_business.view;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;

/**
 * A pull-to-refresh list: a RecyclerView (linear by default) inside a SmartRefreshLayout, with a
 * tip shown in its place while the content is empty.
 */
public class RefreshListView extends SmartRefreshLayout {

    private final RecyclerView mListView;
    private final TextView mEmptyView;

    public RefreshListView(Context context) {
        this(context, null);
    }

    public RefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mListView = new RecyclerView(context);
        // The list uses a vertical linear layout unless setLayoutManager replaces it.
        mListView.setLayoutManager(new LinearLayoutManager(context));
        mEmptyView = new TextView(context);
        mEmptyView.setGravity(Gravity.CENTER);
        mEmptyView.setText("暂无数据");
        mEmptyView.setVisibility(View.GONE);
        FrameLayout content = new FrameLayout(context);
        content.addView(mListView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        content.addView(mEmptyView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // The list and the tip are added to the refresh layout together, inside one frame, so they
        // move as one piece of content.
        addView(content, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    public RecyclerView getRealListView() {
        return mListView;
    }

    public void setAdapter(RecyclerView.Adapter adapter) {
        mListView.setAdapter(adapter);
    }

    public RecyclerView.Adapter getAdapter() {
        return mListView.getAdapter();
    }

    public void setLayoutManager(RecyclerView.LayoutManager layoutManager) {
        mListView.setLayoutManager(layoutManager);
    }

    /**
     * Passes the flag to the list's nested scrolling, which decides whether its scrolls are shared
     * with nested scrolling parents.
     */
    public void setNestedScrollEnabled(boolean enabled) {
        mListView.setNestedScrollingEnabled(enabled);
    }

    public void setEmptyTips(String tips) {
        mEmptyView.setText(tips);
    }

    /** Shows the tip in place of the list while empty is true. */
    public void controlContentEmpty(boolean empty) {
        mEmptyView.setVisibility(empty ? View.VISIBLE : View.GONE);
        // INVISIBLE rather than GONE keeps the list measured and laid out while the tip covers its
        // place.
        mListView.setVisibility(empty ? View.INVISIBLE : View.VISIBLE);
    }
}
