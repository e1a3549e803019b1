/*
 * Builds on JobRun with what the safeguard applets need: a started app whose main page answers
 * auth-code requests from the backend store, links opened through the page's jssdk call, and waits
 * keyed on page messages. main() runs first. open() and answered() each take a message count
 * before the action they wait on, and end() runs after each test. shown(), tap() and dialog() find
 * visible views by their text.
 */
package com.dratavia.module_safeguard

import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.dratavia.ideallife.AppStart
import com.dratavia.ideallife.Page
import com.dratavia.module_common_business.JobRun
import com.github.salomonbrys.kotson.jsonObject
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** What the safeguard job tests add to JobRun: the applets' main page and its links, taps. */
object SafeguardRun {

    /** Back to the seed, the app started as the program starts (AppStart.main()); its main page also grants an applet (webInfo's appId) the auth code the backend issued. */
    fun main(): AppStart.Main = AppStart.backend().let { backend ->
        AppStart.main().also { it.page.register("api.auth") { data -> backend.store().first("authCodes", "appId", data!!.asJsonObject["appId"].asString)["code"] } }
    }

    /** After main(): its screens closed before the headers go and the page leaves (AppTest's close after it then finds none). */
    fun end() {
        AppStart.end()
        JobRun.signOut()
    }

    /** A page opens an applet's link: its `$jssdk('nav.openUrl', …)` on the main web view (its params are the applet's webInfo); the screen it started (which asks the page for its auth code unless `auth` is false). */
    fun <T : Activity> open(main: AppStart.Main, url: String, appId: String, type: Class<T>, auth: Boolean = true): T {
        // Earlier started activities are cleared, so the intent found below can only come from
        // nav.openUrl.
        shadowOf(main.activity).clearNextStartedActivities()
        // Counted before the jssdk call, so answered() only sees the auth call the new screen
        // makes.
        val before = main.page.received().size
        main.page.jssdk("nav.openUrl", jsonObject("url" to url, "appId" to appId, "applyType" to "INNER", "townId" to "1001"))
        var intent: Intent? = null
        // The page is pumped until an intent for `type` appears, within pumpUntil's limit of 5000;
        // on timeout the intent stays null and error() names the screen.
        main.page.pumpUntil({ intent = JobRun.startedIntent(main.activity, type); intent != null }, 5000)
        // The recorded intent is built into a real activity; with auth true, the new screen's
        // api.auth call must then arrive.
        return Robolectric.buildActivity(type, intent ?: error("${type.simpleName} not opened")).setup().get().also { if (auth) answered(main.page, "api.auth", before) }
    }

    /** The page takes the app's call of `action` made after `before` messages and answers it (its script would at once; here the page is pumped). */
    fun answered(page: Page, action: String, before: Int) =
            check(page.pumpUntil({ page.received().drop(before).any { it["action"]?.asString == action } }, 10000)) { "no $action call" }

    /** The shown views under a view, depth first. */
    fun shown(view: View): List<View> = if (view.visibility != View.VISIBLE) emptyList()
    else listOf(view) + if (view is ViewGroup) (0 until view.childCount).flatMap { shown(view.getChildAt(it)) } else emptyList()

    /** Taps the shown text under a view (a screen's or the latest dialog's). */
    fun tap(view: View, text: String) = shown(view).filterIsInstance<TextView>().first { it.text.toString() == text }.performClick()

    /**
     * The latest dialog's window root, to pass to shown() and tap(); !! fails when that dialog has
     * no window.
     */
    fun dialog(): View = ShadowDialog.getLatestDialog().window!!.decorView
}
