/*
 * Calls the page's app and navigation actions through jssdk on the main page and checks their
 * effects on shared state: the network manager's global headers, AppConfig's town, login and user
 * fields, the task, dialogs, started intents and events posted on the RxBus. start() opens the
 * main screen, drains its startup intents, and subscribes to BaseEvent on the main thread,
 * collecting each event type. end() clears that subscription. Several actions do their work yet
 * answer ERR_INVALID_ACTION, so these tests check the effect as well as the code.
 */
package com.dratavia.ideallife

import android.app.ActivityManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageInfo
import android.support.v7.app.AlertDialog
import android.view.View
import com.dratavia.commonservice.network.GTNetworkManager
import com.dratavia.ideallife.WebJobs.drain
import com.dratavia.ideallife.WebJobs.execs
import com.dratavia.ideallife.WebJobs.next
import com.dratavia.ideallife.WebJobs.open
import com.dratavia.ideallife.WebJobs.result
import com.dratavia.ideallife.activity.LinkActivity
import com.dratavia.ideallife.activity.MiniAppActivity
import com.dratavia.module_common_business.config.AppConfig
import com.dratavia.platform.eventbus.RxBusHelper
import com.dratavia.platform.eventbus.entities.BaseEvent
import com.dratavia.platform.eventbus.entities.ErrorBean
import com.github.salomonbrys.kotson.jsonObject
import com.google.gson.JsonObject
import com.google.gson.JsonPrimitive
import io.reactivex.disposables.CompositeDisposable
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAppTask
import org.robolectric.shadows.ShadowDialog

/** The page's app and navigation actions, through the main web view's bridge. */
class BridgeNavAppTest : AppTest() {

    private lateinit var main: AppStart.Main
    /**
     * Event types in the order they arrive, filled by the subscription made in start().
     */
    private val events = mutableListOf<String>()
    private val subscription = CompositeDisposable()

    @Before
    fun start() {
        main = AppStart.main()
        drain(main.activity)
        RxBusHelper.doOnMainThread(BaseEvent::class.java, subscription, object : RxBusHelper.OnEventListener<BaseEvent> {
            override fun onEvent(t: BaseEvent) { events += t.type }
            override fun onError(errorBean: ErrorBean) {}
        })
    }

    @After
    fun end() {
        subscription.clear()
    }

    private fun header(name: String): String? {
        // The manager's private mGlobalHeaders map is read by reflection; a name that is not in it
        // gives null.
        val headers = GTNetworkManager::class.java.getDeclaredField("mGlobalHeaders").apply { isAccessible = true }
        return (headers.get(GTNetworkManager.getInstance()) as Map<*, *>)[name] as String?
    }

    /**
     * Fails unless the action answers SUCCESS, then returns its data as a string.
     */
    private fun data(action: String) = main.page.jssdk(action, null).also { assertEquals("SUCCESS", it["code"].asString) }["data"].asString

    /** app.version, app.id, app.terminalId, app.web.type, app.web.version: the shell's facts, answered at once. */
    @Test
    fun appFacts() {
        // Expected values are in the same order as the action names, so each pair lines up by
        // index.
        assertEquals(listOf("2.1.3", "com.dratavia.hearttown", "130", "MAIN", "1.0.0"),
                listOf("app.version", "app.id", "app.terminalId", "app.web.type", "app.web.version").map { data(it) })
    }

    /** town.change, app.refreshTokenVisitor, app.exitlogin, app.login, app.interaction, app.downLoad, app.exit: their effects, then ERR_INVALID_ACTION. */
    @Test
    fun appSessionActions() {
        // Each session action here must answer ERR_INVALID_ACTION even after doing its work.
        fun act(action: String, params: JsonObject?) = assertEquals("ERR_INVALID_ACTION", main.page.jssdk(action, params)["code"].asString)
        act("town.change", jsonObject("townId" to "T9", "areaId" to "A9", "areaName" to "九号院"))
        // town.change sets the Shop-townId and Shop-areaId headers as well as AppConfig's current
        // town id, area id and area name.
        assertEquals(listOf("T9", "A9"), listOf(header("Shop-townId"), header("Shop-areaId")))
        assertEquals(listOf("T9", "A9", "九号院"), listOf(AppConfig.currentTownId, AppConfig.currentAreaId, AppConfig.currentAreaName))

        // The token is stored as a JSON string with its quotes, and refreshTokenVisitor puts it
        // into the access-token header without them.
        main.page.setItem("accessToken", "\"visitor-token\"")
        act("app.refreshTokenVisitor", null)
        assertEquals("visitor-token", header("access-token"))

        // Registering api.user gives the page an answer for the user fetch that follows logout, so
        // the visitor user arrives later and is waited for.
        main.page.register("api.user") { jsonObject("accountType" to "VISITOR") }
        act("app.exitlogin", null)
        // Logging out sets the access-token header to empty rather than removing it, and clears
        // isLogin at once.
        assertEquals("", header("access-token"))
        assertFalse(AppConfig.isLogin)
        main.page.pumpUntil({ AppConfig.applicationUser?.accountType == "VISITOR" }, 3000)
        assertEquals("VISITOR", AppConfig.applicationUser?.accountType)

        act("app.login", null)
        assertTrue(AppConfig.isProcessingLogin)
        act("app.interaction", jsonObject("type" to "applyChange"))
        act("app.downLoad", null)
        val task = ShadowAppTask.newInstance()
        // A single fake app task lets app.exit's effect show up as that task being finished and
        // removed.
        shadowOf(main.activity.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager).setAppTasks(listOf(task))
        act("app.exit", null)
        assertTrue(shadowOf(task).isFinishedAndRemoved)
        // Events are delivered on the main thread, so the loop runs before they are checked. Only
        // these four types are kept, and their order must follow the calls.
        main.page.pumpUntil({ false }, 300)
        assertEquals(listOf("commonchoose_project", "commonlogin", "commonquery_refresh_applet", "commondownload_apk"),
                events.filter { it in setOf("commonchoose_project", "commonlogin", "commonquery_refresh_applet", "commondownload_apk") })
    }

    /** nav.backToDesktop (main on top), nav.miniApp.secondary (a visitor: a tourist app opens, others ask a login; an owner: it opens), nav.pop (the top screen closes). */
    @Test
    fun navActions() {
        // backToDesktop moves the main screen's task to the back.
        main.page.jssdk("nav.backToDesktop", null)
        assertTrue(shadowOf(main.activity).isTaskMovedToBack)

        main.page.register("api.user") { jsonObject("accountType" to "VISITOR") }
        main.page.jssdk("app.exitlogin", null)
        main.page.pumpUntil({ AppConfig.applicationUser?.accountType == "VISITOR" }, 3000)
        // As a visitor, a TOURIST app opens at once, and the navigator call carries the miniapp
        // path with urlTypeChild APPLY_HOME.
        main.page.jssdk("nav.miniApp.secondary", jsonObject("urlSchemes" to "M9", "applyUserType" to "TOURIST"))
        val opened = execs(main.page, "api.navigator").last().asJsonObject
        assertEquals("dratavia://miniapp", opened["path"].asString)
        assertEquals("APPLY_HOME", opened["query"].asJsonObject["app"].asJsonObject["urlTypeChild"].asString)
        main.page.jssdk("nav.miniApp.secondary", jsonObject("urlSchemes" to "M8", "applyUserType" to "OWNER"))
        // For a visitor, an OWNER app shows a dialog instead of opening.
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
        main.page.register("api.user") { jsonObject("accountType" to "OWNER_ACCOUNT") }
        main.page.jssdk("app.exitlogin", null)
        // Once the user is reloaded as OWNER_ACCOUNT, the same app opens, and its urlSchemes
        // appears in the navigator query.
        main.page.pumpUntil({ AppConfig.applicationUser?.accountType == "OWNER_ACCOUNT" }, 3000)
        main.page.jssdk("nav.miniApp.secondary", jsonObject("urlSchemes" to "M8", "applyUserType" to "OWNER"))
        assertEquals("M8", execs(main.page, "api.navigator").last().asJsonObject["query"].asJsonObject["app"].asJsonObject["urlSchemes"].asString)

        main.page.jssdk("nav.link", jsonObject("url" to "https://web.app.example/h5/a"))
        val link = open<LinkActivity>(next(main.page))
        main.page.jssdk("nav.pop", null)
        // nav.pop finishes the page only after the slide-out, so the clock is advanced 600 ms
        // first.
        main.page.advance(600)
        assertTrue(link.isFinishing)
    }

    /** app.authorize in a mini app: the user allows → the main page's auth code; refuses → CANCEL. */
    @Test
    fun appAuthorizeAsksTheUser() {
        // Starts with no cached mini-app params.
        MiniAppActivity.clearCache()
        // The main page answers api.auth with "code-" plus the appId it receives. The expected
        // answer below, code-appM1, shows the app built for M1 carries appId appM1.
        main.page.register("api.auth") { JsonPrimitive("code-" + it.asJsonObject["appId"].asString) }
        val app = WebJobs.miniApp("M1", "INNER").apply { addProperty("path", "{SANDBOX}/M1/index.html") }
        main.page.jssdk("nav.miniapp", app)
        val mini = Page(open<MiniAppActivity>(next(main.page)).findViewById(R.id._web))
        fun authorize(button: Int): JsonObject {
            // The mini page asks, and the dialog shows after its loop runs. The main page's loop
            // must run after the click for the api.auth reply to come back.
            val answer = mini.jssdk("app.authorize", app)
            mini.pumpUntil({ false }, 200)
            (ShadowDialog.getLatestDialog() as AlertDialog).getButton(button).performClick()
            main.page.pumpUntil({ false }, 300)
            return result(mini, answer)
        }
        assertEquals("code-appM1", authorize(AlertDialog.BUTTON_POSITIVE)["data"].asString)
        // The auth request the main page receives names the mini app's group, INNER, under its
        // from field.
        assertEquals("INNER", main.page.received().last { it["action"]?.asString == "api.auth" }["from"].asJsonObject["group"].asString)
        assertEquals("CANCEL", authorize(AlertDialog.BUTTON_NEGATIVE)["code"].asString)
    }

    /** app.callGaoDeMap: the AMap app's route plan when it is installed, else AMap's navigation web page. */
    @Test
    fun callGaoDeMap() {
        val to = jsonObject("dlat" to "30.1", "dlon" to "120.2", "dname" to "东门")
        // Without the map app installed, the fallback is the web navigation URL, with longitude
        // before latitude: to=120.2,30.1,东门.
        main.page.jssdk("app.callGaoDeMap", to)
        assertEquals("https://uri.amap.com/navigation?to=120.2,30.1,东门&callnative=1", next(main.page).dataString)
        // Installing the map app's package switches the answer to a route-plan view intent, with
        // dlat, dlon and dname in the query.
        shadowOf(RuntimeEnvironment.getApplication().packageManager).installPackage(PackageInfo().apply { packageName = "com.autonavi.minimap" })
        main.page.jssdk("app.callGaoDeMap", to)
        val intent = next(main.page)
        assertEquals(Intent.ACTION_VIEW to "amapuri://route/plan/?dlat=30.1&dlon=120.2&dname=东门", intent.action to intent.dataString)
    }

    /** What the bridge refuses: an unknown action, no session id, a negative one, no action; params the action cannot read. */
    @Test
    fun bridgeErrors() {
        // Sends a raw message without jssdk's wrapping, so the checks on sessionId and action can
        // be reached.
        fun send(vararg pairs: Pair<String, Any>) = main.page.send(jsonObject(*pairs))["code"].asString
        assertEquals("ERR_INVALID_ACTION", main.page.jssdk("nav.nowhere", null)["code"].asString)
        assertEquals("ERR_MISS_SESSION_ID", send("action" to "jssdk.app.version"))
        // A negative sessionId is invalid, while a missing one gets its own code.
        assertEquals("ERR_INVALID_SESSION_ID", send("action" to "jssdk.app.version", "sessionId" to -5))
        assertEquals("ERR_MISS_ACTION", send("sessionId" to 1))
        // Only actions with the jssdk. prefix are accepted, so other.app.version is unknown even
        // though app.version exists.
        assertEquals("ERR_INVALID_ACTION", send("action" to "other.app.version", "sessionId" to 1))
        // town.change with null params fails with ERR_UNKNOWN rather than a params error.
        assertEquals("ERR_UNKNOWN", main.page.jssdk("town.change", null)["code"].asString)
    }
}
