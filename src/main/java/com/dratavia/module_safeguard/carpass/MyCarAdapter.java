package com.dratavia.module_safeguard.carpass;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.dratavia.commonlib.recyclerview.BaseAdapter;
import com.dratavia.module_safeguard.R;
import com.dratavia.module_safeguard.data.CarEntity;

import java.util.List;

/**
 * Lists the user's cars; taps and long taps go to the shared item listener.
 */
public class MyCarAdapter extends BaseAdapter<CarEntity> {
    public MyCarAdapter(Context context, List<CarEntity> datas, int layoutResId) {
        super(context, datas, layoutResId);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Reads the supplied position, since getAdapterPosition() is -1 (NO_POSITION) while a
        // layout is pending.
        CarEntity entity = mDatas.get(position);
        TextView txtNum = holder.itemView.findViewById(R.id.txt_number);
        // Plain setText; a null plate shows an empty view.
        txtNum.setText(entity.getPlateNumber());
        holder.itemView.setOnClickListener(view -> {
            if (mOnCommonItemClickListener != null) {
                // The first argument is always -1 here; only the position identifies the tapped
                // car.
                mOnCommonItemClickListener.onItemClick(-1, holder.getAdapterPosition());
            }
        });
        holder.itemView.setOnLongClickListener(view -> {
            if (mOnCommonItemClickListener != null) {
                mOnCommonItemClickListener.onLongClick(-1, holder.getAdapterPosition());
            }
            // Returning true consumes the long press so the click handler does not also fire.
            return true;
        });

    }
}
