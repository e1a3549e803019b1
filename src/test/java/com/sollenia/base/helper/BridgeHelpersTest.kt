/*
 * Calls the helpers behind the JS bridge for sharing, the clipboard, network state and unzipping,
 * collecting each outcome through a CallbackManager callback id. Answer and waitFor let helpers
 * that answer asynchronously report while the main looper is drained. Network state is set through
 * Robolectric's ConnectivityManager shadow plus connectivity broadcasts. Archives are written on
 * the spot into the cache directory, then extracted into a directory from SandboxManager.
 */
package com.sollenia.base.helper

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.os.Looper
import android.telephony.TelephonyManager
import android.view.ViewGroup
import android.widget.TextView
import com.google.gson.JsonObject
import com.sollenia.base.MrSdk
import com.sollenia.base.manager.CallbackManager
import com.sollenia.base.manager.SandboxManager
import com.sollenia.base.util.ZipUtil
import com.umeng.socialize.ShareAction
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowNetworkInfo
import java.io.File
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

/** The helpers behind the JS bridge's share.picker, clipboard.*, network.* and unzip actions. */
@RunWith(RobolectricTestRunner::class)
class BridgeHelpersTest {
    private val app = RuntimeEnvironment.getApplication()

    private class Answer : CallbackManager.Callback {
        @Volatile var result: Any? = null
        @Volatile var failure: String? = null
        override fun onSuccess(result: Any?) {
            // A null success becomes "(none)" so that result != null still signals an answer.
            this.result = result ?: "(none)"
        }

        override fun onFailed(code: String, message: String) {
            failure = code
        }
    }

    private fun waitFor(what: () -> Boolean) {
        val end = System.currentTimeMillis() + 10000
        while (!what() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        assertTrue(what())
    }

    /**
     * Every value is added as a string property.
     */
    private fun json(vararg pairs: Pair<String, String>) = JsonObject().apply { pairs.forEach { addProperty(it.first, it.second) } }

    @Test
    fun sharePickerSharesTheLinkToTheChosenWechatTarget() {
        val page = Robolectric.buildActivity(Activity::class.java).setup().get()
        val link = json("type" to "link", "url" to "https://h5.example/visitor/7", "title" to "访客邀请", "content" to "请于今日到访")
        ShareHelper.picker(page, link, CallbackManager.build(Answer()))
        val board = ShadowDialog.getLatestDialog()
        // The share board's content view holds one container whose children are all TextViews: the
        // header, the targets and cancel.
        val rows = board.findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as ViewGroup
        val labels = (0 until rows.childCount).map { (rows.getChildAt(it) as TextView).text.toString() }
        assertTrue(labels.containsAll(listOf("分享至", "取消")))
        (0 until rows.childCount).map { rows.getChildAt(it) }.first { (it as TextView).text == "微信" }.performClick()
        // The last recorded ShareAction request must target WEIXIN and carry the link's url and
        // title.
        val request = ShareAction.REQUESTS.last()
        assertTrue(request, request.startsWith("WEIXIN") && request.contains("https://h5.example/visitor/7") && request.contains("访客邀请"))

        val unknown = Answer()
        // A type the picker does not handle is answered with ERR_PARAMS_INVALID.
        ShareHelper.picker(page, json("type" to "video"), CallbackManager.build(unknown))
        assertEquals("ERR_PARAMS_INVALID", unknown.failure)
    }

    @Test
    fun clipboardSetGetClear() {
        // The SDK is initialised with the application before the clipboard helpers run.
        MrSdk.initialize(app, true)
        ClipboardHelper.set("门禁码 1234")
        assertEquals("门禁码 1234", ClipboardHelper.get())
        ClipboardHelper.clear()
        // Clearing leaves an empty string, not null.
        assertEquals("", ClipboardHelper.get())
    }

    @Test
    fun networkTypeAndReachabilityFollowTheConnection() {
        val cm = app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        fun connect(type: Int, subtype: Int) = shadowOf(cm).setActiveNetworkInfo(
            ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, subtype, true, NetworkInfo.State.CONNECTED))

        // Wi-Fi is made active before initialize, so getType reads WIFI straight away, while
        // reachability settles asynchronously and is polled.
        connect(ConnectivityManager.TYPE_WIFI, 0)
        MrSdk.initialize(app, true)
        assertEquals("WIFI", NetworkHelper.getType())
        Thread.sleep(500)
        waitFor { NetworkHelper.isReachable }

        shadowOf(cm).setActiveNetworkInfo(null)
        // With no active network the broadcast must turn reachability false and the type UNKNOWN.
        app.sendBroadcast(Intent(ConnectivityManager.CONNECTIVITY_ACTION))
        waitFor { !NetworkHelper.isReachable }
        assertEquals("UNKNOWN", NetworkHelper.getType())

        connect(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE)
        app.sendBroadcast(Intent(ConnectivityManager.CONNECTIVITY_ACTION))
        // A mobile LTE connection reports WWAN; the type is read right after the broadcast, while
        // reachability is polled.
        assertEquals("WWAN", NetworkHelper.getType())
        waitFor { NetworkHelper.isReachable }
    }

    /**
     * Writes each name and text pair as one entry of a new archive.
     */
    private fun zip(file: File, vararg entries: Pair<String, String>) = ZipOutputStream(file.outputStream()).use { out ->
        entries.forEach { (name, text) ->
            out.putNextEntry(ZipEntry(name))
            out.write(text.toByteArray())
            out.closeEntry()
        }
    }

    @Test
    fun unzipExtractsIntoTheSandboxAndRefusesEntriesOutsideIt() {
        val sandbox = SandboxManager.getCacheDir("sandbox")
        val bundle = File(app.cacheDir, "bundle.zip").apply { zip(this, "web/index.html" to "<html>", "web/js/app.js" to "run()") }
        // dirPath holds the {SANDBOX} placeholder and the same key maps it to the sandbox path, so
        // the answer is the resolved directory.
        val params = json("zipPath" to bundle.path, "dirPath" to "{SANDBOX}/miniapp", "{SANDBOX}" to sandbox)
        val done = Answer()
        ZipUtil.unzip(params, CallbackManager.build(done))
        waitFor { done.result != null }
        assertEquals("$sandbox/miniapp", done.result)
        assertEquals("run()", File(sandbox, "miniapp/web/js/app.js").readText())

        // This entry name climbs out of the target with ../; extraction must fail with ERR_SYSTEM
        // and escaped.txt must not appear in the sandbox.
        val evil = File(app.cacheDir, "evil.zip").apply { zip(this, "../../escaped.txt" to "x") }
        val refused = Answer()
        ZipUtil.unzip(json("zipPath" to evil.path, "dirPath" to "{SANDBOX}/other", "{SANDBOX}" to sandbox), CallbackManager.build(refused))
        waitFor { refused.failure != null }
        assertEquals("ERR_SYSTEM", refused.failure)
        assertFalse(File(sandbox, "escaped.txt").exists())
    }
}
