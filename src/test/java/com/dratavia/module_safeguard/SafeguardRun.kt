package com.dratavia.module_safeguard

import android.app.Activity
import android.content.Context
import android.os.Looper
import android.support.v7.app.AppCompatActivity
import android.view.View
import android.view.ViewGroup
import android.webkit.ValueCallback
import android.widget.TextView
import backend.Backend
import com.dratavia.commonservice.network.GTNetworkManager
import com.dratavia.module_common_business.UserInfoHelper
import com.dratavia.module_common_business.UserInfoManager
import com.dratavia.module_common_business.api.UserInfoApiService
import com.dratavia.platform.network.RequestParamsBuilder
import com.github.salomonbrys.kotson.jsonObject
import com.google.gson.JsonParser
import com.google.gson.JsonPrimitive
import com.sollenia.base.view.MrWebView
import org.junit.Assert.assertEquals
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

/** What the safeguard job tests share: the backend, the signed-in user, the main page, the looper, the screens. */
object SafeguardRun {

    const val TOKEN = "token-5001"

    /** Back to the seed, signed in as its user the way the shell is: its token, and the user saved. */
    fun signedIn(): Backend = Backend.start().also {
        it.store().reset()
        GTNetworkManager.getInstance().addHeader("access-token", TOKEN)
        UserInfoHelper.putString(UserInfoHelper.ACCESS_TOKEN, TOKEN)
        UserInfoManager().saveUserVo(GTNetworkManager.getInstance().create(UserInfoApiService::class.java)
                .getDoorUserInfo(RequestParamsBuilder().build()).blockingFirst().data)
    }

    fun host(): AppCompatActivity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()

    /** Runs the main looper (and its frames) until done, or fails after 10 s. */
    fun until(what: String, done: () -> Boolean) {
        val end = System.currentTimeMillis() + 10000
        while (!done()) {
            if (System.currentTimeMillis() > end) throw AssertionError("never came: $what")
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            Thread.sleep(5)
        }
    }

    /** The screen that `from` started last, created and shown. */
    fun <T : Activity> started(from: Activity, type: Class<T>): T {
        val intent = shadowOf(from).nextStartedActivity
        assertEquals(type.name, intent.component!!.className)
        return Robolectric.buildActivity(type, intent).setup().get()
    }

    /** The shown views under a view, depth first. */
    fun shown(view: View): List<View> = if (view.visibility != View.VISIBLE) emptyList()
    else listOf(view) + if (view is ViewGroup) (0 until view.childCount).flatMap { shown(view.getChildAt(it)) } else emptyList()

    fun texts(view: View) = shown(view).filterIsInstance<TextView>().map { it.text.toString() }

    /** Taps the shown text under a view (a screen's or the latest dialog's). */
    fun tap(view: View, text: String) = shown(view).filterIsInstance<TextView>().first { it.text.toString() == text }.performClick()

    fun dialog(): View = ShadowDialog.getLatestDialog().window!!.decorView
}

/**
 * The main web page's part of the bridge (its script does not run here): it registers "api.auth"
 * and answers the app's call with the code the page's server grants the signed-in user for the
 * applet ("<appId>-code-5001" in the seed). Stands for the shell's main web view until the shell is
 * in the build.
 */
class MainPage(context: Context) : MrWebView(context) {

    override val environment = "test"
    private val bridge = JSInterface()

    init {
        bridge.send(jsonObject("action" to "jssdk_register.api.auth").toString())
        com.sollenia.base.manager.WebViewManager.setMain(this)
    }

    override fun swtichActivity(activity: AppCompatActivity) {}

    override fun evaluateJavascript(script: String, resultCallback: ValueCallback<String>?) {
        val text = script.removePrefix("window.__jssdk._onReceive('").removeSuffix("')").replace("\\'", "'").replace("\\\\", "\\")
        val message = JsonParser.parseString(text).asJsonObject
        val appId = message["data"]?.takeIf { it.isJsonObject }?.asJsonObject?.get("appId") ?: return
        if (message["action"]?.asString == "api.auth") {
            val code = JsonPrimitive(appId.asString + "-code-5001")
            bridge.send(jsonObject("action" to "jssdk_exec_resolve", "sessionId" to message["sessionId"], "params" to code).toString())
        }
    }
}
