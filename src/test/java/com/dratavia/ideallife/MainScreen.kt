/*
 * Helpers that read and drive the main screen for the tab tests and set up what a start depends
 * on. The tab helpers read the tab indicator's navigator for titles and taps, list the tab
 * fragments and walk view trees. wentTo polls the page's received messages for api.navigator
 * requests. storeLogin and bindTalkback prepare local storage and the talk-back service before a
 * start, and restart runs a whole new start until the launch end event arrives.
 */
package com.dratavia.ideallife

import android.content.ComponentName
import android.content.Intent
import android.os.Looper
import android.support.v4.app.Fragment
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import backend.Backend
import com.dratavia.ideallife.activity.MainNativeActivity
import com.dratavia.ideallife.launch.LaunchFinishEvent
import com.google.gson.Gson
import com.google.gson.JsonObject
import net.lucode.hackware.magicindicator.MagicIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator
import org.greenrobot.eventbus.EventBus
import com.syletro.service.PjsipService
import org.greenrobot.eventbus.Subscribe
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The main screen as the job tests of its tabs, home page and dialogs look at it. */
internal object MainScreen {

    /**
     * Null when the indicator has no CommonNavigator, which titles() answers with an empty list.
     */
    private fun navigator(a: MainNativeActivity) = a.findViewById<MagicIndicator>(R.id.tab_indicator).navigator as? CommonNavigator

    fun titles(a: MainNativeActivity): List<String> {
        val adapter = navigator(a)?.adapter ?: return emptyList()
        // Builds each title view anew from the adapter and reads its text.
        return (0 until adapter.count).map { (adapter.getTitleView(a, it) as TextView).text.toString() }
    }

    /** A tap on the i-th title. */
    fun tap(a: MainNativeActivity, i: Int) {
        (navigator(a)!!.adapter.getTitleView(a, i) as View).performClick()
        // Runs the work the click posted on the main looper before returning.
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** The tab pages in the main screen's container, and the one shown. */
    fun pages(a: MainNativeActivity): List<Fragment> = a.supportFragmentManager.fragments.filter { it.id == R.id._viewpager }

    /**
     * Fails unless exactly one tab page is not hidden.
     */
    fun shown(a: MainNativeActivity): Fragment = pages(a).single { !it.isHidden }

    /**
     * Lazy depth-first walk: the view itself, then each child's subtree in child order.
     */
    fun views(v: View): Sequence<View> = sequenceOf(v) + ((v as? ViewGroup)?.let { g -> (0 until g.childCount).asSequence().flatMap { views(g.getChildAt(it)) } } ?: emptySequence())

    /** Waits (moving the clock on) until the page was asked to navigate to something containing [text]. */
    fun wentTo(page: Page, text: String, ms: Long = 5000) = assertTrue("no navigation to $text", page.pumpUntil({
        // Moves the clock 100 ms per poll, so delayed navigation can happen.
        page.advance(100)
        // Matches api.navigator requests whose serialized data contains the text.
        page.received().any { it.has("action") && it["action"].asString == "api.navigator" && text in it["data"].toString() }
    }, ms))

    /** What the main page keeps of its login in local storage (through the bridge), as its script writes it. */
    fun storeLogin(page: Page) {
        val store = Backend.start().store()
        val user = store.list("users")[0].asJsonObject
        // The user's default area, stored below as the town data.
        val area = store.first("areas", "areaId", user["defaultAreaId"].asString)
        // Encodes twice: the object becomes JSON text, then that text becomes a JSON string, so {}
        // is stored as "{}" with its quotes.
        fun stored(o: JsonObject) = Gson().toJson(o.toString())
        page.setItem("hearttown.model.app", stored(JsonObject()))
        page.setItem("hearttown.model.token", stored(JsonObject().apply { addProperty("accessToken", user["accessToken"].asString) }))
        page.setItem("hearttown.model.user", stored(JsonObject().apply { add("info", user) }))
        page.setItem("hearttown.model.town.vuex", stored(area.deepCopy()))
    }

    /** The system's part of binding the talk-back service a signed-in start binds: the service created, its binder handed over. */
    fun bindTalkback() {
        val app = RuntimeEnvironment.getApplication()
        val sip = Robolectric.buildService(PjsipService::class.java).create().get()
        // Makes any bindService for this component connect to the created service's binder.
        shadowOf(app).setComponentNameAndServiceForBindService(ComponentName(app, PjsipService::class.java), sip.onBind(Intent()))
    }

    class LaunchEnd {
        @Volatile var done = false
        @Subscribe fun on(e: LaunchFinishEvent) { done = true }
    }

    /** A next start of the process (the screens of the one before gone), which finds the login the page stored: launcher → page ready → launch end. */
    fun restart(): Pair<MainNativeActivity, Page> {
        // Ends the screens of the previous start before the new process.
        AppStart.end()
        AppStart.newProcess()
        val end = LaunchEnd()
        // Registered before the launch, so the end event cannot pass unseen.
        EventBus.getDefault().register(end)
        val activity = AppStart.launch().get()
        val page = AppStart.mainPage(activity)
        page.jssdk("app.web.ready", null)
        // Moves the clock 200 ms per poll until the launch has ended.
        assertTrue(page.pumpUntil({ page.advance(200); end.done }, 5000))
        // Unregisters, so this listener does not outlive the restart.
        EventBus.getDefault().unregister(end)
        return activity to page
    }
}
