/*
 * Rewrites a photo so its pixels carry the rotation its EXIF tag asks for. The angle comes from
 * AndroidUtil.readPictureDegree, and the bitmap is loaded through PhotoBitmapUtils.
 * rotaingImageView turns it and savePhotoToSD writes it as JPEG. When the path is empty, loading
 * gives nothing or saving fails, the original path is returned instead. The source bitmap is
 * recycled once rotated and the rotated one once saved.
 */
package com.sollenia.base.util

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Matrix
import android.text.TextUtils
import java.io.FileOutputStream

/**
 * 保存图片方法
 */
object PhotoFileUtil {
    /**
     * 读取图片并重新保存
     * @param originpath 原图路径
     * @param context 上下文对象
     * @return 保存后的图片路径，失败时返回原图路径
     */

    fun amendRotatePhoto(originpath: String, context: Context, isReplaceFile: Boolean): String? {
        // Passes isCompress as false and leaves the choice of target file to the caller. The
        // two-argument form below always writes a new file.
        return amendRotatePhoto(originpath, context, false, isReplaceFile)
    }

    fun amendRotatePhoto(originpath: String, context: Context): String? {
        return amendRotatePhoto(originpath, context, false, true)
    }
    /**
     * 读取图片并重新保存
     * @param originpath 原图路径
     * @param context 上下文对象
     * @param isReplaceFile true 保存为新文件，false 覆盖原文件
     * @return 保存后的图片路径，失败时返回原图路径
     */
    fun amendRotatePhoto(originpath: String, context: Context, isCompress: Boolean, isReplaceFile: Boolean): String? {
        // An empty path comes back as is, before any EXIF read.
        if (TextUtils.isEmpty(originpath)) {
            return originpath
        }
        var mbitmap: Bitmap? = null

        //取得图片旋转角度
        val minit = AndroidUtil.readPictureDegree(originpath)
        // The elvis only catches a failed load. rotaingImageView never returns null, so a loaded
        // bitmap always goes on to be saved.
        mbitmap = PhotoBitmapUtils.getBitmapFromPath(originpath)?.let { rotaingImageView(minit, it) } ?: return originpath
        mbitmap?.let {
            //保存修改后的图片并返回保存后的图片路径
            return savePhotoToSD(it, originpath, context, isReplaceFile) ?: originpath
        }
        return originpath
    }

    fun rotaingImageView(angle: Int, bitmap: Bitmap): Bitmap {//bitmap原图
        var returnBm: Bitmap? = null
        val matrix = Matrix()
        // The rotation is about the origin, but createBitmap sizes the result to the turned
        // bounds. At 90 degrees a 4000x3000 image comes back 3000x4000.
        matrix.postRotate(angle.toFloat())
        try {
            returnBm = Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height,
                    matrix, true)
        } catch (e: OutOfMemoryError) {
        }

        // If memory ran out, the unrotated source is handed back.
        if (returnBm == null) {
            returnBm = bitmap
        }
        // createBitmap may return the source itself. The source is recycled only when a distinct
        // bitmap was made.
        if (bitmap != returnBm) {
            bitmap.recycle()
        }
        return returnBm
    }

    /**
     * 保存图片并返回进行保存后的图片路径
     */

    fun savePhotoToSD(mbitmap: Bitmap?, originpath: String, context: Context, isReplaceFile: Boolean): String? {
        var outStream: FileOutputStream? = null
        mbitmap ?: return originpath
        val fileName = if (isReplaceFile) {
            PhotoBitmapUtils.getPhotoFileName(context)
        } else {
            // An empty path is rejected only when it would be the overwrite target.
            if (TextUtils.isEmpty(originpath)) {
                return originpath
            } else {
                originpath
            }
        }


        try {
            outStream = FileOutputStream(fileName)
            //质量参数 100 为最高质量
            mbitmap.compress(Bitmap.CompressFormat.JPEG, 100, outStream)
        } catch (e: Exception) {
            e.printStackTrace()
            // null marks a failed write. The finally block still runs first.
            return null
        } finally {
            try {
                outStream?.close()
                // The bitmap is recycled whether the write worked or not, so the caller must not
                // draw it after this call.
                mbitmap.recycle()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        return fileName
    }

}
