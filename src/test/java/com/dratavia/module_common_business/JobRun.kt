/*
 * Shared helpers for the job tests. until runs the main looper against a deadline, and the
 * started-screen helpers find and build the screen a step started. MainPage plays the main web
 * page's side of the JS bridge. It registers its actions when built and records every message the
 * app sends it. It answers the app's exec calls for those actions, and signOut unregisters them
 * again with leave. Because WebViewManager.setMain points at the newest MainPage, only one should
 * be live at a time.
 */
package com.dratavia.module_common_business

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Looper
import android.support.v7.app.AppCompatActivity
import android.view.View
import android.view.ViewGroup
import android.webkit.ValueCallback
import android.widget.TextView
import com.dratavia.commonservice.network.GTNetworkManager
import com.github.salomonbrys.kotson.jsonObject
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sollenia.base.manager.WebViewManager
import com.sollenia.base.view.MrWebView
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** What the job tests share: signing out, the looper run until a screen shows its result, the next screen. */
object JobRun {

    /** Signed out, no main page: as the next test expects to find the app. */
    fun signOut() {
        // Both auth headers are removed, so a later test starts with no token on its requests.
        GTNetworkManager.getInstance().removeHeader("access-token")
        GTNetworkManager.getInstance().removeHeader("Authorization")
        MainPage.leave()
    }

    /**
     * A plain AppCompatActivity, created and resumed, for code that only needs a live activity.
     */
    fun host(): AppCompatActivity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()

    /** Runs the main looper (and its frames) until done, or fails after 10 s. */
    fun until(what: String, done: () -> Boolean) {
        // The deadline is wall-clock time, so the limit is 10000 ms of real time however far the
        // looper's clock moves.
        val end = System.currentTimeMillis() + 10000
        while (!done()) {
            if (System.currentTimeMillis() > end) throw AssertionError("never came: $what")
            // Each pass moves the main looper's clock 20 ms, running due tasks and frames. The 5
            // ms sleep gives other threads real time to finish.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            Thread.sleep(5)
        }
    }

    /** The intent of the started screen of `type`, if any; other screens started before it (a first start's login page, 800 ms after its launch) are passed over. */
    fun startedIntent(from: Activity, type: Class<*>): Intent? =
            generateSequence { shadowOf(from).nextStartedActivity }.firstOrNull { it.component?.className == type.name }

    /** The screen of `type` that was started (as startedIntent finds it), created and shown. */
    fun <T : Activity> started(from: Activity, type: Class<T>): T =
            Robolectric.buildActivity(type, startedIntent(from, type) ?: throw AssertionError("${type.name} not started")).setup().get()

    /** The texts of the shown TextViews under a view. */
    fun texts(view: View): List<String> = when {
        // A view that is not VISIBLE hides its whole subtree, and nothing under it is read.
        view.visibility != View.VISIBLE -> emptyList()
        view is TextView -> listOf(view.text.toString())
        // Children are visited in index order, depth first. EditTexts are TextViews, so their text
        // is included.
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    /**
     * Starting at the decor view covers the whole window, not only the content view.
     */
    fun texts(activity: Activity) = texts(activity.window.decorView)
}

/**
 * The main web page's part of the bridge (its script does not run here): it registers the actions
 * it answers and resolves the app's exec calls for them.
 * Stands for the shell's main web view until the shell is in the build.
 */
class MainPage(context: Context, private val answers: Map<String, (JsonElement?) -> JsonElement>) : MrWebView(context) {

    /**
     * Set to "test" on every MainPage.
     */
    override val environment = "test"
    private val bridge = JSInterface()

    init {
        // Each answered action is registered with the bridge under jssdk_register.<action>, so the
        // app sends its calls for it here.
        answers.keys.forEach { bridge.send(jsonObject("action" to "jssdk_register.$it").toString()) }
        // The page becomes the main web view, and the app's messages to the page reach
        // evaluateJavascript below.
        WebViewManager.setMain(this)
    }

    /** What the app sent the page (window.__jssdk._onReceive), in order. */
    val received = ArrayList<JsonObject>()

    override fun swtichActivity(activity: AppCompatActivity) {}

    /**
     * Looked up through WebViewManager, so leave only works on the page that is main now. It does
     * nothing when no MainPage is main.
     */
    companion object {
        /** The page goes: the app's calls of its actions go unanswered again, as with no main page. */
        fun leave() = (WebViewManager.getMain() as? MainPage)?.run { answers.keys.forEach { bridge.send(jsonObject("action" to "jssdk_unregister.$it").toString()) } }
    }

    override fun evaluateJavascript(script: String, resultCallback: ValueCallback<String>?) {
        // Removes the _onReceive('...') wrapper, then undoes the escaped quotes and backslashes to
        // leave the message's JSON.
        val text = script.removePrefix("window.__jssdk._onReceive('").removeSuffix("')").replace("\\'", "'").replace("\\\\", "\\")
        val message = JsonParser.parseString(text).asJsonObject
        received.add(message)
        // Every message is recorded first. Messages with no action, or with an action that has no
        // answer, stop here.
        val answer = answers[message["action"]?.asString] ?: return
        if (message["type"].asString == "exec") {
            // Only exec calls are resolved. The reply reuses the call's sessionId and the answer's
            // result for its data, so a call with sessionId 4 gets jssdk_exec_resolve for session
            // 4.
            bridge.send(jsonObject("action" to "jssdk_exec_resolve", "sessionId" to message["sessionId"], "params" to answer(message["data"])).toString())
        }
    }
}
