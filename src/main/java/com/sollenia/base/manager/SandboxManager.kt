/*
 * Builds file paths under the app's internal cache folder and turns paths that carry a sandbox or
 * cache placeholder into real paths, using values from a JSON object.
 */
package com.sollenia.base.manager

import com.blankj.utilcode.util.PathUtils
import com.google.gson.JsonObject
import com.sollenia.base.util.GsonUtil
import java.io.File

object SandboxManager {

    const val LOCALHOST_CACHE = "http://cache.localhost"
    const val LOCALHOST_SANDBOX = "http://sandbox.localhost"

    const val PLACEHOLDER_SANDBOX = "{SANDBOX}"
    const val PLACEHOLDER_CACHE = "{CACHE}"

    // each read yields the current value and advances the counter
    private var mCount = 0
        get() = field++

    fun getCacheDir(dirName: String = ""): String {
        var dir = PathUtils.getInternalAppCachePath() + "/SandboxManager/"
        if (dirName.isNotEmpty()) {
            // Leading slashes or backslashes are trimmed so the name nests under the base folder,
            // and mkdirs then creates the whole chain.
            dir += File.separator + dirName.trimStart('/', '\\')
        }
        return File(dir).apply {
            mkdirs()
        }.absolutePath
    }

    fun buildNewCacheFilePath(extension: String): String {
        var path = getCacheDir()
        // The name is the time in milliseconds plus the counter, so two calls in the same
        // millisecond still differ. Extension "png" gives "<cache>/<millis>-0.png" and then
        // "-1.png". Only the path is built; no file is created.
        path += String.format("/%d-%d", System.currentTimeMillis(), mCount)
        if (extension.isNotEmpty()) {
            if (!extension.startsWith(".")) {
                path += "."
            }
            path += extension
        }
        return path
    }

    fun fillPlaceHolder(path: String, params: JsonObject?): String {
        var outPath = path
        params?.let {
            val root = GsonUtil.getString(it[PLACEHOLDER_SANDBOX])
            if (root.isNotEmpty() && outPath.contains(PLACEHOLDER_SANDBOX)) {
                outPath = outPath.replace(PLACEHOLDER_SANDBOX, root)
            } else {
                val cache = GsonUtil.getString(it[PLACEHOLDER_CACHE])
                if (cache.isNotEmpty()) {
                    outPath = if (outPath.contains(PLACEHOLDER_CACHE)) {
                        outPath.replace(PLACEHOLDER_CACHE, cache)
                    } else {
                        File(cache, path).absolutePath
                    }
                }
            }
        }
        return outPath
    }

}
