package com.dratavia.module_safeguard

import android.Manifest
import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Color
import android.os.Looper
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import backend.Backend
import com.dratavia.commonservice.network.GTNetworkManager
import com.dratavia.module_common_business.UserInfoHelper
import com.dratavia.module_common_business.UserInfoManager
import com.dratavia.module_common_business.api.UserInfoApiService
import org.junit.Assert.assertEquals
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.time.Duration

/** What the safeguard job tests share: the seed user signed in, the looper run until a result shows, screens and rows. */
object SafeJobs {

    /** Back to the seed, signed in as its user: the token's header, then the door profile stored as the app stores it. */
    fun signedIn(): Backend = Backend.start().also {
        it.store().reset()
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA)
        GTNetworkManager.getInstance().addHeader("Authorization", "Bearer token-5001")
        UserInfoHelper.putString(UserInfoHelper.ACCESS_TOKEN, "token-5001")
        val user = GTNetworkManager.getInstance().create(UserInfoApiService::class.java).getDoorUserInfo(HashMap()).blockingFirst().data
        UserInfoManager().saveUserVo(user)
    }

    fun host(): AppCompatActivity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()

    /** Runs the main looper until done, or fails after 10 s. */
    fun until(what: String, done: () -> Boolean) {
        val end = System.currentTimeMillis() + 10000
        while (!runCatching(done).getOrDefault(false)) {
            if (System.currentTimeMillis() > end) throw AssertionError("never came: $what (last toast: ${ShadowToast.getTextOfLatestToast()})")
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            Thread.sleep(5)
        }
    }

    fun untilToast(text: String) = until("toast $text") { ShadowToast.getTextOfLatestToast() == text }

    /** The screen that `from` started last, created and shown. */
    fun <T : Activity> started(from: Activity, type: Class<T>): T {
        val intent = shadowOf(from).nextStartedActivity
        assertEquals(type.name, intent.component!!.className)
        return Robolectric.buildActivity(type, intent).setup().get()
    }

    /** The texts of the shown TextViews under a view. */
    fun texts(view: View?): List<String> = when {
        view == null || view.visibility != View.VISIBLE -> emptyList()
        view is TextView -> listOf(view.text.toString())
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    /** The laid-out rows of a list. */
    fun rows(list: RecyclerView): List<View> {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 4000)
        return (0 until list.childCount).map { list.getChildAt(it) }
    }

    /** A JPEG as a camera or gallery would leave it. */
    fun photo(name: String = "photo.jpg"): File {
        val bitmap = Bitmap.createBitmap(120, 120, Bitmap.Config.ARGB_8888)
        bitmap.eraseColor(Color.rgb(200, 160, 120))
        val file = File(RuntimeEnvironment.getApplication().cacheDir, name)
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.JPEG, 90, it) }
        return file
    }
}
