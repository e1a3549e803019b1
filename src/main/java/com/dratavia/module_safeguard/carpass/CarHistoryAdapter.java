/*
 * Binds each CarHistoryEntity in the adapter's list to one row, showing its plate, entry time and
 * parking duration.
 */
package com.dratavia.module_safeguard.carpass;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.dratavia.commonlib.recyclerview.BaseAdapter;
import com.dratavia.module_common_business.utils.NotNullUtils;
import com.dratavia.module_safeguard.R;
import com.dratavia.module_safeguard.data.CarHistoryEntity;

import java.util.List;

public class CarHistoryAdapter extends BaseAdapter<CarHistoryEntity> {
    public CarHistoryAdapter(Context context, List<CarHistoryEntity> datas, int layoutResId) {
        super(context, datas, layoutResId);
    }

    @Override

    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Views are looked up on every bind rather than cached in a holder, so each ID must exist
        // in the row layout passed to the constructor, or findViewById returns null.
        TextView tv_carhis_lv_carnumber = holder.itemView.findViewById(R.id.tv_carhis_lv_carnumber);
        TextView tv_carhis_date = holder.itemView.findViewById(R.id.tv_carhis_date);
        TextView tv_carhis_time = holder.itemView.findViewById(R.id.tv_carhis_time);
        CarHistoryEntity bean = mDatas.get(position);
        NotNullUtils.setText(tv_carhis_lv_carnumber, bean.getPlateNumber());
        // The date column shows enterTime, and the time column below shows parkingTime, the length
        // of the stay, not exitTime.
        NotNullUtils.setText(tv_carhis_date, bean.getEnterTime());
        NotNullUtils.setText(tv_carhis_time, bean.getParkingTime());
    }
}
