package com.dratavia.ideallife

import android.net.Uri
import android.view.View
import com.dratavia.ideallife.WebJobs.drain
import com.dratavia.ideallife.WebJobs.execs
import com.dratavia.ideallife.WebJobs.next
import com.dratavia.ideallife.WebJobs.open
import com.dratavia.ideallife.WebJobs.request
import com.dratavia.ideallife.activity.LinkActivity
import com.dratavia.ideallife.activity.VirtualWebHolderActivity
import com.dratavia.ideallife.config.HandlerConfig
import com.dratavia.ideallife.view.BaseWebView
import com.github.salomonbrys.kotson.jsonObject
import com.google.gson.JsonParser
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Shadows.shadowOf

/** The ruxin:// bridge: a page's native call as a URL, its handler, the page's callback. */
class RuxinBridgeTest : AppTest() {

    private lateinit var main: AppStart.Main
    private lateinit var web: BaseWebView

    @Before
    fun start() {
        main = AppStart.main()
        web = main.activity.findViewById(R.id._virtual_web)
        drain(main.activity)
    }

    /** The page navigates to ruxin://invokeNative...; the client keeps it from loading; what the page's callback gets (null: none). */
    private fun invoke(on: BaseWebView, query: String): String? {
        val before = shadowOf(on).lastLoadedUrl
        assertTrue(on.webViewClient.shouldOverrideUrlLoading(on, request("ruxin://invokeNative?$query")))
        // A callback shows up as a new lastLoadedUrl; if the URL is unchanged the handler answered
        // nothing and this returns null.
        return shadowOf(on).lastLoadedUrl.takeIf { it != before }
    }

    /** Every web view has the HandlerConfig handlers; answers go to the callback index given, none to -1. */
    @Test
    fun handlersAnswerThePageCallback() {
        main.page.jssdk("nav.link", jsonObject("url" to "https://web.app.example/h5/a"))
        val linkWeb = open<LinkActivity>(next(main.page)).findViewById<BaseWebView>(R.id._web)
        // Each public field's value, read statically and prefixed with common_, is an expected
        // handler name; get(null) works only on static fields.
        val names = HandlerConfig::class.java.fields.map { "common_" + it.get(null) }
        // Compared as sets, so order is free, but each web view must have exactly these keys.
        for (w in listOf(web, linkWeb)) assertEquals(names.toSet(), w.messageHandlers.keys)

        // callback=4 picks the callback index, and data is the URL-encoded empty object.
        assertEquals("javascript:manager.GLOBAL_INSTANCE.callbacks[4](\"2.1.3\")", invoke(linkWeb, "handler=getAppVersions&data=%7B%7D&callback=4"))
        assertEquals("javascript:manager.GLOBAL_INSTANCE.callbacks[5](\"\",\"\",\"\")", invoke(web, "module=shop&handler=getAppLocation&callback=5"))
        // With no callback parameter the answer still goes to index -1, with no arguments.
        assertEquals("javascript:manager.GLOBAL_INSTANCE.callbacks[-1]()", invoke(web, "handler=callToNavBarRight"))
        // An unknown handler loads nothing, even though a callback index was given.
        assertEquals(null, invoke(web, "handler=noSuchHandler&callback=6"))
    }

    /** Handlers that open screens: a link page without its bar, the login in the virtual holder, closing the page's own screen. */
    @Test
    fun handlersOpenAndCloseScreens() {
        // Uri.encode makes the JSON fit in one query value.
        val data = Uri.encode("""{"url":"https://web.app.example/h5/notice","title":"通知"}""")
        invoke(web, "handler=callPushWebViewWithoutNav&data=$data&callback=1")
        val intent = next(main.page)
        assertEquals(true, JsonParser.parseString(intent.getStringExtra("EXTRA_PARAMS")).asJsonObject["hideNavBar"].asBoolean)
        val link = open<LinkActivity>(intent)
        assertEquals(View.GONE, link.findViewById<View>(R.id._titleLayout).visibility)

        invoke(link.findViewById(R.id._web), "handler=popAppWebPage")
        // Twelve 50 ms steps let the close run on the looper before isFinishing is read.
        main.page.advance(600)
        assertTrue(link.isFinishing)

        invoke(web, "handler=callAppLogin")
        assertEquals(VirtualWebHolderActivity::class.java.name, next(main.page).component!!.className)
        // Opening the holder is not enough: the main page must also get an api.navigator exec for
        // /login.
        assertEquals("/login", execs(main.page, "api.navigator").last().asJsonObject["path"].asString)
    }
}
