/*
 * Reads whole files, from disk or from the app's assets, into byte arrays and deletes single
 * files. The readers return null instead of throwing when any exception occurs or when the stream
 * reports more than 10 MiB available. Each reader closes its stream in finally on every path. The
 * path and String overloads only delegate to the File and byte versions.
 */
package com.sollenia.base.util

import android.content.Context
import java.io.File
import java.io.FileInputStream
import java.io.InputStream

object FileUtil {

    fun load(path: String): ByteArray? {
        return load(File(path))
    }

    fun load(file: File): ByteArray? {
        var fis: FileInputStream? = null
        return try {
            fis = FileInputStream(file)
            // available() is taken as the size to read. 10 * 1024 * 1024 is 10,485,760 bytes;
            // anything larger returns null, and an empty file yields a zero-length array.
            val len = fis.available()
            if (len > 10 * 1024 * 1024) {
                try {
                    // The stream is closed here and again in finally. Any failure of either close
                    // is caught.
                    fis.close()
                } catch (e: Exception) {
                }
                return null
            }
            val buf = ByteArray(len)
            fis.read(buf)
            buf
        } catch (e: Exception) {
            null
        } finally {
            if (fis != null) {
                try {
                    fis.close()
                } catch (e: Exception) {
                }
            }
        }
    }

    fun loadFromAssets(context: Context, path: String): ByteArray? {
        var input: InputStream? = null
        return try {
            input = context.resources.assets.open(path)
            // The same size cap and null-on-failure rules as load apply here.
            val len = input!!.available()
            if (len > 10 * 1024 * 1024) {
                try {
                    input.close()
                } catch (e: Exception) {
                }
                return null
            }
            val buf = ByteArray(len)
            input.read(buf)
            buf
        } catch (e: Exception) {
            null
        } finally {
            if (input != null) {
                try {
                    input.close()
                } catch (e: Exception) {
                }
            }
        }
    }

    fun loadFromAssetsAsString(context: Context, path: String): String? {
        // A null read stays null. Otherwise the bytes are decoded as UTF-8.
        return loadFromAssets(context, path)?.toString(Charsets.UTF_8)
    }

    fun del(path: String): Boolean {
        return del(File(path))
    }

    fun del(file: File): Boolean {
        // Only regular files are deleted. A missing path or a directory gives false and is left
        // untouched.
        return if (!file.exists()) {
            false
        } else if (file.isFile) {
            file.delete()
        } else {
            false
        }
    }
}
