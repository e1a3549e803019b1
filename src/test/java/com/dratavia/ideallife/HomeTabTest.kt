package com.dratavia.ideallife

import android.Manifest
import android.content.Intent
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import backend.Backend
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
import me.drakeet.multitype.MultiTypeAdapter
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog

/** The home tab: header, widgets by style, posts and upvotes, badge, scan, location, cache (issue 14 job 1). */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [RecordingWebView::class], qualifiers = "w360dp-h2400dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class HomeTabTest {

    companion object {
        private lateinit var backend: Backend

        @BeforeClass @JvmStatic
        fun startBackend() { backend = AppStart.backend() }
    }

    @Before fun reset() = backend.store().reset()
    @After fun end() = AppStart.end()

    private fun home(main: AppStart.Main) = MainScreen.pages(main.activity)[0] as MainHomepageFragment
    private fun texts(v: View) = views(v).filterIsInstance<TextView>().map { it.text.toString() }.toList()

    @Test
    fun messagesLocationAndScan() {
        val main = AppStart.main()
        val page = main.page
        val root = home(main).view!!
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION)
        root.findViewById<View>(R.id.img_msg).performClick()
        wentTo(page, "/newsList")

        // location: consent, then the city page
        root.findViewById<View>(R.id.ll_location).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btn_ensure).performClick()
        wentTo(page, "/selectCity?type=changeHouse")

        // scan: consent, then the scanner, with the callback that routes what it reads
        root.findViewById<View>(R.id.img_scan).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btn_ensure).performClick()
        var intent: Intent? = null
        assertTrue(page.pumpUntil({ intent = shadowOf(app).nextStartedActivity; intent?.component?.className == BGAScanActivity::class.java.name }, 3000))
        assertTrue(intent!!.getIntExtra("EXTRA_CALLBACK_ID", -1) != -1)

        // signed out (the page's logout): a message tap asks to log in, and "是" opens the login page
        page.jssdk("app.exitlogin", null)
        root.findViewById<View>(R.id.img_msg).performClick()
        val ask = ShadowDialog.getLatestDialog()
        assertEquals("是否去登录页登录", ask.findViewById<TextView>(R.id.txt_title).text.toString())
        ask.findViewById<View>(R.id.btn_ensure).performClick()
        wentTo(page, "/login")
        assertEquals(1, page.received().count { "/newsList" in it.toString() })
    }

    /** A later start shows the cached header and widgets while the widgets request fails; a refresh brings the fresh ones. */
    @Test
    fun cachedHeaderAndWidgetsFirst() {
        AppStart.main()
        val data = backend.store().data()
        val widgets = data["widgets"]
        data.add("widgets", JsonParser.parseString("[\"down\"]"))   // the widgets request fails
        backend.store().list("applets").remove(1)
        val main = AppStart.main()
        val home = home(main)
        assertTrue(main.page.pumpUntil({ home.mHeader.applet?.size == 1 }, 5000))
        assertEquals(listOf("WLF001"), home.mItems.filterIsInstance<SingleWidgetEntity>().map { it.styleNo })

        widgets.asJsonArray[0].asJsonObject.addProperty("styleNo", "WLF002")
        data.add("widgets", widgets)
        RxBusHelper.post(BaseEvent.withType("commonrefresh_tab"))
        assertTrue(main.page.pumpUntil({ home.mItems.any { (it as? SingleWidgetEntity)?.styleNo == "WLF002" } }, 5000))
    }
}
