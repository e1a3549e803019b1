/*
 * Every entry point ends in the private decode(LuminanceSource), which binarizes the source and
 * runs QRCodeReader. Image inputs first become ARGB pixel arrays through decodeBitmap, while
 * camera frames are cut to the search rectangle directly.
 */
package com.sollenia.base.qrcode

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import com.google.zxing.BinaryBitmap
import com.google.zxing.DecodeHintType
import com.google.zxing.LuminanceSource
import com.google.zxing.PlanarYUVLuminanceSource
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.common.HybridBinarizer
import com.google.zxing.qrcode.QRCodeReader
import com.sollenia.base.other.DataUrl

/**
 * QR decoding with ZXing: a camera luminance frame, an image file, or a data URL. Each returns
 * the text, or "" when no code is found.
 */
object QRCodeService {

    private const val MAX_SIDE = 2048

    /**
     * data holds a luminance (Y) plane of dataWidth x dataHeight; the code is searched in the
     * rectangle left/top/width/height, cut to the plane. type 1 is QR, the only one used.
     */
    fun decode(type: Int, dataWidth: Int, dataHeight: Int, left: Int, top: Int, width: Int, height: Int, data: ByteArray): String {
        // Clamping keeps the crop inside the plane: with dataWidth 640, left 600 and width 100
        // give l 600 and w 40, and left -20 becomes 0 with the width unchanged; a crop with no
        // area returns "".
        val l = left.coerceIn(0, dataWidth)
        val t = top.coerceIn(0, dataHeight)
        val w = width.coerceAtMost(dataWidth - l)
        val h = height.coerceAtMost(dataHeight - t)
        if (type != 1 || w <= 0 || h <= 0) return ""
        return decode(PlanarYUVLuminanceSource(data, dataWidth, dataHeight, l, t, w, h, false))
    }

    fun decodeFile(path: String): String {
        val options = BitmapFactory.Options()
        options.inJustDecodeBounds = true
        BitmapFactory.decodeFile(path, options)
        var sample = 1
        // Halves the decoded size until the longest side fits within 2048: a 5000 x 3000 image
        // takes sample 4 and decodes at 1250 x 750. An unreadable file leaves outWidth at -1, so
        // sample stays 1 and the bitmap comes back null.
        while (Math.max(options.outWidth, options.outHeight) / sample > MAX_SIDE) sample *= 2
        options.inJustDecodeBounds = false
        options.inSampleSize = sample
        return decodeBitmap(BitmapFactory.decodeFile(path, options))
    }

    fun decodeDataUrl(dataUrl: String): String {
        val url = DataUrl.parse(dataUrl) ?: return ""
        return decodeBitmap(BitmapFactory.decodeByteArray(url.data, 0, url.data.size))
    }

    private fun decodeBitmap(bitmap: Bitmap?): String {
        bitmap ?: return ""
        val pixels = IntArray(bitmap.width * bitmap.height)
        // The pixel array holds width * height ints, one row after another, with the stride equal
        // to the width.
        bitmap.getPixels(pixels, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height)
        return decode(RGBLuminanceSource(bitmap.width, bitmap.height, pixels))
    }

    private fun decode(source: LuminanceSource): String {
        return try {
            // TRY_HARDER trades speed for accuracy; not-found, checksum and format errors all come
            // back as "".
            QRCodeReader().decode(BinaryBitmap(HybridBinarizer(source)), mapOf(DecodeHintType.TRY_HARDER to true)).text ?: ""
        } catch (e: Exception) {
            ""
        }
    }
}
