/*
 * Checks the start of a signed-in user who has no house in the area. The welcome dialog offers to
 * add one, and cancelling it leads to the gift screen for an unsent coupon. Each test signs in by
 * storing the page's login during the first start, so a later restart() comes up signed in.
 * Pumping the page is how the tests wait for dialogs and started activities.
 */
package com.dratavia.ideallife

import android.app.Dialog
import android.content.Intent
import android.view.View
import android.widget.TextView
import com.dratavia.ideallife.MainScreen.restart
import com.dratavia.ideallife.MainScreen.wentTo
import com.dratavia.ideallife.activity.GiftDialogActivity
import com.google.gson.JsonParser
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** A signed-in start without a house in the area: the project dialog, then the gift. */
class ProjectDialogTest : AppTest() {

    /** The user has no house in the area; the start signs in, and the page stores the login for the next start. */
    @Before
    fun noHouse() {
        // Removing through the iterator drops every membership of user 5001 without a
        // concurrent-modification failure.
        val members = backend.store().list("houseMembers").iterator()
        while (members.hasNext()) if (members.next().asJsonObject["userId"].asString == "5001") members.remove()
        // An unsent coupon with grantType 1; the cancel test later checks that its sent flag has
        // flipped.
        backend.store().list("coupons").add(JsonParser.parseString("""{"userId":"5001","pictureUrl":"{server}/files/gift.png","grantType":1,"sent":false}"""))
    }

    private fun start(): Page = AppStart.main().page.also { MainScreen.storeLogin(it) }

    private fun welcome(page: Page): Dialog {
        // Polls until the latest dialog's title matches; the safe calls keep the check false while
        // no dialog exists yet.
        assertTrue(page.pumpUntil({ ShadowDialog.getLatestDialog()?.findViewById<TextView>(R.id.txt_title)?.text == "欢迎来到Maple Garden" }, 5000))
        return ShadowDialog.getLatestDialog()
    }

    private fun started(page: Page, cls: String): Intent? {
        var intent: Intent? = null
        // nextStartedActivity pops one intent per call, so activities started before the wanted
        // one are consumed and lost.
        page.pumpUntil({ intent = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity; intent?.component?.className == cls }, 3000)
        // On timeout the last popped intent may be another class, so it is filtered again; null
        // means the wanted one never started.
        return intent?.takeIf { it.component?.className == cls }
    }

    @Test
    fun addHouseOpensTheBuildingChoiceOncePerArea() {
        val page = start()
        val dialog = welcome(page)
        dialog.findViewById<View>(R.id.btn_ensure).performClick()
        wentTo(page, "/chooseBuilding?areaId=2001&areaName=Maple Garden")

        // Only the second start's page matters here; the other half of restart()'s result is
        // ignored.
        val (_, again) = restart()
        // The predicate is never true, so this only runs the second start for 1.5 s.
        again.pumpUntil({ false }, 1500)
        // No dialog newer than the first start's exists, so the second start showed none.
        assertSame(dialog, ShadowDialog.getLatestDialog())
    }

    @Test
    fun cancelShowsTheGiftOnce() {
        val page = start()
        welcome(page).findViewById<View>(R.id.btn_cancel).performClick()
        val intent = started(page, GiftDialogActivity::class.java.name)!!
        // The coupon is already marked sent by the time the gift screen starts.
        assertTrue(backend.store().list("coupons")[0].asJsonObject["sent"].asBoolean)
        val gift = Robolectric.buildActivity(GiftDialogActivity::class.java, intent).setup().get()
        assertEquals(View.VISIBLE, gift.findViewById<View>(R.id.img_opt).visibility)   // grantType 1: shareable
        gift.findViewById<View>(R.id.fl_content).performClick()
        assertTrue(gift.isFinishing)
        // generateSequence stops at the first null, so this drains the started-activity queue
        // looking for a myCenterList route.
        assertTrue(generateSequence { shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity }
            .any { it.getStringExtra("EXTRA_PARAMS")?.contains("myCenterList") == true })

        // with a house now, the next start goes straight to the gift check: nothing left to give
        backend.store().list("houseMembers").add(JsonParser.parseString("""{"id":"h9","roomId":"4001","userId":"5001","customerType":"OWNER"}"""))
        val (_, again) = restart()
        // started() waits its full 3 s and gives null: no gift screen this time.
        assertEquals(null, started(again, GiftDialogActivity::class.java.name))
    }
}
