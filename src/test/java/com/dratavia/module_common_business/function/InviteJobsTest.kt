package com.dratavia.module_common_business.function

import android.support.v7.widget.RecyclerView
import android.widget.TextView
import backend.Backend
import com.dratavia.commonlib.utils.GsonUtils
import com.dratavia.commonservice.network.GTNetworkManager
import com.dratavia.module_common_business.R
import com.dratavia.module_common_business.api.UserInfoApiService
import com.dratavia.module_common_business.function.HouseJobs.db
import com.dratavia.module_common_business.function.HouseJobs.host
import com.dratavia.module_common_business.function.HouseJobs.next
import com.dratavia.module_common_business.function.HouseJobs.row
import com.dratavia.module_common_business.function.HouseJobs.signIn
import com.dratavia.module_common_business.function.HouseJobs.tap
import com.dratavia.module_common_business.function.HouseJobs.text
import com.dratavia.module_common_business.function.HouseJobs.waitFor
import com.dratavia.module_common_business.view.DividerRelativeLayout
import com.dratavia.platform.network.RequestParamsBuilder
import com.dratavia.platform.router.NavRouter
import com.google.gson.JsonParser
import com.umeng.socialize.ShareAction
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Invitations by the owner and applications to the owner (InviteStep1..4). */
@RunWith(RobolectricTestRunner::class)
class InviteJobsTest {
    companion object {
        @BeforeClass @JvmStatic
        fun startBackend() {
            Backend.start()
        }
    }

    @After
    fun tearDown() = HouseJobs.closeAll()

    private fun status(id: String) = db { first("houseMembers", "id", id)["approvalStatus"].asInt }

    /** Chen Bo's application to join room 4001 as family, waiting for the owner. */
    private fun applied() = db {
        list("houseMembers").add(JsonParser.parseString("""{"id":"h9","roomId":"4001","userId":"5002","customerType":"KINSFOLK",
            "cstname":"Chen Bo","cellphone":"13800000002","approvalStatus":1}"""))
    }

    @Test
    fun ownerInvitesAndTheInviteeAccepts() {
        signIn("5001")
        NavRouter.getInstance().withString("roomId", "4001").withString("roomFullName", "Maple Garden 1-101").toUri(host(), "/common/room/add/member")
        val form = next(InviteStep1Activity::class.java)
        form.findViewById<DividerRelativeLayout>(R.id.dl_name).rightText.setText("Chen Bo")
        form.findViewById<DividerRelativeLayout>(R.id.dl_mobile).rightText.setText("13800000002")
        tap(form.findViewById(R.id.btn_add_house))
        val sent = next(InviteStep2Activity::class.java)
        assertEquals("已邀请Chen Bo加入", text(sent.window.decorView, R.id.txt_title))
        tap(sent.findViewById(R.id.btn_invite))
        assertTrue(ShareAction.REQUESTS.last().contains("share-download.example"))

        // the invitee signs in; the main screen's check finds the invitation and opens it
        signIn("5002", reset = false)
        val invite = GTNetworkManager.getInstance().create(UserInfoApiService::class.java)
                .queryApplyInfos(RequestParamsBuilder().build() as MutableMap<String, Any>).blockingFirst().data
        NavRouter.getInstance().withString("data", GsonUtils.toJson(invite)).toUri(host(), "/common/inviterReceive")
        val card = next(InviteStep3Activity::class.java)
        waitFor { text(card.window.decorView, R.id.txt_inviter) == "Lin Mei邀请你加入" }
        tap(card.findViewById(R.id.btn_confirm))
        waitFor { card.isFinishing }
        val joined = db { where("houseMembers", "userId", "5002").single() }
        assertEquals("4001/KINSFOLK/0", listOf("roomId", "customerType", "approvalStatus").joinToString("/") { joined[it].asString })
    }

    @Test
    fun ownerApprovesAnApplicationFromTheMemberList() {
        signIn("5001")
        applied()
        NavRouter.getInstance().withString("roomId", "4001").withString("areaName", "Maple Garden").withString("roomName", "1-101").toUri(host(), "/common/houseMemberList")
        val list = next(ChooseCurrentRoomActivity::class.java).findViewById<RecyclerView>(R.id.rl_memebr)
        tap(row(list, 4))
        val check = next(InviteStep4Activity::class.java)
        waitFor { text(check.window.decorView, R.id.txt_inviter).contains("尾号0002正在申请以家属身份加入") }
        tap(check.findViewById(R.id.btn_confirm))
        assertEquals("住户添加成功！", text(next(OwnerResultActivity::class.java).window.decorView, R.id.txt_status))
        assertEquals(0, status("h9"))
    }

    @Test
    fun ownerRefusesAnApplication() {
        signIn("5001")
        applied()
        NavRouter.getInstance().toActivity(host(), InviteStep4Activity::class.java).putString("id", "h9").setUp()
        val check = next(InviteStep4Activity::class.java)
        waitFor { check.findViewById<TextView>(R.id.txt_inviter).text.isNotEmpty() }
        tap(check.findViewById(R.id.btn_refuse))
        assertEquals("已拒绝该住户的加入申请！", text(next(OwnerResultActivity::class.java).window.decorView, R.id.txt_status))
        assertEquals(3, status("h9"))
    }
}
