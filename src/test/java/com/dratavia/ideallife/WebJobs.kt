/*
 * Test helpers for the web screens. They read the screens the app started from Robolectric's
 * shadows, and they wait through Page.pumpUntil for the page's promise results and exec calls.
 * They also build inputs a test hands the app. The object keeps no state, but the started-screen
 * queues it reads are used up as they are read, so drain before a step leaves next to see only
 * that step's screens.
 */
package com.dratavia.ideallife

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.view.View
import android.webkit.WebResourceRequest
import com.github.salomonbrys.kotson.jsonObject
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Shared by the web container and bridge job tests: the screens the app starts, and the page's answers. */
internal object WebJobs {

    /**
     * Written as a getter, so each use asks RuntimeEnvironment again and no application is held in
     * a field.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    /** Forgets the screens started so far. */
    fun drain(activity: Activity) {
        // Each call pops one queued start, and each loop stops at the first null, so this
        // activity's for-result queue and plain queue both end empty.
        while (shadowOf(activity).nextStartedActivityForResult != null) Unit
        while (shadowOf(activity).nextStartedActivity != null) Unit
    }

    /** The next screen the app starts (pumping the main looper for it). */
    fun next(page: Page): Intent {
        var intent: Intent? = null
        // The condition pops and stores the intent in one step, so the intent that ends the wait
        // is the one returned. If none comes within 3000, the wait's own result is ignored and the
        // null check below fails the test.
        page.pumpUntil({ intent = shadowOf(app).nextStartedActivity; intent != null }, 3000)
        return intent ?: throw AssertionError("no screen started")
    }

    /** The screen of an intent the app started, created and resumed. */
    @Suppress("UNCHECKED_CAST")
    fun <T : Activity> open(intent: Intent): T =
            Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<T>, intent).setup().get()

    /** The promise result the page receives for the call answered by [answer]. */
    fun result(page: Page, answer: JsonObject): JsonObject {
        // The answer carries the sessionId of the exec call it resolved, and the matching
        // promise_result is looked up by that same id.
        val id = answer["sessionId"].asInt
        var found: JsonObject? = null
        page.pumpUntil({
            // lastOrNull takes the latest result when a session was answered more than once.
            found = page.received().lastOrNull { it["type"].asString == "promise_result" && it["sessionId"].asInt == id }
            found != null
        }, 3000)
        return found ?: throw AssertionError("no result for session $id")
    }

    /** The exec calls the app sent the page for [action] (waiting for a first one), their data. */
    fun execs(page: Page, action: String): List<JsonElement> {
        fun sent() = page.received().filter { it["type"].asString == "exec" && it["action"].asString == action }.map { it["data"] }
        // Only a first matching call is waited for. The list is then read again, so it holds every
        // call so far, and it is empty if none came within 2000.
        page.pumpUntil({ sent().isNotEmpty() }, 2000)
        return sent()
    }

    /** nav.miniapp's params for an app of the given urlSchemes and applyType. */
    fun miniApp(schemes: String, type: String) = jsonObject("urlSchemes" to schemes, "versions" to "1.0", "id" to 11, "appId" to "app$schemes",
            "applyName" to "应用$schemes", "accountId" to 5, "townId" to 3, "applyType" to type)

    /** The wrapper the screen slides in and out (the decor view's child holding the content). */
    fun slider(activity: Activity): View =
            generateSequence(activity.findViewById<View>(android.R.id.content)) { it.parent as? View }
                    .first { it.parent === activity.window.decorView }

    /** A page's navigation as the web view hands it to its client. */
    fun request(url: String) = object : WebResourceRequest {
        // Every answer is fixed: a main-frame GET with a gesture, no redirect and no headers, so
        // the client sees a plain link tap.
        override fun getUrl(): Uri = Uri.parse(url)
        override fun isForMainFrame() = true
        override fun isRedirect() = false
        override fun hasGesture() = true
        override fun getMethod() = "GET"
        override fun getRequestHeaders(): Map<String, String> = emptyMap()
    }
}
