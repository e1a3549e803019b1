/*
 * Supplies image items from a list of path strings, loading each one with Glide into a newly
 * inflated item_feedback view. When adding is enabled, the literal entry "add" shows a placeholder
 * icon without a delete mark. Every other item gets a delete mark that reports its position and
 * this adapter's type to the DeleteListener.
 */
package com.dratavia.module_common_business.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.dratavia.module_common_business.R;

import java.util.ArrayList;

public class FeedBackAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<String> path;
    private DeleteListener listener;
    /**
     * Passed back unchanged in each delete callback.
     */
    private int type;
    private boolean canAdd;

    public FeedBackAdapter(Context context, ArrayList<String> datas,DeleteListener listener,int type,boolean canAdd) {
        this.context = context;
        this.path = datas;
        this.canAdd = canAdd;
        this.listener = listener;
        this.type =type;
    }

    @Override
    public int getCount() {
        return path.size();
    }

    @Override
    public Object getItem(int position) {
        return path.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = View.inflate(context, R.layout.item_feedback, null);
        ImageView iv =  v.findViewById(R.id.iv);
        ImageView imgDelete =  v.findViewById(R.id.img_delete);
        if (canAdd) {
            // "add" is treated as a placeholder only when canAdd is set; otherwise it goes to
            // Glide like any other path.
            if (path.get(position) != null && "add".equals(path.get(position))) {
                iv.setImageResource(R.drawable.icon_feedback_add_pic);
                imgDelete.setVisibility(View.GONE);
            } else {
                imgDelete.setVisibility(View.VISIBLE);
                // The lambda captures this call's position; the list is not changed here, so
                // removing the entry is up to the listener.
                imgDelete.setOnClickListener(view -> {
                    if (listener != null) {
                        listener.delete(position,type);
                    }
                });
                String s = path.get(position);
                Glide.with(context).load(s).into(iv);
            }
        } else {
            // Without canAdd, the delete icon keeps whatever visibility the layout gives it.
            String s = path.get(position);
            Glide.with(context).load(s).into(iv);
        }
        return v;
    }
    public interface  DeleteListener{
        public void delete(int position,int type);
    }
}
