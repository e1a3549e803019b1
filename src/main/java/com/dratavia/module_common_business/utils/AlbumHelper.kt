/*
 * Handles image requests that are identified by a callback id: picking through a dialog, taking a
 * photo, choosing from the gallery, saving a data URL under the DCIM folder, and encoding a file
 * as a JPEG data URL. Camera and gallery results both go into makeResult. On a background thread,
 * makeResult can compress each image and make a thumbnail, then it reports one JSON object with
 * file URIs and a failure count. Every outcome, including errors and cancellation, is sent through
 * the CallbackManager calls using callbackId rather than returned. The file work runs on new plain
 * threads, so those calls are made off the calling thread.
 */
package com.dratavia.module_common_business.utils

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.support.v7.app.AppCompatActivity
import com.blankj.utilcode.util.EncodeUtils
import com.blankj.utilcode.util.FileIOUtils
import com.blankj.utilcode.util.PathUtils
import com.github.salomonbrys.kotson.jsonObject
import com.github.salomonbrys.kotson.set
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.dratavia.module_common_business.view.PhotoActionSheetDialog
import com.sollenia.base.activity.CameraActivity
import com.sollenia.base.manager.CallbackManager
import com.sollenia.base.manager.CallbackManager.errParamsInvalid
import com.sollenia.base.manager.CallbackManager.errSystem
import com.sollenia.base.manager.CallbackManager.fail
import com.sollenia.base.manager.CallbackManager.progress
import com.sollenia.base.manager.CallbackManager.success
import com.sollenia.base.manager.SandboxManager
import com.sollenia.base.other.DataUrl
import com.sollenia.base.util.GsonUtil.getBoolean
import com.sollenia.base.util.GsonUtil.getDouble
import com.sollenia.base.util.GsonUtil.getInt
import com.sollenia.base.util.GsonUtil.getString
import com.yanzhenjie.album.Album
import id.zelory.compressor.Compressor
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object AlbumHelper {

    val TAG = AlbumHelper::class.java.simpleName

    /**
     * Shows the photo action sheet and passes it the raw params, callback id and permission code.
     * This method reports nothing through the callback id itself.
     */
    fun picker(activity: AppCompatActivity, params: JsonObject?, callbackId: Int, permissionCode: String) {
        PhotoActionSheetDialog()
                .initialize(params, callbackId, permissionCode)
                .show(activity.supportFragmentManager, null)
    }

    fun camera(activity: Activity, params: JsonObject?, callbackId: Int) {
        // The "front" flag goes straight to CameraActivity.show. A captured result becomes a
        // one-element path list, so it follows the same makeResult path as gallery picks.
        val front = (params?.get("front")).getBoolean()
        CameraActivity.show(activity, front, CallbackManager.build(object : CallbackManager.Callback {
            override fun onSuccess(result: Any?) {
                makeResult(activity, listOf("$result"), params, callbackId)
            }

            // Camera failures are forwarded with their own code and message, and makeResult is
            // skipped.
            override fun onFailed(code: String, message: String) {
                fail(callbackId, code, message)
            }
        }))
    }

    fun album(context: Context, params: JsonObject?, callbackId: Int) {
        var count = (params?.get("count")).getInt()
        // A count of zero or less is treated as 1, so both 0 and -3 open single-choice mode.
        if (count <= 0) count = 1
        // One image uses single choice, and larger counts use multiple choice capped at count.
        // Both modes hide the in-picker camera and send the chosen paths to makeResult.
        if (count == 1) {
            Album.image(context)
                    .singleChoice()
                    .camera(false)
                    .onResult { files ->
                        val list = ArrayList<String>()
                        for (albumFile in files) {
                            list.add(albumFile.path)
                        }
                        makeResult(context, list, params, callbackId)
                    }
                    .onCancel {
                        // Cancellation is reported as a failure with code CANCEL and a
                        // user-cancelled message.
                        fail(callbackId, "CANCEL", "用户取消")
                    }
                    .start()
        } else {
            Album.image(context)
                    .multipleChoice()
                    .selectCount(count)
                    .camera(false)
                    .onResult { files ->
                        val list = ArrayList<String>()
                        for (albumFile in files) {
                            list.add(albumFile.path)
                        }
                        makeResult(context, list, params, callbackId)
                    }
                    .onCancel {
                        fail(callbackId, "CANCEL", "用户取消")
                    }
                    .start()
        }
    }

    fun save(context: Context, dataUrl: String?, callbackId: Int) {
        // Null or empty input is rejected synchronously, before any thread starts.
        if (dataUrl.isNullOrEmpty()) {
            errParamsInvalid(callbackId, "参数不能为空")
            return
        }
        Thread(Runnable {
            val dataUrlObj = try {
                // A null parse result is turned into an exception, so both malformed input and
                // null end in the same errParamsInvalid report.
                DataUrl.parse(dataUrl) ?: throw NullPointerException()
            } catch (e: Exception) {
                errParamsInvalid(callbackId)
                return@Runnable
            }
            val name = SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(Date())
            // The file is named from the current time in yyyyMMdd_HHmmss form, with the extension
            // taken from the data URL's getSuffix. It is written to a subfolder of the external
            // DCIM path.
            val file = File(PathUtils.getExternalDcimPath(), "/examplecorp/$name${dataUrlObj.getSuffix()}")
            val isSuccess = FileIOUtils.writeFileFromBytesByChannel(file, dataUrlObj.data, true)
            if (isSuccess) {
                // The media scanner broadcast makes the new file visible to gallery apps. It is
                // sent only after the write succeeds.
                context.sendBroadcast(
                        Intent(
                                Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                                Uri.fromFile(file)
                        )
                )
                success(callbackId)
            } else {
                fail(callbackId, "FAILURE", "保存失败")
            }
        }).start()
    }

    fun toDataUrl(context: Context, params: JsonObject?, callbackId: Int) {
        // These are placeholder values. The try below either assigns both or returns, so the
        // thread never sees the placeholders.
        var file = File("")
        var quality = 0.0
        try {
            val path = params?.get("path").getString()
            file = File(path.replace("file://", ""))
            // A missing path or a directory throws into the catch and is reported as invalid
            // params.
            if (!file.exists() || !file.isFile) throw Exception()
            // Quality is normalized the same way as in makeResult: 0.6 becomes 60, 1 becomes 100,
            // 0 or a negative value becomes 100, and anything above 100 is clamped to 100.
            quality = (params?.get("quality")).getDouble(100.0)
            if (quality <= 0) {
                quality = 100.0
            } else if (quality <= 1) {
                quality *= 100
            }
            if (quality > 100) {
                quality = 100.0
            }
        } catch (e: Exception) {
            errParamsInvalid(callbackId)
            return
        }

        Thread(Runnable {
            try {
                val compressor = Compressor(context)
                // The image is re-encoded as JPEG in the Compressor cache dir only when quality is
                // below 100. At 100, the original file's bytes are encoded unchanged.
                if (quality < 100) {
                    compressor.setQuality(quality.toInt())
                }
                val src = if (quality < 100) compressor
                        .setCompressFormat(Bitmap.CompressFormat.JPEG)
                        .setDestinationDirectoryPath(SandboxManager.getCacheDir("Compressor"))
                        .compressToFile(file, file.nameWithoutExtension + ".jpg") else file
                val bytes = FileIOUtils.readFile2BytesByChannel(src.absolutePath)
                val string = EncodeUtils.base64Encode2String(bytes)
                // The output always carries the image/jpeg prefix.
                success(callbackId, "data:image/jpeg;base64," + string)
            } catch (e: Exception) {
                // Any read, compress or encode exception is reported as errSystem, and no partial
                // result is sent.
                errSystem(callbackId)
            }
        }).start()
    }

    /**
     * Post-processes camera and gallery results. The size limits and thumbnail limits apply only
     * when they are above zero.
     */
    private fun makeResult(context: Context, paths: List<String>, params: JsonObject?, callbackId: Int) {
        val maxHeight = (params?.get("maxHeight")).getInt()
        val maxWidth = (params?.get("maxWidth")).getInt()
        val thumbMaxHeight = (params?.get("thumbMaxHeight")).getInt()
        val thumbMaxWidth = (params?.get("thumbMaxWidth")).getInt()
        var quality = (params?.get("quality")).getDouble(100.0)
        // 取值范围：0 或 0.1-1 或 1-100
        if (quality <= 0) {
            quality = 100.0
        } else if (quality <= 1) {
            quality *= 100
        }
        if (quality > 100) {
            quality = 100.0
        }
        Thread(Runnable {
            var index = 0
            var failed = 0
            // failed is written again after the loop, because the value stored here is the initial
            // 0.
            val result = jsonObject(
                    "failed" to failed,
                    "list" to JsonArray()
            )
            for (img in paths) {
                index++
                try {
                    val json = jsonObject()
                    val src = File(img)
                    if (maxWidth > 0 || maxHeight > 0 || quality < 100) {
                        progress(callbackId, (paths.size * 100 / index).toInt(), "COMPRESSING", "正在压缩图片")
                        val compressor = Compressor(context)
                        if (maxHeight > 0) compressor.setMaxHeight(maxHeight)
                        if (maxWidth > 0) compressor.setMaxWidth(maxWidth)
                        if (quality < 100) compressor.setQuality(quality.toInt())
                        val dist = compressor
                                .setCompressFormat(Bitmap.CompressFormat.JPEG)
                                .setDestinationDirectoryPath(SandboxManager.getCacheDir("Compressor"))
                                .compressToFile(src, src.nameWithoutExtension + ".jpg")
                        json["img"] = "file://${dist.absolutePath}"
                    } else {
                        json["img"] = "file://$img"
                    }

                    // Thumbnails are made from the original source, not from the compressed image.
                    // They always use quality 90 and a _thumb.jpg suffix.
                    if (thumbMaxHeight > 0 || thumbMaxWidth > 0) {
                        progress(callbackId, (paths.size * 100 / (index.toDouble() + 0.5)).toInt(), "COMPRESSING", "正在生成缩略图")
                        val compressor = Compressor(context)
                        if (thumbMaxHeight > 0) compressor.setMaxHeight(thumbMaxHeight)
                        if (thumbMaxWidth > 0) compressor.setMaxWidth(thumbMaxWidth)
                        val dist = compressor
                                .setQuality(90)
                                .setCompressFormat(Bitmap.CompressFormat.JPEG)
                                .setDestinationDirectoryPath(SandboxManager.getCacheDir("Compressor"))
                                .compressToFile(src, src.nameWithoutExtension + "_thumb.jpg")
                        json["thumb"] = "file://${dist.absolutePath}"
                    }
                    // An image is added only after both steps succeed. Any exception skips that
                    // image and increments failed, so the list size plus failed equals paths.size.
                    result["list"].asJsonArray.add(json)
                } catch (e: Exception) {
                    failed++
                }
            }
            result["failed"] = failed
            // A single success carries the whole result, even when every image failed. For
            // example, 3 paths with 1 error give failed 1 and two list entries.
            success(callbackId, result)
        }).start()
    }
}
