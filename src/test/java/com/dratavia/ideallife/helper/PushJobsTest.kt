/*
 * Drives the JPush deliveries of custom messages and notifications and follows them through the
 * app. Each delivery's effect is checked as the messages the main page received, the main screen's
 * current tab, the intercom host's call, and the login dialog. Each test starts from the main
 * screen once its tab fragments exist, with the four push and navigator actions answered by the
 * page. notify delivers a notification and returns it so that tap can fire the content intent
 * posted under its id. sent always reads the latest message for an action, so assertions see the
 * most recent delivery.
 */
package com.dratavia.ideallife.helper

import android.app.NotificationManager
import android.content.Context
import cn.jpush.android.api.CustomMessage
import cn.jpush.android.api.JPushInterface
import cn.jpush.android.api.NotificationMessage
import com.dratavia.ideallife.AppStart
import com.dratavia.ideallife.AppTest
import com.dratavia.ideallife.R
import com.dratavia.ideallife.func.main.UserFragment
import com.dratavia.module_common_business.config.AppConfig
import com.google.gson.JsonObject
import com.telvozo.cloud.intercom.IntercomHost
import io.reactivex.disposables.CompositeDisposable
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.util.ReflectionHelpers

/** Push: the JPush stand-in's deliveries reach the manifest's receiver, then the main page, the main screen and the intercom. */
class PushJobsTest : AppTest() {

    private val app = RuntimeEnvironment.getApplication()
    private lateinit var main: AppStart.Main

    @Before
    fun start() {
        main = AppStart.main()
        // The tabs are read by reflection from the private tabFragments field; until the list is
        // filled there is no tab to switch to.
        assertTrue(main.page.pumpUntil({ ReflectionHelpers.getField<List<*>>(main.activity, "tabFragments").isNotEmpty() }, 10000))
        // Each action gets an empty answer, so the app's calls for these events are resolved and
        // not left waiting.
        for (event in listOf("event.jpush.message", "event.jpush.notification", "event.jpush.notification.open", "api.navigator")) {
            main.page.register(event) { JsonObject() }
        }
    }

    /**
     * Only this screen's subscription is disposed; the main screen itself is left as it is.
     */
    @After
    fun end() {
        // this test's screen hears no later test's events
        ReflectionHelpers.getField<CompositeDisposable>(main.activity, "mEventComposite").dispose()
    }

    /** The last message the app sent the page for this action. */
    private fun sent(action: String) = main.page.received().lastOrNull { it.has("action") && it["action"].asString == action }

    /**
     * Title and content are always "Notice" and "Read me", and the assertions below look for them.
     * A null extras value is passed through unchanged.
     */
    private fun notify(extras: String?) = NotificationMessage().apply {
        notificationTitle = "Notice"
        notificationContent = "Read me"
        notificationExtras = extras
        JPushInterface.deliverNotification(app, this)
    }

    /** The user taps the notification. */
    private fun tap(message: NotificationMessage) {
        val nm = app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // The notification must already be posted under message.notificationId; its content intent
        // is sent as a user tap would send it.
        shadowOf(nm).getNotification(message.notificationId).contentIntent.send()
    }

    @Test
    fun messageAndNotificationReachThePageAndTheTapFollowsTheLink() {
        JPushInterface.deliverCustomMessage(app, CustomMessage().apply { messageId = "m1"; message = "hello" })
        // The custom message's text arrives as data.message of the event.jpush.message exec call.
        assertTrue(main.page.pumpUntil({ sent("event.jpush.message")?.getAsJsonObject("data")?.get("message")?.asString == "hello" }, 5000))

        // Checked first, so the switch asserted below can only have come from this notification.
        assertFalse(main.activity.currentFragmet is UserFragment)
        // Extras with code USER_0001 switch the main screen to UserFragment. Their url
        // "/noticeDetail" is what a tap later hands to api.navigator.
        val notice = notify("""{"code":"USER_0001","jumpType":"1","urlType":"INNERINPUT","url":"/noticeDetail"}""")
        assertTrue(main.page.pumpUntil({ main.activity.currentFragmet is UserFragment }, 5000))
        assertEquals("Notice", sent("event.jpush.notification")!!.getAsJsonObject("data")["notificationTitle"].asString)

        tap(notice)
        assertTrue(main.page.pumpUntil({ sent("api.navigator") != null }, 5000))
        // The path comes from the extras' url field, and the open event carries the notification's
        // content.
        assertEquals("/noticeDetail", sent("api.navigator")!!.getAsJsonObject("data")["path"].asString)
        assertEquals("Read me", sent("event.jpush.notification.open")!!.getAsJsonObject("data")["notificationContent"].asString)
    }

    /** A notification with a call parameter rings: the door station gets the call and the call screen opens. */
    @Test
    fun notificationWithCallParamRingsTheDoor() {
        // IntercomHost's close sits in a finally block, so it runs even when a step fails.
        val host = IntercomHost()
        try {
            host.doorUp()
            // The callParam travels as a JSON string in the notification extras.
            notify(JsonObject().apply { addProperty("callParam", IntercomHost.ring()) }.toString())
            host.callScreen()
        } finally {
            host.close()
        }
    }

    /** No extras: the page hears of it, but no tab switch and no link on its tap; logged out, a tap on an applet link asks to log in. */
    @Test
    fun notificationWithoutExtrasAndALoggedOutTap() {
        val home = main.activity.currentFragmet
        tap(notify(null))
        assertTrue(main.page.pumpUntil({ sent("event.jpush.notification.open") != null }, 5000))
        // This wait always runs the full 300, giving a late tab switch or navigator call time to
        // show up before the checks.
        main.page.pumpUntil({ false }, 300)
        assertSame(home, main.activity.currentFragmet)
        assertNull(sent("api.navigator"))

        // api.user is answered before logging out, so the app's user call during app.exitlogin
        // gets a reply.
        main.page.register("api.user") { JsonObject() }
        main.page.jssdk("app.exitlogin", null)
        assertTrue(main.page.pumpUntil({ AppConfig.getApplicationUser()?.accountType == null }, 5000))
        val applet = notify("""{"jumpType":"1","urlType":"APPLY","url":"dratavia://miniapp"}""")
        // The dialog from before the tap is kept, so that only a new, showing dialog ends the
        // wait.
        val before = ShadowDialog.getLatestDialog()
        tap(applet)
        assertTrue(main.page.pumpUntil({ ShadowDialog.getLatestDialog().let { it !== before && it.isShowing } }, 5000))
        // With no signed-in user, the APPLY link opens the login prompt and does not navigate.
        assertEquals("是否去登录页登录", ShadowDialog.getLatestDialog().findViewById<android.widget.TextView>(R.id.txt_title).text.toString())
        assertNull(sent("api.navigator"))
    }
}
