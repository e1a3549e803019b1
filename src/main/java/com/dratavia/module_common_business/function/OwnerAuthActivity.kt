/*
 * Runs the owner identity verification screen for one room, from filling in the form to submitting
 * it. On start it reads the room id and name from the intent and loads the user's phone number.
 * The proof-photo grid shares the list mPics with PicAdapter: uploaded URLs come first and an
 * empty-string placeholder sits last as the add tile, while mPicLimit tracks how many more photos
 * the picker may return. Tapping the name or ID field runs a chain: quota check, confirm dialog,
 * image pick, compression, upload and recognition, which fills the name, ID and mBirthDay.
 * Submission validates the form, joins the photo URLs, posts ownerAuth, broadcasts an event and
 * opens the result page.
 */
package com.dratavia.module_common_business.function

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.RadioGroup

import com.alibaba.android.arouter.facade.annotation.Route
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.github.salomonbrys.kotson.get
import com.github.salomonbrys.kotson.jsonObject
import com.google.gson.JsonObject
import com.dratavia.basiclib.toast.ToastManager
import com.dratavia.commonlib.recyclerview.BaseAdapter
import com.dratavia.commonlib.utils.GsonUtils
import com.dratavia.commonlib.utils.ImageUtils
import com.dratavia.commonservice.network.GTNetworkManager
import com.dratavia.module_common_business.CommSubscriber
import com.dratavia.module_common_business.R
import com.dratavia.module_common_business.api.UserInfoApiService
import com.dratavia.module_common_business.config.AppConfig
import com.dratavia.module_common_business.data.ApplicationDataEntity
import com.dratavia.module_common_business.data.owner.IdentityEntity
import com.dratavia.module_common_business.utils.CommonBusinessUtils
import com.dratavia.module_common_business.utils.IDCard
import com.dratavia.module_common_business.utils.SingleLineGridItemDecoration
import com.dratavia.module_common_business.utils.defaultImageOption
import com.dratavia.module_common_business.utils.loadNetUrl
import com.dratavia.module_common_business.view.GTDialog
import com.dratavia.module_common_business.view.PhotoActionSheetDialog
import com.dratavia.platform.eventbus.RxBusHelper
import com.dratavia.platform.eventbus.entities.BaseEvent
import com.dratavia.platform.network.RequestParamsBuilder
import com.dratavia.platform.network.entities.BaseResponse
import com.dratavia.platform.router.NavRouter
import com.sollenia.base.activity.BaseDrataviaActivity
import com.sollenia.base.manager.CallbackManager
import com.sollenia.base.util.GsonUtil
import com.sollenia.base.util.LogUtil
import com.tbruyelle.rxpermissions2.RxPermissions

import io.reactivex.functions.Consumer

import java.io.File

import kotlinx.android.synthetic.main.common_acivity_owner_verify.*

import me.iwf.photopicker.PhotoPicker

import top.zibin.luban.Luban
import top.zibin.luban.OnCompressListener

/**
 * Reached through this router path; callers pass the extras roomId and roomFullName, which
 * initData reads.
 */
@Route(path = "/common/ownerVerify")
class OwnerAuthActivity : BaseDrataviaActivity() {

    /**
     * Falls back to 0 when the extra or the intent delegate is missing, and is sent unchanged as
     * roomId on submit.
     */
    var roomId: Int = 0
    /**
     * 1 or 2, set by the radio group; with 2, commitInfo refuses to submit without at least one
     * photo.
     */
    private var houseType = 1
    /**
     * Assigned in commitInfo just before it is read; the local of the same name in zipPic shadows
     * it and does not touch this field.
     */
    private lateinit var pictureUrl: String
    lateinit var mAdapter: PicAdapter
    /**
     * The picker count cap. It starts at 3, drops by one per uploaded photo and rises by one per
     * delete, so it equals 3 minus the number of stored URLs.
     */
    private var mPicLimit = 3
    /**
     * Passed by reference to PicAdapter, so every mutation here shows up after a
     * notifyDataSetChanged call.
     */
    private var mPics: ArrayList<String> = ArrayList()
    private val rxPermissions: RxPermissions = RxPermissions(this)
    /**
     * Unmasked phone number from the user info callback; it stays null until that callback
     * succeeds, and judgeInfoEnable then blocks submission.
     */
    private var mCellPhone: String? = null
    private var mPicLocalPath: String? = null
    /**
     * Only set by ID recognition; if recognition never ran, it stays null and is sent as is.
     */
    var mBirthDay: String? = null

    override fun initData() {
        roomId = intentDelegate?.getIntExtra("roomId", 0) ?: 0
        val roomFullName: String? = intentDelegate?.getStringExtra("roomFullName")
        CommonBusinessUtils.getUserInfo(object : CallbackManager.Callback {
            override fun onSuccess(result: Any?) {
                // The callback result is cast to JsonObject, so any other result type throws here.
                val userInfo = GsonUtils.fromJson2((result as JsonObject).toString(), ApplicationDataEntity.ApplicationUserInfoEntity::class.java)
                userInfo.userPhone?.let {
                    // Show the phone number with its middle digits masked
                    val phonenum = "${it.substring(0, 3)}****${it.substring(7, 11)}"
                    // Example: "13812345678" gives "138" + "****" + "5678", which is
                    // "138****5678".
                    edit_mobile.text = phonenum
                    mCellPhone = it
                }
            }
        })

        txt_room.text = roomFullName

        mAdapter = PicAdapter(this, mPics, R.layout.common_item_upload_housepic, false)
        // The placeholder is added before the adapter is attached, so an empty form shows one add
        // tile.
        mPics.add("")
        rl_pic.layoutManager = GridLayoutManager(this, 4)
        rl_pic.addItemDecoration(SingleLineGridItemDecoration(this, 4, 10))
        rl_pic.adapter = mAdapter
        mAdapter.notifyDataSetChanged()
        mAdapter.setOnCommonItemClickListener(object : BaseAdapter.OnCommonItemClickListener {
            override fun onItemClick(viewId: Int, position: Int) {
                // PicAdapter reports img_pic only from a placeholder tile and img_delete only from
                // a photo's delete icon, so the else branch is always a delete.
                if (viewId == R.id.img_pic) {
                    takePhoto()
                } else {
                    mPics.removeAt(position)
                    // With three photos the placeholder was dropped, so a delete must restore it.
                    // Example: [a, b, c] minus b gives [a, c, ""], and mPicLimit goes from 0 to 1.
                    if (!mPics.contains(""))
                        mPics.add("")
                    mPicLimit += 1
                    mAdapter.notifyDataSetChanged()
                }
            }

            override fun onLongClick(viewId: Int, position: Int) {
            }
        })
    }

    override fun getLayoutId(): Int {
        return R.layout.common_acivity_owner_verify
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Pan mode shifts the window instead of resizing it when the keyboard opens, so the layout
        // keeps its size.
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)
        super.onCreate(savedInstanceState)
    }

    override fun initView() {
        setTitleText("业主信息认证")

        // Checked before the listener is attached, so the listener does not fire for this default,
        // which already matches houseType = 1.
        rg_house_type.check(R.id.rb_onehand)
        rg_house_type.setOnCheckedChangeListener(object : RadioGroup.OnCheckedChangeListener {
            override fun onCheckedChanged(radioGroup: RadioGroup, i: Int) {
                // The material label and houseType switch together; houseType 2 is what commitInfo
                // uses to require photos.
                if (i == R.id.rb_onehand) {
                    txt_tips_material.text = "证明材料（可选填）"
                    houseType = 1
                } else {
                    txt_tips_material.text = "证明材料"
                    txt_tips_material.visibility = View.VISIBLE
                    rl_pic.visibility = View.VISIBLE
                    houseType = 2
                }
            }
        })

        btn_confirm.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                if (judgeInfoEnable()) {
                    commitInfo()
                }
            }
        })

        // Tapping either the name field or the ID field starts the recognition flow instead of a
        // manual edit path.
        edit_name.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                judgeIdCardOcr()
            }
        })

        edit_idcard.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                judgeIdCardOcr()
            }
        })
    }

    /**
     * The dialog appears only after recognitionImageCount responds through CommSubscriber's
     * onResponse. Confirming it registers a callback, opens the photo action sheet and hands the
     * first returned image to zipPic.
     */
    private fun judgeIdCardOcr() {
        val req = GTNetworkManager.getInstance().create(UserInfoApiService::class.java)
                .recognitionImageCount(RequestParamsBuilder().build() as MutableMap<String, Any>?)

        startRequest(req, object : CommSubscriber<BaseResponse<String>>(this@OwnerAuthActivity, "") {
            override fun onResponse(response: BaseResponse<String>) {
                GTDialog.Builder(this@OwnerAuthActivity)
                        .setTitle("温馨提示")
                        .setContent("每日仅支持4次身份验证，请确保使用产权人本人证件")
                        .setLayoutId(R.layout.common_multi_content_dialog)
                        .setOnCancelListener("取消", object : GTDialog.OnCancelListener {
                            override fun onCancel() {

                            }
                        })
                        .setOnEnsureListener("确认", object : GTDialog.OnEnsureListener {
                            override fun onEnsure() {
                                // build registers the callback and returns an id; the action sheet
                                // gets that id so its result reaches this callback.
                                val callbackId = CallbackManager.build(object : CallbackManager.Callback {
                                    override fun onSuccess(result: Any?) {
                                        LogUtil.d("Auth", "result is :$result")
                                        if (result is JsonObject) {
                                            val imageList = GsonUtil.getJsonArray(result["list"])
                                            // A missing or empty list leaves the form unchanged;
                                            // only the first image is used.
                                            if (imageList != null && imageList.size() > 0) {
                                                val firstObj = imageList[0]
                                                mPicLocalPath = GsonUtil.getString(firstObj["img"])
                                                zipPic()
                                            }
                                        }
                                    }
                                })
                                // Passed to the action sheet unchanged together with the callback
                                // id.
                                val extrasJson = jsonObject(
                                        "front" to false,
                                        "count" to 1
                                )
                                val dialog = PhotoActionSheetDialog()
                                dialog.initialize(extrasJson, callbackId, "")
                                        .show(supportFragmentManager, null)
                            }
                        })
                        .show()
            }
        })
    }

    /**
     * Compresses the picked ID image with Luban, uploads it, then sends the returned URL with the
     * current town id to recognitionImage. The recognized name, ID number and birthday then
     * overwrite the form fields and mBirthDay.
     */
    private fun zipPic() {
        val origPath = mPicLocalPath?.removePrefix("file://")
        val file = File(origPath)
        // A path that no longer exists ends the flow silently, with no upload and no message.
        if (!file.exists()) {
            return
        }

        Luban.with(this).load(file).setCompressListener(object : OnCompressListener {
            override fun onStart() {
            }

            override fun onSuccess(file: File) {
                CommonBusinessUtils.doFileUpload(object : CallbackManager.Callback {
                    override fun onSuccess(result: Any?) {
                        // The upload result is a raw JSON string; its data field is read as the
                        // uploaded image URL.
                        val pictureUrl = GsonUtils.fromJson2(result as String, BaseResponse::class.java).data as String

                        val req = GTNetworkManager.getInstance().create(UserInfoApiService::class.java)
                                .recognitionImage(RequestParamsBuilder()
                                        .putString("image", pictureUrl)
                                        .putString("townId", AppConfig.currentTownId)
                                        .buildRequestBody()
                                )

                        startRequest(req, object : CommSubscriber<BaseResponse<IdentityEntity>>(this@OwnerAuthActivity, "") {
                            override fun onResponse(response: BaseResponse<IdentityEntity>) {
                                edit_idcard.text = response.data.idCard
                                edit_name.text = response.data.name
                                mBirthDay = response.data.birthday
                            }
                        })
                    }

                }, file.absolutePath)
            }

            // A compression failure is only logged, so the fields keep their previous values.
            override fun onError(e: Throwable?) {
                LogUtil.e("Luban", "compress error :" + e)
            }
        }).launch()
    }

    /**
     * Checks run in order and the first failure wins: empty name, trimmed name over 10 characters,
     * no phone, empty ID, invalid ID. Example: an 11-character name stops at the second check and
     * shows only that message.
     */
    private fun judgeInfoEnable(): Boolean {
        var result = true
        var errStr: String? = null
        if (TextUtils.isEmpty(edit_name.text.toString())) {
            errStr = "业主姓名不得为空!"
            result = false
        } else if (edit_name.text.toString().trim().length > 10) {
            errStr = "业主姓名不得超过10个字符!"
            result = false
        } else if (mCellPhone.isNullOrEmpty()) {
            errStr = "手机号不得为空!"
            result = false
        } else if (TextUtils.isEmpty(edit_idcard.text.toString())) {
            errStr = "身份证不得为空!"
            result = false

        } else if (!IDCard.isIDCard(edit_idcard.text.toString())) {
            errStr = "请输入正确的身份证号码!"
            result = false
        }
        if (!result) {
            // At most one toast appears per tap, carrying the first failing check's message.
            ToastManager.getInstance(this).showToast(errStr, 3)
        }
        return result
    }

    /**
     * The picker is capped at mPicLimit and started with request code 233, which onActivityResult
     * matches to handle the selection.
     */
    private fun takePhoto() {
        rxPermissions.request(Manifest.permission.CAMERA).subscribe(object : Consumer<Boolean> {
            override fun accept(granted: Boolean?) {
                if (granted!!) {
                    PhotoPicker.builder()
                            .setPhotoCount(mPicLimit)
                            .setShowCamera(true)
                            .setShowGif(true)
                            .setPreviewEnabled(false)
                            .start(this@OwnerAuthActivity, 233)
                } else {
                    ToastManager.getInstance(this@OwnerAuthActivity).showToast(getString(R.string.permission_camera), 3)
                }
            }

        })
    }

    /**
     * Collects the form values and the stored photo URLs into one request.
     */
    private fun commitInfo() {
        val requestParams = RequestParamsBuilder()
                .putString("cellphone", mCellPhone)
                .putString("cstname", edit_name.text.toString())
                .putString("cardId", edit_idcard.text.toString())
                .putInt("roomId", roomId)
                .putString("customerType", "OWNER")
                .putString("birthday", mBirthDay)
                .putInt("houseType", houseType)

        // The placeholder is always last, so the first non-empty entry is at index 0 and gets no
        // leading comma. Example: [a, b, ""] gives "a,b".
        val sb = StringBuffer()
        (0 until mPics.size)
                .filterNot { TextUtils.isEmpty(mPics[it]) }
                .forEach { if (it == 0) sb.append(mPics[it]) else sb.append("," + mPics[it]) }
        pictureUrl = sb.toString()
        // With no photos, house type 2 stops with a toast, while type 1 submits without a
        // pictureUrl key.
        if (TextUtils.isEmpty(pictureUrl)) {
            if (houseType == 2) {
                ToastManager.getInstance(this).showToast("请上传房产证相关照片信息")
                return
            }
        } else {
            requestParams.putString("pictureUrl", pictureUrl)
        }

        requestParams.putInt("houseType", houseType)

        val body = requestParams.buildRequestBody()

        val req = GTNetworkManager.getInstance()
                .create(UserInfoApiService::class.java)
                .ownerAuth(body)

        // On success it shows a toast, posts the "commonfinish_verify" event, opens the result
        // route with TYPE 6 and closes this screen.
        startRequest(req, object : CommSubscriber<BaseResponse<String>>(this@OwnerAuthActivity) {
            override fun onResponse(response: BaseResponse<String>) {
                ToastManager.getInstance(this@OwnerAuthActivity).showToast("提交成功")
                val event = BaseEvent.withType("commonfinish_verify")
                RxBusHelper.post(event)
                NavRouter.getInstance().withInt("TYPE", 6).toUri(this@OwnerAuthActivity, "/common/owner/auth/result")
                finish()
            }
        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 233 && data != null) {
                val fileList = data.getStringArrayListExtra("SELECTED_PHOTOS")
                if (fileList.size > 0) {
                    for (s in fileList) {
                        val photoUri = Uri.parse("file://" + s)
                        try {
                            val filePath = ImageUtils.compressImage(this, photoUri.path)
                            uploadPotrait(filePath)
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }

                    }
                }
            }
        }
    }

    /**
     * Uploads one compressed file; its callback stores the URL in mPics using the branch logic
     * described below.
     */
    private fun uploadPotrait(filePath: String) {
        CommonBusinessUtils.doFileUpload(object : CallbackManager.Callback {
            override fun onSuccess(result: Any?) {
                val picUrl = GsonUtils.fromJson2(result as String, BaseResponse::class.java).data as String
                // With three entries, the last entry is replaced rather than a new slot added, and
                // the picker limit drops by one. Otherwise the trailing "" placeholder is swapped
                // for the URL, a fresh placeholder is appended and the picker limit drops by one.
                // For example, [a, ""] becomes [a, b, ""] and mPicLimit goes from 2 to 1.
                if (mPics.size == 3) {
                    mPics.removeAt(mPics.size - 1)
                    mPics.add(picUrl)
                    mPicLimit -= 1
                } else {
                    mPics.removeAt(mPics.size - 1)
                    mPics.add(picUrl)
                    mPics.add("")
                    mPicLimit -= 1
                }
                // The adapter refresh is posted to the UI thread regardless of which thread runs
                // the upload callback.
                runOnUiThread { mAdapter.notifyDataSetChanged() }
            }

        }, filePath)
    }

    /**
     * Renders the photo grid. In read-only mode it only loads each entry with Glide. In edit mode
     * an empty entry becomes the add tile and any other entry becomes a photo with a delete icon.
     */
    class PicAdapter(context: Context, list: List<String>, layout: Int, var readOnly: Boolean) : BaseAdapter<String>(context, list, layout) {

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val data = mDatas.get(position)
            val imgPic = getViewById(holder, R.id.img_pic) as ImageView
            val imgDelte = getViewById(holder, R.id.img_delete) as ImageView
            // Read-only rows get no click listeners and never show the delete icon.
            if (readOnly) {
                imgDelte.visibility = View.GONE
                Glide.with(mContext).load(data).into(imgPic)
                return
            }
            if (TextUtils.isEmpty(data)) {
                imgPic.setImageResource(R.drawable.icon_upload_house_example_new)
                holder.itemView.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View) {
                        if (mOnCommonItemClickListener != null)
                            // adapterPosition is read at click time, so the index stays current
                            // after earlier rows were removed.
                            mOnCommonItemClickListener.onItemClick(R.id.img_pic, holder.adapterPosition)
                    }
                })
                imgDelte.visibility = View.GONE
            } else {
                imgDelte.visibility = View.VISIBLE
                imgPic.loadNetUrl(mContext, data, RequestOptions().defaultImageOption())
                // Clears any add-tile listener left on a recycled holder, so tapping a photo does
                // nothing.
                holder.itemView.setOnClickListener(null)
            }
            // Attached on every editable row, including the placeholder, where the icon is hidden
            // and cannot be tapped.
            imgDelte.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    if (mOnCommonItemClickListener != null)
                        mOnCommonItemClickListener.onItemClick(R.id.img_delete, holder.adapterPosition)
                }
            })
        }
    }
}
