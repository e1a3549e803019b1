/*
 * Each test raises the backend's apk version to 2.1.4 with a description, starts the app, and
 * waits for the update container and its message to show. Ignoring the prompt must hide it, tell
 * the page FINISH through an event.update.state exec, and keep a second start in the same test
 * from showing it. A forced update hides 忽略 and reports a failed download. Once a file is served,
 * it starts an installer intent and then kills the process.
 */
package com.dratavia.ideallife

import android.content.Intent
import android.view.View
import android.widget.TextView
import com.google.gson.JsonObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowProcess
import org.robolectric.shadows.ShadowToast

/** The update prompt for a newer APK at the start: 立即更新 downloads and installs it, 忽略 silences it for 3 days, a forced one has no 忽略. */
class UpdatePromptTest : AppTest() {

    @Before
    fun newerApk() {
        backend.store().`object`("version").getAsJsonObject("apk").addProperty("version", "2.1.4")
        backend.store().`object`("version").getAsJsonObject("apk").addProperty("description", "修复问题")
    }

    /** The start, and whether the prompt came up within the time. */
    private fun start(): Pair<AppStart.Main, Boolean> {
        val main = AppStart.main()
        // A timeout gives false instead of failing, so a test can also check that no prompt came.
        val shown = main.page.pumpUntil({ main.activity.findViewById<View>(R.id._updater_container).visibility == View.VISIBLE
                && main.activity.findViewById<View>(R.id.message_layout).visibility == View.VISIBLE }, 3000)
        return main to shown
    }

    @Test
    fun ignoredItIsNotOfferedAgainWithinThreeDays() {
        val (main, shown) = start()
        assertTrue(shown)
        // Registered so that the app's event.update.state exec is answered and kept in received().
        main.page.register("event.update.state") { JsonObject() }
        assertEquals("2.1.4", main.activity.findViewById<TextView>(R.id.version).text.toString())
        assertEquals("修复问题", main.activity.findViewById<TextView>(R.id.detail).text.toString())
        main.activity.findViewById<View>(R.id.cancel).performClick()   // 忽略
        // Each poll moves the clock 100 ms so the hiding can run.
        assertTrue(main.page.pumpUntil({ main.page.advance(100); main.activity.findViewById<View>(R.id._updater_container).visibility == View.GONE }, 5000))
        assertTrue(main.page.received().any { it["action"]?.asString == "event.update.state" && it["data"].asString == "FINISH" })
        // A second start in the same test, with the clock nowhere near three days on, must not
        // show the prompt.
        assertFalse(start().second)
    }

    @Test
    fun forcedItHasNoIgnoreAndAFailedDownloadIsToldThenAServedOneIsInstalled() {
        // Setting updateTip to this value makes the prompt a forced one.
        backend.store().`object`("version").getAsJsonObject("apk").addProperty("updateTip", "PROTOGENESIS")
        // Declared with var so that main can be replaced by the second start below.
        var (main, shown) = start()
        assertTrue(shown)
        assertEquals(View.GONE, main.activity.findViewById<View>(R.id.cancel).visibility)
        main.activity.findViewById<View>(R.id.ok).performClick()   // 立即更新, but the backend has no such file
        assertTrue(main.page.pumpUntil({ ShadowToast.getTextOfLatestToast() == "下载失败" }, 5000))

        backend.store().`object`("files").addProperty("app.apk", "base64,UEsDBA==")
        // Ends the first start before the next one begins.
        AppStart.end()
        start().let { main = it.first; assertTrue(it.second) }
        main.activity.findViewById<View>(R.id.ok).performClick()
        val app = shadowOf(RuntimeEnvironment.getApplication())
        var install: Intent? = null
        // nextStartedActivity pops each intent, so install keeps the first package-archive intent
        // and skips any others.
        assertTrue(main.page.pumpUntil({ install = install ?: app.nextStartedActivity?.takeIf { it.type == "application/vnd.android.package-archive" }; install != null }, 5000))
        // then the app ends for the installer, a second on
        assertTrue(main.page.pumpUntil({ main.page.advance(100); ShadowProcess.wasKilled(android.os.Process.myPid()) }, 5000))
    }
}
