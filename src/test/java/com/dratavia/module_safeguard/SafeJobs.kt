/*
 * Each helper either waits through JobRun.until or forces a state Robolectric does not reach by
 * itself: a permission granted, a crop screen built and finished by hand, a list measured and laid
 * out, touches dispatched, or a JPEG written. The photo and crop helpers run in sequence. A photo
 * is written for the camera result, and crop() then completes the UCrop request the screen makes
 * next.
 */
package com.dratavia.module_safeguard

import android.Manifest
import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Color
import android.os.SystemClock
import android.support.v7.widget.RecyclerView
import android.view.MotionEvent
import android.view.View
import com.dratavia.module_common_business.JobRun
import com.dratavia.module_common_business.view.RefreshListView
import com.yalantis.ucrop.UCropActivity
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.fakes.RoboMenuItem
import org.robolectric.shadows.ShadowActivity
import org.robolectric.shadows.ShadowToast
import java.io.File

/** What the face pass, family guard and call history tests add to JobRun and SafeguardRun: toasts, crops, list rows, load more, a photo. */
object SafeJobs {

    /** Back to the seed, the app started as SafeguardRun.main() starts it; the camera permission granted. */
    fun main() = SafeguardRun.main().also { grantCamera() }

    /**
     * Granted on the application's shadow, so every screen started afterwards sees the camera
     * permission.
     */
    private fun grantCamera() = shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA)

    /**
     * The latest toast text goes into the label, so a timeout reports what was shown instead.
     */
    fun untilToast(text: String) = JobRun.until("toast $text (last: ${ShadowToast.getTextOfLatestToast()})") { ShadowToast.getTextOfLatestToast() == text }

    /** The crop `from` asked UCrop for: UCrop's screen crops the photo, its result goes back to `from`. */
    fun crop(from: Activity) {
        var request: ShadowActivity.IntentForResult? = null
        // Each check pops the next started-for-result intent, so intents ahead of UCrop's are used
        // up until UCrop's request appears.
        JobRun.until("crop") { request = shadowOf(from).nextStartedActivityForResult; request?.intent?.component?.className == UCropActivity::class.java.name }
        val crop = Robolectric.buildActivity(UCropActivity::class.java, request!!.intent).setup().get()
        // mShowLoader is private, so reflection reads it; the crop may only start once it turns
        // false.
        val loading = UCropActivity::class.java.getDeclaredField("mShowLoader").apply { isAccessible = true }
        JobRun.until("photo in the crop view") { !loading.getBoolean(crop) }
        // Selecting the crop menu item directly starts the crop, and the screen finishes once it
        // has set its result.
        crop.onOptionsItemSelected(RoboMenuItem(com.yalantis.ucrop.R.id.menu_crop))
        JobRun.until("cropped") { crop.isFinishing }
        // The result goes back to `from` with the original request intent, so the request code it
        // expects matches.
        shadowOf(from).receiveResult(request!!.intent, shadowOf(crop).resultCode, shadowOf(crop).resultIntent)
    }

    /** The laid-out rows of a list. */
    fun rows(list: RecyclerView): List<View> {
        // Measured and laid out by hand at 1080×4000 px so the RecyclerView creates its rows; rows
        // beyond 4000 px are not returned.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 4000)
        return (0 until list.childCount).map { list.getChildAt(it) }
    }

    /** Scrolled to its end, the list is pulled up past the footer and let go (load more). */
    fun pullUp(refresh: RefreshListView) = pullUp(refresh.realListView, refresh)

    /** Scrolled to its end, the list is pulled up and let go (load more); `drag` takes the touches (the list's refresh layout, else the list itself). */
    fun pullUp(list: RecyclerView, drag: View) {
        list.scrollToPosition(list.adapter!!.itemCount - 1)
        JobRun.until("at the end") { !list.canScrollVertically(1) }
        val t = SystemClock.uptimeMillis()
        // A drag from y 400 up to 0: down at 400, moves at 380, 360 … 0 timed t+20 … t+400, then
        // up at 0 at t+500.
        drag.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100f, 400f, 0))
        for (y in 380 downTo 0 step 20) drag.dispatchTouchEvent(MotionEvent.obtain(t, t + 400 - y, MotionEvent.ACTION_MOVE, 100f, y.toFloat(), 0))
        drag.dispatchTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_UP, 100f, 0f, 0))
    }

    /** A JPEG as a camera leaves it. */
    fun photo(name: String = "photo.jpg"): File {
        // A solid 120×120 bitmap compressed at quality 90, a real JPEG that decoders and UCrop can
        // load.
        val bitmap = Bitmap.createBitmap(120, 120, Bitmap.Config.ARGB_8888)
        bitmap.eraseColor(Color.rgb(200, 160, 120))
        // Written to the app's cache dir; reusing a name overwrites the earlier photo.
        val file = File(RuntimeEnvironment.getApplication().cacheDir, name)
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.JPEG, 90, it) }
        return file
    }
}
