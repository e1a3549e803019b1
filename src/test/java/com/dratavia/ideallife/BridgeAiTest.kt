/*
 * Each test sends the page's "ai" call and takes the intent the main activity started from its
 * shadow. It builds AiActivity from that intent and polls the screen's private mCamera field until
 * the camera is open. It then feeds the camera through Robolectric's shadow hooks: preview frames
 * holding a QR code, an autofocus success, or PictureCamera's JPEG. Album picks are fed through
 * AlbumActivity.sResult instead. The call's immediate answer carries the sessionId that result and
 * await later match against the promise answer the page receives.
 */
package com.dratavia.ideallife

import android.Manifest
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.hardware.Camera
import android.os.Environment
import android.view.View
import com.dratavia.ideallife.ai.AiActivity
import com.google.gson.JsonObject
import com.google.zxing.BarcodeFormat
import com.google.zxing.qrcode.QRCodeWriter
import com.yanzhenjie.album.AlbumFile
import com.yanzhenjie.album.app.album.AlbumActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowCamera
import org.robolectric.shadows.ShadowEnvironment
import java.io.ByteArrayOutputStream
import java.io.File

/** The page's "ai" action: AiActivity scans a QR code in the camera, takes the AI photo, or reads the album. */
@Config(shadows = [BridgeAiTest.PictureCamera::class])
class BridgeAiTest : AppTest() {

    /** The camera device's part: takePicture hands a JPEG (Robolectric's camera hands no bytes). */
    @Implements(Camera::class)
    class PictureCamera : ShadowCamera() {
        @Implementation
        override fun takePicture(shutter: Camera.ShutterCallback?, raw: Camera.PictureCallback?, jpeg: Camera.PictureCallback?) {
            // The picture is the QR code of AI at qrPng's default 240-pixel side, decoded into a
            // bitmap.
            val bitmap = BitmapFactory.decodeByteArray(qrPng("AI"), 0, qrPng("AI").size)
            // Only the jpeg callback is answered, with the bitmap compressed at quality 90. The
            // shutter and raw callbacks are never called, and the camera argument is null.
            jpeg?.onPictureTaken(ByteArrayOutputStream().also { bitmap.compress(Bitmap.CompressFormat.JPEG, 90, it) }.toByteArray(), null)
        }
    }

    private val app = RuntimeEnvironment.getApplication()
    private lateinit var main: AppStart.Main

    @Before
    fun start() {
        // External storage is reported mounted and the camera and storage permissions are granted
        // before the main screen starts, so the screens these tests open find both available.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED)
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        // AppTest's resetStore has already run by now, since the superclass @Before comes first.
        main = AppStart.main()
    }

    /**
     * Pumps 200 ms with a condition that never holds, so queued work runs and the screen gets
     * started. It then builds AiActivity from the started intent through Robolectric's setup. The
     * returned call keeps the sessionId for matching the answer.
     */
    private fun open(type: String): Pair<JsonObject, AiActivity> {
        val call = main.page.call("ai", params("type" to type))
        main.page.pumpUntil({ false }, 200)
        val intent = shadowOf(main.activity).nextStartedActivity
        return call to Robolectric.buildActivity(AiActivity::class.java, intent).setup().get()
    }

    private fun camera(screen: AiActivity): Camera {
        // Pumps up to 3000 ms, reading mCamera by reflection each round, and fails the test if it
        // stays null. The second lookup then returns the now-set camera.
        assertTrue(main.page.pumpUntil({ AiActivity::class.java.getDeclaredField("mCamera").apply { isAccessible = true }.get(screen) != null }, 3000))
        return AiActivity::class.java.getDeclaredField("mCamera").apply { isAccessible = true }.get(screen) as Camera
    }

    /** A preview frame (luminance, then chroma) of the preview size with the code in its corner. */
    private fun frame(camera: Camera, text: String): ByteArray {
        // The frame is built from the camera's preview size. For a 640×480 preview, side is 480
        // and the array holds 640*480*3/2 = 460800 bytes: 307200 for luminance, then 153600 for
        // chroma.
        val size = camera.parameters.previewSize
        val side = minOf(size.width, size.height)
        val matrix = QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, side, side)
        // Every byte starts at 0xFF, which is white in the luminance plane.
        val data = ByteArray(size.width * size.height * 3 / 2) { 0xFF.toByte() }
        // x + y * width addresses row y of a width-wide plane, so the code fills the top-left
        // side×side square. Only its dark modules become 0.
        for (y in 0 until side) for (x in 0 until side) if (matrix[x, y]) data[x + y * size.width] = 0
        return data
    }

    @Test
    fun qrCameraDecodesAPreviewFrame() {
        val (call, screen) = open("QRCODE_CAMERA")
        val camera = camera(screen)
        val shadow = shadowOf(camera)
        val frame = frame(camera, "HT-door-7")
        // Each round answers a pending autofocus request if there is one, ignoring any exception
        // it throws. It then feeds the same frame again, until an answer for the call arrives or
        // 5000 ms pass.
        assertTrue(main.page.pumpUntil({
            if (shadow.hasRequestedAutoFocus()) runCatching { shadow.invokeAutoFocusCallback(true, camera) }
            shadow.invokePreviewCallback(frame)
            main.page.result(call) != null
        }, 5000))
        // The data answer carries both the mode and the decoded text.
        assertEquals(params("type" to "QRCODE_CAMERA", "data" to "HT-door-7"), main.page.result(call)!!.data())
        // After answering, the screen must finish; isFinishing is checked after each advance(100).
        assertTrue(main.page.pumpUntil({ main.page.advance(100); screen.isFinishing }, 3000))
    }

    @Test
    fun aiPhotoIsSavedAndAlbumPictureDecodedAndBackCancels() {
        val (photo, ai) = open("AI_CAMERA")
        val camera = camera(ai)
        ai.findViewById<View>(R.id._ai).performClick()   // already in AI mode: take the picture
        // The shot is awaited only after the autofocus callback reports success. PictureCamera's
        // takePicture then supplies the JPEG.
        shadowOf(camera).invokeAutoFocusCallback(true, camera)
        val shot = main.page.await(photo).data().asJsonObject
        assertEquals("AI_CAMERA", shot["type"].asString)
        val saved = BitmapFactory.decodeFile(shot["data"].asString.removePrefix("file://"))
        assertEquals(1500, maxOf(saved.width, saved.height))

        // A second screen in QR mode. Its album button leads to the album screen, whose pick is
        // handed straight to sResult.
        val (album, scan) = open("QRCODE_CAMERA")
        scan.findViewById<View>(R.id._album).performClick()
        // A 480-pixel code, twice the default side.
        val picture = File(app.cacheDir, "qr.png").apply { writeBytes(qrPng("HT-album", 480)) }
        AlbumActivity.sResult.onAction(arrayListOf(AlbumFile().apply { path = picture.path }))   // the album screen's pick
        assertEquals(params("type" to "QRCODE_ALBUM", "data" to "HT-album"), main.page.await(album).data())

        val (back, screen) = open("QRCODE_CAMERA")
        screen.findViewById<View>(R.id._back).performClick()
        // The back button ends the call with code CANCEL instead of a data answer.
        assertEquals("CANCEL", main.page.await(back)["code"].asString)
    }
}
