/*
 * Picks camera preview and picture sizes whose aspect ratio is closest to the screen's, and maps
 * the display rotation to a preview rotation. Both size searches compare long-over-short ratios
 * from longOverShort. Each starts from sizes[0] with a tolerance of 1.0 and keeps the candidate
 * with the smallest difference. They differ only in which part of the list they scan.
 */
package com.sollenia.base.util

import android.hardware.Camera
import android.view.Surface
import android.view.WindowManager

object CameraUtil {
    fun getPreviewDegree(wm: WindowManager): Int {
        var degree = 0
        // 获得手机的方向
        val rotation = wm.defaultDisplay.rotation
        when (rotation) {
            // The result is (90 - rotation) mod 360. So ROTATION_0 gives 90, ROTATION_90 gives 0,
            // and ROTATION_180 gives -90, which becomes 270.
            Surface.ROTATION_0 -> degree = 90
            Surface.ROTATION_90 -> degree = 0
            Surface.ROTATION_180 -> degree = 270
            Surface.ROTATION_270 -> degree = 180
        }
        return degree
    }

    fun findBestPreviewSize(wm: WindowManager, sizes: List<Camera.Size>): Camera.Size {
        // Long side over short side, so a 1920x1080 display gives about 1.78 in either
        // orientation.
        val scale = longOverShort(wm.defaultDisplay.height, wm.defaultDisplay.width)

        // Starting at 1.0 means no size whose ratio is off by more than 1.0 is picked, and
        // sizes[0] stays. An empty list throws on sizes[0].
        var diff = 1.0

        var size = sizes[0]
        // i counts down from 4 and the loop breaks once it goes negative, so only the first five
        // sizes are compared.
        var i = 4
        //寻找最接近屏幕比例的预览尺寸  还可以过滤掉部分分辨率
        for (item in sizes.indices) {
            val width = sizes[item].width
            val height = sizes[item].height
            val newRatio = longOverShort(width, height)
            val newDiff = Math.abs(scale - newRatio)
            // With <=, a later size that ties the best difference replaces the earlier one.
            if (newDiff <= diff) {
                diff = newDiff
                size = sizes[item]
            }
            i--
            if (i < 0) {
                break
            }
        }
        return size

    }

    fun findBestPictureSize(wm: WindowManager, sizes: List<Camera.Size>): Camera.Size {
        val scale = longOverShort(wm.defaultDisplay.height, wm.defaultDisplay.width)

        var diff = 1.0

        var size = sizes[0]
        // Scans from the last size toward index 0. Because of <=, ties go to the lower index.
        var i = sizes.size - 1
        //从后往前寻找图片尺寸，宽度超过屏幕宽度 1.5 倍时停止
        while (i >= 0) {
            // Stops at the first size, counting from the end, that is wider than 1.5 times the
            // current display width. A 1080-pixel-wide display gives a cutoff of 1620. If the last
            // size is already wider, sizes[0] is returned unchecked.
            if (sizes[i].width > wm.defaultDisplay.width * 1.5) {
                break
            }
            // Both ratios are long side over short side, so the screen's orientation does not
            // matter.
            val newRatio = longOverShort(sizes[i].width, sizes[i].height)
            val newDiff = Math.abs(scale - newRatio)

            if (newDiff <= diff) {
                diff = newDiff
                size = sizes[i]
            }
            i--
        }
        return size

    }

    /**
     * A zero short side yields Infinity, so that size's difference can never win.
     */
    private fun longOverShort(a: Int, b: Int) = Math.max(a, b) * 1.0 / Math.min(a, b)
}
