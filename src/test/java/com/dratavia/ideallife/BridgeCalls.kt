/*
 * Helpers the bridge tests share. params builds the JSON a page sends, and call passes an action
 * through the page's jssdk and returns the immediate answer. result and await find the later
 * promise answer among the page's received messages by that answer's sessionId. qrPng and dataUrl
 * make QR images as input.
 */
package com.dratavia.ideallife

import android.graphics.Bitmap
import android.graphics.Color
import android.util.Base64
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonPrimitive
import com.google.zxing.BarcodeFormat
import com.google.zxing.qrcode.QRCodeWriter
import org.junit.Assert.assertTrue
import java.io.ByteArrayOutputStream

/** The page's params object. */
internal fun params(vararg pairs: Pair<String, Any>) = JsonObject().apply {
    // JsonElements go in as they are, numbers and booleans as JSON primitives, and anything else
    // as its string form. For example, "count" to 1 becomes the number 1, while a File becomes its
    // path text.
    pairs.forEach { (k, v) -> add(k, v as? JsonElement ?: if (v is Number) JsonPrimitive(v) else if (v is Boolean) JsonPrimitive(v) else JsonPrimitive("$v")) }
}

/**
 * A plain string becomes a JSON string, and a null p stays null, so the action gets no params.
 */
internal fun Page.call(action: String, p: Any? = null): JsonObject =
        jssdk(action, p as? JsonElement ?: p?.let { JsonPrimitive("$it") })

/** The promise's answer the page got for a call, or null while none came. */
internal fun Page.result(call: JsonObject): JsonObject? = received().lastOrNull {
    // lastOrNull takes the latest promise_result for the session, so a later answer to the same
    // call wins.
    it["type"]?.asString == "promise_result" && it["sessionId"].asInt == call["sessionId"].asInt
}

internal fun Page.await(call: JsonObject, ms: Long = 5000): JsonObject {
    // Pumps up to ms, 5000 by default, and fails with the call in the message if no answer came.
    assertTrue("no answer to $call", pumpUntil({ result(call) != null }, ms))
    return result(call)!!
}

/** The immediate answer's data. */
internal fun JsonObject.data(): JsonElement = this["data"]

/**
 * The encoder scales the code to side×side pixels. Set modules become black pixels and the rest
 * white, then the bitmap is compressed as a lossless PNG.
 */
internal fun qrPng(text: String, side: Int = 240): ByteArray {
    val matrix = QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, side, side)
    val bitmap = Bitmap.createBitmap(side, side, Bitmap.Config.ARGB_8888)
    for (y in 0 until side) for (x in 0 until side) bitmap.setPixel(x, y, if (matrix[x, y]) Color.BLACK else Color.WHITE)
    return ByteArrayOutputStream().also { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }.toByteArray()
}

/**
 * NO_WRAP keeps the Base64 on one line, so the URL holds no line breaks.
 */
internal fun dataUrl(png: ByteArray) = "data:image/png;base64," + Base64.encodeToString(png, Base64.NO_WRAP)
