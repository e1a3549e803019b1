/*
 * Reads a photo from a path and names new photo files in the app's own storage.
 */
package com.sollenia.base.util

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Environment
import java.io.File

/**
 * Photo reading and new photo file names for PhotoFileUtil.
 */
object PhotoBitmapUtils {

    /** The decoded image, or null when the file is missing or not an image. */
    fun getBitmapFromPath(path: String): Bitmap? = BitmapFactory.decodeFile(path)

    /** Path of a new .jpg under the app's pictures folder (cache when there is none). */
    fun getPhotoFileName(context: Context): String {
        // getExternalFilesDir returns null when external storage is unavailable.
        val dir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES) ?: context.cacheDir
        dir.mkdirs()
        // Files are named by the current millisecond, so two calls within the same millisecond
        // return the same path.
        return File(dir, "IMG_${System.currentTimeMillis()}.jpg").absolutePath
    }
}
