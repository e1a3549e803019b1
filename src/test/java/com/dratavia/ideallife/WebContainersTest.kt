/*
 * Opens the app's web screens from the main page or the router and checks how each hosts its web
 * view: link pages, the inner link, the holder that borrows the main web view, the mini-app slots,
 * and the web view and chrome clients. Each test starts the main screen and drains its startup
 * intents. After that, next() takes the intent an action started, and open() builds that activity
 * so its views, loaded URL and finishing state can be read. Pages inside opened screens are
 * wrapped in Page to call their own bridge, and advance() moves the clock past slide animations
 * before finishing is checked.
 */
package com.dratavia.ideallife

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.view.View
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.widget.TextView
import com.dratavia.ideallife.WebJobs.drain
import com.dratavia.ideallife.WebJobs.next
import com.dratavia.ideallife.WebJobs.open
import com.dratavia.ideallife.WebJobs.request
import com.dratavia.ideallife.WebJobs.result
import com.dratavia.ideallife.WebJobs.slider
import com.dratavia.ideallife.activity.InnerLinkActivity
import com.dratavia.ideallife.activity.LinkActivity
import com.dratavia.ideallife.activity.MiniAppActivity
import com.dratavia.ideallife.activity.VirtualWebHolderActivity
import com.dratavia.ideallife.view.BaseWebView
import com.dratavia.module_common_business.function.MyHouseActivity
import com.dratavia.platform.router.NavRouter
import com.github.salomonbrys.kotson.jsonObject
import com.google.gson.JsonPrimitive
import me.iwf.photopicker.PhotoPicker
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import java.io.File

/** The web screens: link pages, the virtual holder of the main web view, the mini-app slots, the web view clients. */
class WebContainersTest : AppTest() {

    private lateinit var main: AppStart.Main

    @Before
    fun start() {
        main = AppStart.main()
        drain(main.activity)
    }

    /**
     * Each web screen here keeps its web view under the _web id, so one lookup serves all of them.
     */
    private fun web(activity: Activity) = activity.findViewById<BaseWebView>(R.id._web)

    private fun openLink(url: String): LinkActivity {
        main.page.jssdk("nav.link", jsonObject("url" to url, "title" to "规则"))
        // The new page's own startup work is drained before it is returned.
        return open<LinkActivity>(next(main.page)).also { drain(it) }
    }

    /** nav.link: the titled page, its bar hidden by the URL, sliding in; app.disable.slide holds the back key. */
    @Test
    fun linkPageFromNavLink() {
        // hiddenSystemNavBar=true in the URL hides the title layout, while the title text is still
        // set.
        val url = "https://web.app.example/h5/rules?hiddenSystemNavBar=true"
        val link = openLink(url)
        assertEquals("规则", link.findViewById<TextView>(R.id._title).text.toString())
        assertEquals(View.GONE, link.findViewById<View>(R.id._titleLayout).visibility)
        assertEquals(url, shadowOf(web(link)).lastLoadedUrl)
        main.page.advance(600)
        // After the 600 ms slide-in, the page's slider rests at x 0.
        assertEquals(0f, slider(link).x)

        val page = Page(web(link))
        // With type "false" the back key is held, so the page stays open after back and 600 ms.
        // The action itself answers ERR_INVALID_ACTION.
        assertEquals("ERR_INVALID_ACTION", page.jssdk("app.disable.slide", jsonObject("type" to "false"))["code"].asString)
        link.onBackPressed()
        page.advance(600)
        assertFalse(link.isFinishing)
        // With type "true", back closes the page again.
        page.jssdk("app.disable.slide", jsonObject("type" to "true"))
        link.onBackPressed()
        page.advance(600)
        assertTrue(link.isFinishing)
    }

    /** A file input: the storage consent (refused: nothing; accepted) → the photo picker → the chosen photo compressed → its file given to the page. */
    @Test
    fun linkPageUploadsPickedPhotos() {
        val link = openLink("https://web.app.example/h5/post")
        // Storage is granted, so only the app's own consent dialog stands between the chooser and
        // the picker.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        var chosen: Array<Uri>? = null
        val chooser = ValueCallback<Array<Uri>> { chosen = it }
        val chrome = shadowOf(web(link)).webChromeClient
        // A chooser for several images with capture off.
        val images = object : WebChromeClient.FileChooserParams() {
            override fun getMode() = MODE_OPEN_MULTIPLE
            override fun getAcceptTypes() = arrayOf("image/*")
            override fun isCaptureEnabled() = false
            override fun getTitle() = null
            override fun getFilenameHint() = null
            override fun createIntent() = Intent(Intent.ACTION_GET_CONTENT)
        }
        chrome.onShowFileChooser(web(link), chooser, images)
        // Refusing consent starts nothing for result.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btn_cancel).performClick()
        assertNull(shadowOf(link).nextStartedActivityForResult)
        chrome.onShowFileChooser(web(link), chooser, images)
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btn_ensure).performClick()
        main.page.pumpUntil({ false }, 300)
        val picker = shadowOf(link).nextStartedActivityForResult
        // The photo picker is started with request code 120.
        assertEquals(120, picker.requestCode)

        val photo = File(link.cacheDir, "picked.jpg")
        // A real 40 by 30 JPEG, so the compression step has an image to read.
        photo.outputStream().use { Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it) }
        shadowOf(link).receiveResult(picker.intent, Activity.RESULT_OK,
                Intent().putStringArrayListExtra(PhotoPicker.KEY_SELECTED_PHOTOS, arrayListOf(photo.path)))
        assertTrue(main.page.pumpUntil({ chosen != null }, 5000))
        // The page receives a file URI whose file has content.
        assertTrue(File(chosen!![0].path!!).length() > 0)
    }

    /** A link page hands the results of the screens its page opened back to the page: the video picker, cancelled. */
    @Test
    fun linkPageForwardsResultsToItsPage() {
        val link = openLink("https://web.app.example/h5/video")
        val page = Page(web(link))
        val call = page.jssdk("video.picker", null)
        val picker = shadowOf(link).nextStartedActivityForResult
        // The video picker asked by the page inside the link page is started by that link page
        // with request code 2333.
        assertEquals(2333, picker.requestCode)
        shadowOf(link).receiveResult(picker.intent, Activity.RESULT_CANCELED, null)
        // A cancelled pick still answers the page's call with SUCCESS.
        assertEquals("SUCCESS", result(page, call)["code"].asString)
    }

    /** nav.link's checks: no params, and a URL that is none, reject the page's call. */
    @Test
    fun linkPageRejectsMissingParamsAndBadUrl() {
        val none = main.page.jssdk("nav.link", null)
        // Null params are answered at once with the message 参数不能为空.
        assertEquals("参数不能为空", result(main.page, none)["message"].asString)

        val bad = main.page.jssdk("nav.link", jsonObject("url" to "no-url"))
        // A bad URL still starts the link page, and the call is answered with ERR_PARAMS_INVALID
        // after that screen is built.
        open<LinkActivity>(next(main.page))
        val answer = result(main.page, bad)
        assertEquals("ERR_PARAMS_INVALID", answer["code"].asString)
        assertEquals("无效的URL", answer["message"].asString)
    }

    /** /gt/link/inner through the router: a URL is loaded under its title; anything else closes the page. */
    @Test
    fun innerLinkChecksItsUrl() {
        fun route(params: String): InnerLinkActivity {
            // The params JSON travels in EXTRA_PARAMS on the router's /gt/link/inner route.
            NavRouter.getInstance().withString("EXTRA_PARAMS", params).toUri(main.activity, "/gt/link/inner")
            return open(next(main.page))
        }
        val inner = route("""{"url":"https://web.app.example/h5/exchange","title":"兑换详情"}""")
        assertEquals("兑换详情", inner.findViewById<TextView>(R.id._title).text.toString())
        assertEquals("https://web.app.example/h5/exchange", shadowOf(web(inner)).lastLoadedUrl)
        assertFalse(inner.isFinishing)
        // A url value that is not a URL makes the screen finish at once.
        assertTrue(route("""{"url":"兑换详情"}""").isFinishing)
    }

    /** Login asked from the page: /gt/virtual borrows the main web view; the "mine" page closes it and the main screen takes the view back. */
    @Test
    fun virtualHolderBorrowsTheMainWebView() {
        val web = main.activity.findViewById<BaseWebView>(R.id._virtual_web)
        // nav.jumpLogin asks first. Agreeing in the dialog starts the virtual holder and routes
        // the main page to /login.
        assertEquals("ERR_INVALID_ACTION", main.page.jssdk("nav.jumpLogin", null)["code"].asString)
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btn_ensure).performClick()
        val holder = open<VirtualWebHolderActivity>(next(main.page))
        assertEquals("/login", WebJobs.execs(main.page, "api.navigator").last().asJsonObject["path"].asString)
        main.page.advance(200)
        // After 200 ms, the main web view sits in the holder's root, and its mActivity points at
        // the holder.
        assertSame(holder.findViewById<View>(R.id._root), web.parent)
        assertSame(holder, web.mActivity)

        // A finished load on the #/fmine route closes the holder, gives the view back to the main
        // screen and routes it to /findex.
        web.webViewClient.onPageFinished(web, "file:///android_asset/main/index.html#/fmine")
        main.page.advance(200)
        assertTrue(holder.isFinishing)
        assertSame(main.activity, web.mActivity)
        assertEquals("/findex", WebJobs.execs(main.page, "api.navigator").last().asJsonObject["path"].asString)
    }

    /** nav.miniapp: sandboxed INNER app full screen, reused slot, cached params; LIGHT app by URL with its title bar; six slots, the oldest recycled. */
    @Test
    fun miniAppsInTheirSlots() {
        MiniAppActivity.clearCache()
        // INNER apps load from the sandbox, with {SANDBOX} replaced by the files dir's sandbox
        // folder.
        val inner = WebJobs.miniApp("M1", "INNER").apply { addProperty("path", "{SANDBOX}/inner/M1/index.html") }
        val shown = main.page.jssdk("nav.miniapp", inner)
        val first = next(main.page)
        val app1 = open<MiniAppActivity>(first)
        assertEquals("SUCCESS", result(main.page, shown)["code"].asString)
        assertEquals("file://" + File(app1.filesDir, "sandbox").absolutePath + "/inner/M1/index.html", shadowOf(web(app1)).lastLoadedUrl)
        // INNER apps show no bar: its height is 0.
        assertEquals(0, app1.findViewById<View>(R.id._bar).layoutParams.height)
        // The params used to open M1 are cached and come back unchanged from miniapp.cache.
        assertEquals(inner, main.page.jssdk("miniapp.cache", JsonPrimitive("M1"))["data"])

        main.page.jssdk("nav.miniapp", inner)
        val again = next(main.page)
        // Opening M1 again targets the same slot activity, with a 500 ms animation.
        assertEquals(first.component, again.component)
        assertEquals(500, again.getIntExtra("EXTRA_ANIM_DURATION", 0))

        main.page.jssdk("nav.miniapp", WebJobs.miniApp("M2", "LIGHT").apply { addProperty("url", "https://web.app.example/light/index.html") })
        val app2 = open<MiniAppActivity>(next(main.page))
        assertEquals("https://web.app.example/light/index.html", shadowOf(web(app2)).lastLoadedUrl)
        assertEquals("应用M2", app2.findViewById<TextView>(R.id._title).text.toString())
        // LIGHT apps keep a visible bar under the title.
        assertTrue(app2.findViewById<View>(R.id._bar).layoutParams.height != 0)
        val light = Page(web(app2))
        // nav.hiddenSystemNavBar collapses the bar to height 0.
        light.jssdk("nav.hiddenSystemNavBar", null)
        assertEquals(0, app2.findViewById<View>(R.id._bar).layoutParams.height)
        light.jssdk("nav.main", null)
        light.advance(600)
        // nav.main sets mManualClose and slides the page down by the full screen height.
        assertTrue(app2.mManualClose)
        assertEquals(app2.resources.displayMetrics.heightPixels.toFloat(), slider(app2).y)

        // M3 to M6 fill the remaining four slots, which makes six with M1 and M2.
        for (n in 3..6) {
            main.page.jssdk("nav.miniapp", WebJobs.miniApp("M$n", "LIGHT").apply { addProperty("url", "https://web.app.example/m$n") })
            open<MiniAppActivity>(next(main.page))
        }
        main.page.jssdk("nav.miniapp", WebJobs.miniApp("M7", "LIGHT").apply { addProperty("url", "https://web.app.example/m7") })
        // M1 was opened again after M2, so M2's slot is the least recently opened one. The seventh
        // app reuses that slot and finishes M2.
        assertEquals(app2.componentName, next(main.page).component)
        assertTrue(app2.isFinishing)
    }

    /** The web view client: tel: dials, mailto: writes a mail, alipays: and .apk go to the system, cache.localhost serves the cache dir only, links route in the app. */
    @Test
    fun webViewClientSchemesAndLinks() {
        val link = openLink("https://web.app.example/h5/pay")
        val client = web(link).webViewClient
        fun go(url: String): Intent {
            assertTrue(client.shouldOverrideUrlLoading(web(link), request(url)))
            return next(main.page)
        }
        // tel: starts the dialler with the number unchanged.
        assertEquals(Intent.ACTION_DIAL to "tel:10086", go("tel:10086").let { it.action to it.dataString })
        val mail = go("mailto:help@app.example?subject=Hi")
        // mailto:'s subject moves into EXTRA_SUBJECT and is stripped from the data URI.
        assertEquals(listOf(Intent.ACTION_SENDTO, "mailto:help@app.example", "Hi"), listOf(mail.action, mail.dataString, mail.getStringExtra(Intent.EXTRA_SUBJECT)))
        // For the alipays: link, the started intent carries the page's own URL as data, not the
        // alipays: one.
        assertEquals("https://web.app.example/h5/pay", go("alipays://platformapi/startapp?appId=1").dataString)
        // An .apk URL is handed out in an intent with the URL as data.
        assertEquals("https://dl.app.example/app.apk", go("https://dl.app.example/app.apk").dataString)

        // cache.localhost serves files from BaseWebView/LINK inside java.io.tmpdir, the link web
        // view's cache folder.
        File(System.getProperty("java.io.tmpdir"), "BaseWebView/LINK/shot.jpg").apply { parentFile.mkdirs(); writeText("jpg") }
        val served = client.shouldInterceptRequest(web(link), request("http://cache.localhost/shot.jpg"))
        assertEquals("jpg", served.data.reader().readText())
        // A path climbing out with .. gets null, so nothing is served from the cache.
        assertNull(client.shouldInterceptRequest(web(link), request("http://cache.localhost/../../secret")))

        val mainWeb = main.activity.findViewById<BaseWebView>(R.id._virtual_web)
        // On the main web view, a common/myHouse path opens MyHouseActivity, and other web links
        // open in a LinkActivity.
        assertTrue(mainWeb.webViewClient.shouldOverrideUrlLoading(mainWeb, request("http://lifeapp.example/common/myHouse")))
        assertEquals(MyHouseActivity::class.java.name, next(main.page).component!!.className)
        assertTrue(mainWeb.webViewClient.shouldOverrideUrlLoading(mainWeb, request("https://news.example/a")))
        assertEquals(LinkActivity::class.java.name, next(main.page).component!!.className)
    }
}
