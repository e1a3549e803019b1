/*
 * Drives subclasses of BaseDrataviaActivity through Robolectric to check the shell wrapped around
 * each screen's own layout. The shell has a title bar that appears once a title is set, an
 * optional pull-to-refresh wrapper, an empty or error overlay over the content, and requests that
 * end with the screen. Screen counts the hooks it overrides so tests can assert how often the
 * shell called them. Request results may arrive off the test thread, hence the polling waitFor.
 */
package com.sollenia.base.activity

import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.dratavia.platform.network.BaseSubscriber
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.sollenia.base.R
import io.reactivex.processors.PublishProcessor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The screen shell every app screen gets from BaseDrataviaActivity. */
@RunWith(RobolectricTestRunner::class)
class BaseScreenTest {

    /**
     * Open so RefreshScreen can switch refresh on; the counters only record calls, and the
     * overrides that call super keep the base behaviour.
     */
    open class Screen : BaseDrataviaActivity() {
        var pageBacks = 0
        var backs = 0
        var refreshes = 0
        val received = mutableListOf<String>()
        /**
         * The stock list-item layout supplies android.R.id.text1, which the tests use to find the
         * content view.
         */
        override fun getLayoutId() = android.R.layout.simple_list_item_1
        override fun initView() {}
        override fun initData() {}
        override fun doPageBack() {
            pageBacks++
        }

        // On SDK 35 the system decides whether back finishes a task's root screen.
        override fun onBackPressed() {
            backs++
            super.onBackPressed()
        }

        override fun onRefresh(refreshlayout: RefreshLayout) {
            refreshes++
            super.onRefresh(refreshlayout)
        }
    }

    class RefreshScreen : Screen() {
        override fun enableRefresh() = true
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Polls every 10 ms for up to five seconds, then asserts once more so a timeout fails the
     * test.
     */
    private fun waitFor(what: () -> Boolean) {
        val end = System.currentTimeMillis() + 5000
        while (!what() && System.currentTimeMillis() < end) Thread.sleep(10)
        assertTrue(what())
    }

    @Test
    fun titleBarShowsTheTitleAndItsBackButtonClosesThePage() {
        val screen = Robolectric.buildActivity(Screen::class.java).setup().get()
        val bar = screen.findViewById<View>(R.id.base_title_bar)
        assertFalse(bar.isShown)

        screen.setTitleText("我的车辆")
        assertTrue(bar.isShown)
        assertEquals("我的车辆", screen.findViewById<TextView>(R.id.common_top_title).text.toString())
        assertEquals("我的车辆", screen.titleText)

        // The title bar's left button calls doPageBack and onBackPressed once each.
        screen.findViewById<View>(R.id.common_top_left).performClick()
        assertEquals(1, screen.pageBacks)
        assertEquals(1, screen.backs)

        // The close button is clicked only after showClose; clicking it finishes the screen and
        // sets isMannualFinish.
        screen.showClose()
        screen.findViewById<View>(R.id.base_top_close).performClick()
        assertTrue(screen.isFinishing)
        assertTrue(screen.isMannualFinish)
    }

    @Test
    fun contentIsWrappedInThePullToRefreshLayoutOnlyWhenEnabled() {
        val plain = Robolectric.buildActivity(Screen::class.java).setup().get()
        assertFalse(plain.findViewById<View>(android.R.id.text1).parent is SmartRefreshLayout)

        val screen = Robolectric.buildActivity(RefreshScreen::class.java).setup().get()
        val content = screen.findViewById<View>(android.R.id.text1)
        val refresh = content.parent as SmartRefreshLayout
        idle()
        // Drags from y=10 down in 40 px steps from 30 to 1190, then lifts at 1200, about 1190 px
        // of pull at one x, which must end in exactly one refresh.
        val t = SystemClock.uptimeMillis()
        refresh.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100f, 10f, 0))
        for (y in 30..1200 step 40) {
            refresh.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 100f, y.toFloat(), 0))
        }
        refresh.dispatchTouchEvent(MotionEvent.obtain(t, t + 1300, MotionEvent.ACTION_UP, 100f, 1200f, 0))
        idle()
        assertEquals(1, screen.refreshes)
    }

    @Test
    fun emptyAndErrorOverlayCoverTheContent() {
        val screen = Robolectric.buildActivity(Screen::class.java).setup().get()
        val content = screen.findViewById<View>(android.R.id.text1)
        fun shown(text: String): Boolean {
            val frame = screen.findViewById<ViewGroup>(R.id.base_content)
            // The overlay is the last child of base_content; a text counts as shown only if a
            // visible TextView in it holds exactly that text.
            val overlay = frame.getChildAt(frame.childCount - 1) as ViewGroup
            return (0 until overlay.childCount).map { overlay.getChildAt(it) }
                .any { it is TextView && it.isShown && it.text.toString() == text }
        }
        assertFalse(shown("暂无数据") || shown("加载失败，点击重试"))

        screen.showLayoutEmpty()
        assertTrue(shown("暂无数据"))
        assertFalse(shown("加载失败，点击重试"))
        screen.showLayoutError()
        assertTrue(shown("加载失败，点击重试"))
        assertFalse(shown("暂无数据"))
        screen.showLayoutContent()
        assertFalse(shown("暂无数据") || shown("加载失败，点击重试"))
        assertTrue(content.isShown)
    }

    @Test
    fun requestsEndWithTheScreen() {
        val controller = Robolectric.buildActivity(Screen::class.java).setup()
        val screen = controller.get()
        val response = PublishProcessor.create<String>()
        val seen = mutableListOf<String>()
        // startRequest may subscribe asynchronously, so the test waits for a subscriber before
        // emitting.
        screen.startRequest(response, object : BaseSubscriber<String>(screen, "") {
            override fun onNext(t: String) {
                seen.add(t)
            }
        })
        waitFor { response.hasSubscribers() }
        response.onNext("first")
        // idle runs inside each poll so a value posted to the main looper can reach onNext.
        waitFor { idle(); seen.isNotEmpty() }

        // Destroying the screen must drop the subscription, so the late value is never seen.
        controller.pause().stop().destroy()
        waitFor { !response.hasSubscribers() }
        response.onNext("late")
        idle()
        assertEquals(listOf("first"), seen)
    }
}
