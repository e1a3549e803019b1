/*
 * Lets the user choose one of their houses as the current one. initData builds the list adapter
 * over the shared mDatas list, requests the houses with areaId "0", and records row taps in
 * mCurrentIndex. The confirm button passes the chosen house's roomId to switchHouse. Its response
 * sets town and area headers on the network manager, fires the "app.chooseCurrentArea" action
 * callback with the returned data as JSON, and closes the screen. The adapter keeps its own
 * highlighted index, which also starts at 0, so both point to the first row until a row is tapped.
 */
package com.dratavia.module_common_business.function

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.widget.ImageView
import android.widget.TextView

import com.alibaba.android.arouter.facade.annotation.Route
import com.dratavia.commonlib.recyclerview.BaseAdapter
import com.dratavia.commonlib.utils.GsonUtils
import com.dratavia.commonservice.network.GTNetworkManager
import com.dratavia.module_common_business.CommSubscriber
import com.dratavia.module_common_business.R
import com.dratavia.module_common_business.api.UserInfoApiService
import com.dratavia.module_common_business.data.owner.RoomEntity
import com.dratavia.module_common_business.data.owner.TownEntity
import com.dratavia.module_common_business.data.owner.UserRoomEntity
import com.dratavia.module_common_business.utils.CommonBusinessUtils
import com.dratavia.platform.network.RequestParamsBuilder
import com.dratavia.platform.network.entities.BaseResponse
import com.sollenia.base.activity.BaseDrataviaActivity

import kotlinx.android.synthetic.main.common_activity_choose_area.*

@Route(path = "/common/choose/currentRoom")
class ChooseCurrentAreaActivity : BaseDrataviaActivity() {

    // Position in mDatas of the chosen house. It starts at 0, so confirming without a tap picks
    // the first loaded house.
    var mCurrentIndex: Int = 0
    // The adapter is built on this same list, so adding to it and then notifying the adapter
    // refreshes the rows.
    val mDatas = ArrayList<RoomEntity>()

    override fun initData() {
        // The adapter is created before the request starts so that the response callback can
        // notify it.
        val adapter = ChooseRoomAdapter(this, mDatas, R.layout.common_item_choose_room)
        _listView.adapter = adapter

        val flowable = GTNetworkManager.getInstance().create(UserInfoApiService::class.java).listHouse(
            RequestParamsBuilder()
                .putString("areaId", "0")
                .buildRequestBody()
        )

        startRequest(flowable, object : CommSubscriber<BaseResponse<UserRoomEntity>>(this@ChooseCurrentAreaActivity) {
            override fun onResponse(response: BaseResponse<UserRoomEntity>?) {
                // If the response, its data or its other list is null, mDatas stays empty and the
                // confirm button does nothing.
                response?.data?.other?.let {
                    mDatas.addAll(it)
                    adapter.notifyDataSetChanged()
                }
            }
        })

        adapter.mOnCommonItemClickListener = object : BaseAdapter.OnCommonItemClickListener {
            override fun onLongClick(id: Int, position: Int) {}

            override fun onItemClick(id: Int, position: Int) {
                // Confirm reads only this field. The adapter's own currentIndex only decides which
                // row shows the chosen icon.
                mCurrentIndex = position
            }
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.common_activity_choose_area
    }

    override fun initView() {
        setTitleText("选择房屋")
        btn_confirm.setOnClickListener {
            // Nothing to switch to until a house has been loaded
            mDatas.getOrNull(mCurrentIndex)?.let { switchHouse(it.roomId) }
        }
    }

    private fun switchHouse(roomId: Int) {
        val flowable = GTNetworkManager.getInstance().create(UserInfoApiService::class.java).switchHouse(
            RequestParamsBuilder()
                .putInt("roomId", roomId)
                .buildRequestBody()
        )
        startRequest(flowable, object : CommSubscriber<BaseResponse<TownEntity>>(this@ChooseCurrentAreaActivity) {
            // Unlike the nullable parameter in initData, this response and its data are
            // dereferenced directly.
            override fun onResponse(response: BaseResponse<TownEntity>) {
                GTNetworkManager.getInstance()
                    .addHeader("Shop-townId", response.data.townId.toString())
                    .addHeader("Shop-areaId", response.data.areaId.toString())

                // The headers are set before this callback fires and before finish() runs.
                CommonBusinessUtils.executeActionCallback("app.chooseCurrentArea", GsonUtils.toJson(response.data))

                finish()
            }
        })
    }

    class ChooseRoomAdapter(context: Context, list: List<RoomEntity>, layout: Int) :
        BaseAdapter<RoomEntity>(context, list, layout) {

        /**
         * Row that shows the chosen icon. It starts at 0 to match mCurrentIndex.
         */
        var currentIndex = 0

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val data = mDatas[position]

            val txtTitle = getViewById(holder, R.id.txt_title) as TextView
            val txtContent = getViewById(holder, R.id.txt_content) as TextView
            val imgOption = getViewById(holder, R.id.img_option) as ImageView

            txtTitle.text = data.areaName
            txtContent.text = data.roomName

            holder.itemView.setOnClickListener {
                // Uses adapterPosition at click time rather than the captured position, because a
                // recycled holder can be rebound to another row. The full notifyDataSetChanged
                // then redraws both the old and the new chosen rows.
                currentIndex = holder.adapterPosition
                mOnCommonItemClickListener?.onItemClick(BaseAdapter.DEFAULT_ID, holder.adapterPosition)
                notifyDataSetChanged()
            }

            // For example, tapping row 2 while row 0 is chosen sets currentIndex to 2. After the
            // redraw, row 0 shows the unchosen icon and row 2 shows the chosen one.
            if (currentIndex == position) {
                imgOption.setImageResource(R.drawable.icon_option_chosen)
            } else {
                imgOption.setImageResource(R.drawable.icon_option_unchosen)
            }
        }
    }
}
