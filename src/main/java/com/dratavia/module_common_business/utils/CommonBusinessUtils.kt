/*
 * Connects native Android screens to a shared main web view, and adds small device helpers. Most
 * calls fetch the main web view from WebViewManager and do nothing when it is absent. Otherwise
 * they send an api name, a {"group": ...} origin object and an optional payload through
 * requestExec. Login works in two steps: getRuxinToken gets an auth code through the web view,
 * then trades it for a token whose bearer header is set on GTNetworkManager. Homepage items are
 * routed by goLink, goDetail and checkAuth, which end in navigatorVirtualWeb, openApplet or
 * NavRouter. The only mutable state in the object is lastClickTime, used by isFastClick.
 */
package com.dratavia.module_common_business.utils

import android.animation.Animator
import android.app.ActivityManager
import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.net.Uri
import android.provider.MediaStore

import com.alibaba.fastjson.JSONObject
import com.alibaba.fastjson.serializer.SerializerFeature
import com.blankj.utilcode.util.SPUtils
import com.github.salomonbrys.kotson.jsonObject
import com.github.salomonbrys.kotson.set
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonPrimitive
import com.dratavia.basiclib.toast.ToastManager
import com.dratavia.commonlib.utils.GsonUtils
import com.dratavia.commonservice.network.GTNetworkManager
import com.dratavia.module_common_business.CommSubscriber
import com.dratavia.module_common_business.R
import com.dratavia.module_common_business.UserInfoHelper
import com.dratavia.module_common_business.UserInfoManager
import com.dratavia.module_common_business.api.LoginService
import com.dratavia.module_common_business.api.UserInfoApiService
import com.dratavia.module_common_business.config.AppConfig
import com.dratavia.module_common_business.data.ApplicationDataEntity
import com.dratavia.module_common_business.data.UltraOauthModel
import com.dratavia.module_common_business.data.UserEntity
import com.dratavia.module_common_business.data.homepage.MainHomepageEntity
import com.dratavia.module_common_business.view.GTDialog
import com.dratavia.platform.network.RequestParamsBuilder
import com.dratavia.platform.network.entities.BaseResponse
import com.dratavia.platform.router.NavRouter
import com.sollenia.base.activity.BaseLibActivity
import com.sollenia.base.manager.CallbackManager
import com.sollenia.base.manager.WebViewManager
import com.sollenia.base.view.MrWebView
import com.umeng.analytics.MobclickAgent

import java.io.File

object CommonBusinessUtils {

    /**
     * Millisecond timestamp of the previous isFastClick call. It lives in a singleton object, so
     * every caller in the process shares one throttle window.
     */
    private var lastClickTime = 0L

    fun getMainSp(): SPUtils{
        // Every call asks for the same store name, so all callers read and write the same
        // preferences.
        return SPUtils.getInstance("BaseWebView_${MrWebView.Group.MAIN}_main")
    }

    /**
     * Requests an auth code from the main web view, forwarding params unchanged and passing only
     * the chosen group as the origin. With no main web view, neither callback method is ever
     * invoked.
     */
    fun getAuthCode(params: Any?, callBack: CallbackManager.Callback) {
        val WebView = WebViewManager.getMain()
        if (WebView != null) {
            var group = MrWebView.Group.NONE
            // Any params that are not a JsonObject, or an applyType outside the three listed
            // values, leave the group as NONE. A missing applyType also leaves the group as NONE.
            if (params is JsonObject){
                val applyType = params.get("applyType")
                when(applyType?.asString){
                    "INNER"->{
                        group = MrWebView.Group.INNER
                    }
                    "LIGHT"->{
                        group = MrWebView.Group.LIGHT
                    }
                    "ABROAD"->{
                        // ABROAD maps to OUTER, not to a group with a matching name.
                        group = MrWebView.Group.OUTER
                    }
                }
            }
            // For example, applyType "LIGHT" produces {"group":"LIGHT"} here.
            val from = jsonObject("group" to group.name)
            WebView.requestExec("api.auth", from, params, callBack)
        }
    }

    /**
     * With empty or null webInfo it shows a failure toast and finishes the activity, and success
     * never runs. Otherwise webInfo is parsed, an auth code is fetched through getAuthCode, and
     * the code is exchanged through LoginService. success receives the token model only after the
     * header and stored token are updated.
     */
    fun getRuxinToken(webInfo:String?,context: BaseLibActivity, success:(UltraOauthModel)->Unit){

        if (webInfo.isNullOrEmpty()){
            ToastManager.getInstance(context).showToast("授权登录失败")
            context.finish()
        }else{
            // This parsed object is reused later: the code is written into it and then read back
            // when the request map is built.
            val params = GsonUtils.fromJson2(webInfo, JsonObject::class.java)
            getAuthCode(params,object : CallbackManager.Callback{
                override fun onSuccess(body: Any?) {
                    // The body must be a JsonPrimitive, or the cast throws. Its string value is
                    // stored under "code" on the parsed webInfo object.
                    params["code"] = (body as JsonPrimitive).asString
                    // Inside this builder, params still means the outer JsonObject, because the
                    // new val is not in scope in its own initializer. So appId comes from webInfo
                    // and code from the value just stored. webInfo must contain appId, or reading
                    // it fails.
                    val params = RequestParamsBuilder()
                        .putString("grant_type","authorization_code")
                        .putString("scope","server")
                        .putString("appId", params["appId"].asString)
                        .putString("code", params["code"].asString)
                        .putString("code_type","shop")
                        .build()

                    context.startRequest(GTNetworkManager.getInstance().create(
                        LoginService::class.java).auth(params as MutableMap<String, String>?) ,object : CommSubscriber<UltraOauthModel>(context,""){
                        override fun onResponse(response: UltraOauthModel) {
                            // The header is set before success runs, so any request made from
                            // success already carries the bearer token. The token is also saved
                            // under "access_token".
                            GTNetworkManager.getInstance().addHeader("Authorization",RequestUtils.warpBearer(response.access_token))
                            UserInfoHelper.putString("access_token",response.access_token)
                            success(response)
                        }

                    })


                }

                // Unlike the empty-webInfo case, a failed code request only shows a toast. The
                // activity stays open and success is not called.
                override fun onFailed(code: String, message: String) {
                    super.onFailed(code, message)
                    ToastManager.getInstance(context).showToast("获取授权码失败")

                }
            })

        }
    }


    /**
     * 调用JS
     *
     * @param api        要调用的js方法
     * @param callBack   回调
     */
    fun doMainRequest(api: String, callBack: CallbackManager.Callback) {
        // Same as the params overload but sends no payload. It is a silent no-op without a main
        // web view.
        val WebView = WebViewManager.getMain()
        if (WebView != null) {
            val from = jsonObject("group" to MrWebView.Group.MAIN.name)
            WebView.requestExec(api, from, null, callBack)
        }
    }

    /**
     * 调用JS
     *
     * @param api        要调用的js方法
     * @param callBack   回调
     * @param params     参数
     */
    fun doMainRequest(api: String, callBack: CallbackManager.Callback?, params: Any) {
        // callBack may be null, which openApplet and navigatorVirtualWeb use for calls that expect
        // no reply.
        val WebView = WebViewManager.getMain()
        if (WebView != null) {
            val from = jsonObject("group" to MrWebView.Group.MAIN.name)
            WebView.requestExec(api, from, params, callBack)
        }
    }


    /**
     * Acts only when isRunningForeground reports false. It scans up to 100 running tasks and
     * brings the first one whose top activity belongs to this package to the front.
     */
    fun setTopApp(context: Context) {
        if (!isRunningForeground(context)) {
            val activityManager =
                context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
            /**获取正在运行的任务，把本应用的任务移到前台 */
            val appProcessInfoList =
                activityManager.getRunningTasks(100)
            for (appProcess in appProcessInfoList) {
                // A task whose topActivity is null makes the !! throw.
                if (appProcess.topActivity!!.packageName == context.packageName) {
                    // Flags are 0. The method returns after the first match, so at most one task
                    // is moved.
                    activityManager.moveTaskToFront(appProcess.id, 0)
                    return
                }
            }
        }
    }


    /**
     * 程序是否在前台运行
     */
    fun isRunningForeground(context: Context): Boolean {
        // Returns true only when some process is IMPORTANCE_FOREGROUND and has this app's main
        // process name. Extra processes of the app with other names do not count.
        val activityManager =
            context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        /**获取Android设备中所有正在运行的App */
        val appProcessInfoList =
            activityManager.runningAppProcesses
        for (appProcess in appProcessInfoList) {
            if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                && appProcess.processName == context.applicationInfo.processName
            ) {
                return true
            }
        }
        return false
    }


    /**
     * Scans every installed package for an exact, case-sensitive package-name match. A null list
     * gives false.
     */
    fun isApplicationAvilible(context: Context, appPackageName: String): Boolean {
        val packageManager = context.packageManager// 获取packagemanager
        val pinfo = packageManager.getInstalledPackages(0)// 获取所有已安装程序的包信息
        if (pinfo != null) {
            val length = pinfo.size
            for (i in 0 until length) {
                val pn = pinfo[i].packageName
                if (appPackageName == pn) {
                    return true
                }
            }
        }
        return false
    }

    /**
     * 打开小程序的方法
     */
    fun openApplet(path:String?, query:JsonObject?) {
        // Sets the opened-from-native flag just before sending {"path","query"} through
        // api.navigator. The flag is set only when a main web view exists.
        val WebView = WebViewManager.getMain()
        if (WebView != null) {
            val params = jsonObject("path" to path, "query" to query)
            AppConfig.setOpenAppletFromNative(true)
            doMainRequest("api.navigator", null, params)
        }
    }

    /**
     * 打开Virtual的WebView并跳转到指定路径
     */
    fun navigatorVirtualWeb(context: Context, path:String?) {
        // Defaults to pop and replace with no query, so the request carries type "1" and the
        // /gt/virtual screen is opened.
        navigatorVirtualWeb(context,path,true,true,null)
    }

    fun navigatorVirtualWeb(
        context: Context,
        path: String?,
        isPop:Boolean,
        isReplace:Boolean,
        query: JsonObject?
    ) {
        val WebView = WebViewManager.getMain()
        if (WebView != null) {
            // `or` evaluates both flags. Type "1" is added when either is true. For example,
            // isPop=false and isReplace=true sends type "1" but opens no screen.
            var params = if (isPop or isReplace){
                jsonObject("path" to path, "type" to "1", "query" to query)
            }else{
                jsonObject("path" to path, "query" to query)
            }
            // Both branches send the same request. Only isPop decides whether the /gt/virtual
            // route is also opened after the request is sent.
            if(isPop){
                doMainRequest("api.navigator", null, params)
                NavRouter.getInstance().toUri(context, "/gt/virtual")
            } else{
                doMainRequest("api.navigator", null, params)
            }
        }
    }

    /**
     * Returns true when less than 500 ms have passed since the previous call. The timestamp is
     * updated in both cases. Example: calls at t=0, 300 and 1000 give false, true and false,
     * because the gaps are 300 < 500 and then 700 ≥ 500.
     */
    fun isFastClick(): Boolean {
        val time = System.currentTimeMillis()
        val timeD = (time - lastClickTime)
        if (timeD < 500) {
            lastClickTime = time
            return true
        }
        lastClickTime = time
        return false
    }

    /**
     * 友盟自定义参数的统计
     */
    fun umengClickParamEvent(context: Context, eventId: String, paramKey:String,paramValue:Any) {
        // Each call reports exactly one key/value pair for the event.
        val mobParams: MutableMap<String, Any> = HashMap()
        mobParams[paramKey] = paramValue
        MobclickAgent.onEventObject(context,eventId, mobParams)
    }

    /**
     * Supplies empty start, cancel and repeat callbacks, so subclasses only implement
     * onAnimationEnd.
     */
    abstract class OnAnimationEndListener : Animator.AnimatorListener {
        override fun onAnimationStart(animation: Animator?) {}
        override fun onAnimationCancel(animation: Animator?) {}
        override fun onAnimationRepeat(animation: Animator?) {}
    }

    /**
     * 获取本地图片的content uri，不在媒体库中时插入
     */
    fun getImageContentUri(context: Context, imageFile: File): Uri? {
        val filePath = imageFile.absolutePath
        val cursor: Cursor? = context.contentResolver.query(
            MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
            arrayOf(MediaStore.Images.Media._ID),
            MediaStore.Images.Media.DATA + "=? ",
            arrayOf(filePath),
            null
        )
        if (cursor != null && cursor.moveToFirst()) {
            val id: Int = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID))
            val baseUri = Uri.parse("content://media/external/images/media")
            cursor.close()
            return Uri.withAppendedPath(baseUri, "" + id)
        } else {
            cursor?.close()
            // The inserted row contains only the DATA path, and the result of insert is returned
            // directly.
            if (imageFile.exists()) {
                val values = ContentValues()
                values.put(MediaStore.Images.Media.DATA, filePath)
                return context.contentResolver.insert(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values
                )
            } else {
                return null
            }
        }
    }

    /**
     * 获取用户信息
     */
    fun getUserInfo(callBack: CallbackManager.Callback) {
        // Asks the main web view for user data under the MAIN group with no payload.
        val WebView = WebViewManager.getMain()
        if (WebView != null) {
            val from = jsonObject("group" to MrWebView.Group.MAIN.name)
            WebView.requestExec("api.user", from, null, callBack)
        }
    }

    fun doFileUpload(callBack: CallbackManager.Callback, path: String) {
        val params = JsonObject()
        // The upload target is the configured server URL with a fixed storage path appended. The
        // local file path travels as "path" next to it.
        params.addProperty("url", AppConfig.getServerUrl() + "/zuul/storage/file/upload")
        params.addProperty("path", path)
        OkHttpHelper.default
            .upload(params, CallbackManager.build(callBack))
    }

    /**
     * 获取用户项目信息
     */
    fun getUserProject(callBack: CallbackManager.Callback) {
        // Same as doMainRequest with api.project, so nothing is sent without a main web view.
        doMainRequest("api.project", callBack)
    }

    fun executeActionCallback(action: String, data: Any) {
        val WebView = WebViewManager.getMain()
        // Passes the action and data to the main web view's session callback. This does nothing
        // when the view is absent.
        WebView?.executeSessionCallback(action, data)
    }


    /**
     * 更新需要的用户信息
     */
    fun refreshRuxinCustomInfo(accessToken:String?, activity: BaseLibActivity, onSuccess: () -> Unit) {
        // Sends an empty parameter map through the same GTNetworkManager whose Authorization
        // header getRuxinToken sets. On a response, the user record is saved and then onSuccess
        // runs. Other outcomes are left to CommSubscriber, and onSuccess is not called.
        activity.startRequest(
            GTNetworkManager.getInstance().create(UserInfoApiService::class.java)
                .getUserInfo(
                    RequestParamsBuilder().build() as MutableMap<String, Any>?
                ),
            object : CommSubscriber<BaseResponse<UserEntity>>(activity) {
                override fun onResponse(response: BaseResponse<UserEntity>) {
                    val mUserVo = response.data
                    UserInfoManager().saveUserVo(mUserVo)
                    onSuccess()
                }
            }
        )
    }

    /**
     * 更新需要的用户信息（门禁）
     */
    fun refreshRuxinDoorCustomInfo(accessToken:String?, activity: BaseLibActivity, onSuccess: () -> Unit) {
        // Same flow against the door endpoint. Its result overwrites the same saved user record as
        // refreshRuxinCustomInfo.
        activity.startRequest(
            GTNetworkManager.getInstance().create(UserInfoApiService::class.java)
                .getDoorUserInfo(
                    RequestParamsBuilder().build() as MutableMap<String, Any>?
                ),
            object : CommSubscriber<BaseResponse<UserEntity>>(activity) {
                override fun onResponse(response: BaseResponse<UserEntity>) {
                    val mUserVo = response.data
                    UserInfoManager().saveUserVo(mUserVo)
                    onSuccess()
                }
            }
        )
    }


    /**
     * Routes a homepage cell in order. jumpType "0" opens the rich-text page. Otherwise an empty
     * urlType opens item.url as an applet. Otherwise urlType picks the branch, and values not
     * listed below do nothing.
     */
    fun goLink(context: Context, item: MainHomepageEntity.WidgetTotalEntity.CellWidgetEntity) {

        val jumpType = item.jumpType
        if ("0" == jumpType) {
            // fastjson writes every field, with null fields kept and null strings written as "".
            // Gson then parses that into a JsonElement, so "detail" holds the whole item.
            val query = jsonObject("detail" to GsonUtils.fromJson2(JSONObject.toJSONString(item, SerializerFeature.WriteMapNullValue, SerializerFeature.WriteNullStringAsEmpty),JsonElement::class.java))
            navigatorVirtualWeb(
                context,
                "/commonRichText",
                true,
                true,
                query
            )
        } else if (item.urlType.isNullOrEmpty()) {
            NavRouter.getInstance().toAppletUri(context, item.url, null, null, {}, {})
        } else {
            // In this branch urlType is non-empty, so urlType2 takes item.urlType.
            val urlType2 = if (item.urlType.isNullOrEmpty()) {
                item.applyType ?: ""
            } else {
                item.urlType ?: ""
            }

            when (urlType2) {
                //内部小程序跳转
                "APPLY" -> {
                    // The item is passed as the app with a null applet. In checkAuth, a TOURIST
                    // guest therefore returns without opening anything.
                    val user = AppConfig.getApplicationUser()
                    checkAuth(user, item, null,context)
                }

                // APP外部跳转
                "OUTERURL" ->{
                    // Null url or title becomes "". The map is sent as a JSON string under
                    // EXTRA_PARAMS to the /gt/link route.
                    val params = hashMapOf<String,String>()
                    params["url"] = item.url ?: ""
                    params["title"] = item.title ?: ""
                    NavRouter.getInstance().withString("EXTRA_PARAMS", com.dratavia.commonlib.utils.GsonUtils.toJson(params)).toUri(context, "/gt/link")
                }

                //内部原生功能跳转
                "INNERINPUT" ->
                    if (item.url.isNullOrEmpty().not()) {
                        // URLs containing neither marker open directly in the virtual web view.
                        // URLs containing either marker are parsed by goDetail, and an empty URL
                        // does nothing.
                        if (item.url!!.contains("/circleTopicDetail")
                                .not() && item.url!!.contains("/marketDetail").not()
                        ) {
                            navigatorVirtualWeb(
                                context,
                                item.url,
                                true, true, null
                            )
                        } else goDetail(item.url!!,context)
                    }

                "RICHTEXT" -> {
                    // NEWS passes the URL as "detail". NOTICE puts the item id into the path
                    // query. Any other child type opens /rich with "detailUrl".
                    if ("NEWS" == item.urlTypeChild) {
                        val query = jsonObject("detail" to item.url)
                        navigatorVirtualWeb(
                            context,
                            "/infodetail",
                            true,
                            true,
                            query
                        )
                    } else if ("NOTICE" == item.urlTypeChild) {
                        navigatorVirtualWeb(
                            context,
                            "/noticeDetail?detailId=${item.id}",
                            true,
                            true,
                            null
                        )
                    } else {
                        val query = jsonObject("detailUrl" to item.url)
                        navigatorVirtualWeb(
                            context,
                            "/rich",
                            true,
                            true,
                            query
                        )
                    }
                }
            }
        }

    }

    /**
     * 去详情
     */
    private fun goDetail(url:String,context: Context) {
        // Needs exactly three segments after splitting on "/". For example, "/marketDetail/7"
        // splits into "", "marketDetail" and "7", which opens /listDetail with id "7" and origin
        // "market". Any other shape does nothing.
        val s: List<String> = url.split("/")
        if (s.size == 3) {
            when (s[1]) {
                "circleTopicDetail" -> {
                    val query = jsonObject("id" to s[2], "origin" to "biKan")
                    navigatorVirtualWeb(context, "/listDetail", true, true, query)
                }
                "marketDetail" -> {
                    val query = jsonObject("id" to s[2], "origin" to "market")
                    navigatorVirtualWeb(context, "/listDetail", true, true, query)
                }
            }

        }
    }

    /**
     * APPLY opens the miniapp path with the item's urlSchemes as the query. INNERINPUT and all
     * other types do nothing.
     */
    fun doJumpLink(context: Context, data: MainHomepageEntity.AppletEntity) {
        when (data.applyType) {
            "APPLY" -> {
                val query = jsonObject("urlSchemes" to data.urlSchemes)
                navigatorVirtualWeb(context, "dratavia://miniapp", true, true, query)
            }
            "INNERINPUT" -> {
            }
        }
    }


    /**
     * Returns false right after showing the dialog and does not wait for the user's choice.
     * Choosing "是" opens the /login virtual page.
     */
    fun isLoginStatus(context: Context): Boolean {
        return if (!AppConfig.isLogin) {
            GTDialog.Builder(context)
                .setTitle("是否去登录页登录")
                .setLayoutId(R.layout.common_multi_dialog)
                .setOnCancelListener(
                    "否"
                ) {}
                .setOnEnsureListener(
                    "是",
                    GTDialog.OnEnsureListener {
                        navigatorVirtualWeb(context, "/login", true, true, null)
                    }).show()
            false
        } else true
    }

    /**
     * A null user returns at once, and the app item is preferred over the applet as the data. An
     * empty account type opens only TOURIST applets and otherwise shows the login dialog. Owner,
     * company, owner-plus-company and registered accounts open any data as an applet. VISITOR
     * opens only TOURIST applets and otherwise asks for login. Other account types do nothing.
     */
    fun checkAuth(
        user: ApplicationDataEntity.ApplicationUserInfoEntity?,
        app: MainHomepageEntity.WidgetTotalEntity.CellWidgetEntity?,
        applet: MainHomepageEntity.AppletEntity?,
        context: Context
    ) {

        if (user == null)
            return
        //1.OWNER_ACCOUNT - "业主"
        //2.COMPANY_ACCOUNT - "企业用户"
        //3.REGISTERED_ACCOUNT - "受邀注册"
        //4.VISITOR - "访客"
        //5.OWNER_COMPANY_ACCOUNT - "业主+公司"

        val userType = user.accountType?:""
        // 小程序申请条件为业主、为公司
        val owner = "OWNER_ACCOUNT" == userType
        val work = "COMPANY_ACCOUNT" == userType
        val ownerAndcompany = "OWNER_COMPANY_ACCOUNT"==userType
        // Any exception here is printed and swallowed, so the caller gets no signal and no dialog
        // is shown.
        try {  //防止空指针
            var data: Any? = null
            if (app != null) data = app
            else if (applet != null) data = applet
            // Data is converted to a JsonObject so applyUserType can be read whether the source is
            // an app item or an applet. With an empty type, none of the branches below match
            // afterwards.
            if (userType.isEmpty() && data != null) {
                val strJson = com.blankj.utilcode.util.GsonUtils.toJson(data)
                val dataObject = com.blankj.utilcode.util.GsonUtils.fromJson(strJson, JsonObject::class.java)
                if (dataObject.has("applyUserType") && !dataObject["applyUserType"].isJsonNull) {

                    //小程序申请人条件为游客可查看
                    if ("TOURIST" == dataObject["applyUserType"].asString) {
                        if (applet != null) {
                            val query = jsonObject("app" to dataObject)
                            openApplet("dratavia://miniapp", query)
                        }
                        return
                    }
                }
                //登录
                showLoginDialg(context)
            }

            // Owner and company accounts open the applet as registered accounts do.
            if (owner || work || ownerAndcompany || "REGISTERED_ACCOUNT" == userType) {
                //业主
                //注册
                //可查看到申请页面
                if (data != null) {
                    val strJson = com.blankj.utilcode.util.GsonUtils.toJson(data)
                    val dataObject = com.blankj.utilcode.util.GsonUtils.fromJson(strJson, JsonObject::class.java)
                    val query = jsonObject("app" to dataObject)
                    openApplet("dratavia://miniapp", query)
                }

            } else if ("VISITOR" == userType && data != null) {
                //未注册用户
                val strJson = com.blankj.utilcode.util.GsonUtils.toJson(data)
                val dataObject = com.blankj.utilcode.util.GsonUtils.fromJson(strJson, JsonObject::class.java)
                // If applyUserType is absent, get returns null and this check throws. The catch
                // below then ends the method quietly.
                if (!dataObject.get("applyUserType").isJsonNull && "TOURIST" == dataObject["applyUserType"].asString) {
                    if (applet == null) {
                        showLoginDialg(context)
                    } else {
                        val query = jsonObject("app" to dataObject)
                        openApplet("dratavia://miniapp", query)
                    }
                    return
                }
                //登录
                showLoginDialg(context)
            }
        } catch (e: Exception) {
            e.printStackTrace() //打印错误详情
        }
    }

    /**
     * Same dialog as in isLoginStatus. "否" does nothing, and "是" opens /login with pop and
     * replace.
     */
    fun showLoginDialg(context: Context) {
        GTDialog.Builder(context)
            .setTitle("是否去登录页登录")
            .setLayoutId(R.layout.common_multi_dialog)
            .setOnCancelListener(
                "否"
            ) {}
            .setOnEnsureListener(
                "是",
                GTDialog.OnEnsureListener {
                    navigatorVirtualWeb(context, "/login", true, true, null)
                }).show()
    }

    /** The app's version, e.g. "2.1.3(213)". */
    fun getVersionStr(): String =
        "${com.dratavia.ideallife.BuildConfig.VERSION_NAME}(${com.dratavia.ideallife.BuildConfig.VERSION_CODE})"
}
