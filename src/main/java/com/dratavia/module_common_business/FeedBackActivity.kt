/*
 * Collects a feedback message, an optional digits-only phone number and up to three screenshots,
 * and submits them to the server. Each picture chosen in the photo picker is compressed and
 * uploaded as soon as it comes back. Each successful upload appends the server's returned path to
 * uploadImgPath and the local path to imgPath, which feeds the grid. imgPath keeps an "add"
 * placeholder as its last entry while fewer than three pictures are shown, so indices of real
 * pictures line up with uploadImgPath. The final submit joins those server paths with semicolons
 * and closes the screen on success.
 */
package com.dratavia.module_common_business

import android.Manifest
import android.annotation.SuppressLint
import android.content.Intent
import android.net.Uri
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.GridView
import android.widget.TextView
import android.widget.Toast

import com.alibaba.android.arouter.facade.annotation.Route
import com.dratavia.basiclib.toast.ToastManager
import com.dratavia.commonlib.utils.ImageUtils
import com.dratavia.commonservice.network.GTNetworkManager
import com.dratavia.module_common_business.api.UserInfoApiService
import com.dratavia.module_common_business.utils.CommonBusinessUtils
import com.dratavia.module_common_business.view.FeedBackAdapter
import com.dratavia.module_common_business.view.SuggestView
import com.dratavia.platform.network.RequestParamsBuilder
import com.dratavia.platform.network.entities.BaseResponse
import com.dratavia.platform.router.NavRouter
import com.sollenia.base.activity.BaseDrataviaActivity
import com.tbruyelle.rxpermissions2.RxPermissions

import java.io.File

import me.iwf.photopicker.PhotoPicker

import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

/**
 * 意见反馈
 */
@Route(path = "/user/feedback")
class FeedBackActivity : BaseDrataviaActivity(), View.OnClickListener, FeedBackAdapter.DeleteListener {
    private var common_top_title: TextView? = null
    private var suggestview_feedback_content: SuggestView? = null
    private var et_phone: EditText? = null
    private var grid_feedback_img: GridView? = null
    /**
     * Pictures the user may still add. It is passed to the picker as its maximum count, drops by
     * one per successful upload and rises by one per delete, so it goes 3, 2, 1, 0 as slots fill.
     */
    var limit = 3
    /**
     * Server-side paths returned by uploadPic, in upload-completion order; index i matches imgPath
     * index i.
     */
    val uploadImgPath = ArrayList<String>()
    /**
     * Local file paths shown in the grid, plus the PIC_ADD placeholder at the end while there is
     * room.
     */
    val imgPath = ArrayList<String>()
    private var imgPathString = ""
    var mFeedBackAdapter: FeedBackAdapter? = null
    private val permission = RxPermissions(this)

    companion object {
        const val PIC_ADD = "add"
        // Select type handed to the adapter and checked in delete, so only deletions of this kind
        // touch the picture lists.
        private var FOR_IMAGE = 1
    }

    override fun getLayoutId(): Int {
        return R.layout.common_activity_feedback
    }

    override fun initView() {
        et_phone = findViewById(R.id.et_phone)

        common_top_title = findViewById(R.id.common_top_title)
        common_top_title?.text = "小镇信箱"

        suggestview_feedback_content = findViewById(R.id.suggestview_feedback_content) as SuggestView
        suggestview_feedback_content!!.hideTitle()
        suggestview_feedback_content!!.setHint(resources.getString(R.string.activity_feedback_edithint))
        grid_feedback_img = findViewById(R.id.grid_feedback_img)

        // imgPath is still empty here, so the placeholder becomes the grid's first and only cell.
        if (imgPath.size < 4) {
            imgPath.add(PIC_ADD)
        }
        mFeedBackAdapter = FeedBackAdapter(this, imgPath, this, FOR_IMAGE, true)
        grid_feedback_img!!.adapter = mFeedBackAdapter
        // Only the placeholder cell opens the picker; taps on real pictures do nothing here.
        grid_feedback_img!!.setOnItemClickListener { adapterView, view, i, l ->
                if (imgPath[i].equals(PIC_ADD)) {
                    goToScan()
                }
        }
        setRightText("我的记录") {
            NavRouter.getInstance().toActivity(this, FeedHistoryActivity::class.java).setUp()
        }

        findViewById<Button>(R.id.btn_upload).setOnClickListener {
            uploadAdvice()
        }
    }

    /**
     * Fetches a token using the "webInfo" extra, then refreshes custom info with its access token;
     * the final callback does nothing.
     */
    override fun initData() {

        val webInfo = intentDelegate?.getStringExtra("webInfo")
        CommonBusinessUtils.getRuxinToken(webInfo, this) {
            CommonBusinessUtils.refreshRuxinCustomInfo(it.access_token,this){

            }
        }
    }


    /**
     * 提交意见
     */
    private fun uploadAdvice() {

        // The predicate strips every character up to and including space from both ends, so input
        // made only of whitespace or control characters counts as empty.
        val advice = suggestview_feedback_content!!.content.trim({ it <= ' ' })
        if (TextUtils.isEmpty(advice)) {
            ToastManager.getInstance(this).showToast(resources.getString(R.string.please_input_feedbackmsg), 3)
            return
        }
        val phone = et_phone!!.text.toString().trim({ it <= ' ' })
        // The phone is optional; it is only validated when something was typed, and then it must
        // be digits only.
        if (!TextUtils.isEmpty(phone)) {
            val phoneDigits = et_phone!!.text.toString().trim({ it <= ' ' })
            if (!TextUtils.isDigitsOnly(phoneDigits)) {
                ToastManager.getInstance(this).showToast(resources.getString(R.string.please_input_phone), 3)
                return
            }
        }

        val params = HashMap<String, Any>()
        params["advice"] = suggestview_feedback_content!!.content.trim { it <= ' ' }
        params["mobile"] = et_phone!!.text.toString().trim { it <= ' ' }
        // Joins server paths with ";", e.g. ["a","b"] gives "a;b"; with no pictures the field is
        // sent as an empty string.
        val sb = StringBuffer()
        val size = uploadImgPath.size
        for (i in 0 until size) {
            if (i == 0) {
                sb.append(uploadImgPath[i])
            } else {
                sb.append(";" + uploadImgPath[i])
            }
        }
        params["screenShot"] = sb.toString()

        val requestBodyParams = RequestParamsBuilder().putMap(params).buildRequestBody()
        val flowable = GTNetworkManager.getInstance().create(UserInfoApiService::class.java).feedBack(requestBodyParams)

        // On success the user sees a confirmation toast and the screen is finished.
        startRequest(flowable, object : CommSubscriber<BaseResponse<Any>>(this) {
            override fun onResponse(response: BaseResponse<Any>) {
                ToastManager.getInstance(this@FeedBackActivity).showToast(this@FeedBackActivity.resources.getString(R.string.txt_uploadfeedback))
                this@FeedBackActivity.finish()

            }
        })
    }

    @SuppressLint("CheckResult")
    private fun goToScan() {

        // RxPermissions emits true only when both permissions are granted; otherwise a toast
        // explains that some features are unavailable.
        permission.request(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)
            .subscribe {
                if (it) {
                    val imgs = ArrayList<String>()
                    for (img in imgPath) {
                        if (!img.equals(PIC_ADD)) {
                            imgs.add(img)
                        }
                    }
                    // The picker may return at most limit photos, so the grid never exceeds three
                    // pictures.
                    PhotoPicker.builder().setPhotoCount(limit).setShowCamera(false).setShowGif(true)
                        .setPreviewEnabled(false).start(this, PhotoPicker.REQUEST_CODE)
                } else {
                    Toast.makeText(
                        this,
                        "未授权权限，部分功能不能使用",
                        Toast.LENGTH_SHORT
                    ).show()
                }
            }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == RESULT_OK && requestCode == PhotoPicker.REQUEST_CODE) {
            if (data != null) {
                val fileList = data.getStringArrayListExtra(PhotoPicker.KEY_SELECTED_PHOTOS)
                if (fileList.size > 0) {
                    val currentUrls = ArrayList<String>()
                    for (url in fileList) {
                        // Skips files already shown, so re-picking an image does not upload it
                        // twice.
                        if (!imgPath.contains(url)) {
                            currentUrls.add(url)
                        }
                    }
                    for (s in currentUrls) {
                        // The local path is wrapped in a file URI and read back as a path before
                        // compression.
                        val result = Uri.parse("file://$s")
                        // Each file is handled on its own, so an exception on one does not stop
                        // the rest.
                        try {
                            val path = ImageUtils.compressImage(this, result.path)
                            uploadPic(s, path)
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                }
            }
        }
    }

    private fun toRequestBody(value: String): RequestBody {
        // Wraps a string as a text/plain multipart field.
        val body = RequestBody.create(MediaType.parse("text/plain"), value)
        return body
    }

    /**
     * 上传图片
     */
    private fun uploadPic(imgUrl: String, picUrl: String) {

        val file = File(picUrl)
        // The compressed file is sent as image/png in the form field "file", alongside a "path"
        // field naming the storage folder.
        val requestFile = RequestBody.create(MediaType.parse("image/png"), file)
        val body = MultipartBody.Part.createFormData("file", file.name, requestFile)
        val data = HashMap<String, RequestBody>()
        data["path"] = toRequestBody("town_mailbox_img")

        val flowable = GTNetworkManager.getInstance().create(UserInfoApiService::class.java).uploadPotrait(data, body)
        startRequest(flowable, object : CommSubscriber<BaseResponse<Any>>(this) {
            override fun onResponse(response: BaseResponse<Any>) {
                // The response data, as a string, is taken as the image's server path.
                val imgPathString = response.data.toString()
                Log.e("imgPathString", imgPathString)
                uploadImgPath.add(imgPathString)
                // Drops the last entry, which is the placeholder while fewer than three pictures
                // are shown. Example: [u1, add] becomes [u1, u2, add]; after a third upload it is
                // [u1, u2, u3] with no placeholder.
                this@FeedBackActivity.imgPath.removeAt(imgPath.size - 1)
                this@FeedBackActivity.imgPath.add(imgUrl)
                limit--
                if (this@FeedBackActivity.imgPath.size < 3) {
                    this@FeedBackActivity.imgPath.add(PIC_ADD)
                }
                mFeedBackAdapter!!.notifyDataSetChanged()
            }

        })



    }

    override fun delete(position: Int, selectType: Int) {
        if (selectType == FOR_IMAGE) {

            // Removing the same index from both lists keeps local and server paths paired; this
            // relies on the placeholder being last.
            imgPath.removeAt(position)
            uploadImgPath.removeAt(position)
            limit++
            if (imgPath.size < 3 && !imgPath.contains(PIC_ADD)) {
                imgPath.add(PIC_ADD)
            }
            mFeedBackAdapter!!.notifyDataSetChanged()
        }
    }

}
