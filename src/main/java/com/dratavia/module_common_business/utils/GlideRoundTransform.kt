/*
 * A Glide bitmap transformation that paints the source through a clamped shader into a rounded
 * rectangle of the same size. equals, hashCode and the disk cache key all depend on the radius, so
 * Glide caches and reuses one result for each radius.
 */
package com.dratavia.module_common_business.utils

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapShader
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.Shader
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation
import java.security.MessageDigest

/**
 * Rounds the corners of a bitmap by a radius in pixels.
 */
class GlideRoundTransform(context: Context, private val radius: Int) : BitmapTransformation() {

    override fun transform(pool: BitmapPool, toTransform: Bitmap, outWidth: Int, outHeight: Int): Bitmap {
        // The output keeps the source size and ignores outWidth and outHeight. ARGB_8888 keeps an
        // alpha channel, so the area outside the rounded rectangle has nowhere to draw colour.
        val result = pool.get(toTransform.width, toTransform.height, Bitmap.Config.ARGB_8888)
        val paint = Paint(Paint.ANTI_ALIAS_FLAG)
        paint.shader = BitmapShader(toTransform, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP)
        val rect = RectF(0f, 0f, toTransform.width.toFloat(), toTransform.height.toFloat())
        Canvas(result).drawRoundRect(rect, radius.toFloat(), radius.toFloat(), paint)
        return result
    }

    override fun updateDiskCacheKey(messageDigest: MessageDigest) {
        // The key is ID followed by the radius, so radius 8 and radius 16 get separate disk cache
        // entries.
        messageDigest.update((ID + radius).toByteArray(CHARSET))
    }

    override fun equals(other: Any?): Boolean = other is GlideRoundTransform && other.radius == radius

    /**
     * Matches equals: equal radii always give equal hashes.
     */
    override fun hashCode(): Int = ID.hashCode() + radius

    companion object {
        private const val ID = "com.dratavia.module_common_business.utils.GlideRoundTransform"
    }
}
