/*
 * Runs CropAvatarActivity under Robolectric with native graphics, on a PNG it writes itself: red
 * on the left and blue on the right. It drags the photo inside the clip view, confirms, and
 * expects the cropped bitmap to arrive as a BaseEvent through RxBusHelper. The photo shows in the
 * clip only after some time, so waitFor alternates between draining the main looper and short
 * sleeps. Events are collected only while the CompositeDisposable is live, and it is disposed at
 * the end.
 */
package com.dratavia.commonlib.crop

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import com.dratavia.commonlib.R
import com.dratavia.platform.eventbus.RxBusHelper
import com.dratavia.platform.eventbus.entities.BaseEvent
import com.dratavia.platform.eventbus.entities.ErrorBean
import io.reactivex.disposables.CompositeDisposable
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

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class CropAvatarActivityTest {

    /**
     * Runs every task queued on Robolectric's paused main looper now, so posted UI work and
     * main-thread bus deliveries happen before the next check.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Polls for up to 10 s, draining the main looper and sleeping 10 ms between tries so work on
     * other threads can move on. The closing assertTrue checks once more, so a condition still
     * false at the deadline fails the test.
     */
    private fun waitFor(what: () -> Boolean) {
        val end = System.currentTimeMillis() + 10000
        while (!what() && System.currentTimeMillis() < end) {
            idle()
            Thread.sleep(10)
        }
        assertTrue(what())
    }

    /** Left half red, right half blue. */
    private fun photo(): File {
        val bitmap = Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888)
        // Pixels with x below 200 are red and the rest blue, so the colour at a point of the crop
        // tells which half of the photo the frame covers.
        for (y in 0 until 200) for (x in 0 until 400) bitmap.setPixel(x, y, if (x < 200) Color.RED else Color.BLUE)
        val file = File(RuntimeEnvironment.getApplication().cacheDir, "avatar.png")
        // PNG is lossless and ignores the quality value, so the exact colours are read back.
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        return file
    }

    @Test
    fun panningMovesTheCropAndConfirmPostsItOnTheBus() {
        val events = mutableListOf<BaseEvent>()
        val disposable = CompositeDisposable()
        // Subscribed before the activity exists so that no event posted during setup or on confirm
        // is missed. onError does nothing, so a bus error only shows up as a missing event.
        RxBusHelper.doOnMainThread(BaseEvent::class.java, disposable, object : RxBusHelper.OnEventListener<BaseEvent> {
            override fun onEvent(t: BaseEvent) {
                events.add(t)
            }

            override fun onError(e: ErrorBean) {}
        })
        val intent = Intent(RuntimeEnvironment.getApplication(), CropAvatarActivity::class.java)
            .putExtra(CropAvatarActivity.KEY_PATH, photo().path)
        val activity = Robolectric.buildActivity(CropAvatarActivity::class.java, intent).setup().get()
        val clip = activity.findViewById<View>(R.id.comm_ll_clip)
        // runCatching turns a failure of clip() before the image is in place into false, so
        // waitFor keeps polling instead of failing at once.
        waitFor { runCatching { activity.clipView.clip().getPixel(5, 5) == Color.RED }.getOrDefault(false) }

        // Drag the photo left by its width: the frame then holds the blue half only.
        val t = SystemClock.uptimeMillis()
        val x = clip.width / 2f
        val y = clip.height / 2f
        clip.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0))
        // Down, move and up share the down time t, so the view treats them as one gesture; the
        // move takes the touch left by half the clip's width.
        clip.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x - clip.width / 2f, y, 0))
        clip.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x - clip.width / 2f, y, 0))

        activity.findViewById<View>(R.id.tv_common_top_right).performClick()
        idle()
        // single throws unless exactly one event of the crop type arrived, and its params must
        // hold the Bitmap under the key image.
        val crop = events.single { it.type == CropAvatarActivity.EVENT_TYPE_CROP }.params["image"] as Bitmap
        assertEquals(Color.BLUE, crop.getPixel(crop.width / 2, crop.height / 2))
        assertTrue(activity.isFinishing)
        // Detaches the listener from the bus, so later posts no longer reach this list.
        disposable.dispose()
    }
}
