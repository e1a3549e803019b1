/*
 * Binds emergency contacts to rows showing phone and name. A tap routes to /safeguard/contact/add
 * with the contact's name, phone, id and a modify flag, which SafeContactAddActivity reads to
 * prefill its form. A long press goes to the BaseAdapter listener, which SafeContactListActivity
 * uses to offer deletion.
 */
package com.dratavia.module_safeguard.safeguard;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.dratavia.commonlib.recyclerview.BaseAdapter;
import com.dratavia.module_common_business.utils.NotNullUtils;
import com.dratavia.module_safeguard.R;
import com.dratavia.module_safeguard.data.SafeGuardContactEntity;
import com.dratavia.platform.router.NavRouter;

import java.util.List;

public class ContactAdapter extends BaseAdapter<SafeGuardContactEntity> {
    public ContactAdapter(Context context, List<SafeGuardContactEntity> datas, int layoutId) {
        super(context, datas, layoutId);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        SafeGuardContactEntity data = mDatas.get(position);
        TextView txtMobile = getViewById(holder, R.id.txt_mobile);
        TextView txtName = getViewById(holder, R.id.txt_name);
        NotNullUtils.setText(txtMobile, data.getContactPhone());
        NotNullUtils.setText(txtName, data.getContactName());
        // The lambda captures the entity read at bind time, so a tap opens the contact this row
        // was last bound to.
        holder.itemView.setOnClickListener(v -> {
            NavRouter.getInstance()
                    .withString("contactName", data.getContactName())
                    .withString("contactPhone", data.getContactPhone())
                    .withInt("id", data.getId())
                    .withBoolean("modify", true)
                    .toUri(mContext, "/safeguard/contact/add");
        });
        // The index is read when the press happens, and the list screen uses it to pick the
        // contact to delete from its own list.
        holder.itemView.setOnLongClickListener(v -> {
            if (mOnCommonItemClickListener != null) {
                mOnCommonItemClickListener.onLongClick(DEFAULT_ID, holder.getAdapterPosition());
            }
            // Returning true consumes the long press so the click handler does not also fire.
            return true;
        });
    }
}
