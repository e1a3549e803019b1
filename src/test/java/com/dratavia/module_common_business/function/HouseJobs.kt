package com.dratavia.module_common_business.function

import android.app.Activity
import android.os.Looper
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import backend.Backend
import backend.Store
import com.dratavia.commonservice.network.GTNetworkManager
import com.dratavia.module_common_business.JobRun
import com.dratavia.module_common_business.MainPage
import com.google.gson.JsonElement
import com.google.gson.JsonParser
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

/**
 * Shared setup of the house jobs' tests: the backend stand-in, a signed-in user, the main web
 * page's part (MainPage: the user it answers for api.user, the callbacks it gets), and the
 * screens the app opens one after another.
 */
object HouseJobs {
    private val opened = ArrayList<ActivityController<*>>()

    val store: Store get() = Backend.start().store()

    /** The page calls a web action: the handler keeps its session for the action's callback. */
    fun MainPage.act(action: String): Int = (100 + mActionSessionIdMap.size).also { mActionSessionIdMap[action] = it }

    /** The data the action's callback handed back to the page, or null. */
    fun MainPage.resolved(session: Int): JsonElement? = received.lastOrNull { it["type"].asString == "promise_result" && it["sessionId"].asInt == session }
            ?.let { JsonParser.parseString(it["data"].asString) }

    /** The user signs in (the token header the main screen sets) on the main page; first the data go back to the seed. */
    fun signIn(userId: String, reset: Boolean = true): MainPage {
        if (reset) store.reset()
        GTNetworkManager.getInstance().addHeader("access-token", db { Store.str(first("users", "id", userId), "accessToken") })
        return MainPage(RuntimeEnvironment.getApplication(), mapOf("api.user" to { _ -> db { first("users", "id", userId).deepCopy() } }))
    }

    fun host(): Activity = open(Robolectric.buildActivity(AppCompatActivity::class.java))

    private fun <T : Activity> open(controller: ActivityController<T>): T = controller.setup().get().also { opened.add(controller) }

    /** The screen the app started last, created. */
    fun <T : Activity> next(type: Class<T>): T {
        val app = shadowOf(RuntimeEnvironment.getApplication())
        waitFor { app.peekNextStartedActivity() != null }
        val intent = app.nextStartedActivity
        assertEquals(type.name, intent.component!!.className)
        return open(Robolectric.buildActivity(type, intent))
    }

    /** A user's tap (the app drops taps that follow each other within 500 ms). */
    fun tap(view: View) {
        Thread.sleep(510)
        assertTrue(view.performClick())
        idle()
    }

    fun row(list: RecyclerView, position: Int): View {
        waitFor { list.adapter!!.itemCount > position }
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 1920)
        return list.findViewHolderForAdapterPosition(position)!!.itemView
    }

    fun text(root: View, id: Int) = root.findViewById<TextView>(id).text.toString()

    /** The views of a type under root, in layout order. */
    fun <T : View> views(root: View, type: Class<T>): List<T> = when {
        type.isInstance(root) -> listOf(type.cast(root))
        root is ViewGroup -> (0 until root.childCount).flatMap { views(root.getChildAt(it), type) }
        else -> emptyList()
    }

    /** A header every request now carries. */
    fun header(name: String): String? = GTNetworkManager::class.java.getDeclaredField("mGlobalHeaders")
            .apply { isAccessible = true }.get(GTNetworkManager.getInstance()).let { (it as Map<*, *>)[name] as String? }

    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    fun waitFor(what: () -> Boolean) {
        val end = System.currentTimeMillis() + 10000
        while (!what() && System.currentTimeMillis() < end) {
            idle()
            Thread.sleep(10)
        }
        assertTrue(what())
    }

    fun <T> db(read: Store.() -> T): T = synchronized(store) { store.read() }

    /** Ends the screens of a test, so none of them hears the next test's events; signs out, no main page. */
    fun closeAll() {
        opened.forEach { runCatching { it.pause().stop().destroy() } }
        opened.clear()
        JobRun.signOut()
    }
}
