package com.dratavia.module_safeguard.carpass

import android.support.constraint.ConstraintLayout
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import com.alibaba.android.arouter.facade.annotation.Route
import com.dratavia.commonlib.recyclerview.BaseAdapter
import com.dratavia.commonlib.utils.GsonUtils
import com.dratavia.commonservice.network.GTNetworkManager
import com.dratavia.module_common_business.CommSubscriber
import com.dratavia.module_common_business.UserInfoManager
import com.dratavia.module_common_business.data.RuxinCarManageEntity
import com.dratavia.module_common_business.data.UserEntity
import com.dratavia.module_common_business.utils.CommonBusinessUtils
import com.dratavia.module_common_business.utils.NotNullUtils
import com.dratavia.module_safeguard.R
import com.dratavia.module_safeguard.api.SafeGuardApiService
import com.dratavia.module_safeguard.data.CarEntity
import com.dratavia.platform.eventbus.entities.BaseEvent
import com.dratavia.platform.network.RequestParamsBuilder
import com.dratavia.platform.network.entities.BaseResponse
import com.dratavia.platform.router.NavRouter
import com.dratavia.basiclib.toast.ToastManager
import com.dratavia.uikit.dialog.InfoDialog
import com.dratavia.uikit.dialog.MultiChoiceDialog
import com.sollenia.base.activity.BaseDrataviaActivity
import com.scwang.smartrefresh.layout.api.RefreshLayout

@Route(path = "/safeguard/MyCars")
class MyCarActivity : BaseDrataviaActivity() {
    internal lateinit var mAdapter: MyCarAdapter
    internal lateinit var rlCar: RecyclerView
    private var userVo: UserEntity? = null
    private var llCar: LinearLayout? = null
    private var clEmpty: ConstraintLayout? = null
    private var txtCarAvailable: TextView? = null
    internal var mDatas = mutableListOf<CarEntity>()


    override fun getLayoutId(): Int {
        return R.layout.safeguard_activity_my_car
    }

    override fun initView() {
        setTitleText("车辆通")
        setRightText("说明", this)
        `$`<View>(R.id.rl_add_car).setOnClickListener(this)
        rlCar = `$`(R.id.rl_my_car)
        llCar = `$`(R.id.ll_my_car)
        clEmpty = `$`(R.id.cl_empty)
        txtCarAvailable = `$`(R.id.txt_car_available)
    }

    override fun initData() {
        mAdapter = MyCarAdapter(this, mDatas, R.layout.safeguard_item_car)
        rlCar.adapter = mAdapter

        var info = intentDelegate?.getStringExtra("webInfo")
        // Obtain the token and refresh the door user info before loading cars and parking spaces
        CommonBusinessUtils.getRuxinToken(info, this) {
            CommonBusinessUtils.refreshRuxinDoorCustomInfo(it.access_token,this) {
                userVo = UserInfoManager().readUserVo()
                getMyCar()
                getGuardParks()
            }
        }
        mAdapter.setOnCommonItemClickListener(object : BaseAdapter.OnCommonItemClickListener {
            override fun onItemClick(viewId: Int, index: Int) {
                NavRouter.getInstance()
                        .withString(CarHistoryActivity.PLATE_NUMBER, mDatas[index].plateNumber)
                        .toUri(this@MyCarActivity, "/safeguard/CarsHistory")
            }

            override fun onLongClick(viewId: Int, index: Int) {
                MultiChoiceDialog.Builder(this@MyCarActivity)
                        .setTitle("您确定要删除该车辆吗")
                        .setLayoutId(com.dratavia.module_common_business.R.layout.common_multi_dialog)
                        .setOnCancelListener("取消", object : MultiChoiceDialog.OnCancelListener {
                            override fun onCancel() {
                            }
                        })
                        .setOnEnsureListener("确定", object : MultiChoiceDialog.OnEnsureListener {
                            override fun onEnsure() {
                                deleteCar(mDatas[index].id, index)
                            }
                        }).show()
            }
        })
    }

    fun deleteCar(id: Int, index: Int) {
        val deleteCar = GTNetworkManager
                .getInstance().create(SafeGuardApiService::class.java)
                .delCar(RequestParamsBuilder().putInt("id", id).build() as MutableMap<String, Any>?)
        startRequest(deleteCar, object : CommSubscriber<BaseResponse<*>>(this) {
            override fun onResponse(response: BaseResponse<*>) {
                ToastManager.getInstance(this@MyCarActivity).showToast("删除成功", Toast.LENGTH_LONG)
                // Looked up by id: the list may have been reloaded while the request was in flight.
                val pos = mDatas.indexOfFirst { it.id == id }
                if (pos >= 0) {
                    mDatas.removeAt(pos)
                    mAdapter.notifyDataSetChanged()
                }
            }
        })
    }

    fun getMyCar() {
        val myCar = GTNetworkManager
                .getInstance().create(SafeGuardApiService::class.java)
                .getMyCar(RequestParamsBuilder().build() as MutableMap<String, Any>?)
        startRequest(myCar, object : CommSubscriber<BaseResponse<*>>(this) {
            override fun onResponse(response: BaseResponse<*>) {
                var list = GsonUtils.fromJsonArray<CarEntity>(response.data, CarEntity::class.java)
                mDatas.clear()
                mDatas.addAll(list)
                mAdapter.notifyDataSetChanged()
                if (NotNullUtils.isListNull(mDatas)) {
                    clEmpty!!.visibility = View.VISIBLE
                } else {
                    clEmpty!!.visibility = View.GONE
                }
            }
        })
    }

    fun getGuardParks() {
        val carParks = GTNetworkManager
                .getInstance().create(SafeGuardApiService::class.java)
                .getGuardCarParks(RequestParamsBuilder().build() as MutableMap<String, Any>?)
        startRequest(carParks, object : CommSubscriber<BaseResponse<RuxinCarManageEntity>>(this) {
            override fun onResponse(response: BaseResponse<RuxinCarManageEntity>) {
                response.data?.also {
                    NotNullUtils.setText(txtCarAvailable, it.availableParkingSpace.toString())
                    var parkingSpaceVOS = it.parkingSpaceVOS
                    if (NotNullUtils.isListNull(parkingSpaceVOS)) {
                        var noPark = LayoutInflater.from(this@MyCarActivity).inflate(R.layout.common_item_car_no_park, llCar, false) as RelativeLayout
                        llCar!!.addView(noPark)
                    } else {
                        for (i in 0 until Math.min(parkingSpaceVOS.size, 2)) {
                            val car = LayoutInflater.from(this@MyCarActivity).inflate(R.layout.common_item_car_park, llCar, false) as RelativeLayout
                            var txtPark: TextView? = car.findViewById(R.id.txt_park)
                            NotNullUtils.setText(txtPark, it.parkingSpaceVOS[i].spaceName)
                            llCar!!.addView(car)
                        }
                    }
                }
            }
        })
    }

    override fun onEvent(baseEvent: BaseEvent) {
        super.onEvent(baseEvent)
        if ("safeguawrdadd_car" == baseEvent.type) {
            getMyCar()
        }
    }

    override fun onClick(view: View) {
        super.onClick(view)
        when (view.id) {
            R.id.rl_add_car -> {
                NavRouter.getInstance()
                        .toUri(this, "/safeguard/addCar")
            }

            R.id.tv_common_top_right -> {
                InfoDialog.Builder(this).setContent(getString(R.string.safeguard_tips_car))
                        .setTitle(getString(R.string.safeguard_tips_info)).build()
            }
        }
    }

    override fun enableRefresh(): Boolean {
        return true
    }

    override fun onRefresh(refreshlayout: RefreshLayout) {
        super.onRefresh(refreshlayout)
        getMyCar()
    }
}
