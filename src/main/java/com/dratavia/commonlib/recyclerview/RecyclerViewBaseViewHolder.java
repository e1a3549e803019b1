/*
 * ViewHolder whose getViewById finds a child view by id and throws the unchecked
 * ResNotFoundException instead of returning null.
 */
package com.dratavia.commonlib.recyclerview;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public class RecyclerViewBaseViewHolder extends RecyclerView.ViewHolder {

    public RecyclerViewBaseViewHolder(View itemView) {
        super(itemView);
    }

    // 获取View的方法
    public <T extends View> T getViewById(int id) throws ResNotFoundException {
        // The cast is unchecked, so asking for the wrong view type fails with a ClassCastException
        // where the caller stores the result.
        T t = (T) itemView.findViewById(id);
        if (t == null) {
            throw new ResNotFoundException();
        }
        return t;
    }

    // 无资源异常处理
    public static class ResNotFoundException extends RuntimeException {

        public ResNotFoundException() {
            super("There is no resource found");
        }
    }
}
