/*
 * Checks the photo screen end to end: a blank host activity calls CameraActivity.show, and the
 * intent it starts launches CameraActivity with camera permission already granted. Capture then OK
 * must answer the callback with the path of a JPEG file. The on-screen back button and the system
 * back key must both answer CANCEL, and every outcome finishes the screen.
 */
package com.sollenia.base.activity

import android.Manifest
import android.app.Activity
import android.os.Looper
import android.view.View
import com.sollenia.base.R
import com.sollenia.base.manager.CallbackManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.File

/** The photo screen the JS bridge opens with CameraActivity.show (the camera is the stand-in's). */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class CameraActivityTest {

    private class Answer : CallbackManager.Callback {
        /**
         * Volatile because the screen may answer from another thread while waitFor polls on the
         * test thread.
         */
        @Volatile var result: Any? = null
        @Volatile var failure: String? = null
        override fun onSuccess(result: Any?) {
            this.result = result
        }

        override fun onFailed(code: String, message: String) {
            failure = code
        }
    }

    /**
     * Each poll drains the main looper so posted work runs, for up to ten seconds; the final
     * assert makes a timeout fail.
     */
    private fun waitFor(what: () -> Boolean) {
        val end = System.currentTimeMillis() + 10000
        while (!what() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        assertTrue(what())
    }

    private fun open(answer: Answer): CameraActivity {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA)
        val page = Robolectric.buildActivity(Activity::class.java).setup().get()
        CameraActivity.show(page, false, CallbackManager.build(answer))
        // show only starts an intent, which Robolectric records without launching, so
        // CameraActivity is built from it here.
        val intent = shadowOf(page).nextStartedActivity
        return Robolectric.buildActivity(CameraActivity::class.java, intent).setup().get()
    }

    @Test
    fun captureThenOkDeliversTheSavedJpegPath() {
        val answer = Answer()
        val camera = open(answer)
        camera.findViewById<View>(R.id._capture).performClick()
        waitFor { camera.findViewById<View>(R.id._preview).visibility == View.VISIBLE }

        camera.findViewById<View>(R.id._ok).performClick()
        waitFor { answer.result != null }
        val photo = File(answer.result as String)
        val head = photo.readBytes().take(2)
        // Every JPEG file begins with the bytes FF D8, so the first two bytes prove the saved file
        // is a JPEG.
        assertEquals(listOf(0xFF.toByte(), 0xD8.toByte()), head)
        assertTrue(camera.isFinishing)
    }

    @Test
    fun backCancels() {
        val answer = Answer()
        val camera = open(answer)
        camera.findViewById<View>(R.id._back).performClick()
        assertEquals("CANCEL", answer.failure)
        assertTrue(camera.isFinishing)

        // the system's back key answers the same
        val second = Answer()
        val again = open(second)
        again.onBackPressed()
        assertEquals("CANCEL", second.failure)
        assertTrue(again.isFinishing)
    }
}
