/*
 * Lets a user add a face record for a household member, or view and replace the face photo of an
 * existing one. initData reads the fragment arguments and picks one of two modes: a new-member
 * mode with a room picker, phone number and verification code, or a read-only mode for a passed
 * FacePassEntity.SingleFaceEntity. A chosen photo goes to uCrop, and the crop-success event in
 * onEvent stores its local path in mPicLocalPath. bindFace then picks one of three paths: an
 * update, a direct bind, or the checked createNewFace flow. All three reach bindUserFace, which
 * uploads the image first and then sends the returned URL with the member fields; createNewFace
 * gets there only after its checks and server lookups pass.
 */
package com.dratavia.module_safeguard.facepass

import android.app.Activity
import android.net.Uri
import android.os.Bundle
import android.os.CountDownTimer
import android.support.v4.content.ContextCompat
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import com.bigkoo.pickerview.builder.OptionsPickerBuilder
import com.bigkoo.pickerview.listener.CustomListener
import com.bigkoo.pickerview.listener.OnOptionsSelectListener
import com.bigkoo.pickerview.view.OptionsPickerView
import com.blankj.utilcode.util.Utils
import com.bumptech.glide.request.RequestOptions
import com.dratavia.basiclib.toast.ToastManager
import com.dratavia.commonservice.network.GTNetworkManager
import com.dratavia.module_common_business.BaseDrataviaFragment
import com.dratavia.module_common_business.CommSubscriber
import com.dratavia.module_common_business.UserInfoManager
import com.dratavia.module_common_business.api.LoginService
import com.dratavia.module_common_business.api.UserInfoApiService
import com.dratavia.module_common_business.data.ApplicationRoomEntitiy
import com.dratavia.module_common_business.data.UserEntity
import com.dratavia.module_common_business.utils.isPhone
import com.dratavia.module_common_business.utils.loadNetUrl
import com.dratavia.module_common_business.view.DividerRelativeLayout
import com.dratavia.module_common_business.view.GTDialog
import com.dratavia.module_safeguard.R
import com.dratavia.module_safeguard.api.SafeGuardApiService
import com.dratavia.module_safeguard.data.FacePassEntity
import com.dratavia.platform.eventbus.entities.BaseEvent
import com.dratavia.platform.network.RequestParamsBuilder
import com.dratavia.platform.network.entities.BaseResponse
import com.sollenia.base.manager.CallbackManager
import com.sollenia.base.manager.SandboxManager
import com.sollenia.base.util.LogUtil
import com.yalantis.ucrop.UCrop

import java.io.File
import java.net.URLConnection

import kotlinx.android.synthetic.main.safeguard_fragment_face_auth.*

import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

/**
 * Callbacks share state through fields rather than parameters. mHouseId, id and mPicLocalPath must
 * already be set when bindUserFace runs, because it reads them directly.
 */
class FaceAuthFragment : BaseDrataviaFragment() {


    /**
     * Rooms returned by queryHouseList, kept only when the user is OWNER; chooseRoom indexes it by
     * the picker's first option position.
     */
    private val mHouseInfoList = ArrayList<ApplicationRoomEntitiy>()
    /**
     * Resend countdown started after a code is sent; onDestroyView cancels it.
     */
    var mc: MyCount? = null

    /**
     * Member passed under the "data" argument. Null means a new member is being added, and that
     * choice drives most branches in initData and bindUserFace.
     */
    private var mFaceUserEntity: FacePassEntity.SingleFaceEntity? = null
    private var userVo:UserEntity? = null

    private var housePicker: OptionsPickerView<Any>? = null
    /**
     * Room the face is bound to. It starts from the "houseId" argument and can be overwritten by
     * queryHouseList or by a picker selection.
     */
    var mHouseId: String? = null
    /**
     * Record id from the arguments. When non-empty, bindFace sends an update for this record
     * instead of a new bind, and the DELETE action unbinds it.
     */
    private var id :String?= null
    /**
     * True when an existing member was passed in; a successful crop then binds straight away from
     * onEvent.
     */
    private var isUserAdded:Boolean = false
    private var isEditable:Boolean = false;

    /**
     * Trimmed phone number last used by sendCode.
     */
    var mobile: String? = null
    override fun onFirstView() {

    }

    override fun getLayoutId(): Int {
        return R.layout.safeguard_fragment_face_auth
    }

    override fun initView(view: View?) {
    }

    override fun initData() {
        userVo = UserInfoManager().readUserVo()
        var openPhoto:Boolean = false
        mFaceUserEntity = arguments?.getSerializable("data") as FacePassEntity.SingleFaceEntity?
        mHouseId = arguments?.getString("houseId")
        id = arguments?.getString("id")
        openPhoto = arguments?.getBoolean("openPhoto")?:false
        // openPhoto opens the photo action sheet as soon as data loads. This runs before
        // enableDelete is computed below, so the sheet opened here receives false.
        if(openPhoto){
            chooseFacePhoto()
        }
        isEditable = arguments?.getBoolean("isEditable",false) ?:false
        // New member: the room row opens the picker, and the role label is fixed to the
        // family-member text.
        if (mFaceUserEntity == null) {
            rl_house.setOnClickListener {
                chooseRoom()
            }
            txt_role.text = "家属"
        } else {
            // Existing member: the role label is restyled as plain text. The house and code rows
            // are hidden, and so are the name or nickname rows when empty, so only the stored
            // details show.
            txt_role.setTextColor(ContextCompat.getColor(mActivityCtx, R.color.color_main_font))
            txt_role.background = null
            val lp = txt_role.layoutParams
            lp.height = ViewGroup.LayoutParams.WRAP_CONTENT
            lp.width = ViewGroup.LayoutParams.WRAP_CONTENT
            txt_role.layoutParams = lp
            isUserAdded = true
            rl_house.visibility = View.GONE
            rl_code.visibility = View.GONE
            edit_name.isFocusable = false
            if(mFaceUserEntity?.realName.isNullOrEmpty()){
                rl_name.visibility = View.GONE
            }else{
                edit_name.setText(mFaceUserEntity?.realName)
            }

            if(mFaceUserEntity?.nickName.isNullOrEmpty()){
                dl_nickname.visibility = View.GONE
            }else{
                dl_nickname.visibility = View.VISIBLE
                dl_nickname.rightText.setText(mFaceUserEntity?.nickName)
            }
            dl_mobile.rightText.isFocusable = false
            dl_mobile.rightText.setText(mFaceUserEntity?.userPhone)
            img_potrait.loadNetUrl(
                mActivityCtx,
                mFaceUserEntity?.faceUrl,
                RequestOptions().error(R.drawable.icon_default_owner_fach).placeholder(R.drawable.icon_default_owner_fach)
                    .circleCrop()
            )

            // The delete choice in the photo sheet is offered only when a face URL already exists;
            // in that case the add-photo icon is hidden.
            enableDelete = !(mFaceUserEntity?.faceUrl.isNullOrEmpty())
            if(enableDelete){
                img_choose_pic.visibility = View.GONE
            }
            if(!isEditable){
                img_choose_pic.visibility = View.GONE
            }

            // Maps the server customerType to its label; any other value keeps the layout's text.
            when(mFaceUserEntity?.customerType){
                "KINSFOLK" -> txt_role.text = "家属"
                "OWNER" -> txt_role.text = "业主"
                "TENANT" -> txt_role.text = "租客"
            }
        }


        // The room list is fetched in both modes. In existing mode it only fills mHouseId when no
        // house id was passed.
        queryHouseList()
        // Only editable screens route photo taps to the tips page. Existing members get no confirm
        // button, since their binding is triggered from onEvent after a crop.
        if (isEditable) {
            img_choose_pic.setOnClickListener {
                jumpTipsPage(false)
            }
            img_potrait.setOnClickListener {
                jumpTipsPage(false)
            }


            if(isUserAdded){
                btn_confirm.visibility = View.GONE
            }
        }else{
            btn_confirm.visibility = View.GONE
        }

        btn_confirm.setOnClickListener { bindFace() }

        txt_send_code.setOnClickListener {
            sendCode()
        }
    }

    /**
     * Decides whether FacePassActionSheetDialog offers a delete choice; set back to false after a
     * successful unbind.
     */
    private var enableDelete = false


    /**
     * Opens FaceTipsFragment. isError true is passed after a failed upload so that page can show
     * its error state.
     */
    fun jumpTipsPage(isError: Boolean){
        val bundle = Bundle()
        bundle.putBoolean("isError",isError)
        navigation(FaceTipsFragment(), bundle, false)
    }

    /**
     * Registers a callback with CallbackManager and hands its id to the action sheet, which
     * reports back a string result.
     */
    private fun chooseFacePhoto() {
        val callbackId = CallbackManager.build(object : CallbackManager.Callback {
            override fun onSuccess(result: Any?) {
                LogUtil.d("Auth", "result is :$result")
                if (result is String) {
                    if ("DELETE" == result) {// unbind the current face
                        // The DELETE result unbinds the record by id with flag 1. It then clears
                        // both photo fields and restores the placeholder and the add icon, so a
                        // new photo can be chosen.
                        val build = RequestParamsBuilder().putString("id", id)
                            .putInt("flag", 1)
                            .build()
                        startRequest(GTNetworkManager.getInstance().create(SafeGuardApiService::class.java).unBind(build),
                            object : CommSubscriber<BaseResponse<*>>(mActivityCtx) {
                                override fun onResponse(response: BaseResponse<*>) {
                                    ToastManager.getInstance(mActivityCtx).showToast("删除成功")
                                    mFaceUrl = null
                                    mPicLocalPath = null
                                    requireView().findViewById<ImageView>(R.id.img_potrait)
                                        .setImageResource(R.drawable.icon_default_owner_fach)
                                    enableDelete = false
                                    requireView().findViewById<ImageView>(R.id.img_choose_pic).visibility = View.VISIBLE
                                }
                            })
                    } else {
                    // Any other string is taken as the picked image path and sent to the cropper;
                    // onEvent later replaces it with the cropped file's path.
                    mPicLocalPath = result
                    goToCrop(result)
                    }

                }
            }
        })
        val dialog = FacePassActionSheetDialog().initialize(callbackId,enableDelete)
        dialog.show(childFragmentManager, null)
    }


    /**
     * URL returned by the face upload, sent as faceUrl in the bind or update.
     */
    var mFaceUrl: String? = null
    /**
     * Local image path to upload; it must be set before bindUserFace builds the File from it.
     */
    var mPicLocalPath: String? = null
    /**
     * Chooses by state: a known id means update, a passed-in member means a direct bind, and
     * otherwise the new-member checks run first.
     */
    private fun bindFace() {
        if(!id.isNullOrEmpty()){
            bindUserFace(true)
        }else if(isUserAdded){
            bindUserFace(false)
        } else{
            createNewFace()
        }
    }

    /**
     * Chains two requests: the image upload, then a bind or update that carries the returned URL.
     * isUpdate selects updateFace, which also sends id.
     */
    fun bindUserFace(isUpdate:Boolean) {
        var file: File = File(mPicLocalPath)
        // The MIME type is looked up from the file name, so a cropped name ending in .jpeg maps to
        // image/jpeg.
        val fileNameMap = URLConnection.getFileNameMap()
        val contentTypeForImage = fileNameMap.getContentTypeFor(file.getName())
        val image: RequestBody = RequestBody.create(MediaType.parse(contentTypeForImage), file);
        val filePart: MultipartBody.Part =
            MultipartBody.Part.createFormData("file", file.getName(), image);
        val requestBody = HashMap<String, RequestBody>()
        // The upload carries a fixed path part alongside the file part.
        requestBody["path"] = toRequestBody("one_face_through")

        Utils.runOnUiThread {


            startRequest(
                GTNetworkManager.getInstance().create(UserInfoApiService::class.java).uploadFace(requestBody, filePart),
                object : CommSubscriber<BaseResponse<*>>(mActivityCtx) {
                    override fun onResponse(response: BaseResponse<*>) {
                        // The upload response's data is taken as the stored image URL.
                        mFaceUrl = response.data.toString()


                        val requestBuilder = RequestParamsBuilder()
                        requestBuilder.putString("faceUrl", mFaceUrl)
                            .putString("houseId", mHouseId)
                            .putString("userPhone",dl_mobile.rightText.text.toString())

                        // The real name is used when present. Otherwise the nickname is sent as
                        // name, which covers existing members whose name row was hidden.
                        var name = edit_name.text.toString()
                        val nickName = dl_nickname.rightText.text.toString()
                        if(name.isNotEmpty()){
                            requestBuilder .putString("name", name)
                        }else{
                            requestBuilder  .putString("name", nickName)
                        }

                        img_choose_pic.visibility = View.GONE
                        // New members are always sent as KINSFOLK; existing members keep their own
                        // type.
                        if(mFaceUserEntity!=null){
                            requestBuilder.putString("customerType",mFaceUserEntity?.customerType)
                        }else{
                            requestBuilder.putString("customerType","KINSFOLK")
                        }

                        // Both branches show a success toast and navigate to FaceListFragment.
                        if(isUpdate){
                            startRequest(
                                GTNetworkManager.getInstance().create(SafeGuardApiService::class.java).updateFace(
                                    requestBuilder.putString(
                                        "id",
                                        id
                                    ).buildRequestBody()
                                ),
                                object : CommSubscriber<BaseResponse<*>>(mActivityCtx) {
                                    override fun onResponse(response: BaseResponse<*>) {
                                        ToastManager.getInstance(mActivityCtx).showToast("操作成功")

                                        navigation(FaceListFragment(), null, true)

                                    }
                                })
                        }else{
                            startRequest(
                                GTNetworkManager.getInstance().create(SafeGuardApiService::class.java).bindFace(
                                    requestBuilder.buildRequestBody()
                                ),
                                object : CommSubscriber<BaseResponse<*>>(mActivityCtx) {
                                    override fun onResponse(response: BaseResponse<*>) {
                                        ToastManager.getInstance(mActivityCtx).showToast("操作成功")

                                        navigation(FaceListFragment(), null, true)

                                    }
                                })
                        }

                    }


                    // Only an upload failure opens the tips page with the error flag. The later
                    // bind or update requests do not override onError, so their failures use the
                    // subscriber's default handling.
                    override fun onError(t: Throwable) {
                        super.onError(t)
                        jumpTipsPage(true)
                    }
                })
        }

    }

    private fun execuateFaceBind() {

    }

    /**
     * Checks run in order and stop at the first failure with a toast: name (only when its field is
     * visible), photo, room, phone format, then code.
     */
    private fun createNewFace() {
        var name = edit_name.text.toString()
        val mobile = dl_mobile.rightText.text.toString()
        val authCode = edit_code.text.toString()

        if(requireView().findViewById<EditText>(R.id.edit_name).visibility == View.VISIBLE){
            if(name.isEmpty()){
                ToastManager.getInstance(mActivityCtx).showToast("姓名不得为空")
                return
            }
        }

        if(mPicLocalPath.isNullOrEmpty()){
            ToastManager.getInstance(mActivityCtx).showToast("头像不得为空")
            return
        }
        if (mHouseId.isNullOrEmpty()) {
            ToastManager.getInstance(mActivityCtx).showToast("请选择加入的房屋")
            return
        }
        if(!mobile.isPhone()){
            ToastManager.getInstance(mActivityCtx).showToast("请输入正确的手机号")
            return
        }
        if(authCode.isEmpty()){
            ToastManager.getInstance(mActivityCtx).showToast("请输入验证码")
            return
        }

        // The server is first asked whether this phone already belongs to a member of the chosen
        // room.
        startRequest(
            GTNetworkManager.getInstance().create(SafeGuardApiService::class.java).checkUserAuth(
                RequestParamsBuilder()
                    .putString("userPhone", mobile)
                    .putString("roomId", mHouseId)
                    .buildRequestBody()
            ),
            object : CommSubscriber<BaseResponse<String>>(mActivityCtx) {
                override fun onResponse(response: BaseResponse<String>) {
                    // A "true" answer shows a dialog saying the resident must add their own face
                    // through the app. Both button handlers are empty, so nothing is bound on this
                    // path.
                    if ("true" == response.data) {
                        GTDialog.Builder(mActivityCtx!!)
                            .setTitle("查询到该手机号用户已经在该房屋中，需要该住户自行通过APP添加人脸信息")
                            .setLayoutId(com.dratavia.module_common_business.R.layout.common_multi_choose_dialog_style_1)
                            .setOnCancelListener("取消", object : GTDialog.OnCancelListener {
                                override fun onCancel() {
                                }
                            })
                            .setOnEnsureListener("确定", object : GTDialog.OnEnsureListener {
                                override fun onEnsure() {

                                }
                            })
                            .show()
                    }else{
                        // Otherwise the verification code is checked, and only a "true" answer
                        // goes on to upload and bind as a new record.
                        startRequest(
                            GTNetworkManager.getInstance().create(SafeGuardApiService::class.java).validateCode(
                                RequestParamsBuilder()
                                    .putString("mobile", mobile)
                                    .putString("authCode", authCode)
                                    .build()
                            ),
                            object : CommSubscriber<BaseResponse<String>>(mActivityCtx) {
                                override fun onResponse(response: BaseResponse<String>) {
                                    if("true" == response.data){
                                        bindUserFace(false)
                                    }else{
                                        ToastManager.getInstance(mActivityCtx).showToast("验证错误")
                                    }
                                }
                            })
                    }
                }
            })



    }


    /**
     * Does nothing until queryHouseList has filled the list.
     */
    private fun chooseRoom() {
        if (mHouseInfoList.isEmpty()) {
            return
        }
        housePicker = OptionsPickerBuilder(mActivityCtx,
            object : OnOptionsSelectListener {
                // options1 is the row index in mHouseInfoList. The chosen room sets mHouseId, and
                // its area name plus room name fills the house row.
                override fun onOptionsSelect(options1: Int, option2: Int, options3: Int, v: View?) {
                    var tx = mHouseInfoList[options1]
                    mHouseId = tx.roomId
                    requireView().findViewById<TextView>(R.id.txt_pass_house).setText("${tx.areaName}${tx.roomName}")
                    requireView().findViewById<TextView>(R.id.txt_pass_house)
                        .setTextColor(ContextCompat.getColor(mActivityCtx, R.color.color_main_font))

                }
            })
            .setLayoutRes(R.layout.comm_single_option_choose, object : CustomListener {
                override fun customLayout(v: View) {
                    val tvSubmit = v.findViewById<TextView>(R.id.tv_finish)
                    v.findViewById<TextView>(R.id.txt_cancel).setOnClickListener {
                        housePicker?.dismiss()
                    }
                    // returnData makes the picker deliver the current selection to onOptionsSelect
                    // before the dialog closes.
                    tvSubmit.setOnClickListener {
                        housePicker?.returnData()
                        housePicker?.dismiss()
                    }
                }
            })
            .build<Any>()

        // The picker is built for Any, so the room list is passed as List<Any>.
        housePicker?.setPicker(mHouseInfoList as List<Any>)
        housePicker?.show()

    }


    private fun queryHouseList() {
        startRequest(
            GTNetworkManager.getInstance().create(SafeGuardApiService::class.java).ownerHouseList(
                RequestParamsBuilder().build()
            ),
            object : CommSubscriber<BaseResponse<List<ApplicationRoomEntitiy>>>(
                mActivityCtx, "") {
                override fun onResponse(response: BaseResponse<List<ApplicationRoomEntitiy>>) {
                    // Only rooms where the user is "OWNER" are kept for the picker. The first kept
                    // room becomes the default selection and sets mHouseId, unless an existing
                    // entity was opened with a house id. Otherwise mHouseId stays as passed in the
                    // arguments.
                    mHouseInfoList.clear()
                    for (item in response.data) {
                        if ("OWNER" == item.customerType) {
                                mHouseInfoList.add(item)
                        }
                    }
                    if(!mHouseInfoList.isEmpty() && (mFaceUserEntity == null || mHouseId.isNullOrEmpty())){
                        var tx = mHouseInfoList[0]
                        requireView().findViewById<TextView>(R.id.txt_pass_house).setText("${tx.areaName}${tx.roomName}")
                        mHouseId = tx.roomId
                    }

                }
            })
    }

    /**
     * Counts down the resend delay on the send-code text, then restores the label and makes the
     * text clickable again.
     */
    inner class MyCount(millisInFuture: Long, countDownInterval: Long) :
        CountDownTimer(millisInFuture, countDownInterval) {
        override fun onTick(millisUntilFinished: Long) {
            // Whole seconds left, e.g. 59400 ms gives 59.
            val second = millisUntilFinished / 1000

            requireView().findViewById<TextView>(R.id.txt_send_code).setText("${second}秒")
            // The first tick can arrive with the full 60000 ms left, which would read 60, so that
            // value is shown as 59.
            if (second == (60).toLong()) {
                requireView().findViewById<TextView>(R.id.txt_send_code).setText("59秒")
            }
        }

        override fun onFinish() {
            requireView().findViewById<TextView>(R.id.txt_send_code).setText("获取验证码")
            requireView().findViewById<TextView>(R.id.txt_send_code).setClickable(true)
        }
    }

    /**
     * Checks the typed phone number and requests a face verification code for it. On success it
     * moves focus to the code field and starts the 60-second countdown.
     */
    private fun sendCode() {
        // The trim drops every leading and trailing char up to and including space, so control
        // characters are removed too.
        mobile = requireView().findViewById<DividerRelativeLayout>(R.id.dl_mobile).rightText.text.toString().trim { it <= ' ' }
        if (TextUtils.isEmpty(mobile)) {
            ToastManager.getInstance(mActivityCtx).showToast(resources.getString(R.string.username__can_not_null), 3)
            return
        }
        if (!mobile!!.isPhone()) {
            ToastManager.getInstance(mActivityCtx).showToast("请输入正确的手机号！", 3)
            return
        }
        val params = RequestParamsBuilder(1).putString("mobile", mobile).build()


        startRequest(
            GTNetworkManager.getInstance().create(LoginService::class.java).sendFaceCode(
                params
            ),
            object : CommSubscriber<BaseResponse<Any>>(mActivityCtx) {
                override fun onResponse(response: BaseResponse<Any>) {
                    ToastManager.getInstance(mActivityCtx).showToast(resources.getString(R.string.login_sendcode_sucess), 1)
                    requireView().findViewById<EditText>(R.id.edit_code).requestFocus()
                    mc = MyCount(60000, 1000)
                    mc?.start()
                    // Disabling the text blocks repeat requests until MyCount.onFinish enables it
                    // again.
                    requireView().findViewById<TextView>(R.id.txt_send_code).setClickable(false)
                }
            })
    }

    /**
     * Crops the picked image to a square under a circular overlay. The output is a new file in the
     * Crop cache dir, named by the current time in milliseconds so each crop gets its own file.
     */
    fun goToCrop(filePath: String) {
        val sourceUri = Uri.parse(filePath)
        val mDestinationUri = Uri.fromFile(File(SandboxManager.getCacheDir("Crop"), System.currentTimeMillis().toString() + ".jpeg"))


        val options = UCrop.Options()
        options.setToolbarTitle("选取照片")
        options.setHideBottomControls(true)
        options.setCircleDimmedLayer(true)
        options.setShowCropGrid(false)
        options.setShowCropFrame(false)
        options.setToolbarTitle("")
        // The crop is started against the host activity, so its result goes to the activity rather
        // than to this fragment.
        UCrop.of(sourceUri, mDestinationUri)
            .withAspectRatio(1F, 1F)
            .withOptions(options)
            .start(mActivityCtx as Activity)
    }

    /**
     * Cancelling the timer keeps onTick and onFinish from calling requireView after the view is
     * gone.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        mc?.cancel()
    }

    /**
     * On the crop-success event, shows the cropped file and, for an existing member, binds it at
     * once. The choose-photo event reopens the action sheet.
     */
    override fun onEvent(baseEvent: BaseEvent) {
        super.onEvent(baseEvent)
        if ("safeguawrdface_crop_face_success" == baseEvent.type) {
            // The path is read from the event's fliePath key and feeds both the preview and the
            // later upload.
            mPicLocalPath = baseEvent.params.get("fliePath") as String?
            view!!.findViewById<ImageView>(R.id.img_potrait).loadNetUrl(
                mActivityCtx,
                baseEvent.params.get("fliePath") as String?,
                RequestOptions().circleCrop()
            )
            if(isUserAdded){
                bindFace()
            }

        }else if("commonchoosePhoto" == baseEvent.type){
            chooseFacePhoto()
        }
    }


    /**
     * Wraps a string as a text/plain part for the multipart upload.
     */
    private fun toRequestBody(value: String): RequestBody {
        val body = RequestBody.create(MediaType.parse("text/plain"), value);
        return body;
    }



}
