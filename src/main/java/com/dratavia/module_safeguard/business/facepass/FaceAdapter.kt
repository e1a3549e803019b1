/*
 * Binds each member row: it shows the name with its second character masked, loads the face photo
 * cropped to a circle, and shows the delete icon only while edit mode is on. The delete icon and
 * the face image both report clicks to the same item listener. Each click passes the clicked
 * view's id, so the listener can tell the two apart, plus the row's current adapter position.
 */
package com.dratavia.module_safeguard.business.facepass

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.dratavia.commonlib.recyclerview.BaseAdapter
import com.dratavia.module_safeguard.R
import com.dratavia.module_safeguard.data.MemberInfoEntity

class FaceAdapter(context: Context, list: List<MemberInfoEntity>, resource: Int) : BaseAdapter<MemberInfoEntity>(context, list, resource) {

    private var isEditMode: Boolean = false

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val data = mDatas[position]
        val imgFace = getViewById(holder, R.id.img_face) as ImageView
        val tvName = getViewById(holder, R.id.txt_name) as TextView
        val imgDelete = getViewById(holder, R.id.img_delete) as ImageView
        val name = data.name

        // Names of two or more characters get the character at index 1 replaced, so "Anna" shows
        // as "A*na"; a one-character or empty name is shown unchanged.
        if (name.length >= 2) {
            val nameChars = StringBuilder(name)
            nameChars.replace(1, 2, "*")
            tvName.text = nameChars.toString()
        } else {
            tvName.text = data.name
        }
        //显示人脸
        Glide.with(mContext).load(data.faceUrl).apply(RequestOptions().circleCrop()).into(imgFace)

        if (isEditMode) {
            imgDelete.visibility = View.VISIBLE
        } else {
            imgDelete.visibility = View.GONE
        }

        imgDelete.setOnClickListener {
            if (mOnCommonItemClickListener != null) {
                // adapterPosition is read at click time rather than captured at bind, so it
                // follows later moves; it can be RecyclerView.NO_POSITION if the row has been
                // removed.
                mOnCommonItemClickListener?.onItemClick(it.id, holder.adapterPosition)
            }
        }

        imgFace.setOnClickListener {
            if (mOnCommonItemClickListener != null) {
                mOnCommonItemClickListener?.onItemClick(it.id, holder.adapterPosition)
            }
        }
    }

    /**
     * Only stores the flag; rows already on screen keep their icon visibility until they are
     * rebound, so the caller has to refresh the adapter after switching.
     */
    fun updateMode(editMode: Boolean) {
        isEditMode = editMode
    }
}
