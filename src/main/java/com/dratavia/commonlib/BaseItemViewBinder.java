/*
 * Base for multitype item binders. It keeps the host activity, an optional log type string and a
 * page info map for subclasses, and getViewById looks up a child inside a holder's item view.
 */
package com.dratavia.commonlib;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.dratavia.commonlib.recyclerview.RecyclerViewBaseViewHolder;

import java.util.HashMap;
import java.util.Map;

import me.drakeet.multitype.ItemViewBinder;

/**
 * ItemViewBinder基类
 */

public abstract class BaseItemViewBinder<T,VH extends RecyclerView.ViewHolder> extends ItemViewBinder<T, VH> {
    public static int DEFAULT_ID = -1;
    public static int DEFAULT_INDEX = -1;

    public OnCommonItemClickListener mOnCommonItemClickListener;

    public Activity mActivity;

    public String logtype;

    /**
     * setPageInfos replaces this map wholesale rather than merging into it.
     */
    public Map pageInfos= new HashMap();

    public BaseItemViewBinder(Activity activity){
        this.mActivity = activity;
    }

    public BaseItemViewBinder(Activity activity,String logtype){
        this.mActivity = activity;
        this.logtype = logtype;
    }


    public void setPageInfos(Map pageInfos){
        this.pageInfos = pageInfos;

    }


    public interface OnCommonItemClickListener{
        void onItemClick(int type, int title);
    }
    public OnCommonItemClickListener getOnCommonItemClickListener(){
        return mOnCommonItemClickListener;
    }

    public <T extends View> T getViewById(RecyclerViewBaseViewHolder holder,int id) {
        return holder.itemView.findViewById(id);
    }
}
