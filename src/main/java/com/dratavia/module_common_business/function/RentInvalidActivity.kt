/*
 * Shows a room member's lease expiry date, lets the user pick a new one and saves it at once, and
 * removes the member when the confirm button is pressed. initData reads roomId and unionId from
 * the intent, then selectRentTime fetches the stored date into contractExpirationTime and shows
 * it, or shows the empty layout when there is none. Picking a date in the time picker overwrites
 * that field and calls updateRentTime. Both the update and the removal post the
 * "commonrefresh_room_member" event so that listeners can reload.
 */
package com.dratavia.module_common_business.function

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.alibaba.android.arouter.facade.annotation.Route
import com.bigkoo.pickerview.builder.TimePickerBuilder
import com.dratavia.basiclib.toast.ToastManager
import com.dratavia.commonservice.network.GTNetworkManager
import com.dratavia.module_common_business.CommSubscriber
import com.dratavia.module_common_business.R
import com.dratavia.module_common_business.api.UserInfoApiService
import com.dratavia.module_common_business.data.owner.RoomMemberEntity
import com.dratavia.module_common_business.utils.setOnVoidFastClickListener
import com.dratavia.module_common_business.view.DividerRelativeLayout
import com.dratavia.platform.eventbus.RxBusHelper
import com.dratavia.platform.eventbus.entities.BaseEvent
import com.dratavia.platform.network.RequestParamsBuilder
import com.dratavia.platform.network.entities.BaseResponse
import com.sollenia.base.activity.BaseDrataviaActivity
import java.text.SimpleDateFormat
import java.util.Calendar
import android.support.v4.content.ContextCompat

@Route(path = "/common/leaseEnsure")
class RentInvalidActivity : BaseDrataviaActivity() {

    /**
     * Filled from intent extras in initData and sent with every request; stays null when the extra
     * is not supplied.
     */
    var roomId:String? = null
    var unionId:String? = null
    /**
     * Holds the date as yyyy-MM-dd text; selectRentTime sets it first, and the picker overwrites
     * it before updateRentTime sends it.
     */
    var contractExpirationTime:String?=null

    override fun getLayoutId(): Int  = R.layout.common_activity_rent_invalid

    override fun initView() {
         setTitleText("租约到期确认")
        val btnConfirm = findViewById<TextView>(R.id.btn_confirm)
        // This button removes the member; the date is saved on its own, as soon as a date is
        // picked.
        btnConfirm.setOnVoidFastClickListener {
            deleteMember(unionId,roomId)
        }
    }

    override fun initData() {
        // Read before selectRentTime runs, so the first request carries both ids.
        unionId = intentDelegate?.getStringExtra("unionId")
        roomId = intentDelegate?.getStringExtra("roomId")
        selectRentTime()
        val rent = findViewById<DividerRelativeLayout>(R.id.dl_rent_data)
        rent.setOnVoidFastClickListener {
            val selectedDate = Calendar.getInstance()
            val time = contractExpirationTime
            // The picker opens on today unless a stored date exists; the stored text must be in
            // yyyy-MM-dd form, or parse throws.
            if (!time.isNullOrEmpty()) {
                val sdf = SimpleDateFormat("yyyy-MM-dd")
                selectedDate.time = sdf.parse(time)
            }
            val startDate = Calendar.getInstance()
            val endDate = Calendar.getInstance()
            // Only today up to four months ahead can be chosen; opened on 10 January, the last
            // choice is 10 May.
            endDate.add(Calendar.MONTH, 4)
            val pvTime = TimePickerBuilder(this) { date, v ->
                val rent = findViewById<DividerRelativeLayout>(R.id.dl_rent_data)
                rent.rightText.setTextColor(ContextCompat.getColor(this, R.color.color_main_font))
                findViewById<DividerRelativeLayout>(R.id.dl_rent_data).setRightText(SimpleDateFormat("yyyy-MM-dd").format(date))
                // The field is set before updateRentTime because that method reads it to build the
                // request body.
                contractExpirationTime =  SimpleDateFormat("yyyy-MM-dd").format(date)
                updateRentTime()

            }.setTitleText("选择时间").setDate(selectedDate).setRangDate(startDate, endDate)
                    .setCancelColor(ContextCompat.getColor(this, R.color.color_main_font))
                    .setSubmitColor(ContextCompat.getColor(this, R.color.color_main_font)).build()
            val topBar = pvTime.findViewById(R.id.rv_topbar)
            topBar.setBackgroundResource(R.drawable.bg_round_white_top)
            pvTime.show()
        }
    }

    private fun selectRentTime(){
        val disposable = GTNetworkManager.getInstance().create(UserInfoApiService::class.java)
                .selectExpirationTime(RequestParamsBuilder().putString("roomId",roomId).putString("unionId",unionId).build() as MutableMap<String, Any>?)
        startRequest(disposable, object : CommSubscriber<BaseResponse<RoomMemberEntity>>(this){
            override fun onResponse(response: BaseResponse<RoomMemberEntity>?) {
                contractExpirationTime = response?.data?.contractExpirationTime
                // A null or empty date shows layout_empty; otherwise the date text goes into the
                // row's right-hand text.
                if (contractExpirationTime.isNullOrEmpty()){
                    findViewById<LinearLayout>(R.id.layout_empty).visibility = View.VISIBLE
                }else{
                    findViewById<LinearLayout>(R.id.layout_empty).visibility = View.GONE
                    val time = contractExpirationTime
                    time?.let {
                        val dlRentData = findViewById<DividerRelativeLayout>(R.id.dl_rent_data)
                        dlRentData.rightText.setTextColor(ContextCompat.getColor(this@RentInvalidActivity, R.color.color_main_font))
                        findViewById<DividerRelativeLayout>(R.id.dl_rent_data).setRightText(it)
                    }
                }

            }
        })
    }

    internal fun updateRentTime() {
        val disposable = GTNetworkManager.getInstance().create(UserInfoApiService::class.java)
                .updateRentTime(RequestParamsBuilder().putString("roomId",roomId).putString("unionId",unionId).putString("contractExpirationTime",contractExpirationTime).buildRequestBody())
        startRequest(disposable, object : CommSubscriber<BaseResponse<String>>(this){
            override fun onResponse(response: BaseResponse<String>?) {
                ToastManager.getInstance(this@RentInvalidActivity).showToast("修改成功")
                // Lets other screens that listen for this event reload the member list.
                RxBusHelper.post(BaseEvent.withType("commonrefresh_room_member"))
            }
        })
    }

    private fun deleteMember(unionId:String?,roomId:String?){
        val disposable = GTNetworkManager.getInstance().create(UserInfoApiService::class.java)
                .deleteByUnionId(RequestParamsBuilder().putString("roomId",roomId).putString("unionId",unionId).buildRequestBody())
        startRequest(disposable, object : CommSubscriber<BaseResponse<Any>>(this){
            override fun onResponse(response: BaseResponse<Any>?) {
                ToastManager.getInstance(this@RentInvalidActivity).showToast("移除成功")
                RxBusHelper.post(BaseEvent.withType("commonrefresh_room_member"))
                // The screen closes only after the server confirms the removal.
                finish()
            }
        })
    }
}
