/*
 * Binds family member entries to RecyclerView rows: each row shows a circle-cropped portrait
 * loaded by Glide, the name joined with the relation type, and a guard-day count capped at 999+.
 * Taps and long presses on a row go to the listener held by BaseAdapter, with the row index read
 * when the event fires rather than at bind time.
 */
package com.dratavia.module_safeguard.familty;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.dratavia.commonlib.recyclerview.BaseAdapter;
import com.dratavia.module_common_business.utils.NotNullUtils;
import com.dratavia.module_safeguard.R;
import com.dratavia.module_safeguard.data.MemberInfoEntity;

import java.util.List;

public class FamilyAdapter extends BaseAdapter<MemberInfoEntity> {

    /**
     * Package-private, so only code in this package can create the adapter.
     */
    FamilyAdapter(Context context, List<MemberInfoEntity> datas, int layoutId) {
        super(context, datas, layoutId);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Reads the supplied position, since getAdapterPosition() is -1 (NO_POSITION) while a
        // layout is pending.
        MemberInfoEntity data = mDatas.get(position);
        ImageView imgPotrait = getViewById(holder, R.id.img_potrait);
        TextView txtName = getViewById(holder, R.id.txt_name);
        TextView txtGuardTime = getViewById(holder, R.id.txt_guard_time);
        Glide.with(mContext).load(data.getPictureUrl()).apply(new RequestOptions().circleCrop()).into(imgPotrait);
        NotNullUtils.setText(txtName, data.getName() + " " + data.getRelationType());
        String guardData;
        // Caps the shown count at three digits: an indate of 45 shows "45", while 1200 fails this
        // test and shows "999+".
        if (data.getIndate() <= 999) {
            guardData = String.valueOf(data.getIndate());
        } else {
            guardData = "999+";
        }
        NotNullUtils.setText(txtGuardTime, String.format("已守护%s天", guardData));
        // The listener is optional; when none is set, a tap does nothing.
        holder.itemView.setOnClickListener(v -> {
            if (mOnCommonItemClickListener != null) {
                mOnCommonItemClickListener.onItemClick(DEFAULT_ID, holder.getAdapterPosition());
            }
        });
        holder.itemView.setOnLongClickListener(v -> {
            if (mOnCommonItemClickListener != null) {
                mOnCommonItemClickListener.onLongClick(DEFAULT_ID, holder.getAdapterPosition());
            }
            // Returning true consumes the long press so the click handler does not also fire.
            return true;
        });
    }
}
