package com.dratavia.module_safeguard.familty

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.provider.MediaStore
import android.support.v4.content.ContextCompat
import android.support.v4.content.FileProvider
import android.text.Spannable
import android.text.SpannableString
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.fastjson.JSONObject
import com.bigkoo.pickerview.builder.OptionsPickerBuilder
import com.bigkoo.pickerview.listener.CustomListener
import com.bigkoo.pickerview.listener.OnOptionsSelectListener
import com.bigkoo.pickerview.view.OptionsPickerView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.github.salomonbrys.kotson.get
import com.github.salomonbrys.kotson.jsonObject
import com.google.gson.JsonObject
import com.dratavia.basiclib.toast.ToastManager
import com.dratavia.commonlib.utils.ImageUtils
import com.dratavia.commonlib.utils.StringUtils
import com.dratavia.commonservice.network.GTNetworkManager
import com.dratavia.module_common_business.CommSubscriber
import com.dratavia.module_common_business.NewCropAvatarActivity
import com.dratavia.module_common_business.UserInfoManager
import com.dratavia.module_common_business.api.UserInfoApiService
import com.dratavia.module_common_business.data.ApplicationRoomEntitiy
import com.dratavia.module_common_business.data.UserEntity
import com.dratavia.module_common_business.utils.CommonBusinessUtils
import com.dratavia.module_common_business.utils.NotNullUtils
import com.dratavia.module_common_business.view.PhotoActionSheetDialog
import com.dratavia.module_safeguard.R
import com.dratavia.module_safeguard.api.SafeGuardApiService
import com.dratavia.platform.eventbus.RxBusHelper
import com.dratavia.platform.eventbus.entities.BaseEvent
import com.dratavia.platform.network.RequestParamsBuilder
import com.dratavia.platform.network.entities.BaseResponse
import com.sollenia.base.activity.BaseDrataviaActivity
import com.sollenia.base.manager.CallbackManager
import com.sollenia.base.util.GsonUtil
import com.sollenia.base.util.LogUtil
import com.tbruyelle.rxpermissions2.RxPermissions

import java.io.File
import java.net.URLConnection
import java.util.ArrayList
import java.util.Arrays
import java.util.HashMap

import kotlinx.android.synthetic.main.safeguard_activity_add_family.*

import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

@Route(path = "/safeguard/add/member")
class AddMemberActivity : BaseDrataviaActivity() {

    private var userVo: UserEntity? = null

    private var rxPermissions = RxPermissions(this)

    internal var guardList: List<GuardEntity> = ArrayList()

    lateinit var relationList: List<String>
    lateinit var genderList: List<String>

    private var type: String = TYPE_ADD_GUARD;
    private var pictureUrl: String? = null
    private var id: String? = null
    private var chooseHouseId: String? = null

    var chosenAreaName: String? = null
    var chosenRoomName: String? = null

    private var txtName: TextView? = null
    private var txtRelations: TextView? = null
    private var imgPotrat: ImageView? = null
    private var llGuard: LinearLayout? = null

    private var mCameraFileUri: Uri? = null

    private var mPicLocalPath: String? = null

    private var filePath: String? = null

    private val mHouseInfoList = ArrayList<ApplicationRoomEntitiy>()

    var roomPicker: OptionsPickerView<Any>? = null

    override fun getLayoutId(): Int {
        return R.layout.safeguard_activity_add_family
    }

    override fun initView() {
        setTitleText("添加家人")
        txtName = `$`(R.id.txt_name) as TextView
        txtRelations = `$`(R.id.txt_realtions) as TextView
        imgPotrat = `$`(R.id.img_potrait) as ImageView
        llGuard = `$`(R.id.ll_guard) as LinearLayout
        imgPotrat!!.setOnClickListener(this)
        (`$`(R.id.btn_confirm) as View).setOnClickListener(this)
        (`$`(R.id.rl_relation) as View).setOnClickListener(this)
        rl_gender.setOnClickListener {
            hideKeyboard()
            genderPicker.show()
        }

        rl_room.setOnClickListener {
            chooseRoom()
        }

    }

    override fun initData() {

        type = intentDelegate?.getStringExtra(TYPE) ?: TYPE_ADD_GUARD;
        val name =  intentDelegate?.getStringExtra(DATA_NAME)
                var relationType = intentDelegate?.getStringExtra(DATA_RELATION) ?: "请选择"
        pictureUrl = intentDelegate?.getStringExtra(DATA_POTRAIT)
        id = intentDelegate?.getStringExtra(DATA_ID)
        chooseHouseId = intentDelegate?.getStringExtra("houseId") ?: ""

        chosenAreaName = intentDelegate?.getStringExtra("houseName") ?: ""

        userVo = UserInfoManager().readUserVo()
        relationList = Arrays.asList(*resources.getStringArray(R.array.select_relation))
        genderList = Arrays.asList(*resources.getStringArray(R.array.select_gender))
        initRelation()

        if (TYPE_ADD_GUARD == type) {
            llGuard!!.visibility = View.VISIBLE
            getGuardList()
        } else {
            val name = chosenAreaName
            val txtRoom: TextView = findViewById(R.id.txt_room)
            txtRoom.text = if (name.isNullOrEmpty()) "" else name!!
            llGuard!!.visibility = View.VISIBLE
        }
        queryHouseList()
        NotNullUtils.setText(txtName, name)
        NotNullUtils.setText(txtRelations, relationType)
        if ("请选择" != relationType) {
            txtRelations!!.setTextColor(ContextCompat.getColor(this,R.color.color_main_font))
        }
        if (!TextUtils.isEmpty(name)) {
            txtName!!.setTextColor(ContextCompat.getColor(this,R.color.color_main_font))
        }
        var sex = intentDelegate?.getStringExtra(DATA_GENDER) ?: "请选择"
        if(sex != "请选择"){
            txt_gender.setTextColor(ContextCompat.getColor(this,R.color.color_main_font))
            txt_gender.text = if("1" == sex)"男" else "女"
        }
        val builder = Glide.with(this).load(pictureUrl).apply(RequestOptions().circleCrop().error(R.drawable.ic_default_potrait))
        builder.into(imgPotrat!!)

        initGuardTips()

        showClose()

    }

    private fun initGuardTips() {
        userVo?.apply {
            // 填充文字样式
            val splits = housePropertyList
            if (splits.isNullOrEmpty()) return@apply
            val projectName = splits[0].areaName ?: ""
            val str = "当被守护人离开" + projectName + "时，将通知守护人"
            val content = SpannableString(str)
            val span = ForegroundColorSpan(ContextCompat.getColor(this@AddMemberActivity, R.color.color_main_font))
            content.setSpan(span, 7, projectName.length + 7, Spannable.SPAN_EXCLUSIVE_INCLUSIVE)
            txt_guard_content.text = content
        }
    }

    private fun getGuardList() {
    }

    private fun commitMember() {

        if (StringUtils.empty(pictureUrl)) {
            ToastManager.getInstance(this).showToast(getString(R.string.guard_family_pic_tip), 3)
            return
        }

        val name = txtName!!.text.toString().trim { it <= ' ' }
        if (StringUtils.empty(name)) {
            ToastManager.getInstance(this).showToast(getString(R.string.guard_family_name_hint), 3)
            return
        }
        val project = JSONObject()
        project["id"] = userVo!!.projectId

        val sex = if("男" == txt_gender.text.toString()) "1" else "2"

        when (type) {

            TYPE_ADD_RELATION -> {
            }

            TYPE_UPDATE_RELATION -> {

                if (findViewById<TextView>(R.id.txt_realtions).text.isNullOrEmpty() || "请选择" ==  findViewById<TextView>(R.id.txt_realtions).text.toString()) {
                    ToastManager.getInstance(this).showToast("请选择家人关系")
                    return
                }

                if (txt_gender.text.isNullOrEmpty() || "请选择" ==  findViewById<TextView>(R.id.txt_gender).text.toString()) {
                    ToastManager.getInstance(this).showToast("请选择性别")
                    return
                }

                val res = GTNetworkManager.getInstance().create(SafeGuardApiService::class.java)
                val builder = RequestParamsBuilder()
                val name = txtName!!.text.toString().trim()
                val relations = txtRelations!!.text.toString().trim()
                val requestBody = builder.putString("name", name)
                        .putString("relationType", relations)
                        .putString("pictureUrl", pictureUrl)
                        .putString("houseId", chooseHouseId)
                        .putString("sex", sex)
                        .putString("id", id)
                        .buildRequestBody()

                startRequest(res.updateMember(requestBody), object : CommSubscriber<BaseResponse<*>>(this) {

                    override fun onResponse(result: BaseResponse<*>) {
                        ToastManager.getInstance(this@AddMemberActivity).showToast(getString(R.string.guard_family_update_success), 1)

                        RxBusHelper.post(BaseEvent.withType("safeguawrdadd_member"))
                        finish()
                    }
                })
            }

            TYPE_ADD_GUARD -> {

                if (findViewById<TextView>(R.id.txt_realtions).text.isNullOrEmpty() || "请选择" ==  findViewById<TextView>(R.id.txt_realtions).text.toString()) {
                    ToastManager.getInstance(this).showToast("请选择家人关系")
                    return
                }

                if (txt_gender.text.isNullOrEmpty() || "请选择" ==  findViewById<TextView>(R.id.txt_gender).text.toString()) {
                    ToastManager.getInstance(this).showToast("请选择性别")
                    return
                }

                val res = GTNetworkManager.getInstance().create(SafeGuardApiService::class.java)
                val builder = RequestParamsBuilder()
                val name = txtName!!.text.toString().trim { it <= ' ' }
                val relations = txtRelations!!.text.toString().trim { it <= ' ' }
                val requestBody = builder.putString("name", name)
                        .putString("relationType", relations)
                        .putString("pictureUrl", pictureUrl)
                        .putString("id", id)
                        .putString("houseId", chooseHouseId)
                        .putString("sex", sex)
                        .putJsonObejct("projectVOs", project)
                        .buildRequestBody()

                startRequest(res.addMember(requestBody), object : CommSubscriber<BaseResponse<*>>(this) {

                    override fun onResponse(result: BaseResponse<*>) {
                        ToastManager.getInstance(this@AddMemberActivity).showToast(getString(R.string.guard_family_add_success), 1)

                        RxBusHelper.post(BaseEvent.withType("safeguawrdadd_member"))
                        finish()
                    }
                })
            }
        }
    }

    private fun queryHouseList() {
        val res = GTNetworkManager.getInstance().create(SafeGuardApiService::class.java)
        val params = RequestParamsBuilder().build() as MutableMap<String, Any>?
        val requestBody = res.ownerHouseList(params)
        startRequest(requestBody, object : CommSubscriber<BaseResponse<List<ApplicationRoomEntitiy>>>(this, "") {

            override fun onResponse(result: BaseResponse<List<ApplicationRoomEntitiy>>) {
                mHouseInfoList.clear()
                mHouseInfoList.addAll(result.data)

                if (chosenAreaName.isNullOrEmpty()) {
                    if (mHouseInfoList.isNotEmpty()) {
                        val houseEntity = mHouseInfoList[0]
                        chosenAreaName = houseEntity.areaName
                        chosenRoomName = houseEntity.roomName
                        val txtRoom: TextView = findViewById(R.id.txt_room)
                        txtRoom.text = houseEntity.areaName + houseEntity.roomName

                        chooseHouseId = houseEntity.roomId
                    }
                }

            }

        })
    }

    private fun chooseRoom() {
        if (mHouseInfoList.isEmpty()) return

        roomPicker = OptionsPickerBuilder(this@AddMemberActivity, object : OnOptionsSelectListener {

            override fun onOptionsSelect(options1: Int, options2: Int, options3: Int, v: View?){
                val tx = mHouseInfoList[options1]
                chooseHouseId = tx.roomId
                chosenAreaName = tx.areaName
                chosenRoomName = tx.roomName
                val txtRoom: TextView = findViewById(R.id.txt_room)
                txtRoom.text = tx.areaName + tx.roomName
            }
        }).setLayoutRes(R.layout.comm_single_option_choose, object : CustomListener {
            override fun customLayout(v: View) {

                val tvSubmit = v.findViewById<TextView>(R.id.tv_finish)
                val txtCancel = v.findViewById<TextView>(R.id.txt_cancel)
                txtCancel.setOnClickListener { roomPicker?.dismiss() }
                tvSubmit.setOnClickListener {
                    roomPicker?.returnData()
                    roomPicker?.dismiss()
                }

            }
        }).build<Any>()
        roomPicker?.setPicker(mHouseInfoList as List<Any>)
        roomPicker?.show()
    }

    //拍照上传
    private fun showDialog() {
        val receiptId = CallbackManager.build(object : CallbackManager.Callback {
            override fun onSuccess(result: Any?) {
                LogUtil.d("Auth", "result is :" + result)
                if (result is JsonObject) {
                    val list = GsonUtil.getJsonArray(result["list"])
                    if (list != null && list.size() > 0) {
                        val citizenInfo = list[0]
                        mPicLocalPath = GsonUtil.getString(citizenInfo["img"])
                        goToCrop(mPicLocalPath)

                    }
                }
            }
        })

        val paramsObj = jsonObject("front" to true, "count" to 1)
        val dialog = PhotoActionSheetDialog().initialize(paramsObj, receiptId, "")
        dialog.show(supportFragmentManager, null)
    }

    /**
     * 打开照相机
     */
    private fun openCamera() {
        val photoFile = ImageUtils.generateRandomPhotoFile(this)
        filePath = photoFile.path
        mCameraFileUri = FileProvider.getUriForFile(this,
                applicationContext.packageName + ".fileProvider",
                photoFile)
        val it = Intent("android.media.action.IMAGE_CAPTURE")
        it.putExtra(MediaStore.EXTRA_OUTPUT, mCameraFileUri)
        startActivityForResult(it, 32768)
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_CANCELED) {
            return
        }
        if (requestCode == 32768) {
            goToCrop(filePath)
        }
    }

    private fun goToCrop(filePath: String?) {
        // 裁剪
        val intent = Intent(this, NewCropAvatarActivity::class.java)
        intent.putExtra("key_path", filePath)
        startActivityForResult(intent, 32772)
    }

    override fun onClick(view: View) {
        super.onClick(view)
        if (R.id.img_potrait == view.id) {
            showDialog()
        } else if (R.id.rl_relation == view.id) {
            showRelation()
        } else if (R.id.btn_confirm == view.id) {
            if (!CommonBusinessUtils.isFastClick()) {
                commitMember()
            }
        }
    }

    lateinit var relationPicker: OptionsPickerView<Any>
    //性别选择器
    lateinit var genderPicker: OptionsPickerView<Any>

    private fun showRelation() {
        hideKeyboard()
        relationPicker.show()
    }

    private fun initRelation() {
        relationPicker = OptionsPickerBuilder(this@AddMemberActivity, object : OnOptionsSelectListener {

            override fun onOptionsSelect(options1: Int, options2: Int, options3: Int, v: View?) {

                val tx = relationList[options1]
                NotNullUtils.setText(txtRelations, tx)
                txtRelations!!.setTextColor(ContextCompat.getColor(this@AddMemberActivity,R.color.color_main_font))
            }
        }).setLayoutRes(R.layout.comm_single_option_choose, object : CustomListener {
            override fun customLayout(v: View) {

                val tvSubmit = v.findViewById<TextView>(R.id.tv_finish)
                val txtCancel = v.findViewById<TextView>(R.id.txt_cancel)
                txtCancel.setOnClickListener { relationPicker.dismiss() }
                tvSubmit.setOnClickListener {
                    relationPicker.returnData()
                    relationPicker.dismiss()
                }

            }
        }).build<Any>()
        relationPicker.setPicker(relationList as List<Any>)

        genderPicker = OptionsPickerBuilder(this@AddMemberActivity, object : OnOptionsSelectListener {

            override fun onOptionsSelect(options1: Int, options2: Int, options3: Int, v: View?) {

                val tx = genderList[options1]
                NotNullUtils.setText(txt_gender, tx)
                txt_gender.setTextColor(ContextCompat.getColor(this@AddMemberActivity,R.color.color_main_font))
            }
        }).setLayoutRes(R.layout.comm_single_option_choose, object : CustomListener {
            override fun customLayout(v: View) {

                val tvSubmit = v.findViewById<TextView>(R.id.tv_finish)
                val txtCancel = v.findViewById<TextView>(R.id.txt_cancel)
                txtCancel.setOnClickListener { genderPicker.dismiss() }
                tvSubmit.setOnClickListener {
                    genderPicker.returnData()
                    genderPicker.dismiss()
                }

            }
        }).build()
        genderPicker.setPicker(genderList as List<Any>)
    }


    // 事件处理
    override fun onEvent(baseEvent: BaseEvent) {
        super.onEvent(baseEvent)
        if ("event_crop" == baseEvent.type) {
            val image = baseEvent.params["image"] as Bitmap

            val cachePath = ImageUtils.compressBitmap(this, image, 300)

            val builder = Glide.with(this).load(cachePath).apply(RequestOptions().circleCrop())
            builder.into(imgPotrat!!)
            uploadImage(cachePath as String)
        }
    }


    private fun uploadImage(filePath: String) {
        val file = File(filePath)
        val fileNameMap = URLConnection.getFileNameMap()
        val type = fileNameMap.getContentTypeFor(file.name)
        val choosResidentOne = RequestBody.create(MediaType.parse(type), file)
        val multipartBody = MultipartBody.Part.createFormData("file", file.name, choosResidentOne)
        val params = HashMap<String, RequestBody>()
        params["path"] = toRequestBody("member_guard_img")
        val requestBody = GTNetworkManager.getInstance().create(UserInfoApiService::class.java)
                .uploadFamilyFace(params, multipartBody)
        startRequest(requestBody, object : CommSubscriber<BaseResponse<*>>(this) {
            override fun onResponse(response: BaseResponse<*>) {
                pictureUrl = response.data.toString()
            }
        })
    }


    private fun toRequestBody(value: String): RequestBody {
        return RequestBody.create(MediaType.parse("text/plain"), value)
    }

    companion object {
        const val TYPE = "type"
        const val TYPE_ADD_RELATION = "type_add_relation"
        const val TYPE_UPDATE_RELATION = "type_update_relation"
        const val TYPE_ADD_GUARD = "type_add_guard"
        const val DATA_NAME = "data_name"
        const val DATA_ID = "id"
        const val DATA_GENDER = "data_gender"
        const val DATA_RELATION = "data_relation"
        const val DATA_GUARD_LIST = "data_guard_list"
        const val DATA_POTRAIT = "data_potrait"
    }
}
