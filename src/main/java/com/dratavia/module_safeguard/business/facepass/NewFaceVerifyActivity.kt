/*
 * Collects a household member's name, ID number, identity role and face photo, then submits them
 * to bind a new face or update an existing one. Tapping the portrait opens an action sheet and
 * asks for camera permission. The camera writes to a file, UCrop makes a square crop of it, and
 * the crop is uploaded; the URL the server returns becomes pictureUrl. The confirm button
 * validates the form and posts a JSON body to updateFace or bindFace, then finishes the screen and
 * posts a bus event. An "event_crop" bus event with a Bitmap leads to the same upload.
 */
package com.dratavia.module_safeguard.business.facepass

import android.Manifest
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.net.Uri
import android.content.Intent
import android.provider.MediaStore
import android.support.v4.content.ContextCompat
import android.support.v4.content.FileProvider
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView

import com.alibaba.fastjson.JSON
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.dratavia.basiclib.toast.ToastManager
import com.dratavia.basiclib.utils.DisplayUtil
import com.dratavia.basiclib.utils.LogUtil
import com.dratavia.commonlib.utils.GsonUtils
import com.dratavia.commonlib.utils.ImageUtils
import com.dratavia.commonservice.commondata.HouseInfoRO
import com.dratavia.commonservice.network.GTNetworkManager
import com.dratavia.module_common_business.CommSubscriber
import com.dratavia.module_common_business.UserInfoHelper
import com.dratavia.module_common_business.UserInfoManager
import com.dratavia.module_common_business.api.UserInfoApiService
import com.dratavia.module_common_business.data.UserEntity
import com.dratavia.module_common_business.utils.NotNullUtils
import com.dratavia.module_safeguard.R
import com.dratavia.module_safeguard.api.SafeGuardApiService
import com.dratavia.module_safeguard.data.MemberInfoEntity
import com.dratavia.platform.eventbus.RxBusHelper
import com.dratavia.platform.eventbus.entities.BaseEvent
import com.dratavia.platform.network.entities.BaseResponse
import com.sollenia.base.activity.BaseDrataviaActivity
import com.sinping.iosdialog.dialog.widget.ActionSheetDialog
import com.tbruyelle.rxpermissions2.RxPermissions
import com.yalantis.ucrop.UCrop

import java.io.File
import java.net.URLConnection

import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

class NewFaceVerifyActivity : BaseDrataviaActivity() {

    /**
     * Absolute path of the camera output file, set in openCamera and read back when the camera
     * result arrives so it can be cropped.
     */
    private var filePath: String? = null
    /**
     * FileProvider content URI for the same file, passed to the camera app as EXTRA_OUTPUT.
     */
    private var mCameraFileUri: Uri? = null
    private lateinit var mAdapter: HouseAdapter
    private val mHouseInfoList: ArrayList<HouseInfoRO> = ArrayList()
    /**
     * Member parsed from the "member" extra; when it is non-null and has a non-zero id,
     * confirmInfo updates that record instead of binding a new one.
     */
    private var mData: MemberInfoEntity? = null
    /**
     * Role code sent as "identity": 1 for rb_host, 2 for rb_family, 3 for rb_rent. The default 1
     * matches the button checked in initCharacter.
     */
    var identity = 1
    /**
     * Server URL of the face photo, taken from the member's faceUrl or from an upload response;
     * confirmInfo refuses to submit while it is empty.
     */
    private var pictureUrl: String? = null
    /**
     * Last face URL the server returned, also persisted under the "variFace" key.
     */
    private var veriFace: String? = null
    /**
     * Assigned in initData; confirmInfo reads roomId, applicaitonProjectId and ownerType from it,
     * so reaching it before initData throws UninitializedPropertyAccessException.
     */
    lateinit var userVo: UserEntity


    override fun getLayoutId(): Int {
        return R.layout.safeguard_activity_new_face_verify
    }

    override fun initView() {
        setTitleText("人脸认证")
        findViewById<ImageView>(R.id.img_potrait).setOnClickListener(this)
        findViewById<Button>(R.id.btn_confirm).setOnClickListener(this)

        initCharacter()
    }


    /**
     * setCompoundDrawables draws nothing without bounds, so each selector drawable is first given
     * explicit 15dp square bounds.
     */
    private fun initCharacter() {
        val dp15 = DisplayUtil.dip2px(this, 15f)
        val drawableHost: Drawable? = ContextCompat.getDrawable(this, R.drawable.common_cb_selector)
        val drawableFamily: Drawable? = ContextCompat.getDrawable(this, R.drawable.common_cb_selector)
        val drawableRent: Drawable? = ContextCompat.getDrawable(this, R.drawable.common_cb_selector)

        drawableHost?.setBounds(0, 0, dp15, dp15)
        drawableFamily?.setBounds(0, 0, dp15, dp15)
        drawableRent?.setBounds(0, 0, dp15, dp15)
        val dp6 = DisplayUtil.dip2px(this, 9f)
        findViewById<RadioButton>(R.id.rb_host).compoundDrawablePadding = dp6
        findViewById<RadioButton>(R.id.rb_host).setCompoundDrawables(drawableHost, null, null, null)
        findViewById<RadioButton>(R.id.rb_family).compoundDrawablePadding = dp6
        findViewById<RadioButton>(R.id.rb_family).setCompoundDrawables(drawableFamily, null, null, null)
        findViewById<RadioButton>(R.id.rb_rent).compoundDrawablePadding = dp6
        findViewById<RadioButton>(R.id.rb_rent).setCompoundDrawables(drawableRent, null, null, null)
        // The initial check happens before the listener is attached, so no callback fires for it
        // and identity keeps its default of 1.
        findViewById<RadioGroup>(R.id.rg_character).clearCheck()
        findViewById<RadioGroup>(R.id.rg_character).check(R.id.rb_host)
        findViewById<RadioGroup>(R.id.rg_character).setOnCheckedChangeListener { radioGroup, checkId ->
            LogUtil.d("RadioGroup", "onCheckedChanged invoked and checkId is $checkId")
            if (checkId == -1) { //-1 表示一个 RadioButton 都没选中，-1 是 RadioGroup 的管理范围内还没有 RadioButton 被选中时的默认值。
                return@setOnCheckedChangeListener
            }

            // Any other checked id leaves identity unchanged.
            when (checkId) {
                R.id.rb_host -> {
                    identity = 1
                }
                R.id.rb_family -> {
                    identity = 2;
                }
                R.id.rb_rent -> {
                    identity = 3

                }
            }
        }

        // 记录家人选项选中状态的变化
        findViewById<RadioButton>(R.id.rb_family).setOnCheckedChangeListener { _, isChecked ->
            LogUtil.d("RadioGroup", "Family button clicked and the check status is $isChecked")
        }

    }


    override fun initData() {
        // A blank or missing "member" extra means a new binding, and the form stays empty apart
        // from the room name.
        val member = intentDelegate?.getStringExtra("member")
        userVo = UserInfoManager().readUserVo()
        val houseName = findViewById<TextView>(R.id.txt_house_name)
        houseName.text = userVo.roomName.toString()
        if (!TextUtils.isEmpty(member)) {
            mData = GsonUtils.fromJson2(member, MemberInfoEntity::class.java)
            if (mData != null) {
                // identity is copied directly, so a value outside 1–3 is still submitted even
                // though no radio button is then checked. For 1–3, the check() calls below fire
                // the group listener, which writes back the same value.
                identity = mData!!.identity
                when (mData?.identity) {
                    1 -> {
                        findViewById<RadioGroup>(R.id.rg_character).check(R.id.rb_host)
                    }
                    2 -> {
                        findViewById<RadioGroup>(R.id.rg_character).check(R.id.rb_family)
                    }
                    3 -> {
                        findViewById<RadioGroup>(R.id.rg_character).check(R.id.rb_rent)
                    }
                }
                findViewById<EditText>(R.id.edit_id).setText(mData!!.idCard)
                NotNullUtils.setText(findViewById<EditText>(R.id.edit_name), mData!!.name)
                // Reusing the member's faceUrl lets an edit pass the photo check without taking a
                // new picture.
                pictureUrl = mData!!.faceUrl
                Glide.with(this).load(pictureUrl)
                        .apply(RequestOptions().circleCrop())
                        .into(findViewById<ImageView>(R.id.img_potrait))

            }
        }

        mAdapter= HouseAdapter(this,mHouseInfoList,R.layout.safeguard_face_choose)
        findViewById<RecyclerView>(R.id.rl_my_house).adapter=mAdapter
        // Only veriFace is restored here, not pictureUrl, so a fresh upload or the member's
        // faceUrl is what satisfies the photo check.
        veriFace= UserInfoHelper.getString("variFace")
    }


    private fun showDialog() {
        val dialog = ActionSheetDialog(this, arrayOf(getString(R.string.guard_family_take_phone)), findViewById<ImageView>(R.id.img_potrait))
        dialog.title(getString(R.string.guard_family_open_camera))
                .titleTextColor(resources.getColor(R.color.color_extra_font))
                .itemTextColor(Color.BLACK)
                .titleTextSize_SP(14.5f)
                .layoutAnimation(null)
                .show()

        // The sheet has one item, so position 0 is the only case handled. The permission is
        // requested on every tap and the dialog is dismissed whether or not it is granted.
        dialog.setOnOperItemClickL { _, _, position, _ ->
            when (position) {
                0 -> {
                    rxPermissions.request(Manifest.permission.CAMERA)
                        .subscribe {
                            if (it) {
                                openCamera()
                                dialog.dismiss()
                            } else {
                                dialog.dismiss()
                                ToastManager.getInstance(this).showToast(getString(R.string.permission_camera), 3)
                            }
                        }
                }
            }
        }
    }

    /**
     * The FileProvider authority is the package name plus ".fileProvider" and must match the
     * provider declared for this app. The camera result returns with request code 32768, which
     * onActivityResult routes to goToCrop.
     */
    internal fun openCamera() {
        val cameraPhoto = ImageUtils.generateRandomPhotoFile(this)
        filePath = cameraPhoto.path
        mCameraFileUri = FileProvider.getUriForFile(this, this.applicationContext.packageName + ".fileProvider", cameraPhoto)
        val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        intent.putExtra(MediaStore.EXTRA_OUTPUT, mCameraFileUri)
        startActivityForResult(intent, 32768)
    }


    override fun onClick(v: View) {
        super.onClick(v)
        when (v.id) {
            R.id.img_potrait -> {
                showDialog()
            }
            R.id.btn_confirm -> {
                confirmInfo()
            }
        }
    }

    /**
     * Fields are checked in order: name, ID number, photo; the first empty one shows a toast and
     * stops. For example, a filled form with rb_family checked and roomId 5 builds a map with
     * identity 2 and houseId 5.
     */
    private fun confirmInfo() {
        val trueName = findViewById<EditText>(R.id.edit_name).text.toString()
        val idcardNo = findViewById<EditText>(R.id.edit_id).text.toString()
        if (TextUtils.isEmpty(trueName)) {
            ToastManager.getInstance(this).showToast("姓名不得为空!", 3)
            return
        }
        if (TextUtils.isEmpty(idcardNo)) {
            ToastManager.getInstance(this).showToast("身份证不得为空!", 3)
            return
        }
        if (TextUtils.isEmpty(pictureUrl)) {
            ToastManager.getInstance(this).showToast("照片不得为空!", 3)
            return
        }
        val map = mutableMapOf<String, Any?>()
        map["name"] = trueName
        map["faceUrl"] = pictureUrl
        map["idCard"] = idcardNo
        map["identity"] = identity
        map["houseId"] = userVo.roomId
        map["projectId"] = userVo.applicaitonProjectId
        // An existing member with id 12 sends "id" 12 to updateFace. A missing member, or one with
        // id 0, goes to bindFace without an id.
        if (mData != null && mData?.id != 0) {
            map["id"] = mData?.id
            // fastjson serialises the map into the application/json request body.
            val body = RequestBody.create(MediaType.parse("application/json"), JSON.toJSONString(map))
            val request = GTNetworkManager.getInstance()
                .create(SafeGuardApiService::class.java)
                .updateFace(body)
            startRequest(request, object : CommSubscriber<BaseResponse<Any>>(this) {
                override fun onResponse(response: BaseResponse<Any>) {
                    ToastManager.getInstance(this@NewFaceVerifyActivity).showToast("人脸更新成功")
                    this@NewFaceVerifyActivity.finish()
                    // The screen finishes first, then the event is posted to RxBus subscribers of
                    // that type.
                    RxBusHelper.post(BaseEvent.withType("safeguawrdchoose_member"))
                }
            })
        } else {
            val body = RequestBody.create(MediaType.parse("application/json"), JSON.toJSONString(map))
            val request = GTNetworkManager.getInstance()
                .create(SafeGuardApiService::class.java)
                .bindFace(body)
            startRequest(request, object : CommSubscriber<BaseResponse<Any>>(this) {
                override fun onResponse(response: BaseResponse<Any>) {
                    // The toast text depends on ownerType. Any value other than "OWNER" or
                    // "TENANT" shows no toast, but the screen still finishes and the event is
                    // still posted.
                    if (userVo.ownerType == "OWNER"){
                        ToastManager.getInstance(this@NewFaceVerifyActivity).showToast("已认证")}
                    else if (userVo.ownerType == "TENANT")
                        {ToastManager.getInstance(this@NewFaceVerifyActivity).showToast("已通知产权人，审核通过后，即可享受人脸通行")}
                    this@NewFaceVerifyActivity.finish()
                    RxBusHelper.post(BaseEvent.withType("safeguawrdchoose_member"))
                }
            })
        }
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled camera or crop returns here without further work, so no upload happens and
        // pictureUrl keeps its previous value.
        if (resultCode == RESULT_CANCELED) return
        when (requestCode) {
            UCrop.REQUEST_CROP -> {
                val imgUri = if (data != null) UCrop.getOutput(data) else null
                if (imgUri != null) {
                    Glide.with(this).load(imgUri).apply(RequestOptions().circleCrop()).into(findViewById<ImageView>(R.id.img_potrait))
                    uploadImage(imgUri.toString().replaceFirst("file://", "").trim())
                }
            }
            32768 -> {
                goToCrop(filePath)
            }
        }
    }

    /**
     * Created as a property initializer, so it exists before showDialog can request the
     * permission.
     */
    val rxPermissions = RxPermissions(this)

    private fun goToCrop(path: String?) {
        val croppedFileUri = Uri.parse(StringBuilder().append("file://").append(path).toString())
        // The destination is named by the current time in milliseconds inside cacheDir, so each
        // crop writes a new file.
        val destinationFileUri = Uri.fromFile(File(this.cacheDir, System.currentTimeMillis().toString() + ".jpeg"))
        val options = UCrop.Options()
        options.setHideBottomControls(true)
        options.setCircleDimmedLayer(true)
        options.setShowCropGrid(false)
        options.setShowCropFrame(false)
        options.setToolbarTitle("")
        // A 1:1 ratio with a circular dimmed layer matches the circleCrop used to display the
        // portrait.
        UCrop.of(croppedFileUri, destinationFileUri)
                .withAspectRatio(1f, 1f)
                .withOptions(options)
                .start(this)
    }

    /**
     * A second route to an upload: a Bitmap under "image" is compressed to a cache file with
     * quality argument 100, shown in the portrait and uploaded just like a crop result.
     */
    override fun onEvent(baseEvent: BaseEvent) {
        super.onEvent(baseEvent)
        val type = baseEvent.type
        if ("event_crop" == type) {
            val bitmap = baseEvent.params["image"] as Bitmap
            val cachePath = ImageUtils.compressBitmap(this, bitmap, 100)
            Glide.with(this).load(cachePath).apply(RequestOptions().circleCrop()).into(findViewById<ImageView>(R.id.img_potrait))
            uploadImage(cachePath)
        }
    }

    /**
     * Wraps a string as a text/plain part for the multipart field map.
     */
    private fun toRequestBody(value: String): RequestBody {
        val body = RequestBody.create(MediaType.parse("text/plain"), value)
        return body
    }

    /**
     * The content type is guessed from the file name extension through URLConnection's file name
     * map, so "123.jpeg" gives "image/jpeg". The file goes in the "file" part and "path" carries
     * "one_face_through".
     */
    private fun uploadImage(cachePath: String) {
        val file = File(cachePath)
        val fileNameMap = URLConnection.getFileNameMap()
        val type = fileNameMap.getContentTypeFor(file.name)
        val requestFile = RequestBody.create(MediaType.parse(type), file)
        val body = MultipartBody.Part.createFormData("file", file.name, requestFile)
        val map = hashMapOf<String, RequestBody>()
        map["path"] = toRequestBody("one_face_through")
        val request = GTNetworkManager.getInstance()
            .create(UserInfoApiService::class.java)
            .uploadFace(map, body)
        startRequest(request, object : CommSubscriber<BaseResponse<String>>(this) {
            override fun onResponse(response: BaseResponse<String>) {
                // Until this response arrives, pictureUrl keeps its earlier value, so confirming
                // in the meantime submits the old photo or fails the empty check.
                veriFace = response.data.toString()
                pictureUrl = veriFace
                UserInfoHelper.putString("variFace", veriFace)
            }
        })
    }

    companion object {
        private val TYPE_VERIFY = 1001
        private val TYPE_UNVERIFY = 1002
    }

}
