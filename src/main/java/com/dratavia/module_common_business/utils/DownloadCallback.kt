/*
 * Streams a successful OkHttp response body into the given file and reports the outcome through
 * CallbackManager under callbackId. Transport errors and non-2xx status codes report ERR_NETWORK.
 * Exceptions while writing report errSystem. A completed copy reports the file's absolute path.
 */
package com.dratavia.module_common_business.utils

import com.sollenia.base.manager.CallbackManager
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response

internal class DownloadCallback(private val callbackId:Int, private val file:File) : Callback {

    override fun onFailure(call: Call, e: IOException) {
        CallbackManager.fail(callbackId, "ERR_NETWORK", "")
    }

    override fun onResponse(call: Call, response: Response) {
        if (!response.isSuccessful) {
            response.close()
            CallbackManager.fail(callbackId, "ERR_NETWORK", response.code().toString())
            return
        }
        var ins: InputStream? = null
        val buf = ByteArray(2048)
        var out: FileOutputStream? = null
        try {
            file.parentFile.mkdirs()
            if (file.exists()) file.delete()

            ins = response.body()!!.byteStream()
            val total = response.body()!!.contentLength()
            out = FileOutputStream(file)
            var sum:Long = 0L
            var lastProcess:Int = 0
            while (true) {
                val len = ins!!.read(buf);
                if (len < 0) break;
                out.write(buf, 0, len);
                sum += len;
                // Progress is a whole percentage of contentLength, truncated: for example, 1024 of
                // 4096 bytes gives (1024 * 100.0 / 4096).toInt() = 25.
                val process = (sum * 100.0f / total).toInt();
                // A progress event fires only when the integer percentage changes, not on every
                // 2048-byte chunk.
                if (lastProcess != process) {
                    lastProcess = process;
                    CallbackManager.progress(callbackId, process, "DOWNLOADING","");
                }
            }
            out.flush();
            CallbackManager.success(callbackId, file.absolutePath)
        }catch (e:Exception) {
            CallbackManager.errSystem(callbackId, e.message.toString())
        }finally {
            // Both streams are closed on every path, and errors from close are swallowed.
            try { ins?.close() }catch (e: IOException) { }
            try { out?.close() }catch (e: IOException) { }
        }
    }
}
