/*
 * Lists house entries as single text rows, coloring the default house with the theme color and the
 * others with the extra font color, and reports the position of a tapped row to a listener. The
 * list is held by reference, so changes to it must be followed by a notify call on this adapter.
 */
package com.dratavia.module_common_business.view;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dratavia.commonservice.commondata.HouseInfoRO;
import com.dratavia.module_common_business.R;

import java.util.List;

public class HomeCheckRecyclerAdapter extends RecyclerView.Adapter<HomeCheckRecyclerAdapter.ViewHolder> {
    Context mcontext;
    private Onclicklistener onclicklistener;

    public void setOnClicklistener(HomeCheckRecyclerAdapter.Onclicklistener onclicklistener) {
        this.onclicklistener = onclicklistener;
    }

    private LayoutInflater mInflater;
    private List<HouseInfoRO> mDatas;

    public HomeCheckRecyclerAdapter(Context context, List<HouseInfoRO> datas) {
        this.mcontext = context;
        this.mInflater = LayoutInflater.from(context);
        this.mDatas = datas;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        HomeCheckRecyclerAdapter.ViewHolder vh = new HomeCheckRecyclerAdapter.ViewHolder(mInflater.inflate(R.layout.common_check_recycler_item,
                parent, false));
        return vh;
    }
    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        // getIsDefault() must be non-null for every item; only the exact string "1" marks the
        // default house, and any other value gets the plain color.
        if (mDatas.get(position).getIsDefault().equals("1")) {
            holder.name_item.setTextColor(mcontext.getResources().getColor(R.color.color_theme_color));
        } else {
            holder.name_item.setTextColor(mcontext.getResources().getColor(R.color.color_extra_font));
        }
        holder.name_item.setText(mDatas.get(position).getHouseFullName());
        // A new click listener is attached on every bind, replacing the one left from the row's
        // previous item. It reads getAdapterPosition() at tap time, so a row moved since binding
        // reports its current index. The adapter's listener must be set before the first tap.
        holder.name_item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onclicklistener.onclick(holder.getAdapterPosition());
            }
        });
    }

    @Override
    public long getItemId(int position) {
        return position;
    }


    @Override
    public int getItemCount() {
        return mDatas.size();
    }

    public interface Onclicklistener {
        void onclick(int position);
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        TextView name_item;

        public ViewHolder(View itemView) {
            super(itemView);
            name_item = (TextView) itemView.findViewById(R.id.name_item);
        }
    }
}
