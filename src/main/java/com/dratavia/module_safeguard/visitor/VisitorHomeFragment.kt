/*
 * Collects a visitor's name, sex, optional plate, arrival and leaving days and the house, sends
 * them through the service's addVisitor call, and opens the result screen with the returned name,
 * time and url. initData either exchanges the auth code from webInfo for a token and refreshes the
 * door info, or goes straight to queryHouseList. Both paths end by loading houses and choosing a
 * default. The plate is eight one-character TextViews fed by a custom keyboard: text watchers move
 * the active slot forward, and onClick routes taps to slots, sex, dates, house picker and record
 * list. showDate fills visitorTime and visitEndTime, which addVisitor checks.
 */
package com.dratavia.module_safeguard.visitor

import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.TextView
import com.alibaba.fastjson.JSONObject
import com.bigkoo.pickerview.builder.OptionsPickerBuilder
import com.bigkoo.pickerview.builder.TimePickerBuilder
import com.bigkoo.pickerview.listener.CustomListener
import com.bigkoo.pickerview.listener.OnOptionsSelectListener
import com.bigkoo.pickerview.listener.OnTimeSelectListener
import com.bigkoo.pickerview.view.OptionsPickerView
import com.dratavia.basiclib.toast.ToastManager
import com.dratavia.commonlib.utils.GsonUtils
import com.dratavia.commonlib.utils.StringUtils
import com.dratavia.commonservice.network.GTNetworkManager
import com.dratavia.module_common_business.BaseDrataviaFragment
import com.dratavia.module_common_business.CommSubscriber
import com.dratavia.module_common_business.UserInfoHelper
import com.dratavia.module_common_business.api.LoginService
import com.dratavia.module_common_business.data.ApplicationRoomEntitiy
import com.dratavia.module_common_business.data.UltraOauthModel
import com.dratavia.module_common_business.utils.CommonBusinessUtils
import com.sollenia.base.activity.BaseLibActivity
import com.dratavia.module_common_business.utils.RequestUtils
import com.dratavia.module_safeguard.R
import com.dratavia.module_safeguard.api.SafeGuardApiService
import com.dratavia.module_safeguard.business.visitor.VisitorRecordFragment
import com.dratavia.module_safeguard.data.AppointmentListEntity
import com.dratavia.platform.network.RequestParamsBuilder
import com.dratavia.platform.network.entities.BaseResponse
import com.google.gson.JsonObject
import kotlinx.android.synthetic.main.safeguard_fragment_visitor.*
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

/**
 * The visitor invitation form inside the mini-app holder: the fragment form of VisitorActivity.
 * Opened with "webInfo" (JSON holding appId and the auth code) from VisitorHolderActivity, or with
 * "data" (a past appointment) for a re-invite from VisitorRecordFragment.
 */
class VisitorHomeFragment : BaseDrataviaFragment(), View.OnClickListener {

    /**
     * The plate slots in plate order, filled in initView. The last one, tv_addvisitor_isnewsource,
     * gets its own background while empty. addVisitor accepts a plate of seven or eight
     * characters.
     */
    private var slots: List<TextView> = emptyList()
    /**
     * Houses from ownerHouseList, cleared and refilled on each response; the house picker selects
     * from it by row index.
     */
    private val mHouseInfoList = mutableListOf<ApplicationRoomEntitiy>()
    /**
     * The chosen house. addVisitor refuses to submit while it is null, and the record button does
     * nothing then.
     */
    private var house: ApplicationRoomEntitiy? = null
    /**
     * Rebuilt on every showHousePicker call; kept in a field so the custom layout's buttons can
     * dismiss it.
     */
    private var housePicker: OptionsPickerView<ApplicationRoomEntitiy>? = null
    /**
     * Sent as-is in the request. chooseSex treats "0" as woman and anything else as man, and this
     * field starts at "0".
     */
    private var sex = "0"
    /** yyyy-MM-dd, set by the date pickers */
    internal var visitorTime: String = ""
    /**
     * Same yyyy-MM-dd form as visitorTime; it stays empty until the leaving picker sets it, and
     * addVisitor rejects it while empty.
     */
    internal var visitEndTime: String = ""

    override fun getLayoutId(): Int {
        return R.layout.safeguard_fragment_visitor
    }

    override fun initView(view: View) {
        setHolderTitle("访客邀请")
        // The order matters: index i is keyboard position i + 1, and fillFrom and addVisitor write
        // and read the plate characters in this order.
        slots = listOf(tx_num0, tx_num1, tx_num2, tx_num3, tx_num4, tx_num5, tx_num6, tv_addvisitor_isnewsource)
        addvisitor_keyboard.initAllKeyboard(tx_num0, tx_num1, tx_num2, tx_num3, tx_num4, tx_num5, tx_num6, tv_addvisitor_isnewsource)
        addvisitor_keyboard.initTempKeyboard(tx_num0, 1)
        addvisitor_keyboard.hideAbc()
        addvisitor_keyboard.hideProvince()
        // A slot that gets its one character hands the keyboard to the next slot (numbered from 1).
        for (index in 0 until slots.size - 1) {
            slots[index].addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
                override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
                override fun afterTextChanged(s: Editable) {
                    // Example: when slot 0 receives a character, slot 1 is given to the keyboard
                    // as position 2 with provinces hidden, and the highlight border moves from
                    // slot 0 to slot 1.
                    if (slots[index].text.length == 1) {
                        addvisitor_keyboard.initTempKeyboard(slots[index + 1], index + 2)
                        addvisitor_keyboard.hideProvince()
                        slots[index].setBackgroundResource(R.drawable.addcar_carnumber_colorborder)
                        slots[index + 1].setBackgroundResource(R.drawable.addcar_carnumber_blueborder)
                    }
                }
            })
        }
        // One listener serves every view: onClick first checks whether the view is a plate slot,
        // then switches on the id for the rest.
        for (v in slots + listOf<View>(txt_confirm, ll_car_num, txt_man, txt_woman, rl_date, rl_leave, txt_house_name, txt_record)) {
            v.setOnClickListener(this)
        }
    }

    override fun initData() {
        // A past appointment for a re-invite; queryHouseList reads this same argument again to
        // preselect its house.
        val data = arguments?.getSerializable("data") as AppointmentListEntity.SingleAppointmentEntity?
        if (data != null) {
            fillFrom(data)
        }
        val webInfo = arguments?.getString("webInfo")
        // Without webInfo the current session is used and only the house list is loaded.
        if (webInfo.isNullOrEmpty()) {
            queryHouseList()
            return
        }
        // the holder already fetched the auth code: exchange it for a token, then the user and the houses
        val info = GsonUtils.fromJson2<JsonObject>(webInfo, JsonObject::class.java)
        // appId and code come from the webInfo JSON; Gson's get returns null for a missing key, so
        // that parameter becomes null.
        val authParams = RequestParamsBuilder().putString("grant_type", "authorization_code")
                .putString("scope", "server").putString("appId", info.get("appId")?.asString)
                .putString("code", info.get("code")?.asString).putString("code_type", "shop").build()
        startRequest(GTNetworkManager.getInstance().create(LoginService::class.java).auth(authParams as MutableMap<String, String>?),
                object : CommSubscriber<UltraOauthModel>(mActivityCtx, "") {
                    override fun onResponse(response: UltraOauthModel) {
                        // The token is stored and put in the Authorization header before the door
                        // refresh starts, and the house list is queried only from that refresh's
                        // callback.
                        GTNetworkManager.getInstance().addHeader("Authorization", RequestUtils.warpBearer(response.access_token))
                        UserInfoHelper.putString("access_token", response.access_token)
                        // the door user saved (the result's share reads it), as the screen form does
                        CommonBusinessUtils.refreshRuxinDoorCustomInfo(response.access_token, mActivityCtx as BaseLibActivity) { queryHouseList() }
                    }
                })
    }

    override fun onFirstView() {
    }

    /** Re-invite: the past visitor's sex, name and plate, arriving today. */
    private fun fillFrom(data: AppointmentListEntity.SingleAppointmentEntity) {
        // Any value other than "0" is shown and stored as "1".
        chooseSex(if ("0" == data.sex) "0" else "1")
        txt_name.setText(data.name)
        txt_name.setSelection(txt_name.text.length)
        // Arrival is set to today, both as shown text and as the yyyy-MM-dd value addVisitor
        // checks; the leaving day is still left to the user.
        txt_arrive_time.text = SimpleDateFormat("yyyy年MM月dd日", Locale.getDefault()).format(Date())
        visitorTime = SimpleDateFormat("yyyy-MM-dd").format(Date())
        val plate = data.plateNumber
        if (StringUtils.notEmpty(plate)) {
            // Copies one character per slot, at most eight. For example, a seven-character plate
            // fills slots 0 to 6 and leaves the last slot empty, and a longer string is cut at
            // eight.
            for (i in 0 until Math.min(plate.length, slots.size)) {
                slots[i].text = plate.substring(i, i + 1)
            }
        } else {
            // Only the first two slots get default characters. Unless the user types at least
            // seven in all, addVisitor sends an empty plate.
            tx_num0.text = "浙"
            tx_num1.text = "A"
        }
    }

    private fun chooseSex(value: String) {
        sex = value
        // "0" selects the woman button and greys the man button; any other value does the reverse.
        val woman = "0" == value
        txt_woman.setBackgroundResource(if (woman) R.drawable.bg_gender_selected else R.drawable.bg_gender_unseleted)
        txt_woman.setTextColor(ContextCompat.getColor(mActivityCtx, if (woman) R.color.color_white else R.color.color_normal_font))
        txt_man.setBackgroundResource(if (woman) R.drawable.bg_gender_unseleted else R.drawable.bg_gender_selected)
        txt_man.setTextColor(ContextCompat.getColor(mActivityCtx, if (woman) R.color.color_normal_font else R.color.color_white))
    }

    private fun queryHouseList() {
        startRequest(GTNetworkManager.getInstance().create(SafeGuardApiService::class.java)
                .ownerHouseList(RequestParamsBuilder().build()),
                object : CommSubscriber<BaseResponse<List<ApplicationRoomEntitiy>>>(mActivityCtx, "") {
                    override fun onResponse(response: BaseResponse<List<ApplicationRoomEntitiy>>) {
                        // Clearing before refilling keeps a repeated query from duplicating
                        // houses. A null data becomes an empty list, and then no house is chosen.
                        mHouseInfoList.clear()
                        mHouseInfoList.addAll(response.data ?: emptyList())
                        // a re-invite keeps the record's house, else the first house
                        val record = (arguments?.getSerializable("data") as AppointmentListEntity.SingleAppointmentEntity?)?.houseId
                        (mHouseInfoList.firstOrNull { it.roomId == record } ?: mHouseInfoList.firstOrNull())?.let { chooseHouse(it) }
                    }
                })
    }

    private fun chooseHouse(room: ApplicationRoomEntitiy) {
        house = room
        // Area and room names are joined with no separator; addVisitor passes the same join to the
        // result screen as the address.
        txt_house_name.text = "邀请访客到 ${room.areaName}${room.roomName}"
    }

    override fun onClick(v: View) {
        // indexOf gives -1 for any view that is not a slot, which falls through to the id switch.
        val slot = slots.indexOf(v)
        if (slot >= 0) {
            // the first slot takes a province, the others letters and digits
            addvisitor_keyboard.initTempKeyboard(slots[slot], slot + 1)
            addvisitor_keyboard.visibility = View.VISIBLE
            if (slot == 0) addvisitor_keyboard.hideAbc() else addvisitor_keyboard.hideProvince()
            // Every border is reset first, then the tapped slot is highlighted; the last slot
            // keeps its empty-state image while it holds no character.
            for (s in slots) {
                s.setBackgroundResource(if (s == tv_addvisitor_isnewsource && s.text.isEmpty()) R.drawable.ic_addcar_newsource else R.drawable.addcar_carnumber_colorborder)
            }
            slots[slot].setBackgroundResource(R.drawable.addcar_carnumber_blueborder)
            return
        }
        when (v.id) {
            // Submitting does nothing while the plate keyboard is open; tapping the plate row
            // hides the keyboard.
            R.id.txt_confirm -> if (addvisitor_keyboard.visibility != View.VISIBLE) addVisitor()
            R.id.ll_car_num -> addvisitor_keyboard.visibility = View.GONE
            R.id.txt_woman -> chooseSex("0")
            R.id.txt_man -> chooseSex("1")
            R.id.rl_date -> showDate(true)
            R.id.rl_leave -> showDate(false)
            R.id.txt_house_name -> showHousePicker()
            // Needs a chosen house, so the tap is ignored until the house list has loaded.
            R.id.txt_record -> house?.let {
                val bundle = Bundle()
                bundle.putString("areaName", it.areaName)
                bundle.putString("roomName", it.roomName)
                bundle.putString("houseId", it.roomId)
                navigation(VisitorRecordFragment(), bundle, false)
            }
        }
    }

    private fun showHousePicker() {
        // No picker is built until the house list has arrived.
        if (mHouseInfoList.isEmpty()) {
            return
        }
        housePicker = OptionsPickerBuilder(mActivityCtx, object : OnOptionsSelectListener {
            override fun onOptionsSelect(options1: Int, options2: Int, options3: Int, v: View?) {
                // options1 is the row index into mHouseInfoList, the list handed to setPicker.
                chooseHouse(mHouseInfoList[options1])
            }
        }).setLayoutRes(R.layout.comm_single_option_choose, object : CustomListener {
            override fun customLayout(v: View) {
                v.findViewById<TextView>(R.id.txt_cancel).setOnClickListener { housePicker?.dismiss() }
                v.findViewById<TextView>(R.id.tv_finish).setOnClickListener {
                    // returnData hands the current row to onOptionsSelect before the dialog
                    // closes.
                    housePicker?.returnData()
                    housePicker?.dismiss()
                }
            }
        }).build<ApplicationRoomEntitiy>()
        housePicker?.setPicker(mHouseInfoList)
        housePicker?.show()
    }

    /**
     * Arrival within the coming 7 days; leaving within 30 days, not before the arrival day.
     */
    private fun showDate(arrive: Boolean) {
        hideKeyboard()
        // The range starts today for arrival. For leaving it starts at the chosen arrival day, or
        // today when none is set yet.
        val start = Calendar.getInstance()
        if (!arrive && visitorTime.isNotEmpty()) {
            start.time = SimpleDateFormat("yyyy-MM-dd").parse(visitorTime)
        }
        val end = Calendar.getInstance()
        // The end always counts from today, not from start. For example, an arrival five days out
        // still limits leaving to 30 days from today, that is 25 days after arrival.
        end.add(Calendar.DATE, if (arrive) 7 else 30)
        TimePickerBuilder(mActivityCtx, object : OnTimeSelectListener {
            override fun onTimeSelect(date: Date?, v: View?) {
                val view = if (arrive) txt_arrive_time else txt_leave_time
                view.setTextColor(ContextCompat.getColor(mActivityCtx, R.color.color_main_font))
                // Shown in a long form but stored as yyyy-MM-dd; only the stored value is compared
                // and sent.
                view.text = SimpleDateFormat("yyyy年MM月dd日").format(date!!)
                val day = SimpleDateFormat("yyyy-MM-dd").format(date)
                if (arrive) visitorTime = day else visitEndTime = day
            }
        }).setDate(start).setRangDate(start, end).build().show()
    }

    private fun addVisitor() {
        // Trimming with <= ' ' drops spaces and control characters at both ends before the checks.
        val txtNameStr = txt_name.text.toString().trim { it <= ' ' }
        // The checks run in order (name, name length, arrival, leaving, day order, house), and
        // only the first failure is toasted.
        val error = when {
            StringUtils.empty(txtNameStr) -> getString(R.string.activity_addvisitor_txt4)
            // Length counts UTF-16 units, so six Chinese characters pass and seven fail.
            txtNameStr.length > 6 -> "姓名不得超过6个字符"
            StringUtils.empty(visitorTime) -> getString(R.string.activity_addvisitor_data_tip)
            StringUtils.empty(visitEndTime) -> getString(R.string.activity_addvisitor_leave_data_tip)
            // yyyy-MM-dd strings order as the days do
            visitEndTime < visitorTime -> "离开日期不能早于到访日期"
            house == null -> "请选择邀请的房屋"
            else -> null
        }
        if (error != null) {
            ToastManager.getInstance(mActivityCtx).showToast(error, 3)
            return
        }
        var plate = slots.joinToString("") { it.text.toString() }
        // Fewer than seven characters means no plate: two default characters alone send an empty
        // plateNumber, while seven or eight are sent as typed.
        if (plate.length < 7) {
            plate = ""
        }
        // Non-null here because the validation returned when house was null. It is captured so the
        // response uses this house even if another is picked meanwhile.
        val room = house!!
        val flowable = GTNetworkManager.getInstance().create(SafeGuardApiService::class.java).addVisitor(
                RequestParamsBuilder().putString("visitStartTime", visitorTime)
                        .putString("visitEndTime", visitEndTime)
                        .putString("sex", sex)
                        .putString("plateNumber", plate)
                        .putString("name", txtNameStr)
                        .putString("houseId", room.roomId)
                        .buildRequestBody())
        startRequest(flowable, object : CommSubscriber<BaseResponse<JSONObject>>(mActivityCtx) {
            override fun onResponse(response: BaseResponse<JSONObject>) {
                ToastManager.getInstance(mActivityCtx).showToast(getString(R.string.activity_addvisitor_success), 1)
                val json = response.data
                val bundle = Bundle()
                bundle.putString("name", json.getString("name"))
                bundle.putString("time", json.getString("time"))
                bundle.putString("url", json.getString("url"))
                // The address comes from the house captured at submit time.
                bundle.putString("address", "${room.areaName}${room.roomName}")
                // the form invites one named visitor
                bundle.putInt("visitorAmount", 1)
                navigation(VisitorResultFragment(), bundle, false)
            }
        })
    }
}
