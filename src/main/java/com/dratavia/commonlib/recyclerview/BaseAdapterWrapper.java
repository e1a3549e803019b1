/*
 * Delegates view types, holders, binding and item count to the inner adapter. Once addFootView is
 * given a view, it adds one position after the inner adapter's last row for the footer, which is
 * never bound.
 */
package com.dratavia.commonlib.recyclerview;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

/**
 * Shows a BaseAdapter's rows followed by one footer row (the load-more footer).
 */
public class BaseAdapterWrapper extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Integer.MIN_VALUE lies far from the inner adapter's default type 0, so the footer type does
     * not clash with it.
     */
    private static final int TYPE_FOOTER = Integer.MIN_VALUE;

    private final BaseAdapter mInnerAdapter;
    private View mFootView;

    public BaseAdapterWrapper(BaseAdapter innerAdapter) {
        mInnerAdapter = innerAdapter;
    }

    public void addFootView(View footView) {
        mFootView = footView;
        notifyDataSetChanged();
    }

    private boolean isFooter(int position) {
        // With 5 inner rows the count is 6 and position 5 is the footer; passing a null footer
        // view removes the footer.
        return mFootView != null && position == mInnerAdapter.getItemCount();
    }

    @Override
    public int getItemViewType(int position) {
        return isFooter(position) ? TYPE_FOOTER : mInnerAdapter.getItemViewType(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_FOOTER) {
            return new RecyclerViewBaseViewHolder(mFootView);
        }
        return mInnerAdapter.onCreateViewHolder(parent, viewType);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (!isFooter(position)) {
            mInnerAdapter.onBindViewHolder(holder, position);
        }
    }

    @Override
    public int getItemCount() {
        return mInnerAdapter.getItemCount() + (mFootView != null ? 1 : 0);
    }
}
