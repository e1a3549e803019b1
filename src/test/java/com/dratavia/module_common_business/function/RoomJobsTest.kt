/*
 * Tests the current house, a room's member list, a tenant's lease and the house screens. Each test
 * signs in through start, opens a screen by a page action or a route, and then checks the screen,
 * the store and sometimes AppConfig or the global request headers. members() opens room 4001's
 * member list as the owner, and two tests share it. The last test resets the store without a
 * start, so it runs with nobody signed in.
 */
package com.dratavia.module_common_business.function

import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.NumberPicker
import android.widget.TextView
import backend.Store
import com.dratavia.ideallife.AppTest
import com.dratavia.module_common_business.R
import com.dratavia.module_common_business.config.AppConfig
import com.dratavia.module_common_business.function.HouseJobs.act
import com.dratavia.module_common_business.function.HouseJobs.db
import com.dratavia.module_common_business.function.HouseJobs.header
import com.dratavia.module_common_business.function.HouseJobs.host
import com.dratavia.module_common_business.function.HouseJobs.next
import com.dratavia.module_common_business.function.HouseJobs.resolved
import com.dratavia.module_common_business.function.HouseJobs.row
import com.dratavia.module_common_business.function.HouseJobs.start
import com.dratavia.module_common_business.function.HouseJobs.store
import com.dratavia.module_common_business.function.HouseJobs.tap
import com.dratavia.module_common_business.function.HouseJobs.text
import com.dratavia.module_common_business.function.HouseJobs.views
import com.dratavia.module_common_business.function.HouseJobs.waitFor
import com.dratavia.module_common_business.view.DividerRelativeLayout
import com.dratavia.platform.router.NavRouter
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowDialog

/** The current house, a room's members, a tenant's lease, the house screens. */
class RoomJobsTest : AppTest() {

    @After
    fun tearDown() = HouseJobs.closeAll()

    /**
     * The currentRoomId stored on user 5001's record.
     */
    private fun currentRoom() = db { Store.str(first("users", "id", "5001"), "currentRoomId") }

    /** The page's app.roomMember status 1: the members of room 4001, the current house. */
    private fun members(): RecyclerView {
        // Status 1 opens the room's member list; the tests below expect four rows.
        start().act("app.roomMember", "status" to 1, "roomId" to "4001", "areaName" to "Maple Garden", "roomName" to "1-101", "current" to "current")
        return next(ChooseCurrentRoomActivity::class.java).findViewById(R.id.rl_memebr)
    }

    @Test
    fun currentAreaSwitchesToAnotherHouse() {
        val main = start()
        val session = main.act("app.chooseCurrentArea")
        val choose = next(ChooseCurrentAreaActivity::class.java)
        val houses = choose.findViewById<RecyclerView>(R.id._listView)
        // The first row is the user's other house, Birch Court 2-201, which is room 4003.
        assertEquals("Birch Court 2-201", text(row(houses, 0), R.id.txt_title) + " " + text(row(houses, 0), R.id.txt_content))
        tap(row(houses, 0))
        tap(choose.findViewById(R.id.btn_confirm))
        // Confirming the choice ends the screen once the switch has been saved.
        waitFor { choose.isFinishing }
        // The switch is stored on the user's record.
        assertEquals("4003", currentRoom())
        // The global headers now carry the new town and area ids, so every later request does too.
        assertEquals("1002" to "2002", header("Shop-townId") to header("Shop-areaId"))
        // The page's session is answered with the new town.
        assertEquals(1002, main.resolved(session)!!.asJsonObject["townId"].asInt)
    }

    @Test
    fun ownerSeesTheMembersAndRemovesOne() {
        val list = members()
        // Waits until the room's four members have loaded.
        waitFor { list.adapter!!.itemCount == 4 }
        // The tips view stays hidden while the list has rows.
        assertEquals(View.GONE, list.rootView.findViewById<View>(R.id._tips).visibility)
        assertEquals("业主", text(row(list, 1), R.id.txt_role))
        // Row 2 shows its operation controls.
        assertEquals(View.VISIBLE, row(list, 2).findViewById<View>(R.id.ll_operation).visibility)
        // The tenant's row shows only the last four digits of the phone.
        assertEquals("租客（****0003）", text(row(list, 3), R.id.txt_role) + text(row(list, 3), R.id.txt_mobile))
        // A long press opens the removal dialog, and confirming it removes the tenant h2.
        assertTrue(row(list, 3).performLongClick())
        waitFor { ShadowDialog.getLatestDialog()?.isShowing == true }
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.btn_ensure))
        // The list reloads with one row fewer, and the store no longer has h2.
        waitFor { list.adapter!!.itemCount == 3 }
        assertNull(db { first("houseMembers", "id", "h2") })
    }

    @Test
    fun aHouseUnderReviewBecomesTheCurrentOne() {
        val main = start()
        // Status 2 with OWNER opens the result screen of a house under review instead of the
        // member list.
        val session = main.act("app.roomMember", "status" to 2, "customerType" to "OWNER", "areaName" to "Birch Court", "areaId" to "2002",
                "roomId" to "4003", "roomName" to "2-201")
        val result = next(OwnerResultActivity::class.java)
        assertEquals("切换到此房屋", text(result.window.decorView, R.id.btn_operation))
        tap(result.findViewById(R.id.btn_operation))
        waitFor { result.isFinishing }
        assertEquals("4003", currentRoom())
        // The switch also sets AppConfig's current town and area, not only the stored record.
        assertEquals("1002" to "2002", AppConfig.currentTownId to AppConfig.currentAreaId)
        assertEquals("Birch Court", main.resolved(session)!!.asJsonObject["areaName"].asString)
    }

    @Test
    fun leaseOfATenantIsChangedThenTheTenantRemoved() {
        val list = members()
        // Tapping the tenant's row opens the lease screen.
        tap(row(list, 3))
        val lease = next(RentInvalidActivity::class.java)
        val date = lease.findViewById<DividerRelativeLayout>(R.id.dl_rent_data).rightText
        // Waits until the lease date has loaded from the store.
        waitFor { date.text.toString() == "2027-02-01" }
        tap(lease.findViewById(R.id.dl_rent_data))
        val picker = ShadowDialog.getLatestDialog().window!!.decorView
        // Moves the last picker wheel to its highest value, so the date changes from the loaded
        // one.
        views(picker, NumberPicker::class.java).last().apply { value = maxValue }
        tap(views(picker, TextView::class.java).single { it.text == "确定" })
        // The new date is saved once the store's contractExpirationTime matches the date on
        // screen.
        waitFor { db { Store.str(first("houseMembers", "id", "h2"), "contractExpirationTime") } == date.text.toString() }
        assertFalse(date.text.toString() == "2027-02-01")

        // Confirming removes the tenant h2 and closes the lease screen; the member list then
        // reloads with three rows.
        tap(lease.findViewById(R.id.btn_confirm))
        waitFor { lease.isFinishing }
        assertNull(db { first("houseMembers", "id", "h2") })
        waitFor { list.adapter!!.itemCount == 3 }
    }

    @Test
    fun myHouseOpensFromItsLink() {
        // Routes the web link from a plain host activity; the screen must stay open, not finish on
        // its own.
        NavRouter.getInstance().toUri(host(), "http://lifeapp.example/me/myHouse")
        assertFalse(next(MyHouseActivity::class.java).isFinishing)
    }

    @Test
    fun aSignedOutUserIsAskedToSignIn() {
        // Resets the store and makes no start; closeAll signed out after the previous test, so
        // nobody is signed in.
        store.reset()
        NavRouter.getInstance().toUri(host(), "/common/choose/currentRoom")
        // The route opens the area chooser even when signed out.
        val choose = next(ChooseCurrentAreaActivity::class.java)
        waitFor { ShadowDialog.getLatestDialog()?.isShowing == true }
        // The chooser shows a dialog asking the user to sign in.
        assertEquals("需要体验该功能请先登录", text(ShadowDialog.getLatestDialog().window!!.decorView, R.id.txt_title))
        // The house list stays empty.
        assertEquals(0, choose.findViewById<RecyclerView>(R.id._listView).adapter!!.itemCount)
    }
}
