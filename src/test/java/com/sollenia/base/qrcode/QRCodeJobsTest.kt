/*
 * Checks QR decoding through every entry point of QRCode: image files and data URLs answered
 * asynchronously, and two camera screens fed synthetic preview frames. Each path reports through a
 * CallbackManager id built from an Answer, which records either the decoded result or the failure
 * code. waitFor polls those answers while idling the main looper, because decoding runs off the
 * test thread. PNGs and camera frames are both drawn from the same QRCodeWriter matrix of one URL,
 * so every success must return that exact text.
 */
package com.sollenia.base.qrcode

import android.Manifest
import android.app.Application
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.hardware.Camera
import android.os.Looper
import android.util.Base64
import android.view.View
import cn.bingoogolapple.qrcode.zxing.ZXingView
import com.google.zxing.BarcodeFormat
import com.google.zxing.qrcode.QRCodeWriter
import com.sollenia.base.R
import com.sollenia.base.manager.CallbackManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.ByteArrayOutputStream
import java.io.File

/** QR codes read from files, data URLs and camera frames, as the JS bridge and the home page ask. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class QRCodeJobsTest {
    /**
     * Every generated code encodes this string, and every successful decode must return it
     * unchanged.
     */
    private val text = "https://h5.example/room?id=42"
    private val app: Application = RuntimeEnvironment.getApplication()

    /** What a callback id was answered with: the result, or "code" of a failure. */
    private class Answer : CallbackManager.Callback {
        // Volatile because scan and decode threads write these fields while the test thread polls
        // them; a null result is stored as "(null)", so a non-null field always means an answer
        // arrived.
        @Volatile var result: Any? = null
        @Volatile var failure: String? = null
        override fun onSuccess(result: Any?) {
            this.result = result ?: "(null)"
        }

        override fun onFailed(code: String, message: String) {
            failure = code
        }
    }

    private fun waitFor(what: () -> Boolean) {
        // Polls for up to 10 s, idling the main looper each round so posted callbacks and finishes
        // run; the final assert fails the test on timeout.
        val end = System.currentTimeMillis() + 10000
        while (!what() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        assertTrue(what())
    }

    /** 1 where the code is dark, in a side x side square. */
    private fun code(side: Int) = QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, side, side)

    private fun png(withCode: Boolean): ByteArray {
        // 240 px per side; with withCode false the image is all white, which must produce the
        // not-found failure.
        val side = 240
        val matrix = code(side)
        val bitmap = Bitmap.createBitmap(side, side, Bitmap.Config.ARGB_8888)
        for (y in 0 until side) for (x in 0 until side) {
            bitmap.setPixel(x, y, if (withCode && matrix[x, y]) Color.BLACK else Color.WHITE)
        }
        val out = ByteArrayOutputStream()
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out)
        return out.toByteArray()
    }

    /** A camera frame (luminance plane, then chroma) of width x height holding the code. */
    private fun frame(width: Int, height: Int): ByteArray {
        val side = minOf(width, height)
        val matrix = code(side)
        // Size is the luminance plane plus half as much chroma: for 640x480 that is 460800 bytes,
        // the first 307200 luminance. Everything starts white (0xFF).
        val data = ByteArray(width * height * 3 / 2) { 0xFF.toByte() }
        for (y in 0 until side) for (x in 0 until side) {
            // Only luminance bytes in the top-left side-by-side square are darkened, e.g. a
            // 480x480 square in a 640x480 frame; chroma stays untouched.
            if (matrix[x, y]) data[x + y * width] = 0
        }
        return data
    }

    private fun decodeImage(bytes: ByteArray): Answer {
        // nanoTime keeps file names distinct, so decodes started back to back don't overwrite each
        // other's file.
        val file = File(app.cacheDir, "qr-${System.nanoTime()}.png").apply { writeBytes(bytes) }
        return Answer().also { QRCode.image(file.path, CallbackManager.build(it)) }
    }

    private fun decodeDataUrl(bytes: ByteArray): Answer {
        // NO_WRAP keeps the base64 on one line, with no newlines inside the URL.
        val url = "data:image/png;base64," + Base64.encodeToString(bytes, Base64.NO_WRAP)
        return Answer().also { QRCode.dataUrl(url, CallbackManager.build(it)) }
    }

    @Test
    fun imageFileAndDataUrlGiveTheTextOrNotFound() {
        val found = listOf(decodeImage(png(true)), decodeDataUrl(png(true)))
        val blank = listOf(decodeImage(png(false)), decodeDataUrl(png(false)))
        waitFor { (found + blank).all { it.result != null || it.failure != null } }
        found.forEach { assertEquals(text, it.result) }
        blank.forEach { assertEquals("ERR_NOT_FOUND", it.failure) }
    }

    private fun grantCamera() = shadowOf(app).grantPermissions(
        Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)

    private fun startQRCodeActivity(answer: Answer): QRCodeActivity {
        grantCamera()
        // A plain activity acts as the caller: QRCode.camera only starts an intent, which is
        // captured and used to build the real QRCodeActivity.
        val page = Robolectric.buildActivity(android.app.Activity::class.java).setup().get()
        QRCode.camera(page, CallbackManager.build(answer))
        val intent = shadowOf(page).nextStartedActivity
        return Robolectric.buildActivity(QRCodeActivity::class.java, intent).setup().get()
    }

    @Test
    fun qrCodeActivityDecodesACameraFrameIntoTheCallback() {
        val answer = Answer()
        val activity = startQRCodeActivity(answer)
        // mCamera is private and set once the camera opens, so the test reads it by reflection and
        // waits for it.
        val cameraField = QRCodeActivity::class.java.getDeclaredField("mCamera").apply { isAccessible = true }
        waitFor { cameraField.get(activity) != null }
        val camera = cameraField.get(activity) as Camera
        // The frame is sized to the camera's preview size, so its length matches what the preview
        // decoder expects.
        val size = camera.parameters.previewSize
        val frame = frame(size.width, size.height)
        // The scan thread focuses (at most every 2 s), then asks for one preview frame at a time.
        waitFor {
            try {
                // Throws IllegalStateException when no autofocus is pending; swallowing it lets
                // the loop keep feeding frames until the scan thread asks again.
                shadowOf(camera).invokeAutoFocusCallback(true, camera)
            } catch (notAsked: IllegalStateException) {
            }
            shadowOf(camera).invokePreviewCallback(frame)
            // The scan thread answers, then finishes the screen.
            answer.result != null && activity.isFinishing
        }
        assertEquals(text, (answer.result as QRCodeResult).text)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun qrCodeActivityBackCancels() {
        val answer = Answer()
        val activity = startQRCodeActivity(answer)
        activity.findViewById<View>(R.id._back).performClick()
        // Back answers CANCEL synchronously, so no waitFor is needed here.
        assertEquals("CANCEL", answer.failure)
        assertTrue(activity.isFinishing)
    }

    private fun startBgaScan(answer: Answer): BGAScanActivity {
        grantCamera()
        val intent = Intent(app, BGAScanActivity::class.java)
            .putExtra(BGAScanActivity.EXTRA_CALLBACK_ID, CallbackManager.build(answer))
        return Robolectric.buildActivity(BGAScanActivity::class.java, intent).setup().get()
    }

    @Test
    fun bgaScanActivityDecodesAFrameIntoTheCallback() {
        val answer = Answer()
        val activity = startBgaScan(answer)
        // Idles the looper so the scanner view is set up before a frame is pushed into it.
        shadowOf(Looper.getMainLooper()).idle()
        // The frame goes straight to ZXingView's preview callback, bypassing the camera.
        activity.findViewById<ZXingView>(R.id.zxingview).onPreviewFrame(frame(640, 480), 640, 480)

        waitFor { answer.result != null }
        assertEquals(text, (answer.result as QRCodeResult).text)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun bgaScanActivityBackCancels() {
        val answer = Answer()
        val activity = startBgaScan(answer)
        activity.findViewById<View>(R.id.btn_qrcode_back).performClick()
        assertTrue(activity.isFinishing)
        assertNull(answer.result)
        assertEquals("CANCEL", answer.failure)
        // A fresh Answer and activity check that the system back key also answers CANCEL, not only
        // the on-screen button.
        val byKey = Answer()
        startBgaScan(byKey).onBackPressed()
        assertEquals("CANCEL", byKey.failure)
    }
}
