/*
 * Signs a door user in by opening the car-pass applet, adds nine call logs to the Backend store's
 * callLogs list, then opens the call history screen and reads its list rows as text. Rows come
 * newest first, ten per page, and each pull-up adds the next page until all twenty-one are listed.
 */
package com.leo.kaituozheng.module_safecall

import backend.Backend
import com.dratavia.ideallife.AppTest
import com.dratavia.module_common_business.JobRun.texts
import com.dratavia.module_common_business.JobRun.until
import com.dratavia.module_common_business.UserInfoManager
import com.dratavia.module_common_business.view.RefreshListView
import com.dratavia.module_safeguard.SafeJobs
import com.dratavia.module_safeguard.SafeguardRun
import com.dratavia.module_safeguard.carpass.MyCarActivity
import com.google.gson.JsonParser
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test

class CallHistoryJobTest : AppTest() {

    /**
     * Ends the SafeguardRun session after every test, whether it passed or failed.
     */
    @After
    fun end() = SafeguardRun.end()

    /** The call log's link, opened from the main page. It asks by the door user's phone, which an applet saved when it signed in (here the car pass). */
    @Test
    fun callsListedNewestFirstPageByPage() {
        val main = SafeguardRun.main()
        SafeguardRun.open(main, "http://lifeapp.example/safeguard/MyCars", "carpass", MyCarActivity::class.java)
        until("the door user") { UserInfoManager().readUserVo() != null }
        // nine calls newer than the seed's twelve: three pages of ten
        repeat(9) { Backend.start().store().list("callLogs").add(JsonParser.parseString("""{"mobile": "13800000001", "deviceName": "East Gate", "callTime": "2026-12-2$it 18:00:00", "answerStatus": 1}""")) }
        val history = SafeguardRun.open(main, "http://lifeapp.example/safeCall/callHistory", "safecall", CallHistoryActivity::class.java, auth = false)
        val list = history.findViewById<RefreshListView>(R.id.rl_history)
        // Only rows with exactly three texts, device, time and answer status, count as calls; any
        // other row is ignored.
        fun calls() = SafeJobs.rows(list.realListView).map { texts(it) }.filter { it.size == 3 }
        until("first page") { calls().size == 10 }
        // The added logs take day 20 plus it, so 20 to 28, which makes the last one added the
        // newest and the first row.
        assertEquals(listOf("East Gate", "2026-12-28 18:00:00", "已接听"), calls()[0])
        assertEquals(listOf("North Gate", "2026-12-12 18:12:00", "未接听"), calls()[9])
        SafeJobs.pullUp(list)
        until("second page") { calls().size == 20 }
        assertEquals(listOf("Building 1 Gate", "2026-12-11 18:11:00", "已接听"), calls()[10])
        // The second pull-up waits until the footer shows its pull-up text again.
        until("the footer closed") { texts(list).contains("上拉加载更多") }
        SafeJobs.pullUp(list)
        until("third page") { calls().size == 21 }
        assertEquals(listOf("Building 1 Gate", "2026-12-01 18:01:00", "已接听"), calls()[20])
    }
}
