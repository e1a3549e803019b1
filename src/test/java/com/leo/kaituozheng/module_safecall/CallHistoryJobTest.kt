package com.leo.kaituozheng.module_safecall

import com.dratavia.ideallife.AppTest
import com.dratavia.module_common_business.JobRun
import com.dratavia.module_common_business.JobRun.texts
import com.dratavia.module_common_business.JobRun.until
import com.dratavia.module_common_business.view.RefreshListView
import com.dratavia.module_safeguard.SafeJobs
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric

class CallHistoryJobTest : AppTest() {

    @After
    fun signOut() = JobRun.signOut()

    @Test
    fun callsListedNewestFirstThenTheNextPage() {
        SafeJobs.signedIn()
        val history = Robolectric.buildActivity(CallHistoryActivity::class.java).setup().get()
        val list = history.findViewById<RefreshListView>(R.id.rl_history)
        fun calls() = SafeJobs.rows(list.realListView).map { texts(it) }.filter { it.size == 3 }
        until("first page") { calls().size == 10 }
        assertEquals(listOf("North Gate", "2026-12-12 18:12:00", "未接听"), calls()[0])
        assertEquals(listOf("Building 1 Gate", "2026-12-11 18:11:00", "已接听"), calls()[1])
        SafeJobs.pullUp(list)
        until("second page") { calls().size == 12 }
        assertEquals(listOf("Building 1 Gate", "2026-12-01 18:01:00", "已接听"), calls()[11])
    }
}
