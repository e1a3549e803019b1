/*
 * Runs the whole app inside Robolectric for the house tests. start or restart resets the store,
 * seeds the chosen user and launches the app. act and resolved send web actions through the main
 * page and read their answers. next, tap and row follow the screens the app opens. idle and
 * waitFor run the main looper until something happens. The helpers share the store, the last main
 * page and the list of opened controllers, and closeAll must run after each test to end those
 * screens and sign out.
 */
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
import com.dratavia.ideallife.AppStart
import com.dratavia.ideallife.AppStart.Main
import com.dratavia.ideallife.MainScreen
import com.dratavia.ideallife.Page
import com.dratavia.ideallife.launch.LaunchFinishEvent
import com.github.salomonbrys.kotson.jsonObject
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import com.google.gson.JsonElement
import com.google.gson.JsonParser
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

/**
 * Shared setup of the house jobs' tests: the backend stand-in, the app started as the program
 * starts it (AppStart.main: its main screen and main web page, signed in), the page's web actions
 * through the real bridge, and the screens the app opens one after another.
 */
object HouseJobs {
    /**
     * Every controller created by open, kept so closeAll can pause, stop and destroy it.
     */
    private val opened = ArrayList<ActivityController<*>>()
    /** The main page of the last start, which answers the app's calls whenever the looper runs. */
    private var page: Page? = null
    /**
     * Shadow of the application; its queue of started intents is what next reads.
     */
    private val app get() = shadowOf(RuntimeEnvironment.getApplication())

    /**
     * Read through Backend.start() on every access, so each use goes to the store that call
     * returns.
     */
    val store: Store get() = Backend.start().store()

    /** The app's start, the main page signed in as the user (the backend's first user); the seed's data with the test's changes. */
    fun start(userId: String = "5001", change: Store.() -> Unit = {}): Main {
        // reset puts the seed back, which undoes changes made by earlier tests.
        store.reset()
        db {
            val users = list("users")
            // indexOfFirst gives -1 for an unknown id, and then the set below throws.
            val i = users.indexOfFirst { Store.str(it.asJsonObject, "id") == userId }
            // Swaps the chosen user into first place: the inner set puts users[0] at i and returns
            // the old element at i, which goes to 0. With ids [5001, 5002, 5003] and 5003 chosen,
            // the result is [5003, 5002, 5001].
            users.set(0, users.set(i, users[0]))
            // The test's change runs after the swap and inside db, so it holds the store's lock.
            change()
        }
        // not the app's first start, which opens the login page
        RuntimeEnvironment.getApplication().getSharedPreferences("MainActivity", 0).edit().putBoolean("isFirstOpen", false).commit()
        // page is remembered so that idle also lets the page take the app's messages.
        return AppStart.main().also { page = it.page }
    }

    /** The next start, after one where the page signed in and kept its login: the main screen's checks of a signed-in user run then. */
    fun restart(userId: String = "5001", change: Store.() -> Unit = {}): Page {
        // The first start, whose page keeps its login through storeLogin, so the next launch
        // starts signed in.
        val before = start(userId, change).page
        MainScreen.storeLogin(before)
        // Clears EventBus's static default instance through reflection, so getDefault builds a
        // fresh bus that has none of the earlier start's subscribers.
        EventBus::class.java.getDeclaredField("defaultInstance").apply { isAccessible = true }.set(null, null)
        // Launched is an object that outlives each test, so its flag is reset before it listens
        // again.
        Launched.done = false
        EventBus.getDefault().register(Launched)
        // Waits for the launch, then takes its main page; page now points at this page, not the
        // first one.
        val next = AppStart.mainPage(AppStart.launch().get()).also { page = it }
        // Tells the page it is ready.
        next.jssdk("app.web.ready", null)
        // Pumps the page, advancing it by 200 each round, until the LaunchFinishEvent arrives, and
        // gives up after 5000; the assert fails if it never arrives.
        assertTrue(next.pumpUntil({ next.advance(200); Launched.done }, 5000))
        return next
    }

    /** Hears the splash end. */
    object Launched {
        /**
         * Set by on when the event is delivered; read by restart's pump loop.
         */
        var done = false
        @Subscribe fun on(event: LaunchFinishEvent) { done = true }
    }

    /** The page calls a web action through the main web view's bridge: the session its answer will carry. */
    fun Main.act(action: String, vararg params: Pair<String, Any>): Int = page.jssdk(action, jsonObject(*params))["sessionId"].asInt.also { idle() }

    /** The data the action's answer handed the page, or null. */
    fun Main.resolved(session: Int): JsonElement? = page.received().lastOrNull { it["type"]?.asString == "promise_result" && it["sessionId"].asInt == session }
            ?.let { JsonParser.parseString(it["data"].asString) }

    /**
     * A plain activity to route from, opened through open so closeAll also ends it.
     */
    fun host(): Activity = open(Robolectric.buildActivity(AppCompatActivity::class.java))

    /**
     * setup runs create, start and resume before the activity is returned.
     */
    private fun <T : Activity> open(controller: ActivityController<T>): T = controller.setup().get().also { opened.add(controller) }

    /** The screen the app started next, created. */
    fun <T : Activity> next(type: Class<T>): T {
        // The start may follow a network answer on another thread, so this polls instead of
        // reading at once.
        waitFor { app.peekNextStartedActivity() != null }
        // nextStartedActivity removes the intent from the queue, so successive calls consume the
        // starts in order.
        val intent = app.nextStartedActivity
        assertEquals(type.name, intent.component!!.className)
        // Building from the app's own intent hands the screen its extras; idle then runs whatever
        // its creation posted.
        return open(Robolectric.buildActivity(type, intent)).also { idle() }
    }

    /** A user's tap (the app drops taps that follow each other within 500 ms). */
    fun tap(view: View) {
        // 510 ms is just over the 500 ms window, so two taps in a row are never dropped.
        Thread.sleep(510)
        // performClick returns false when the view has no click listener, which fails the tap.
        assertTrue(view.performClick())
        idle()
    }

    fun row(list: RecyclerView, position: Int): View {
        // Waits until the adapter has an item at that position; position 4 needs at least 5 items.
        waitFor { list.adapter!!.itemCount > position }
        // Measures and lays out at 1080×1920 so the RecyclerView binds its view holders; a row
        // that has not been laid out gives null, and the !! below fails.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 1920)
        return list.findViewHolderForAdapterPosition(position)!!.itemView
    }

    fun text(root: View, id: Int) = root.findViewById<TextView>(id).text.toString()

    /** The views of a type under root, in layout order. */
    fun <T : View> views(root: View, type: Class<T>): List<T> = when {
        // A matching view is returned without searching its children.
        type.isInstance(root) -> listOf(type.cast(root))
        // Depth first in child order; for example, a group holding a TextView and then a group
        // with two TextViews yields the three TextViews in that order.
        root is ViewGroup -> (0 until root.childCount).flatMap { views(root.getChildAt(it), type) }
        else -> emptyList()
    }

    /** A header every request now carries. */
    fun header(name: String): String? = GTNetworkManager::class.java.getDeclaredField("mGlobalHeaders")
            .apply { isAccessible = true }.get(GTNetworkManager.getInstance()).let { (it as Map<*, *>)[name] as String? }

    fun idle() {
        // Runs every task queued on the main looper.
        shadowOf(Looper.getMainLooper()).idle()
        // Then lets the last main page take any messages that have arrived.
        page?.received()
    }

    fun waitFor(what: () -> Boolean) {
        // Ten seconds from now; past that the loop stops and the final assert fails.
        val end = System.currentTimeMillis() + 10000
        while (!what() && System.currentTimeMillis() < end) {
            // Each round runs the looper and then sleeps 10 ms, so posted work and background
            // answers can both move forward.
            idle()
            Thread.sleep(10)
        }
        // Checks once more, so a timeout fails while a late success still passes.
        assertTrue(what())
    }

    /**
     * Locks on the store, so a test's read or change does not interleave with other code that
     * locks on it.
     */
    fun <T> db(read: Store.() -> T): T = synchronized(store) { store.read() }

    /** Ends the screens the jobs opened (AppTest then closes the main screens), so none of them hears the next test's events; signs out. */
    fun closeAll() {
        // runCatching ignores a screen that throws while it is being ended, so the rest still get
        // closed.
        opened.forEach { runCatching { it.pause().stop().destroy() } }
        opened.clear()
        JobRun.signOut()
        // Cleared so idle no longer reaches a page from a finished test.
        page = null
    }
}
