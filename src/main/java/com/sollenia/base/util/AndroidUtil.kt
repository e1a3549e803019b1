/*
 * Two stateless Android helpers. One scans the package manager's list to report whether a package
 * is installed. The other turns a picture's EXIF orientation tag into a clockwise angle in
 * degrees. Both swallow failures and fall back to a default.
 */
package com.sollenia.base.util

import android.content.Context
import android.support.media.ExifInterface
import java.io.IOException

object AndroidUtil {
    fun isAppInstalled(context: Context, packageName: String): Boolean {
        try {
            // Flags 0 requests plain package info. Any exception from the lookup ends in false
            // instead of propagating.
            val packageInfoList = context.packageManager.getInstalledPackages(0)
            for (element in packageInfoList) {

                // The match ignores case, so "com.Foo.Bar" finds "com.foo.bar".
                if (element.packageName.equals(packageName, true)) {
                    return true
                }
            }
        } catch (e: Exception) {
        }
        return false
    }

    fun readPictureDegree(path: String): Int {
        var degree = 0
        try {
            val exifInterface = ExifInterface(path)
            // A missing tag reads as ORIENTATION_NORMAL. Normal, flipped and transposed values all
            // leave the angle at 0, as does a failed read.
            val orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)
            when (orientation) {
                ExifInterface.ORIENTATION_ROTATE_90 ->
                    degree = 90
                ExifInterface.ORIENTATION_ROTATE_180 ->
                    degree = 180
                ExifInterface.ORIENTATION_ROTATE_270 ->
                    degree = 270
            }
        } catch (e: IOException) {
            e.printStackTrace()
        }
        return degree
    }
}
