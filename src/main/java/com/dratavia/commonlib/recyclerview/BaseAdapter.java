/*
 * Provides the shared parts of a single-layout list adapter. Every row is inflated from one layout
 * into a RecyclerViewBaseViewHolder, the item count follows the list, and rows find their views
 * through getViewById. Binding is left to subclasses.
 */
package com.dratavia.commonlib.recyclerview;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * One-layout list adapter over the caller's own list (kept, not copied, so the caller changes it
 * and notifies). Subclasses bind rows and call mOnCommonItemClickListener.
 */
public abstract class BaseAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public static int DEFAULT_ID = -1;

    protected Context mContext;
    protected List<T> mDatas;
    private int mLayoutId;
    public OnCommonItemClickListener mOnCommonItemClickListener;

    public BaseAdapter(Context context) {
        // The one- and two-argument constructors pass layout id 0, so a subclass that uses them
        // must override onCreateViewHolder, because inflating 0 fails.
        this(context, null, 0);
    }

    public BaseAdapter(Context context, List<T> datas) {
        this(context, datas, 0);
    }

    public BaseAdapter(Context context, List<T> datas, int layoutId) {
        mContext = context;
        // A null list becomes a new empty list.
        mDatas = datas != null ? datas : new ArrayList<T>();
        mLayoutId = layoutId;
    }

    public void setOnCommonItemClickListener(OnCommonItemClickListener listener) {
        mOnCommonItemClickListener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new RecyclerViewBaseViewHolder(LayoutInflater.from(mContext).inflate(mLayoutId, parent, false));
    }

    @Override
    public int getItemCount() {
        return mDatas.size();
    }

    @SuppressWarnings("unchecked")
    public <V extends View> V getViewById(RecyclerView.ViewHolder holder, int id) {
        // The cast is unchecked, so asking for the wrong view type throws ClassCastException where
        // the result is assigned.
        return (V) holder.itemView.findViewById(id);
    }

    public interface OnCommonItemClickListener {
        void onItemClick(int viewId, int position);

        void onLongClick(int viewId, int position);
    }
}
