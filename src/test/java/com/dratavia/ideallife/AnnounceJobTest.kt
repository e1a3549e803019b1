/*
 * Holds the shared awaitStarted helper and a test of the announcement list that opens from the
 * home's notice widget. The test first grows the backend's announcements and moves a notice widget
 * to the top of the home. It then starts the app, opens the list and pages through it. Finally it
 * taps two notices with different jump types and checks the page message or started link, and the
 * reader the backend records.
 */
package com.dratavia.ideallife

import android.content.Intent
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import com.dratavia.ideallife.activity.AnnounceListActivity
import com.dratavia.ideallife.activity.LinkActivity
import com.dratavia.ideallife.activity.VirtualWebHolderActivity
import com.dratavia.module_common_business.view.RefreshListView
import com.dratavia.module_safeguard.SafeJobs
import com.google.gson.JsonParser
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The next activity started (by any screen) of class [cls], pumping the page until it comes. */
internal fun Page.awaitStarted(cls: Class<*>, ms: Long = 5000): Intent {
    val app = shadowOf(RuntimeEnvironment.getApplication())
    var found: Intent? = null
    assertTrue("${cls.simpleName} not started", pumpUntil({
        // Each try drains started intents and keeps the first whose component class is cls.
        // Intents of other classes are consumed and lost, so a caller cannot await them
        // afterwards.
        generateSequence { app.nextStartedActivity }.firstOrNull { it.component?.className == cls.name }?.let { found = it }
        found != null
    }, ms))
    // found is set whenever pumpUntil returns true, and a false result has already failed the
    // assertTrue, so the !! cannot throw.
    return found!!
}

/** Announcements: home widget NEW2021-008 "more" → /gt/announce/list (paged getAnnounceMent) → a tap opens the notice and saveRead records it. */
class AnnounceJobTest : AppTest() {

    @Test
    fun moreListsTheNoticesPagedAndATapIsReadOnTheBackend() {
        val notices = backend.store().list("announcements")
        // deepCopy keeps the new ids and titles off notices[0]; ids 3 to 12 add ten, and the list
        // below expects 12 in all: a page of 10, then 2 more.
        for (i in 3..12) notices.add(notices[0].deepCopy().asJsonObject.apply { addProperty("id", i); addProperty("title", "Notice $i") })
        // The second notice gets jump type 1 and a link; it is the one later tapped by its title.
        notices[1].asJsonObject.apply { addProperty("jumpType", "1"); addProperty("jumpUrl", "https://web.app.example/h5/notice") }
        // The home's notice block first among the widgets.
        val widgets = backend.store().list("widgets")
        // The old first widget is appended to the end before slot 0 is replaced, so no widget is
        // lost and the order-0 notice block comes first.
        widgets.add(widgets[0])
        widgets.set(0, JsonParser.parseString("""{"townId":1001,"tabType":"HOME","styleNo":"NEW2021-008","orderNo":"0",
            "recommendationContentResponseDTOList":[{"id":"1","title":"Water off on Friday","jumpType":"0"}]}"""))

        val main = AppStart.main()
        val home = main.activity.findViewById<RecyclerView>(R.id.rw_main)
        // Scrolls so that the notice block's row is bound and laid out, which is what lets
        // findViewById reach its img_more.
        home.scrollToPosition(1)
        var more: View? = null
        assertTrue(main.page.pumpUntil({ more = home.findViewById(R.id.img_more); more != null }, 5000))
        more!!.performClick()
        val list = Robolectric.buildActivity(AnnounceListActivity::class.java, main.page.awaitStarted(AnnounceListActivity::class.java)).setup().get()
        val rows = list.findViewById<RefreshListView>(R.id.common_refresh_list)
        // size counts the rows loaded into the list's data, so 10 confirms the first request
        // returned one full page.
        assertTrue(main.page.pumpUntil({ list.mDatas.size == 10 }, 5000))   // a page of 10, the rest on load more
        SafeJobs.pullUp(rows)
        // advance(100) inside the condition moves page time on at each try, so delayed loading
        // work can run before the size is read again.
        assertTrue(main.page.pumpUntil({ main.page.advance(100); list.mDatas.size == 12 }, 5000))
        fun tap(title: String) {
            // Back to the top before each tap so the wanted row is among those listed; first
            // throws NoSuchElementException if no row has that title.
            rows.realListView.scrollToPosition(0)
            Thread.sleep(600)   // past the fast-click guard
            SafeJobs.rows(rows.realListView).first { it.findViewById<TextView>(R.id.txt_announc_title).text == title }.performClick()
        }
        tap("Water off on Friday")   // jump type "0": the notice page in the main web
        main.page.awaitStarted(VirtualWebHolderActivity::class.java)
        // The notice opens through the main page, so the app must have sent it an api.navigator
        // message naming the detail path for id 1.
        assertTrue(main.page.received().any { it["action"]?.asString == "api.navigator" && it.toString().contains("/noticeDetail?detailId=1") })
        // contains compares JsonElements, so 5001 is parsed into a JSON string before it is looked
        // up in the readers array.
        assertTrue(main.page.pumpUntil({ backend.store().first("announcements", "id", "1")["readers"].asJsonArray.contains(JsonParser.parseString("\"5001\"")) }, 5000))
        main.page.advance(1000)
        tap("Garden clean-up on Saturday")   // jump type "1": its link
        val link = main.page.awaitStarted(LinkActivity::class.java)
        assertEquals("https://web.app.example/h5/notice", JsonParser.parseString(link.getStringExtra("EXTRA_PARAMS")).asJsonObject["url"].asString)
        // For notice 2 only the reader count is checked: exactly one entry once the link tap's
        // read is recorded.
        assertTrue(main.page.pumpUntil({ backend.store().first("announcements", "id", "2")["readers"].asJsonArray.size() == 1 }, 5000))
    }
}
