/*
 * Extracts a zip archive into a directory and reports the outcome through CallbackManager under
 * the caller's callback id. The JsonObject overload reads zipPath and dirPath, reports invalid
 * parameters at the first missing one, then fills placeholders in dirPath through SandboxManager
 * and calls the string overload. That overload streams the entries on a background thread and
 * passes each resolved path through checkInside before it writes anything.
 */
package com.sollenia.base.util

import com.google.gson.JsonObject
import com.sollenia.base.manager.CallbackManager
import com.sollenia.base.manager.SandboxManager
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.util.zip.ZipInputStream

object ZipUtil {
    val TAG: String = ZipUtil::class.java.simpleName

    fun unzip(params: JsonObject?, callbackId: Int) {
        val zipPath: String
        val dirPath: String
        try {
            if (params == null) {
                throw Exception("参数不能为空")
            }
            zipPath = GsonUtil.getString(params["zipPath"])
            if (zipPath.isEmpty()) {
                throw Exception("zipPath不能为空")
            }

            dirPath = GsonUtil.getString(params["dirPath"])
            if (dirPath.isEmpty()) {
                throw Exception("dirPath不能为空")
            }
        } catch (e: Exception) {
            // A null exception message is sent as an empty string.
            CallbackManager.errParamsInvalid(callbackId, e.message ?: "")
            return
        }

        unzip(
            zipPath,
            SandboxManager.fillPlaceHolder(dirPath, params),
            callbackId)
    }

    fun unzip(zipPath: String, dirPath: String, callbackId: Int) {
        if (zipPath.isEmpty() || dirPath.isEmpty()) {
            CallbackManager.errParamsInvalid(callbackId)
        } else {
            // The caller returns at once, and the result arrives later through the callback id.
            Thread {
                var zip: ZipInputStream? = null
                try {
                    zip = ZipInputStream(FileInputStream(zipPath))
                    while (true) {
                        // nextEntry returns null after the last entry, which ends the loop.
                        val entry = zip.nextEntry ?: break
                        var name = entry.name
                        if (entry.isDirectory) {
                            // Directory entry names end in a separator, so "a/b/" becomes "a/b".
                            name = name.substring(0, name.length - 1)
                            val folder = File(dirPath + File.separator + name)
                            checkInside(dirPath, folder)
                            folder.mkdirs()
                        } else {
                            val file = File(dirPath + File.separator + name)
                            checkInside(dirPath, file)
                            if (!file.exists()) {
                                file.parentFile.mkdirs()
                                file.createNewFile()
                            }
                            val out = FileOutputStream(file)
                            val buff = ByteArray(1024)
                            while (true) {
                                // The read covers only the current entry and returns -1 when that
                                // entry ends.
                                val len = zip.read(buff)
                                if (len <= 0) break
                                out.write(buff, 0, len)
                                out.flush()
                            }
                            out.close()

                        }
                    }
                    // Success is reported only after every entry has been written, and any
                    // exception (including checkInside's SecurityException) goes to errSystem.
                    CallbackManager.success(callbackId, dirPath)
                } catch (e: Exception) {
                    CallbackManager.errSystem(callbackId, e.message.toString())
                } finally {
                    try {
                        zip?.close()
                    } catch (e: Exception) {
                    }
                }
            }.start()
        }
    }

    // Rejects archive entries whose path would resolve outside the target directory
    private fun checkInside(dirPath: String, target: File) {
        val rootPath = File(dirPath).canonicalPath
        val targetPath = target.canonicalPath
        // The appended separator matters: with the root "/data/out", the path "/data/outside"
        // starts with the root but not with "/data/out/".
        if (targetPath != rootPath && !targetPath.startsWith(rootPath + File.separator)) {
            throw SecurityException("Entry is outside the target directory: $targetPath")
        }
    }
}
