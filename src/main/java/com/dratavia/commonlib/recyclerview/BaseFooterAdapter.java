/*
 * Adapter that shows the load-more footer of a LoadMoreRecyclerView as its rows: every position
 * reports the footer type, and onBindViewHolder binds nothing. attachListView must run before rows
 * are created, because onCreateViewHolder wraps the footer view it gets from the attached list.
 */
package com.dratavia.commonlib.recyclerview;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import java.util.List;

public class BaseFooterAdapter<T> extends BaseAdapter<T> {

    public static final int TYPE_FLYLEAF = 1;
    public static final int TYPE_NORMAL = 2;
    public static final int TYPE_BANNER = 3;
    // 尾部索引
    public static int TYPE_FOOTER = 99;
    private RecyclerView recyclerView;
    // 加载完成
    private boolean loadFinish = false;
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        if (viewType == TYPE_FOOTER) {
            // A holder is built only for the footer type and only when a LoadMoreRecyclerView is
            // attached; in any other case null is returned.
            if (recyclerView != null && recyclerView instanceof  LoadMoreRecyclerView) {
                holder = new RecyclerViewBaseViewHolder(((LoadMoreRecyclerView)recyclerView).getFooter_view());
            }
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

    }

    // 加载完成
    public void loadFinished(boolean finished) {
        loadFinish = finished;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // One row beyond the data is counted for the footer: 5 items give 6 rows, and an empty
        // list gives 1.
        return mDatas.size() > 0 ? mDatas.size() + 1 : 1;
    }

    @Override
    public int getItemViewType(int position) {
        return TYPE_FOOTER;
    }

    // 构造函数
    public BaseFooterAdapter(Context context) {
        super(context);
    }

    public BaseFooterAdapter(Context context, List objects) {
        super(context, objects);
    }

    public void attachListView(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }
}
