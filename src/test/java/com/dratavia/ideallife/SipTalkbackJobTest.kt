/*
 * Starts the app through its launcher on a fresh process and accepts the privacy dialog if it
 * shows. The page then announces itself ready, and counting LaunchFinishEvents tells the test when
 * the launch has ended. With the page answering for the signed-in user, the main screen binds its
 * talk-back service connection. Setting the stored isAnswer to 0 and posting the talk-back status
 * event must then unbind that same connection.
 */
package com.dratavia.ideallife

import android.content.Context
import com.dratavia.ideallife.activity.MainNativeActivity
import com.dratavia.ideallife.launch.LaunchFinishEvent
import com.dratavia.platform.eventbus.RxBusHelper
import com.dratavia.platform.eventbus.entities.BaseEvent
import com.syletro.service.PjsipService
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.util.concurrent.atomic.AtomicInteger

/** SIP talk-back: a start with the login the main page stored → getSipInfo → PjsipService bound (isAnswer 1), unbound (0). */
class SipTalkbackJobTest : AppTest() {

    /**
     * Incremented on whatever thread EventBus posts from, hence atomic.
     */
    private val launches = AtomicInteger()
    /**
     * Captured at construction and put back after each test, so a handler installed during the run
     * does not outlive it.
     */
    private val crashHandler = Thread.getDefaultUncaughtExceptionHandler()

    @Before
    fun listen() {
        AppStart.newProcess()
        EventBus.getDefault().register(this)
        // commit() writes synchronously, so the launch already finds GuideVersion 1 in the
        // LaunchFragment preferences.
        RuntimeEnvironment.getApplication().getSharedPreferences("LaunchFragment", Context.MODE_PRIVATE).edit().putInt("GuideVersion", 1).commit()
    }

    @After
    fun stopListening() {
        EventBus.getDefault().unregister(this)
        Thread.setDefaultUncaughtExceptionHandler(crashHandler)
    }

    @Subscribe
    fun onLaunchFinished(event: LaunchFinishEvent) {
        launches.incrementAndGet()
    }

    /** Launcher → privacy accepted (first start only) → the page ready → the launch finished. */
    private fun start(login: ((Page) -> Unit)? = null): Pair<MainNativeActivity, Page> {
        val controller = AppStart.launch()
        // Only a dialog that is showing gets confirmed; with none, the chain does nothing.
        ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.findViewById<android.view.View>(R.id.btn_ensure)?.performClick()
        val page = AppStart.mainPage(controller.get())
        login?.invoke(page)
        // Read after the login so that only this start's LaunchFinishEvent counts.
        val before = launches.get()
        page.jssdk("app.web.ready", null)
        // Each poll also moves the clock 200 ms, so delayed launch steps come due.
        assertTrue(page.pumpUntil({ page.advance(200); launches.get() > before }, 5000))
        return controller.get() to page
    }

    @Test
    fun talkbackOnBindsTheSipServiceAndOffUnbindsIt() {
        val app = RuntimeEnvironment.getApplication()

        val (main, page) = start()   // the page answers the signed-in user
        assertTrue(page.pumpUntil({ main.message.isNotEmpty() }, 5000))
        // the screen's talk-back connection (the launch end and the project's answer both ask for it)
        val talkback = MainNativeActivity::class.java.getDeclaredField("serviceConnection").apply { isAccessible = true }.get(main)
        assertTrue(talkback in shadowOf(app).boundServiceConnections)
        assertEquals("账号注册失败", main.message)   // no SIP server here: the stand-in reports not registered
        // Reporting a door result of true must surface as a toast.
        PjsipService.reportDoorResult(true)
        assertEquals("开门成功!", ShadowToast.getTextOfLatestToast())

        // Turns talk-back off for user 5001 in the backend; the status event then makes the screen
        // check again.
        backend.store().first("sipAccounts", "userId", "5001").addProperty("isAnswer", 0)
        RxBusHelper.post(BaseEvent.withType("safeguawrdupdate_safeguard_talkback_status"))
        // Waits for that same connection object to show up among the unbound ones.
        assertTrue(page.pumpUntil({ talkback in shadowOf(app).unboundServiceConnections }, 5000))
    }
}
