/*
 * Checks the home tab of the main screen against the backend's data: the header, widgets by style,
 * posts with upvotes, the message badge, the scan, location and message buttons, and the cache
 * used on a later start. Tests find views by walking the home fragment's view tree with
 * MainScreen.views and wait with page.pumpUntil, since data arrives through the page's bridge.
 * Taps are judged by the navigation the page is asked for, checked with MainScreen.wentTo, and by
 * the backend store the requests changed. The tall screen qualifier lets a long list of widgets be
 * laid out at once.
 */
package com.dratavia.ideallife

import android.Manifest
import android.content.Intent
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import cn.bingoogolapple.badgeview.BGABadgeView
import cn.bingoogolapple.bgabanner.BGABanner
import com.dratavia.ideallife.MainScreen.views
import com.dratavia.ideallife.MainScreen.wentTo
import com.dratavia.ideallife.func.main.LinkFragment
import com.dratavia.ideallife.func.main.MainHomepageFragment
import com.dratavia.module_common_business.data.homepage.MainHomepageEntity.WidgetTotalEntity.SingleWidgetEntity
import com.dratavia.platform.eventbus.RxBusHelper
import com.dratavia.platform.eventbus.entities.BaseEvent
import com.google.gson.JsonParser
import com.google.gson.JsonPrimitive
import com.sollenia.base.qrcode.BGAScanActivity
import cn.bingoogolapple.qrcode.zxing.ZXingView
import com.google.zxing.BarcodeFormat
import com.google.zxing.qrcode.QRCodeWriter
import me.drakeet.multitype.MultiTypeAdapter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog

/** The home tab: header, widgets by style, posts and upvotes, badge, scan, location, cache. */
@Config(qualifiers = "w360dp-h2400dp")
class HomeTabTest : AppTest() {

    /**
     * The home fragment is the first tab page of the main screen.
     */
    private fun home(main: AppStart.Main) = MainScreen.pages(main.activity)[0] as MainHomepageFragment
    /**
     * Text of every TextView anywhere under the view, in depth-first order.
     */
    private fun texts(v: View) = views(v).filterIsInstance<TextView>().map { it.text.toString() }.toList()
    /**
     * The backend's current record of a post, read fresh on every call so polls see changes.
     */
    private fun post(id: String) = backend.store().first("posts", "id", id)

    @Test
    fun headerWidgetsPostsUpvotesAndBadge() {
        val main = AppStart.main()
        val page = main.page
        val root = home(main).view!!
        // Waits until the header, a post title and the more entry are all drawn.
        assertTrue(page.pumpUntil({ texts(root).containsAll(listOf("Hello neighbours", "Lost cat", "更多")) }, 5000))
        AppStart.screenshot(main.activity, "home-1")
        // The badge starts from the backend's unread count.
        assertEquals("2", root.findViewById<BGABadgeView>(R.id.img_new).badgeViewHelper.badgeText)

        // applets, then "more"; a banner → its link
        val applets = root.findViewById<RecyclerView>(R.id.rl_applet)
        // The applet titles in order; the last is the more entry, at position 2.
        assertEquals(listOf("Visitors", "Repairs", "更多"), views(applets).filter { it.id == R.id.txt_applet }.map { (it as TextView).text.toString() }.toList())
        applets.findViewHolderForAdapterPosition(2)!!.itemView.performClick()
        wentTo(page, "/miniAppList")
        (root.findViewById<BGABanner>(R.id.banner_homepage).getItemView<FrameLayout>(0).getChildAt(0)).performClick()
        // A banner tap asks the page to navigate to its link.
        wentTo(page, "Welcome to Maple Garden")

        // upvote the second post, then take it back: the backend counts it
        fun upvote() = views(root).filter { it.id == R.id.ll_upvote }.toList()[1].performClick()
        upvote()
        assertTrue(page.pumpUntil({ post("p2")["upvoteNum"].asInt == 1 }, 5000))
        // Moves the clock 50 ms per poll until the second post's count is shown and reads 1.
        assertTrue(page.pumpUntil({ page.advance(50); views(root).filter { it.id == R.id.txt_upvote }.toList()[1].let { it.isShown && (it as TextView).text == "1" } }, 3000))
        upvote()
        // The second tap takes the upvote back, so both the count and the list of upvoters return
        // to empty.
        assertTrue(page.pumpUntil({ post("p2")["upvoteNum"].asInt == 0 && post("p2")["upvoters"].asJsonArray.size() == 0 }, 5000))

        // a count query (as a push brings it) with 150 unread shows 99+
        repeat(150) { backend.store().list("messages").add(JsonParser.parseString("""{"id":"n$it","userId":"5001","terminalId":"130","read":false}""")) }
        RxBusHelper.post(BaseEvent.withType("commonquery_message_count").apply { params = hashMapOf<String, Any>("data" to "{}") })
        // The badge caps its text: 150 unread shows 99+.
        assertTrue(page.pumpUntil({ root.findViewById<BGABadgeView>(R.id.img_new).badgeViewHelper.badgeText == "99+" }, 5000))

        // the posts' "more" → the first tab after home
        root.findViewById<View>(R.id.txt_more).performClick()
        // The fragment shown after the tap is the link tab.
        assertTrue(page.pumpUntil({ MainScreen.shown(main.activity) is LinkFragment }, 3000))
    }

    /**
     * 24 styles: WLF001 to WLF012, NEW2021-001 to NEW2021-011, and XYZ, which no binder is named
     * for.
     */
    private val styles = (1..12).map { "WLF%03d".format(it) } + (1..11).map { "NEW2021-%03d".format(it) } + "XYZ"
    /**
     * The expected binder class name: WLF011 maps to MainHomepageCommonWLF0011Binder, NEW2021-011
     * shares NEW2021_010's binder, XYZ falls back to WLF007's, and NEW2021-003 gives
     * MainHomepageCommonNEW2021_003Binder.
     */
    private fun binderOf(style: String) = "MainHomepageCommon" + when (style) {
        "WLF010", "WLF011", "WLF012" -> "WLF00" + style.substring(4)
        "NEW2021-011" -> "NEW2021_010"
        "XYZ" -> "WLF007"
        else -> style.replace('-', '_')
    } + "Binder"

    /** Each styleNo is drawn by its binder (an unknown one by WLF007's); the notice widget's tap marks the notice read. */
    @Test
    fun widgetsDrawnByTheirStyleAndNoticeRead() {
        val widgets = backend.store().list("widgets")
        // Removes the first stored widget, then adds one widget per style, each with two notices
        // and one applet.
        widgets.remove(0)
        for (style in styles) widgets.add(JsonParser.parseString("""{"townId":1001,"tabType":"HOME","styleNo":"$style","recommendationTitle":"T $style",
            "recommendationContentResponseDTOList":[{"id":"1","title":"Notice one","subheading":"s","content":"c","imgUrl":"","jumpType":"0","urlSchemes":""},
            {"id":"2","title":"Notice two","subheading":"s","content":"c","imgUrl":"","jumpType":"0","urlSchemes":""}],
            "recommendationInfoList":[{"appId":"a1","applyName":"Visitors","applySmallImg":""}]}"""))
        val main = AppStart.main()
        val home = home(main)
        val rv = home.view!!.findViewById<RecyclerView>(R.id.rw_main)
        // The list holds two items besides the 24 widgets.
        assertTrue(main.page.pumpUntil({ home.mItems.size == styles.size + 2 }, 5000))
        // Both measure specs are EXACTLY, so the view is exactly this size and needs no parent.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400000, View.MeasureSpec.EXACTLY))
        rv.layout(0, 0, 1080, 400000)   // tall enough that every widget is laid out and bound
        // Position 0 comes before the widgets, so the widget of style i sits at adapter position i
        // + 1.
        val holders = styles.indices.map { rv.findViewHolderForAdapterPosition(it + 1)!! }
        val pool = (rv.adapter as MultiTypeAdapter).typePool
        // Looks up the binder each holder's view type is registered to and compares class names in
        // style order.
        assertEquals(styles.map(::binderOf), holders.map { pool.getItemViewBinder(it.itemViewType).javaClass.simpleName })

        // The NEW2021-008 widget holds the notice flipper; its first child is the first notice, id
        // 1.
        val notice = holders[styles.indexOf("NEW2021-008")].itemView.findViewById<android.widget.ViewFlipper>(R.id.vf_notice)
        notice.getChildAt(0).performClick()
        wentTo(main.page, "/noticeDetail?detailId=1")
        // The tap also makes the backend add the user id 5001 to that notice's readers.
        assertTrue(main.page.pumpUntil({ backend.store().first("announcements", "id", "1")["readers"].asJsonArray.contains(JsonPrimitive("5001")) }, 5000))
    }

    @Test
    fun messagesLocationAndScan() {
        val main = AppStart.main()
        val page = main.page
        val root = home(main).view!!
        val app = RuntimeEnvironment.getApplication()
        // Grants camera and fine location, so the scan and location taps go on past their
        // permission checks.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION)
        root.findViewById<View>(R.id.img_msg).performClick()
        wentTo(page, "/newsList")

        // location: consent, then the city page
        root.findViewById<View>(R.id.ll_location).performClick()
        // Accepts the consent dialog that comes before the city page.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btn_ensure).performClick()
        wentTo(page, "/selectCity?type=changeHouse")

        // scan: consent, then the scanner, with the callback that routes what it reads
        root.findViewById<View>(R.id.img_scan).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btn_ensure).performClick()
        var intent: Intent? = null
        // Takes started intents one by one until the scanner's appears; it carries what the
        // scanner needs.
        assertTrue(page.pumpUntil({ intent = shadowOf(app).nextStartedActivity; intent?.component?.className == BGAScanActivity::class.java.name }, 3000))
        // the camera shows a code whose text is a link: the scanner reads it and the home routes it
        val scanner = Robolectric.buildActivity(BGAScanActivity::class.java, intent).setup().get()
        val side = 300
        // A 300 by 300 QR code whose text is a JSON object with jumpType 0.
        val code = QRCodeWriter().encode("""{"jumpType":"0","title":"Scanned"}""", BarcodeFormat.QR_CODE, side, side)
        // One byte per pixel, row by row: byte i is column i % 300 of row i / 300, 0 for a dark
        // module and -1 (0xFF) for a light one; byte 301 is pixel (1, 1).
        val frame = ByteArray(side * side) { (if (code[it % side, it / side]) 0 else -1).toByte() }
        val camera = scanner.findViewById<ZXingView>(R.id.zxingview)
        // Feeds the frame once per poll until the scanner finishes after reading it.
        assertTrue(page.pumpUntil({ camera.onPreviewFrame(frame, side, side); scanner.isFinishing }, 3000))
        // The scanned object with jumpType 0 is routed to the rich text page.
        wentTo(page, "/commonRichText")

        // signed out (the page's logout): a message tap asks to log in, and "是" opens the login page
        page.jssdk("app.exitlogin", null)
        root.findViewById<View>(R.id.img_msg).performClick()
        val ask = ShadowDialog.getLatestDialog()
        assertEquals("是否去登录页登录", ask.findViewById<TextView>(R.id.txt_title).text.toString())
        ask.findViewById<View>(R.id.btn_ensure).performClick()
        wentTo(page, "/login")
        // /newsList was asked for once, by the first tap only; the signed-out tap did not navigate
        // there.
        assertEquals(1, page.received().count { "/newsList" in it.toString() })
    }

    /** A later start shows the cached header and widgets while the widgets request fails; a refresh brings the fresh ones. */
    @Test
    fun cachedHeaderAndWidgetsFirst() {
        // A first start fills the cache with the backend's header and widgets.
        AppStart.main()
        val data = backend.store().data()
        // Keeps the original widgets to put back later.
        val widgets = data["widgets"]
        data.add("widgets", JsonParser.parseString("[\"down\"]"))   // the widgets request fails
        // The backend now has one applet fewer than the first start saw.
        backend.store().list("applets").remove(1)
        val main = AppStart.main()
        val home = home(main)
        // Waits until the header holds one applet.
        assertTrue(main.page.pumpUntil({ home.mHeader.applet?.size == 1 }, 5000))
        // With the widgets request failing, the widget items are the cached ones, the WLF001 of
        // the first start.
        assertEquals(listOf("WLF001"), home.mItems.filterIsInstance<SingleWidgetEntity>().map { it.styleNo })

        // Changes the kept widget's style and serves it again, so the refresh can be told from the
        // cache.
        widgets.asJsonArray[0].asJsonObject.addProperty("styleNo", "WLF002")
        data.add("widgets", widgets)
        // The refresh event makes the home fetch widgets again, and WLF002 appears.
        RxBusHelper.post(BaseEvent.withType("commonrefresh_tab"))
        assertTrue(main.page.pumpUntil({ home.mItems.any { (it as? SingleWidgetEntity)?.styleNo == "WLF002" } }, 5000))
    }
}
