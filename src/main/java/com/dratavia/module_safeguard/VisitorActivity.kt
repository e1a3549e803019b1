package com.dratavia.module_safeguard

import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.drawable.BitmapDrawable
import android.support.v4.content.ContextCompat
import android.support.v7.widget.RecyclerView
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.RelativeLayout
import android.widget.TextView
import com.alibaba.fastjson.JSONObject
import com.bigkoo.pickerview.builder.TimePickerBuilder
import com.bigkoo.pickerview.listener.OnTimeSelectListener
import com.dratavia.basiclib.toast.ToastManager
import com.dratavia.commonlib.utils.StringUtils
import com.dratavia.commonservice.commondata.HouseInfoRO
import com.dratavia.commonservice.network.GTNetworkManager
import com.dratavia.module_common_business.CommSubscriber
import com.dratavia.module_common_business.UserInfoManager
import com.dratavia.module_common_business.data.UserEntity
import com.dratavia.module_common_business.utils.CommonBusinessUtils
import com.dratavia.module_common_business.utils.NotNullUtils
import com.dratavia.module_common_business.view.HomeCheckRecyclerAdapter
import com.dratavia.module_safeguard.api.SafeGuardApiService
import com.dratavia.module_safeguard.business.visitor.VisitorRecordActivity
import com.dratavia.module_safeguard.data.AppointmentListEntity
import com.dratavia.platform.network.RequestParamsBuilder
import com.dratavia.platform.network.entities.BaseResponse
import com.dratavia.platform.router.NavRouter
import com.sollenia.base.activity.BaseDrataviaActivity
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

class VisitorActivity : BaseDrataviaActivity() {

    private var mkeyboard: Keyboard? = null

    private var txtNum0: TextView? = null
    private var txtNum1: TextView? = null
    private var txtNum2: TextView? = null
    private var txtNum3: TextView? = null
    private var txtNum4: TextView? = null
    private var txtNum5: TextView? = null
    private var txtNum6: TextView? = null
    private var txtName: EditText? = null
    private var lin_addvisitor_carnumber: LinearLayout? = null
    private var txtArriveData: TextView? = null
    private var txtLeaveData: TextView? = null
    private var txtConfirm: TextView? = null
    private var appointmentVOS: AppointmentListEntity.SingleAppointmentEntity? = null
    private var tv_addvisitor_isnewsource: TextView? = null
    private var txtHouseName: TextView? = null
    private var userVo: UserEntity? = null
    private var sex = "0"
    private var visitorTime: String = ""
    private var visitEndTime: String = ""
    private var txtMan: TextView? = null
    private var txtWoman: TextView? = null
    private var rlData: RelativeLayout? = null
    private var rlLeave: RelativeLayout? = null


    private val mHouseInfoList = mutableListOf<HouseInfoRO>()
    private var chooseHouseId: String? = null

    override fun getLayoutId(): Int {
        return R.layout.safeguard_activity_visitor
    }

    override fun initView() {
        setTitleText("访客邀请")
        setRightText("预约记录", this)
        mkeyboard = `$`(R.id.addvisitor_keyboard)
        txtNum0 = `$`(R.id.tx_num0)
        txtNum1 = `$`(R.id.tx_num1)
        txtNum2 = `$`(R.id.tx_num2)
        txtNum3 = `$`(R.id.tx_num3)
        txtNum4 = `$`(R.id.tx_num4)
        txtNum5 = `$`(R.id.tx_num5)
        txtNum6 = `$`(R.id.tx_num6)
        txtName = `$`(R.id.txt_name)
        txtArriveData = `$`(R.id.txt_arrive_time)
        txtLeaveData = `$`(R.id.txt_leave_time)
        tv_addvisitor_isnewsource = `$`(R.id.tv_addvisitor_isnewsource)
        txtConfirm = `$`(R.id.txt_confirm)
        lin_addvisitor_carnumber = `$`(R.id.ll_car_num)
        txtHouseName = `$`(R.id.txt_house_name)
        txtMan = `$`(R.id.txt_man)
        txtWoman = `$`(R.id.txt_woman)
        rlData = `$`(R.id.rl_date)
        rlLeave = `$`(R.id.rl_leave)
        initKeyboard()
        initNum()
        initClickListener()
    }

    private fun initClickListener() {
        txtNum0!!.setOnClickListener(this)
        txtNum1!!.setOnClickListener(this)
        txtNum2!!.setOnClickListener(this)
        txtNum3!!.setOnClickListener(this)
        txtNum4!!.setOnClickListener(this)
        txtNum5!!.setOnClickListener(this)
        txtNum6!!.setOnClickListener(this)
        txtConfirm!!.setOnClickListener(this)
        tv_addvisitor_isnewsource!!.setOnClickListener(this)
        lin_addvisitor_carnumber!!.setOnClickListener(this)
        txtMan!!.setOnClickListener(this)
        txtWoman!!.setOnClickListener(this)
        rlData!!.setOnClickListener(this)
        rlLeave!!.setOnClickListener(this)
        txtHouseName!!.setOnClickListener(this)
    }


    private fun initNum() {
        txtNum0!!.addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(
                s: CharSequence, start: Int,
                before: Int, count: Int
            ) {
            }

            override fun beforeTextChanged(
                s: CharSequence, start: Int,
                count: Int, after: Int
            ) {
            }

            override fun afterTextChanged(s: Editable) {
                if (txtNum0!!.text.toString().length == 1) {
                    mkeyboard!!.initTempKeyboard(txtNum1, 2)
                    mkeyboard!!.hideProvince()
                    txtNum0!!.setBackgroundResource(R.drawable.addcar_carnumber_colorborder)
                    txtNum1!!.setBackgroundResource(R.drawable.addcar_carnumber_blueborder)
                }
            }
        })
        txtNum1!!.addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(
                s: CharSequence, start: Int,
                before: Int, count: Int
            ) {
            }

            override fun beforeTextChanged(
                s: CharSequence, start: Int,
                count: Int, after: Int
            ) {
            }

            override fun afterTextChanged(s: Editable) {
                if (txtNum1!!.text.toString().length == 1) {
                    mkeyboard!!.initTempKeyboard(txtNum2, 3)
                    mkeyboard!!.hideProvince()
                    txtNum1!!.setBackgroundResource(R.drawable.addcar_carnumber_colorborder)
                    txtNum2!!.setBackgroundResource(R.drawable.addcar_carnumber_blueborder)
                }
            }
        })
        txtNum2!!.addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(
                s: CharSequence, start: Int,
                before: Int, count: Int
            ) {
            }

            override fun beforeTextChanged(
                s: CharSequence, start: Int,
                count: Int, after: Int
            ) {
            }

            override fun afterTextChanged(s: Editable) {
                if (txtNum2!!.text.toString().length == 1) {
                    mkeyboard!!.initTempKeyboard(txtNum3, 4)
                    mkeyboard!!.hideProvince()
                    txtNum2!!.setBackgroundResource(R.drawable.addcar_carnumber_colorborder)
                    txtNum3!!.setBackgroundResource(R.drawable.addcar_carnumber_blueborder)
                }
            }
        })
        txtNum3!!.addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(
                s: CharSequence, start: Int,
                before: Int, count: Int
            ) {
            }

            override fun beforeTextChanged(
                s: CharSequence, start: Int,
                count: Int, after: Int
            ) {
            }

            override fun afterTextChanged(s: Editable) {
                if (txtNum3!!.text.toString().length == 1) {
                    mkeyboard!!.initTempKeyboard(txtNum4, 5)
                    mkeyboard!!.hideProvince()
                    txtNum3!!.setBackgroundResource(R.drawable.addcar_carnumber_colorborder)
                    txtNum4!!.setBackgroundResource(R.drawable.addcar_carnumber_blueborder)
                }
            }
        })
        txtNum4!!.addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(
                s: CharSequence, start: Int,
                before: Int, count: Int
            ) {
            }

            override fun beforeTextChanged(
                s: CharSequence, start: Int,
                count: Int, after: Int
            ) {
            }

            override fun afterTextChanged(s: Editable) {
                if (txtNum4!!.text.toString().length == 1) {
                    mkeyboard!!.initTempKeyboard(txtNum5, 6)
                    mkeyboard!!.hideProvince()
                    txtNum4!!.setBackgroundResource(R.drawable.addcar_carnumber_colorborder)
                    txtNum5!!.setBackgroundResource(R.drawable.addcar_carnumber_blueborder)
                }
            }
        })
        txtNum5!!.addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(
                s: CharSequence, start: Int,
                before: Int, count: Int
            ) {
            }

            override fun beforeTextChanged(
                s: CharSequence, start: Int,
                count: Int, after: Int
            ) {
            }

            override fun afterTextChanged(s: Editable) {
                if (txtNum5!!.text.toString().length == 1) {
                    mkeyboard!!.initTempKeyboard(txtNum6, 7)
                    mkeyboard!!.hideProvince()
                    txtNum5!!.setBackgroundResource(R.drawable.addcar_carnumber_colorborder)
                    txtNum6!!.setBackgroundResource(R.drawable.addcar_carnumber_blueborder)
                }
            }
        })
        txtNum6!!.addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(
                s: CharSequence, start: Int,
                before: Int, count: Int
            ) {
            }

            override fun beforeTextChanged(
                s: CharSequence, start: Int,
                count: Int, after: Int
            ) {
            }

            override fun afterTextChanged(s: Editable) {
                if (txtNum6!!.text.toString().length == 1) {
                    mkeyboard!!.initTempKeyboard(tv_addvisitor_isnewsource, 8)
                    mkeyboard!!.hideProvince()
                    txtNum6!!.setBackgroundResource(R.drawable.addcar_carnumber_colorborder)
                    tv_addvisitor_isnewsource!!.setBackgroundResource(R.drawable.addcar_carnumber_blueborder)
                }
            }
        })
    }

    private fun initKeyboard() {
        mkeyboard!!.initAllKeyboard(txtNum0, txtNum1, txtNum2, txtNum3, txtNum4, txtNum5, txtNum6, tv_addvisitor_isnewsource)
        mkeyboard!!.initTempKeyboard(txtNum0, 1)
        mkeyboard!!.hideAbc()
        mkeyboard!!.hideProvince()
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        appointmentVOS = intentDelegate?.getSerializableExtra("AppointmentVOS") as AppointmentListEntity.SingleAppointmentEntity?
        if (appointmentVOS != null) {
            if ("0" == appointmentVOS?.sex) {
                (findViewById(R.id.txt_woman) as TextView).setBackgroundResource(R.drawable.bg_gender_selected)
                (findViewById(R.id.txt_woman) as TextView).setTextColor(ContextCompat.getColor(this, R.color.color_white))
                (findViewById(R.id.txt_man) as TextView).setBackgroundResource(R.drawable.bg_gender_unseleted)
                (findViewById(R.id.txt_man) as TextView).setTextColor(ContextCompat.getColor(this, R.color.color_normal_font))
                sex = "0"
            } else {
                (findViewById(R.id.txt_woman) as TextView).setBackgroundResource(R.drawable.bg_gender_unseleted)
                (findViewById(R.id.txt_woman) as TextView).setTextColor(ContextCompat.getColor(this, R.color.color_normal_font))
                (findViewById(R.id.txt_man) as TextView).setBackgroundResource(R.drawable.bg_gender_selected)
                (findViewById(R.id.txt_man) as TextView).setTextColor(ContextCompat.getColor(this, R.color.color_white))
                sex = "1"
            }

            (findViewById(R.id.txt_name) as EditText).setText(appointmentVOS!!.name)
            (findViewById(R.id.txt_name) as EditText).setSelection(appointmentVOS!!.name.length)

            val sdr = SimpleDateFormat("yyyy年MM月dd日", Locale.getDefault())
            val times = sdr.format(Date(System.currentTimeMillis()))
            (findViewById(R.id.txt_arrive_time) as TextView).text = times
            visitorTime = SimpleDateFormat("yyyy-MM-dd").format(Date(System.currentTimeMillis()))
        }
        if (appointmentVOS != null) {
            if (StringUtils.notEmpty(appointmentVOS?.plateNumber)) {
                val str = appointmentVOS!!.plateNumber.toCharArray()
                try {
                    (findViewById(R.id.tx_num0) as TextView).setText(str, 0, 1)
                    (findViewById(R.id.tx_num1) as TextView).setText(str, 1, 1)
                    (findViewById(R.id.tx_num2) as TextView).setText(str, 2, 1)
                    (findViewById(R.id.tx_num3) as TextView).setText(str, 3, 1)
                    (findViewById(R.id.tx_num4) as TextView).setText(str, 4, 1)
                    (findViewById(R.id.tx_num5) as TextView).setText(str, 5, 1)
                    (findViewById(R.id.tx_num6) as TextView).setText(str, 6, 1)
                    if (str.size > 7) {
                        tv_addvisitor_isnewsource?.setBackgroundResource(R.drawable.addcar_carnumber_colorborder)
                        tv_addvisitor_isnewsource?.setText(str, 7, 1)
                    }

                } catch (e: IndexOutOfBoundsException) {
                    e.printStackTrace()
                }

            } else {
                (findViewById(R.id.tx_num0) as TextView).text = "浙"
                (findViewById(R.id.tx_num1) as TextView).text = "A"
            }
        }
    }

    override fun initData() {
        val webInfo = intentDelegate?.getStringExtra("webInfo")
        appointmentVOS = intentDelegate?.getSerializableExtra("AppointmentVOS") as AppointmentListEntity.SingleAppointmentEntity?
        if (appointmentVOS != null) {
            if ("0" == appointmentVOS?.sex) {
                (findViewById(R.id.txt_woman) as TextView).setBackgroundResource(R.drawable.bg_gender_selected)
                (findViewById(R.id.txt_woman) as TextView).setTextColor(ContextCompat.getColor(this, R.color.color_white))
                (findViewById(R.id.txt_man) as TextView).setBackgroundResource(R.drawable.bg_gender_unseleted)
                (findViewById(R.id.txt_man) as TextView).setTextColor(ContextCompat.getColor(this, R.color.color_normal_font))
                sex = "0"
            } else {
                (findViewById(R.id.txt_woman) as TextView).setBackgroundResource(R.drawable.bg_gender_unseleted)
                (findViewById(R.id.txt_woman) as TextView).setTextColor(ContextCompat.getColor(this, R.color.color_normal_font))
                (findViewById(R.id.txt_man) as TextView).setBackgroundResource(R.drawable.bg_gender_selected)
                (findViewById(R.id.txt_man) as TextView).setTextColor(ContextCompat.getColor(this, R.color.color_white))
                sex = "1"
            }

            (findViewById(R.id.txt_name) as EditText).setText(appointmentVOS!!.name)
            (findViewById(R.id.txt_name) as EditText).setSelection(appointmentVOS!!.name.length)

            val sdr = SimpleDateFormat("yyyy年MM月dd日", Locale.getDefault())
            val times = sdr.format(Date(System.currentTimeMillis()))
            (findViewById(R.id.txt_arrive_time) as TextView).text = times
            visitorTime = SimpleDateFormat("yyyy-MM-dd").format(Date(System.currentTimeMillis()))
        }
        if (appointmentVOS != null) {
            if (StringUtils.notEmpty(appointmentVOS?.plateNumber)) {
                val str = appointmentVOS!!.plateNumber.toCharArray()
                try {
                    (findViewById(R.id.tx_num0) as TextView).setText(str, 0, 1)
                    (findViewById(R.id.tx_num1) as TextView).setText(str, 1, 1)
                    (findViewById(R.id.tx_num2) as TextView).setText(str, 2, 1)
                    (findViewById(R.id.tx_num3) as TextView).setText(str, 3, 1)
                    (findViewById(R.id.tx_num4) as TextView).setText(str, 4, 1)
                    (findViewById(R.id.tx_num5) as TextView).setText(str, 5, 1)
                    (findViewById(R.id.tx_num6) as TextView).setText(str, 6, 1)
                    if (str.size > 7) {
                        tv_addvisitor_isnewsource?.setBackgroundResource(R.drawable.addcar_carnumber_colorborder)
                        tv_addvisitor_isnewsource?.setText(str, 7, 1)
                    }

                } catch (e: IndexOutOfBoundsException) {
                    e.printStackTrace()
                }
            } else {
                (findViewById(R.id.tx_num0) as TextView).text = "浙"
                (findViewById(R.id.tx_num1) as TextView).text = "A"
            }
        } else { //门禁
            CommonBusinessUtils.getRuxinToken(webInfo, this) { response ->
                CommonBusinessUtils.refreshRuxinDoorCustomInfo(response.access_token, this) {
                    userVo = UserInfoManager().readUserVo()
                    getHouseInfoList()
                }
            }
        }
    }

    @SuppressLint("SetTextI18n")
    fun getHouseInfoList() {
        (findViewById(R.id.txt_house_name) as TextView).text = "邀请访客到 ${userVo?.roomName}"
    }

    private fun txSetBackground() {
        txtNum0!!.setBackgroundResource(R.drawable.addcar_carnumber_colorborder)
        txtNum1!!.setBackgroundResource(R.drawable.addcar_carnumber_colorborder)
        txtNum2!!.setBackgroundResource(R.drawable.addcar_carnumber_colorborder)
        txtNum3!!.setBackgroundResource(R.drawable.addcar_carnumber_colorborder)
        txtNum4!!.setBackgroundResource(R.drawable.addcar_carnumber_colorborder)
        txtNum5!!.setBackgroundResource(R.drawable.addcar_carnumber_colorborder)
        txtNum6!!.setBackgroundResource(R.drawable.addcar_carnumber_colorborder)
        if (!TextUtils.isEmpty(tv_addvisitor_isnewsource!!.text)) {
            tv_addvisitor_isnewsource!!.setBackgroundResource(R.drawable.addcar_carnumber_colorborder)
        } else {
            tv_addvisitor_isnewsource!!.setBackgroundResource(R.drawable.ic_addcar_newsource)
        }
    }

    @SuppressLint("WrongConstant")
    override fun onClick(v: View) {
        when (v.id) {
            R.id.tv_addvisitor_isnewsource -> {
                mkeyboard!!.initTempKeyboard(tv_addvisitor_isnewsource, 8)
                mkeyboard!!.visibility = View.VISIBLE
                mkeyboard!!.hideProvince()
                txSetBackground()
                tv_addvisitor_isnewsource!!.setBackgroundResource(R.drawable.addcar_carnumber_blueborder)
            }
            R.id.tx_num0 -> {
                mkeyboard!!.initTempKeyboard(txtNum0, 1)
                mkeyboard!!.visibility = View.VISIBLE
                mkeyboard!!.hideAbc()
                txSetBackground()
                txtNum0!!.setBackgroundResource(R.drawable.addcar_carnumber_blueborder)
            }
            R.id.tx_num1 -> {
                mkeyboard!!.initTempKeyboard(txtNum1, 2)
                mkeyboard!!.visibility = View.VISIBLE
                mkeyboard!!.hideProvince()
                txSetBackground()
                txtNum1!!.setBackgroundResource(R.drawable.addcar_carnumber_blueborder)
            }
            R.id.tx_num2 -> {
                mkeyboard!!.initTempKeyboard(txtNum2, 3)
                mkeyboard!!.visibility = View.VISIBLE
                mkeyboard!!.hideProvince()
                txSetBackground()
                txtNum2!!.setBackgroundResource(R.drawable.addcar_carnumber_blueborder)
            }
            R.id.tx_num3 -> {
                mkeyboard!!.initTempKeyboard(txtNum3, 4)
                mkeyboard!!.visibility = View.VISIBLE
                mkeyboard!!.hideProvince()
                txSetBackground()
                txtNum3!!.setBackgroundResource(R.drawable.addcar_carnumber_blueborder)
            }
            R.id.tx_num4 -> {
                mkeyboard!!.initTempKeyboard(txtNum4, 5)
                mkeyboard!!.visibility = View.VISIBLE
                mkeyboard!!.hideProvince()
                txSetBackground()
                txtNum4!!.setBackgroundResource(R.drawable.addcar_carnumber_blueborder)
            }
            R.id.tx_num5 -> {
                mkeyboard!!.initTempKeyboard(txtNum5, 6)
                mkeyboard!!.visibility = View.VISIBLE
                mkeyboard!!.hideProvince()
                txSetBackground()
                txtNum5!!.setBackgroundResource(R.drawable.addcar_carnumber_blueborder)
            }
            R.id.tx_num6 -> {
                mkeyboard!!.initTempKeyboard(txtNum6, 7)
                mkeyboard!!.visibility = View.VISIBLE
                mkeyboard!!.hideProvince()
                txSetBackground()
                txtNum6!!.setBackgroundResource(R.drawable.addcar_carnumber_blueborder)
            }
            R.id.txt_confirm ->
                if (mkeyboard!!.visibility != View.VISIBLE) {
                    addVisitor()
                }
            R.id.ll_car_num -> mkeyboard!!.visibility = View.GONE
            R.id.common_top_left ->
                onBackPressed()
            R.id.rl_date -> showData()
            R.id.rl_leave -> showLeaveData()
            R.id.txt_woman -> {
                txtWoman!!.setBackgroundResource(R.drawable.bg_gender_selected)
                txtWoman!!.setTextColor(resources.getColorStateList(R.color.color_white))
                txtMan!!.setBackgroundResource(R.drawable.bg_gender_unseleted)
                txtMan!!.setTextColor(resources.getColorStateList(R.color.color_normal_font))
                sex = "0"
            }
            R.id.txt_man -> {
                txtWoman!!.setBackgroundResource(R.drawable.bg_gender_unseleted)
                txtWoman!!.setTextColor(resources.getColorStateList(R.color.color_normal_font))
                txtMan!!.setBackgroundResource(R.drawable.bg_gender_selected)
                txtMan!!.setTextColor(resources.getColorStateList(R.color.color_white))
                sex = "1"
            }
            R.id.tv_common_top_right ->
                NavRouter.getInstance()
                    .toActivity(this, VisitorRecordActivity::class.java)
                    .setUp()
            R.id.txt_house_name -> {
            }
        }
    }

    //==============================房屋选择====================================
    private fun showPopupWindow(baseLayout: View) {
        val contentView = LayoutInflater.from(this).inflate(R.layout.safe_guard_popupwindow_item, null)
        val popupWindow = PopupWindow(contentView, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT)

        contentView.measure(0, 0)

        popupWindow.setBackgroundDrawable(BitmapDrawable())
        popupWindow.isOutsideTouchable = true
        popupWindow.isFocusable = true
        popupWindow.showAsDropDown(baseLayout)

        val popu_recycler = contentView.findViewById(R.id.popu_recycler) as RecyclerView
        val homeRecyclerAdapter = HomeCheckRecyclerAdapter(this, mHouseInfoList)
        popu_recycler.adapter = homeRecyclerAdapter
        //添加弹出窗口关闭的事件
        popupWindow.setOnDismissListener { setBackgroundAlpha(1f) }
        homeRecyclerAdapter.setOnClicklistener(object : HomeCheckRecyclerAdapter.Onclicklistener {
            override fun onclick(position: Int) {
                chooseHouseId = mHouseInfoList[position].id
                for (i in 0 until mHouseInfoList.size) {
                    if (i == position) {
                        mHouseInfoList[i].isDefault = "1"
                    } else {
                        mHouseInfoList[i].isDefault = "0"
                    }
                }
                NotNullUtils.setText(txtHouseName, String.format("邀请访客到 %s", mHouseInfoList[position].projectName + mHouseInfoList[position].houseFullName))
                popupWindow.dismiss()
            }
        })
    }

    /**
     * 设置背景的透明度
     *
     * @param bgAlpha 透明度
     */
    fun setBackgroundAlpha(bgAlpha: Float) {
        val lp = window.attributes
        lp.alpha = bgAlpha
        window.attributes = lp
    }
    //==============================================================================

    private fun addVisitor() {
        val txtNameStr = txtName!!.text.toString().trim { it <= ' ' }

        if (StringUtils.empty(txtNameStr)) {
            ToastManager.getInstance(this).showToast(getString(R.string.activity_addvisitor_txt4), 3)
            return
        }

        if (txtNameStr.length > 6) {
            ToastManager.getInstance(this).showToast("姓名不得超过6个字符", 3)
            return
        }

        if (StringUtils.empty(visitorTime)) {
            ToastManager.getInstance(this).showToast(getString(R.string.activity_addvisitor_data_tip), 3)
            return
        }

        if (StringUtils.empty(visitEndTime)) {
            ToastManager.getInstance(this).showToast(getString(R.string.activity_addvisitor_leave_data_tip), 3)
            return
        }

        var ts = (txtNum0!!.text.toString()
                + txtNum1!!.text.toString()
                + txtNum2!!.text.toString()
                + txtNum3!!.text.toString()
                + txtNum4!!.text.toString()
                + txtNum5!!.text.toString()
                + txtNum6!!.text.toString()
                + tv_addvisitor_isnewsource!!.text.toString())
        if (ts.length < 7) {
            ts = ""
        }
        var apiService = GTNetworkManager.getInstance().create(SafeGuardApiService::class.java)

        var builder = RequestParamsBuilder()
        var flowable = apiService.addVisitor(
                builder.putString("visitStartTime", visitorTime)
                    .putString("visitEndTime", visitEndTime)
                    .putString("sex", sex)
                    .putString("plateNumber", ts)
                    .putString("name", txtNameStr)
                    .putString("houseId", appointmentVOS?.houseId ?: userVo?.applicaitonProjectId)
                    .buildRequestBody()
        )
        startRequest(flowable, object : CommSubscriber<BaseResponse<JSONObject>>(this) {
            override fun onResponse(response: BaseResponse<JSONObject>) {
                ToastManager.getInstance(this@VisitorActivity).showToast(getString(R.string.activity_addvisitor_success), 1)
                var jsonObject = response.data as JSONObject
                val name = jsonObject.getString("name")
                val time = jsonObject.getString("time")
                val url = jsonObject.getString("url")
                NavRouter.getInstance().withString("name", name).withString("time", time).withString("url", url).toUri(this@VisitorActivity, "/safeguard/Appointment/result")
                finish()
            }
        })
    }

    private fun showData() {
        hideKeyboard()
        //时间选择器
        val mSelectedDate: Calendar
        /*** 开始时间 */
        val mStartDate = Calendar.getInstance()
        /*** 终止时间 */
        val mEndDate = Calendar.getInstance()
        mSelectedDate = Calendar.getInstance()
        mStartDate.set(2014, 1, 23)
        mEndDate.add(Calendar.DATE, 7)
        val pvTime1 = TimePickerBuilder(this, object : OnTimeSelectListener {
            override fun onTimeSelect(date: Date?, v: View?) {//选中事件回调
                txtArriveData!!.setTextColor(ContextCompat.getColor(this@VisitorActivity, R.color.color_main_font))
                txtArriveData!!.text = getTime(date!!)
                visitorTime = SimpleDateFormat("yyyy-MM-dd").format(date)
            }
        }).setDate(mSelectedDate).setRangDate(mSelectedDate, mEndDate).build()
        pvTime1.show() //弹出时间窗口
    }

    private fun showLeaveData() {
        hideKeyboard()
        //时间选择器
        /*** 开始时间 */
        val mStartDate = Calendar.getInstance()
        /*** 终止时间 */
        val mEndDate = Calendar.getInstance()
        mEndDate.add(Calendar.DATE, 30)
        val pvTime1 = TimePickerBuilder(this, object : OnTimeSelectListener {
            override fun onTimeSelect(date: Date?, v: View?) {//选中事件回调
                txtLeaveData!!.setTextColor(ContextCompat.getColor(this@VisitorActivity, R.color.color_main_font))
                txtLeaveData!!.text = getTime(date!!)
                visitEndTime = SimpleDateFormat("yyyy-MM-dd").format(date)
            }
        }).setDate(mStartDate).setRangDate(mStartDate, mEndDate).build()
        pvTime1.show() //弹出时间窗口
    }

    private fun getTime(date: Date): String {
        val format = SimpleDateFormat("yyyy年MM月dd日")
        val time = format.format(date)
        return time
    }
}
