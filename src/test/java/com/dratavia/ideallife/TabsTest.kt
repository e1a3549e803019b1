/*
 * Drives the main screen's tab bar through the MainScreen helpers: tapping tabs, reading the
 * titles and the page fragments behind them, and checking the URLs that ShadowWebView records in
 * the link fragments' web views. Tab behaviour is triggered by RxBus events the app listens to.
 * Each wait pumps a Page so the bridge keeps being answered. The tab list comes from the backend
 * store, which a test can replace before AppStart.main().
 */
package com.dratavia.ideallife

import android.view.View
import android.webkit.WebView
import com.dratavia.ideallife.MainScreen.pages
import com.dratavia.ideallife.MainScreen.shown
import com.dratavia.ideallife.MainScreen.tap
import com.dratavia.ideallife.MainScreen.titles
import com.dratavia.ideallife.MainScreen.wentTo
import com.dratavia.ideallife.func.main.LinkFragment
import com.dratavia.ideallife.func.main.MainHomepageFragment
import com.dratavia.ideallife.func.main.UserFragment
import com.dratavia.module_common_business.data.homepage.MainHomepageEntity
import com.dratavia.platform.eventbus.RxBusHelper
import com.dratavia.platform.eventbus.entities.BaseEvent
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sollenia.base.manager.WebViewManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowWebView

/** The main screen's tabs: link tab, mine tab, tab events, titles in step with pages. */
class TabsTest : AppTest() {

    /**
     * Needs the fragment's view to exist; the !! fails otherwise.
     */
    private fun web(f: LinkFragment) = f.view!!.findViewById<WebView>(R.id._web)
    private fun loaded(f: LinkFragment) = Shadow.extract<ShadowWebView>(web(f)).lastLoadedUrl

    @Test
    fun linkTabPageBackAiLoadAndLoginOverlay() {
        val (activity, page) = AppStart.main().let { it.activity to it.page }
        // Waits until the tab list has arrived, meaning more than one title.
        assertTrue(page.pumpUntil({ titles(activity).size > 1 }, 5000))
        tap(activity, 1)
        val link = shown(activity) as LinkFragment
        assertTrue(page.pumpUntil({ loaded(link) == "https://smart.app.example/h5/circle" }, 3000))

        // the page moved on: back steps back in it; with nothing behind, the app goes to the background
        val history = Shadow.extract<ShadowWebView>(web(link))
        // Two history entries make exactly one goBack possible; the shadow keeps the history and
        // no page runs.
        history.pushEntryToHistory("https://smart.app.example/h5/circle")
        history.pushEntryToHistory("https://smart.app.example/h5/circle#/post/1")
        Thread.sleep(600)   // past the fast-click guard
        activity.onBackPressed()
        // Exactly one goBack was made, and the task stays in front.
        assertEquals(1, history.goBackInvocations)
        assertFalse(shadowOf(activity).isTaskMovedToBack)
        Thread.sleep(600)
        activity.onBackPressed()
        // After the step back nothing is left behind, so the second press moves the task back.
        assertTrue(shadowOf(activity).isTaskMovedToBack)

        // the AI's answer "events" from home: the circle tab shows, its own page asked to route to its tab 2
        val circle = Page(web(link))
        // Registered so that the app's exec for api.routerReplace is answered.
        circle.register("api.routerReplace") { JsonObject() }
        // Back on the home tab first, so the event arrives while another tab is shown.
        tap(activity, 0)
        RxBusHelper.post(BaseEvent.withType("commonai_result").apply {
            params = hashMapOf<String, Any>("result" to MainHomepageEntity.WidgetTotalEntity.CellWidgetEntity().apply { appIdentify = "OnlineEvents" })
        })
        // The route arrives as an exec whose data is the string "2", and received() keeps it.
        assertTrue(circle.pumpUntil({ circle.received().any { it["action"]?.asString == "api.routerReplace" && it["data"]?.asString == "2" } }, 2000))
        // The same fragment instance is shown, not a new one.
        assertSame(link, shown(activity))

        val overlay = link.view!!.findViewById<View>(R.id._empty)
        assertEquals(View.GONE, overlay.visibility)
        RxBusHelper.post(BaseEvent.withType("commonlogout"))
        // The login overlay, hidden while signed in, appears after the logout event.
        assertTrue(page.pumpUntil({ overlay.visibility == View.VISIBLE }, 2000))
        link.view!!.findViewById<View>(R.id.img_login).performClick()
        // Its login button sends the main page to /login.
        wentTo(page, "/login")
    }

    /** HOME and MY tabs have their fixed pages: every title shows its own page; a fair URL loads after the town's scheme check. */
    @Test
    fun titlesAndPagesInStepForEveryTabType() {
        // Replaces the backend's tab list before the start: four released tabs for town 1001.
        backend.store().data().add("tabs", JsonParser.parseString("""[
            {"townId":1001,"tabName":"首页","tabType":"HOME","releaseStatus":"1"},
            {"townId":1001,"tabName":"圈子","tabType":"SQUARE","releaseStatus":"1"},
            {"townId":1001,"tabName":"好物","tabType":"SHOP","releaseStatus":"1","tabUrl":"https://smart.app.example/sp-fair/index.html#/"},
            {"townId":1001,"tabName":"我的","tabType":"MY","releaseStatus":"1"}]"""))
        val main = AppStart.main()
        // HOME and MY get the app's own titles rather than their tabName, while the middle two
        // keep theirs.
        assertEquals(listOf("掌上APP", "圈子", "好物", "福利"), titles(main.activity))
        // Tapping each tab in turn leaves index 3 shown.
        for (i in 0..3) tap(main.activity, i)
        // A plain 300 ms wait; its result is not checked.
        main.page.pumpUntil({ false }, 300)
        val p = pages(main.activity)
        assertEquals(listOf(MainHomepageFragment::class.java, LinkFragment::class.java, LinkFragment::class.java, UserFragment::class.java), p.map { it.javaClass })
        assertTrue(shown(main.activity) is UserFragment)
        // The SQUARE tab has no tabUrl, yet it loads the circle page.
        assertEquals("https://smart.app.example/h5/circle", loaded(p[1] as LinkFragment))
        // The SHOP tab's own tabUrl only loads later, so this waits up to 5 s.
        assertTrue(main.page.pumpUntil({ loaded(p[2] as LinkFragment) == "https://smart.app.example/sp-fair/index.html#/" }, 5000))
    }

    /** Mine borrows the main web view and asks it for /fmine; the tab bar follows the pages it loads and the tab events. */
    @Test
    fun mineTabAndTabBarEvents() {
        val main = AppStart.main()
        tap(main.activity, 3)
        val mine = shown(main.activity) as UserFragment
        // The main web view has been reparented into the mine page's root.
        assertEquals(mine.view!!.findViewById<View>(R.id.user_root), (WebViewManager.getMain() as View).parent)
        wentTo(main.page, "/fmine")
        val bar = main.activity.findViewById<View>(R.id._tab)
        RxBusHelper.post(BaseEvent.withType("commonhide_tab"))
        assertTrue(main.page.pumpUntil({ bar.visibility == View.GONE }, 2000))
        // Posts a page-finished event for url, as the web view would.
        fun finished(url: String) = RxBusHelper.post(BaseEvent.withType("commonweb_load_finished").apply { params = hashMapOf<String, Any>("url" to url) })
        finished("file:///android_asset/main/index.html#/fmine")
        // A finished #/fmine load shows the bar, and #/settings hides it again.
        assertTrue(main.page.pumpUntil({ bar.visibility == View.VISIBLE }, 2000))
        finished("file:///android_asset/main/index.html#/settings")
        assertTrue(main.page.pumpUntil({ bar.visibility == View.GONE }, 2000))
        RxBusHelper.post(BaseEvent.withType("commonshow_tab"))
        assertTrue(main.page.pumpUntil({ bar.visibility == View.VISIBLE }, 2000))
    }

    /** No tabs from the backend: no titles or pages, and nothing breaks. */
    @Test
    fun emptyTabList() {
        // An empty array, not a missing key.
        backend.store().data().add("tabs", JsonArray())
        val main = AppStart.main()
        assertEquals(emptyList<String>(), titles(main.activity))
        assertTrue(pages(main.activity).isEmpty())
    }
}
