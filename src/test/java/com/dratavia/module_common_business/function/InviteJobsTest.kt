/*
 * Tests invitations sent by a room's owner and applications made to an owner, from end to end.
 * Each test seeds the store through start or restart, drives the screens with tap and next, and
 * then checks both the text on screen and the houseMembers or invitations records in the store.
 * The applied helper adds a pending application with approvalStatus 1, and approving or refusing
 * it changes that value. closeAll runs after each test so no screen is left for the next one.
 */
package com.dratavia.module_common_business.function

import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import com.dratavia.ideallife.AppTest
import com.dratavia.module_common_business.R
import com.dratavia.module_common_business.function.HouseJobs.db
import com.dratavia.module_common_business.function.HouseJobs.next
import com.dratavia.module_common_business.function.HouseJobs.row
import com.dratavia.module_common_business.function.HouseJobs.restart
import com.dratavia.module_common_business.function.HouseJobs.start
import com.dratavia.module_common_business.function.HouseJobs.act
import backend.Store
import com.dratavia.module_common_business.function.HouseJobs.tap
import com.dratavia.module_common_business.function.HouseJobs.text
import com.dratavia.module_common_business.function.HouseJobs.waitFor
import com.dratavia.module_common_business.view.DividerRelativeLayout
import com.dratavia.platform.router.NavRouter
import com.google.gson.JsonParser
import com.umeng.socialize.ShareAction
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

/** Invitations by the owner (the page's app.inviteMember) and applications to the owner (InviteStep1..4). */
class InviteJobsTest : AppTest() {

    @After
    fun tearDown() = HouseJobs.closeAll()

    /**
     * Reads approvalStatus of the houseMembers record with this id; the tests expect 0 after
     * approval and 3 after refusal.
     */
    private fun status(id: String) = db { first("houseMembers", "id", id)["approvalStatus"].asInt }

    /** Chen Bo's application to join room 4001 as family, waiting for the owner. */
    private fun Store.applied() =
        list("houseMembers").add(JsonParser.parseString("""{"id":"h9","roomId":"4001","userId":"5002","customerType":"KINSFOLK",
            "cstname":"Chen Bo","cellphone":"13800000002","approvalStatus":1}"""))

    @Test
    fun ownerInvitesAFamilyMember() {
        // The owner asks to invite someone to room 4003; the page's action opens the first invite
        // step.
        start().act("app.inviteMember", "roomId" to "4003", "roomFullName" to "Birch Court 2-201")
        val form = next(InviteStep1Activity::class.java)
        // The rent-date row stays hidden on this form.
        assertEquals(View.GONE, form.findViewById<View>(R.id.dl_rent_data).visibility)
        form.findViewById<DividerRelativeLayout>(R.id.dl_name).rightText.setText("Zhou Lan")
        form.findViewById<DividerRelativeLayout>(R.id.dl_mobile).rightText.setText("13800000003")
        tap(form.findViewById(R.id.btn_add_house))
        val sent = next(InviteStep2Activity::class.java)
        // The title is built from the name typed on the form.
        assertEquals("已邀请Zhou Lan加入", text(sent.window.decorView, R.id.txt_title))
        tap(sent.findViewById(R.id.btn_invite))
        // ShareAction.REQUESTS records what was shared; the latest entry must carry the download
        // link.
        assertTrue(ShareAction.REQUESTS.last().contains("share-download.example"))
        // The invitation is found by the phone typed on the form.
        val invite = db { first("invitations", "phone", "13800000003") }
        // For example, the record gives "4003/KINSFOLK/1": the room, the type and an audit status
        // of 1.
        assertEquals("4003/KINSFOLK/1", listOf("roomId", "customerType", "auditStatus").joinToString("/") { invite[it].asString })
    }

    /** The invitee's next start: the main screen's check finds the invitation and opens it. */
    @Test
    fun theInviteeAcceptsAtTheNextStart() {
        // Restarts as user 5003 with a pending invitation to that user's phone; the main screen's
        // check at this start opens the invitation card.
        restart("5003") {
            list("invitations").add(JsonParser.parseString("""{"id":"i1","roomId":"4003","roomFullName":"Birch Court 2-201","customerType":"KINSFOLK",
                "phone":"13800000003","name":"Zhou Lan","cstname":"Lin Mei","fromPhone":"13800000001","auditStatus":1,"timeRemaining":"24"}"""))
        }
        val card = next(InviteStep3Activity::class.java)
        // The card's text is built from the invitation's cstname and arrives after a request,
        // hence the wait.
        waitFor { text(card.window.decorView, R.id.txt_inviter) == "Lin Mei邀请你加入" }
        tap(card.findViewById(R.id.btn_confirm))
        waitFor { card.isFinishing }
        // single fails if the accept added no record for 5003 or added two.
        val joined = db { where("houseMembers", "roomId", "4003").single { it["userId"].asString == "5003" } }
        // The new member is KINSFOLK with approvalStatus 0, the same value an approved application
        // gets below.
        assertEquals("KINSFOLK/0", listOf("customerType", "approvalStatus").joinToString("/") { joined[it].asString })
    }

    @Test
    fun ownerApprovesAnApplicationFromTheMemberList() {
        // The seeded application h9 is in room 4001, and the page opens that room's member list.
        start { applied() }.act("app.roomMember", "status" to 1, "roomId" to "4001", "areaName" to "Maple Garden", "roomName" to "1-101")
        val list = next(ChooseCurrentRoomActivity::class.java).findViewById<RecyclerView>(R.id.rl_memebr)
        // The pending application is expected at list position 4, with a visible status label.
        val waiting = row(list, 4).findViewById<TextView>(R.id.txt_status)
        assertEquals("待审核" to View.VISIBLE, waiting.text.toString() to waiting.visibility)
        // Row 1 has no status label.
        assertEquals(View.GONE, row(list, 1).findViewById<View>(R.id.txt_status).visibility)
        tap(row(list, 4))
        val check = next(InviteStep4Activity::class.java)
        // The text carries the last four digits of the applicant's phone: 0002, from the phone in
        // the applied record.
        waitFor { text(check.window.decorView, R.id.txt_inviter).contains("尾号0002正在申请以家属身份加入") }
        tap(check.findViewById(R.id.btn_confirm))
        assertEquals("住户添加成功！", text(next(OwnerResultActivity::class.java).window.decorView, R.id.txt_status))
        // Approval writes approvalStatus 0 to h9.
        assertEquals(0, status("h9"))
    }

    @Test
    fun ownerRefusesAnApplication() {
        // Opens the approval screen directly through the router with id h9, without going through
        // the member list.
        NavRouter.getInstance().toActivity(start { applied() }.activity, InviteStep4Activity::class.java).putString("id", "h9").setUp()
        val check = next(InviteStep4Activity::class.java)
        // Waits until the application has loaded into the screen before refusing it.
        waitFor { check.findViewById<TextView>(R.id.txt_inviter).text.isNotEmpty() }
        tap(check.findViewById(R.id.btn_refuse))
        assertEquals("已拒绝该住户的加入申请！", text(next(OwnerResultActivity::class.java).window.decorView, R.id.txt_status))
        // Refusal writes approvalStatus 3.
        assertEquals(3, status("h9"))
    }
}
