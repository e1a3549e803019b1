/*
 * Runs a screen where the user submits a family-member or tenant verification request for a room.
 * initData reads the room id, customer type and room name from the launching intent, fetches the
 * current user to fill in a masked phone number, and sets up a photo grid. initView hides several
 * sections and wires the confirm button, which runs judgeInfoEnable and then commitInfo. On
 * success the screen posts a finish event, routes to the result page and closes. The photo grid
 * shares two pieces of state: mPics, where an empty-string entry stands for the "add" tile, and
 * mPicLimit, which counts the picks still allowed.
 */
package com.dratavia.module_common_business.function

import android.Manifest
import android.content.Context
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.ImageView

import com.alibaba.android.arouter.facade.annotation.Route
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.google.gson.JsonObject
import com.blankj.utilcode.util.ToastUtils
import com.dratavia.basiclib.toast.ToastManager
import com.dratavia.commonlib.recyclerview.BaseAdapter
import com.dratavia.commonlib.utils.GsonUtils
import com.dratavia.commonservice.network.GTNetworkManager
import com.dratavia.module_common_business.CommSubscriber
import com.dratavia.module_common_business.R
import com.dratavia.module_common_business.api.UserInfoApiService
import com.dratavia.module_common_business.data.ApplicationDataEntity
import com.dratavia.module_common_business.utils.CommonBusinessUtils
import com.dratavia.module_common_business.utils.defaultImageOption
import com.dratavia.module_common_business.utils.loadNetUrl
import com.dratavia.module_common_business.utils.SingleLineGridItemDecoration
import com.dratavia.platform.eventbus.RxBusHelper
import com.dratavia.platform.eventbus.entities.BaseEvent
import com.dratavia.platform.network.RequestParamsBuilder
import com.dratavia.platform.network.entities.BaseResponse
import com.dratavia.platform.router.NavRouter
import com.sollenia.base.activity.BaseDrataviaActivity
import com.sollenia.base.manager.CallbackManager
import com.tbruyelle.rxpermissions2.RxPermissions

import kotlinx.android.synthetic.main.common_acivity_family_verify.*

import me.iwf.photopicker.PhotoPicker

@Route(path = "/common/familyVerify")
class FamilyAuthActivity : BaseDrataviaActivity() {

    /**
     * Filled from the intent in initData and sent unchanged by commitInfo.
     */
    var roomId: Int = 0
    var roomFullName: String? = null
    var customerType: String? = null

    /**
     * Passed to the picker as its maximum photo count, and raised by one on each deletion.
     */
    private var mPicLimit = 3
    private var mPics = arrayListOf<String>()
    lateinit var mAdapter: PicAdapter
    private var pictureUrl: String? = null

    /**
     * Holds the full, unmasked number; judgeInfoEnable rejects submission while it is still null,
     * for example before getUserInfo succeeds.
     */
    private var mFromPhone: String? = null

    private val rxPermissions = RxPermissions(this)

    override fun initData() {
        roomId = intentDelegate?.getIntExtra("roomId", 0) ?: 0
        // A missing extra becomes "", which selects the tenant title below.
        customerType = intentDelegate?.getStringExtra("customerType") ?: ""

        // Only the exact value "KINSFOLK" gives the family title; any other value gives the tenant
        // title.
        setTitleText(if (customerType == "KINSFOLK")
            "家属信息认证" else "租户消息认证")
        roomFullName = intentDelegate?.getStringExtra("roomFullName") ?: ""

        CommonBusinessUtils.getUserInfo(object : CallbackManager.Callback {
            override fun onFailed(code: String, message: String) {
                super.onFailed(code, message)
            }

            override fun onProgress(progress: Int, code: String, message: String) {
                super.onProgress(progress, code, message)
            }

            override fun onSuccess(result: Any?) {
                val user = GsonUtils.fromJson2((result as JsonObject).toString(), ApplicationDataEntity.ApplicationUserInfoEntity::class.java)
                user.userPhone?.let { phone ->
                    // mask the middle digits of the phone number
                    val phonenum = phone.substring(0, 3) + "****" + phone.substring(7, 11)
                    edit_mobile.text = phonenum
                    mFromPhone = phone
                }
            }
        })


        txt_room.text = roomFullName
        mAdapter = PicAdapter(this, mPics, R.layout.common_item_upload_housepic, false)
        // The placeholder is added after the adapter is built, so notifyDataSetChanged below is
        // what makes the add tile appear.
        mPics.add("")
        rl_pic.layoutManager = GridLayoutManager(this, 4)
        rl_pic.addItemDecoration(SingleLineGridItemDecoration(this, 4, 10))
        rl_pic.adapter = mAdapter
        mAdapter.notifyDataSetChanged()
        mAdapter.setOnCommonItemClickListener(object : BaseAdapter.OnCommonItemClickListener {
            override fun onItemClick(viewId: Int, position: Int) {
                // Only the placeholder tile reports img_pic; every other id reaching here comes
                // from a delete button.
                if (viewId == R.id.img_pic) {
                    takePhoto()
                } else {
                    // The placeholder is re-added only when absent, so the list never holds two
                    // add tiles, and the freed slot goes back to mPicLimit.
                    mPics.removeAt(position)
                    if (!mPics.contains("")) {
                        mPics.add("")
                    }
                    mPicLimit += 1
                    mAdapter.notifyDataSetChanged()
                }
            }

            override fun onLongClick(viewId: Int, position: Int) {
            }

        })

    }

    override fun getLayoutId(): Int {
        return R.layout.common_acivity_family_verify
    }

    override fun initView() {
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)
        ll_no_mobile.visibility = View.GONE
        // The custom toast is shown centred because the gravity is set just before showing it.
        ll_no_mobile.setOnClickListener { _ ->
            ToastUtils.setGravity(Gravity.CENTER, 0, 0)
            ToastUtils.showCustomShort(R.layout.common_custom_toast)
        }
        rl_idcard.visibility = View.GONE
        rl_room_type.visibility = View.GONE
        txt_tips_material.visibility = View.GONE
        rl_pic.visibility = View.GONE
        _divider.visibility = View.VISIBLE
        edit_name.hint = "请输入姓名"

        btn_confirm.setOnClickListener {
            if (judgeInfoEnable()) {
                commitInfo()
            }
        }

    }

    /**
     * The checks stop at the first failure, so only one message is shown. The empty check uses the
     * raw text and the length check uses the trimmed text, so an 11-character name fails.
     */
    private fun judgeInfoEnable(): Boolean {
        var result = true
        var errStr: String? = null
        if (TextUtils.isEmpty(edit_name.text.toString())) {
            errStr = "姓名不得为空!"
            result = false
        } else if (edit_name.text.toString().trim().length > 10) {
            errStr = "姓名不得超过10个字符!"
            result = false
        } else if (mFromPhone.isNullOrEmpty()) {
            errStr = "手机号不得为空!"
            result = false
        }

        if (!result) {
            // The second argument is passed through to ToastManager unchanged.
            ToastManager.getInstance(this).showToast(errStr, 3)
        }
        return result
    }

    private fun takePhoto() {
        // The picker opens only once camera permission is granted, with request code 233 and a
        // photo count equal to the remaining slots.
        rxPermissions.request(Manifest.permission.CAMERA).subscribe {
            if (it) {
                PhotoPicker.builder()
                    .setPhotoCount(mPicLimit)
                    .setShowCamera(true)
                    .setShowGif(true)
                    .setPreviewEnabled(false)
                    .start(this@FamilyAuthActivity, 233)
            } else {
                ToastManager.getInstance(this@FamilyAuthActivity).showToast(getString(R.string.permission_camera), 3)
            }
        }
    }

    /**
     * 提交认领信息
     */
    private fun commitInfo() {
        // The name is sent exactly as typed, without trimming, and the phone is the unmasked
        // mFromPhone.
        val requestParam = RequestParamsBuilder()
            .putString("fromPhone", mFromPhone)
            .putString("cstname", edit_name.text.toString())
            .putInt("roomId", roomId)
            .putString("customerType", customerType)
            .putString("roomFullName", roomFullName)
        val flowable = GTNetworkManager.getInstance().create(UserInfoApiService::class.java)
            .sendApply(requestParam.buildRequestBody())
        // onResponse runs only for responses that CommSubscriber passes on; other outcomes are
        // left to it.
        startRequest(flowable, object : CommSubscriber<BaseResponse<String>>(this) {
            override fun onResponse(response: BaseResponse<String>) {
                ToastManager.getInstance(this@FamilyAuthActivity).showToast("提交成功")
                // Broadcast so that any screen subscribed to "commonfinish_verify" can react to
                // the completed submission.
                val event = BaseEvent.withType("commonfinish_verify")
                RxBusHelper.post(event)
                // The response data string becomes shareUrl on the result page, opened with TYPE
                // 1.
                NavRouter.getInstance()
                    .withInt("TYPE", 1)
                    .withString("shareUrl", response.data)
                    .toUri(this@FamilyAuthActivity, "/common/owner/auth/result")
                // Called after navigation is started, so this screen leaves the back stack.
                finish()
            }

        })
    }


    /**
     * In readOnly mode each entry is loaded with Glide and the delete button is hidden. In
     * editable mode an empty entry is drawn as the example add tile, and any other entry is loaded
     * as a network image with its delete button shown.
     */
    class PicAdapter(context: Context, list: List<String>, layout: Int, var readOnly: Boolean) :
        BaseAdapter<String>(context, list, layout) {
        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val data = mDatas[position]
            val imgPic: ImageView = getViewById(holder, R.id.img_pic)
            val imgDelete: ImageView = getViewById(holder, R.id.img_delete)
            if (readOnly) {
                imgDelete.visibility = View.GONE
                Glide.with(mContext).load(data).into(imgPic)
                return
            }
            if (TextUtils.isEmpty(data)) {
                imgPic.setImageResource(R.drawable.icon_uploadhouse_example)

                holder.itemView.setOnClickListener { _ ->
                    if (null != mOnCommonItemClickListener) {
                        // adapterPosition is read at click time, so the index stays correct after
                        // earlier items were removed.
                        mOnCommonItemClickListener.onItemClick(R.id.img_pic, holder.adapterPosition)
                    }
                }

                imgDelete.visibility = View.GONE
            } else {
                imgDelete.visibility = View.VISIBLE
                imgPic.loadNetUrl(mContext, data, RequestOptions().defaultImageOption())
                // Clears any add-tile listener left on a recycled holder, so an image tile does
                // not open the picker.
                holder.itemView.setOnClickListener(null)
            }

            // This is set in both branches, but the button is hidden for the add tile, so only
            // image tiles can trigger deletion.
            imgDelete.setOnClickListener { _ ->
                if (null != mOnCommonItemClickListener) {
                    mOnCommonItemClickListener.onItemClick(R.id.img_delete, holder.adapterPosition)
                }
            }
        }
    }
}
