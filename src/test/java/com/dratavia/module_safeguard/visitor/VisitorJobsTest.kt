/*
 * Drives the visitor-invitation screens end to end against a Backend store: fill the invite form,
 * submit, check the result screen and the stored visit, share its pass link, then re-invite a past
 * visitor from the records list. The first test stays inside one holder activity, swapping
 * fragments and reading holder.lastFragment. The second opens the applet, then the records page as
 * a separate activity, following each started activity with JobRun.started. Both wait with until()
 * rather than assuming loads are synchronous.
 */
package com.dratavia.module_safeguard.visitor

import android.view.View
import android.widget.EditText
import android.widget.NumberPicker
import android.widget.TextView
import backend.Backend
import backend.Store.str
import com.dratavia.ideallife.AppTest
import com.dratavia.module_common_business.JobRun
import com.dratavia.module_common_business.JobRun.texts
import com.dratavia.module_common_business.JobRun.until
import com.dratavia.module_safeguard.R
import com.dratavia.module_safeguard.SafeguardRun
import com.dratavia.module_safeguard.SafeguardRun.dialog
import com.dratavia.module_safeguard.SafeguardRun.tap
import com.dratavia.module_safeguard.VisitorActivity
import com.dratavia.module_safeguard.business.visitor.VisitorRecordActivity
import com.dratavia.module_safeguard.business.visitor.VisitorRecordFragment
import com.dratavia.module_safeguard.business.visitor.VisitorResultActivity
import com.umeng.socialize.ShareAction
import java.text.SimpleDateFormat
import java.util.Date
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class VisitorJobsTest : AppTest() {

    /**
     * SafeguardRun.end() is called after each test.
     */
    @After
    fun end() = SafeguardRun.end()

    /**
     * Computed once per test instance; the visit-date pickers are confirmed without changes, so
     * the result screen is expected to show this value.
     */
    private val today = SimpleDateFormat("yyyy-MM-dd").format(Date())

    /** The visitor applet's link, opened from the main page with its webInfo. */
    @Test
    fun miniAppFormInvitesAVisitorSharesTheLinkAndListsTheRecords() {
        val holder = SafeguardRun.open(SafeguardRun.main(), "http://lifeapp.example/safeguard/Appointment", "visitor", VisitorHolderActivity::class.java)
        val backend = Backend.start()
        // A lambda rather than a value, so each call looks the fragment up again after back
        // navigation and fragment swaps.
        val form = { holder.supportFragmentManager.findFragmentByTag("VisitorHomeFragment")!!.view!! }
        // The house label only reads this way once the home data has loaded, so the form is not
        // touched before then.
        until("the house") { holder.supportFragmentManager.findFragmentByTag("VisitorHomeFragment")?.view?.findViewById<TextView>(R.id.txt_house_name)?.text == "邀请访客到 Maple Garden1-101" }

        form().findViewById<EditText>(R.id.txt_name).setText("王五")
        // Each row opens a picker dialog; confirming it accepts the picker's current value, which
        // makes the visit date today.
        form().findViewById<View>(R.id.rl_date).performClick()
        tap(dialog(), "确定")
        form().findViewById<View>(R.id.rl_leave).performClick()
        tap(dialog(), "确定")
        form().findViewById<View>(R.id.txt_confirm).performClick()
        until("the result") { holder.lastFragment is VisitorResultFragment && holder.lastFragment!!.view != null }
        val result = holder.lastFragment!!.view!!
        assertTrue(texts(result).containsAll(listOf("王五", "到访日期：$today", "1人", "Maple Garden1-101")))
        // The submitted form must have written a visits row whose houseId is the first house's.
        val visit = backend.store().first("visitors", "name", "王五")
        assertEquals("4001", str(visit, "houseId"))

        result.findViewById<View>(R.id.rl_share).performClick()
        tap(dialog(), "微信")
        // The shared link must carry the new row's id plus the customer id, so it ties back to the
        // stored visit.
        assertTrue(ShareAction.REQUESTS.last().contains("/visitor/pass?id=${str(visit, "id")}&customerID=5001"))

        holder.onBackPressed()
        // the second house's records: its past visit invited again keeps that house
        form().findViewById<View>(R.id.txt_house_name).performClick()
        // Index 1 of the first picker in the house dialog selects the second house, so the records
        // page lists that house's visits.
        SafeguardRun.shown(dialog()).filterIsInstance<NumberPicker>().first().value = 1
        tap(dialog(), "确定")
        form().findViewById<View>(R.id.txt_record).performClick()
        until("the records") { (holder.lastFragment as? VisitorRecordFragment)?.view?.let { texts(it).contains("孙丽") } == true }
        // the past visit offers the invitation again in place of its share
        SafeguardRun.shown(holder.lastFragment!!.view!!).first { it.id == R.id.txt_share && (it as TextView).text == "再次邀请" }.performClick()
        // Re-inviting refills the form with the past visitor's name and that visit's house, not
        // the currently chosen one.
        until("the form again with the past visitor and her house") {
            (holder.lastFragment as? VisitorHomeFragment)?.view?.let {
                it.findViewById<EditText>(R.id.txt_name).text.toString() == "孙丽" && it.findViewById<TextView>(R.id.txt_house_name).text == "邀请访客到 Birch Court2-201"
            } == true
        }
    }

    /** The records' link after the applet (which saved the door user): the screen form invites the past visitor again to her house, and shares the result. */
    @Test
    fun screenFormReInvitesFromTheRecordsAndSharesTheResult() {
        val main = SafeguardRun.main()
        val holder = SafeguardRun.open(main, "http://lifeapp.example/safeguard/Appointment", "visitor", VisitorHolderActivity::class.java)
        until("the applet's house") { holder.supportFragmentManager.findFragmentByTag("VisitorHomeFragment")?.view?.findViewById<TextView>(R.id.txt_house_name)?.text?.isNotEmpty() == true }
        // Opened with auth = false; per the doc comment above, the user saved by the applet load
        // is what lets this page load.
        val records = SafeguardRun.open(main, "http://lifeapp.example/safeguard/Appointment/record", "visitor", VisitorRecordActivity::class.java, auth = false)
        until("the records") { texts(records.window.decorView).containsAll(listOf("孙丽", "赵雷")) }
        tap(records.window.decorView, "再次邀请")   // the newest past visit: 孙丽's, to the second house
        // The re-invite tap starts VisitorActivity; JobRun.started returns that started screen for
        // the rest of the test.
        val form = JobRun.started(records, VisitorActivity::class.java)
        assertEquals("孙丽", form.findViewById<EditText>(R.id.txt_name).text.toString())

        form.findViewById<View>(R.id.rl_leave).performClick()
        tap(dialog(), "确定")
        form.findViewById<View>(R.id.txt_confirm).performClick()
        // Peeks without consuming the started intent, so JobRun.started on the next line can still
        // read it.
        until("the result") { shadowOf(form).peekNextStartedActivity() != null }
        val result = JobRun.started(form, VisitorResultActivity::class.java)
        assertTrue(texts(result.window.decorView).containsAll(listOf("孙丽", today)))
        // Index 1 skips the earlier matching visit and takes the one just created, which must keep
        // the past visit's house.
        val visit = backend.store().where("visitors", "name", "孙丽")[1]
        assertEquals("4003", str(visit, "houseId"))

        result.findViewById<View>(R.id.rl_share).performClick()
        tap(dialog(), "微信")
        assertTrue(ShareAction.REQUESTS.last().contains("/visitor/pass?id=${str(visit, "id")}&customerID=5001"))
    }
}
