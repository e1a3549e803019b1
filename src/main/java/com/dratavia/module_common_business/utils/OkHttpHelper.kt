/*
 * Wraps an OkHttpClient for asynchronous GET, JSON POST, multipart upload and file download.
 * Relative URLs are resolved against a base URL. Results go either to caller-supplied OkHttp
 * callbacks or, through UploadCallback and DownloadCallback, to CallbackManager by numeric id.
 * Upload and download read their settings from a JsonObject and report errParamsInvalid when those
 * are unusable. The shared default instance is built lazily, and its base URL comes from
 * AppConfig.serverUrl.
 */
package com.dratavia.module_common_business.utils

import com.google.gson.JsonObject
import com.dratavia.module_common_business.config.AppConfig
import com.sollenia.base.manager.CallbackManager
import com.sollenia.base.manager.SandboxManager
import com.sollenia.base.manager.TimerManager
import com.sollenia.base.util.GsonUtil
import java.io.File
import java.util.LinkedHashMap
import java.util.concurrent.TimeUnit
import okhttp3.Callback
import okhttp3.ConnectionPool
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody

class OkHttpHelper(http:OkHttpClient) {
    private var mHttp: OkHttpClient = http
    private var mBaseUrl: String = ""

    @Synchronized
    fun setBaseUrl(url:String) {
        mBaseUrl = url
    }
    @Synchronized
    private fun fixUrl(url:String) : String {
        if (mBaseUrl.isEmpty()) return url;
        if (url.isEmpty()) return mBaseUrl;
        return if (url.startsWith("http://") || url.startsWith("https://")) {
            url
        }else {
            "${mBaseUrl.trimEnd('/')}/${url.trimStart('/')}"
        }
    }

    /**
     * Produces "k1=v1&k2=v2" in map insertion order, with every key and value URL-encoded; the
     * leading '&' is trimmed, and a null or empty map gives "".
     */
    private fun makeQueryParameter(params:LinkedHashMap<String, String>?) : String {
        val s = if (params != null) {
            val sb = StringBuilder()
            for (p in params.entries) {
                sb.append("&" + java.net.URLEncoder.encode(p.key) + "=" + java.net.URLEncoder.encode(p.value))
            }
            sb.toString().trimStart('&')
        }else {
            ""
        }
        return s
    }

    /**
     * On each tick except the one flagged isLast, a blocking GET goes to the base URL. Any
     * response, whatever its status, counts as online, reports success and cancels the timer. An
     * exception just waits for the next tick. The isLast tick makes no request and reports
     * ERR_TIMEOUT.
     */
    fun checkOnline(callbackId:Int) {
        TimerManager.loop({t,isLast->
            if (isLast) {
                CallbackManager.fail(callbackId, "ERR_TIMEOUT", "服务器连接超时")
            }else {
                try {
                    mHttp.newCall(Request.Builder().url(mBaseUrl).get().build()).execute()
                    CallbackManager.success(callbackId)
                    TimerManager.cancel(t)
                }catch (e:Exception) {
                    // not reachable yet, try again on the next tick
                }

            }
        }, 500, 5, false)
    }

    fun get(url: String, callback: Callback) {
       get(url, null, callback)
    }

    fun get(url: String, params: LinkedHashMap<String, String>?, callback: Callback) {
        val queryParam = makeQueryParameter(params)
        // The '?' separator is added only when at least one query parameter exists.
        val finalUrl = "${fixUrl(url)}" + if (queryParam.isNotEmpty()) {
            "?${queryParam}"
        }else {
            ""
        }
        val request = Request.Builder().url(finalUrl).get().build()
        mHttp.newCall(request).enqueue(callback)
    }

    fun post(url: String, params: JsonObject?,callback: Callback) {
        val finalUrl = fixUrl(url)
        // A null or empty JsonObject falls through to a POST with a zero-length body and no media
        // type.
        if (params != null && params.size() > 0) {
            val contentType = MediaType.parse("application/json;charset=UTF-8")
            val body = RequestBody.create(contentType, params.toString())
            val request = Request.Builder().url(finalUrl)
                .addHeader("Content-Type", "application/json;charset:utf-8")
                .post(body)
                .build()
            mHttp.newCall(request).enqueue(callback)
        }else{
            val request = Request.Builder().url(finalUrl).post(RequestBody.create(null, ByteArray(0))).build()
            mHttp.newCall(request).enqueue(callback)
        }
    }

    /**
     * Both "url" and "path" must be present and non-empty. A missing key fails inside the try and
     * reports errParamsInvalid. The url is used as given, without fixUrl.
     */
    fun upload(params: JsonObject?, callbackId: Int) {
        if (params == null) {
            CallbackManager.errParamsInvalid(callbackId)
        }else{
            var url: String
            var file: File
            var fileName: String
            var mediaType: MediaType?
            try {
                url = params["url"].asString
                val path = params["path"].asString
                if (url.isEmpty()) {
                    CallbackManager.errParamsInvalid(callbackId)
                    return
                }else if(path.isEmpty()) {
                    CallbackManager.errParamsInvalid(callbackId)
                    return
                }
                file = File(path.replace("file://", ""))
                fileName = GsonUtil.getString(params["fileName"], file.name)
                // MediaType.parse returns null for a string it cannot parse, and the file part is
                // then sent without a content type.
                mediaType = MediaType.parse(GsonUtil.getString(params["mediaType"]))
            }catch (e:Exception) {
                CallbackManager.errParamsInvalid(callbackId)
                return
            }
            val body = MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("file", fileName, RequestBody.create(mediaType, file))
                .build()
            val request = Request.Builder().url(url).post(body).build()
            mHttp.newCall(request).enqueue(UploadCallback(callbackId))
        }
    }

    /**
     * The target is "filepath" when given; otherwise it is "path" (default "/download") plus
     * "filename" (default File(url).name, so ".../a/b.zip" gives "b.zip"). Both go through
     * SandboxManager.fillPlaceHolder with params. Any thrown message becomes the errParamsInvalid
     * detail.
     */
    fun download(params:JsonObject?, callbackId: Int) {
        var url: String
        var file: File
        try {
            if (params == null) {
                throw Exception("参数不能为空")
            }
            url = GsonUtil.getString(params["url"])
            if (url.isEmpty()) {
                throw Exception("")
            }
            val filepath = GsonUtil.getString(params["filepath"])
            if (filepath.isEmpty()) {
                val path = GsonUtil.getString(params["path"], "/download")
                val filename = GsonUtil.getString(params["filename"], File(url).name)
                file = File(SandboxManager.fillPlaceHolder(path,params), filename)
            }else{
                file = File(SandboxManager.fillPlaceHolder(filepath,params))
            }
        }catch (e:Exception) {
            CallbackManager.errParamsInvalid(callbackId, e.message ?: "")
            return
        }
        download(url, file, callbackId);
    }

    /**
     * Unlike upload, the url is resolved through fixUrl; DownloadCallback then writes the body to
     * file and reports progress.
     */
    fun download(url:String, file: File, callbackId: Int) {
        if (url.isEmpty()) {
            CallbackManager.errParamsInvalid(callbackId, "")
        }else {
            var finalUrl = fixUrl(url)
            var request = Request.Builder().url(finalUrl).get().build()
            mHttp.newCall(request).enqueue(DownloadCallback(callbackId, file))
        }
    }

    companion object {
        /**
         * Used as the log tag by OkHttpHelperLogger.
         */
        internal val TAG = OkHttpHelper::class.java.simpleName

        private var sDefault:OkHttpHelper? = null

        /**
         * The first access builds a client with 60-second connect, read and write timeouts and a
         * pool keeping up to 32 idle connections for 5 minutes. The base URL is read from
         * AppConfig.serverUrl only at that point, so later changes need setBaseUrl.
         */
        val default: OkHttpHelper
            get() {
                if (sDefault == null) {
                    val httpBuilder = OkHttpClient.Builder()
                        .connectTimeout(60, TimeUnit.SECONDS)
                        .readTimeout(60, TimeUnit.SECONDS)
                        .writeTimeout(60, TimeUnit.SECONDS)
                        .connectionPool(ConnectionPool(32, 5, TimeUnit.MINUTES))
                    val client = httpBuilder.build()
                    sDefault = OkHttpHelper(client)
                    sDefault!!.setBaseUrl(AppConfig.serverUrl)
                }
                return sDefault!!
            }
    }
}
