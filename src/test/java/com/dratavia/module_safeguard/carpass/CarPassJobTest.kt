/*
 * Drives the safeguard car pass applet. It lists cars with their parking spaces, adds a car to a
 * chosen space through the plate keyboard, deletes it, and pages the plate's traffic history. It
 * also checks that a short plate is refused. Both tests compare the screens with the store's
 * vehicles list. Forty seeded traffic records make the history load three pages.
 */
package com.dratavia.module_safeguard.carpass

import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.NumberPicker
import android.widget.TextView
import backend.Backend
import com.dratavia.ideallife.AppTest
import com.dratavia.module_common_business.JobRun
import com.dratavia.module_common_business.JobRun.texts
import com.dratavia.module_common_business.JobRun.until
import com.dratavia.module_safeguard.Keyboard
import com.dratavia.module_safeguard.R
import com.dratavia.module_safeguard.SafeJobs
import com.dratavia.module_safeguard.SafeguardRun
import com.dratavia.module_safeguard.SafeguardRun.dialog
import com.dratavia.module_safeguard.SafeguardRun.tap
import com.google.gson.JsonParser
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowToast

class CarPassJobTest : AppTest() {

    @After
    fun end() = SafeguardRun.end()

    /**
     * Every plate in the store's vehicles list, in list order; the seed holds a single car.
     */
    private fun plates(backend: Backend) = backend.store().list("vehicles").map { it.asJsonObject["plateNumber"].asString }

    /** Types the plate's cells from the given one on, then closes the keys. */
    private fun type(screen: AddCarActivity, from: Int, keys: String) {
        screen.findViewById<View>(from).performClick()
        val keyboard = screen.findViewById<Keyboard>(R.id.addcar_keyboard)
        // tap() only finds shown views, so each key must be on the visible letter layout or the
        // tap throws NoSuchElementException.
        keys.forEach { tap(keyboard.abcLayout, it.toString()) }
        tap(keyboard.abcLayout, "确定")
    }

    /** The car pass applet's link, opened from the main page with its webInfo; the main page answers the auth code. */
    @Test
    fun aCarIsAddedListedAndDeletedAndThePlatesTrafficShows() {
        // auth stays true, so the car list's api.auth call must arrive before the test continues.
        val cars = SafeguardRun.open(SafeguardRun.main(), "http://lifeapp.example/safeguard/MyCars", "carpass", MyCarActivity::class.java)
        val backend = Backend.start()
        // 40 newer records of the plate before the seed's two: three pages of 20
        repeat(40) { backend.store().list("trafficRecords").add(JsonParser.parseString("""{"id": "t${it + 3}", "plateNumber": "浙A88888", "projectId": "2001",
            "projectName": "Maple Garden", "trafficType": "IN_OUT", "enterTime": "2026-12-10 08:00:00", "exitTime": "2026-12-10 09:00:00", "parkingTime": "1小时", "chargeAmount": "0"}""")) }
        val list = cars.findViewById<RecyclerView>(R.id.rl_my_car)
        // The seed car, its count of 1 and both of its spaces must be shown before the add button
        // is used.
        until("the cars and spaces") { texts(cars.window.decorView).containsAll(listOf("浙A88888", "1", "B1-023", "B1-024")) }
        tap(cars.window.decorView, "说明")
        assertTrue(texts(dialog()).contains(cars.getString(R.string.safeguard_tips_car)))

        cars.findViewById<View>(R.id.rl_add_car).performClick()
        val add = JobRun.started(cars, AddCarActivity::class.java)
        // B1-023 is preselected as the first space.
        until("the parking space") { add.findViewById<TextView>(R.id.txt_park).text == "B1-023" }
        add.findViewById<View>(R.id.rl_my_park).performClick()
        // Picker value 1 selects the second space, B1-024, which the store saves as ps2.
        SafeguardRun.shown(dialog()).filterIsInstance<NumberPicker>().single().value = 1
        tap(dialog(), "确定")
        assertEquals("B1-024", add.findViewById<TextView>(R.id.txt_park).text.toString())
        // Only five digits are typed, and the two-cell prefix completes 浙A12345.
        type(add, R.id.tx_num2, "12345")
        add.findViewById<View>(R.id.tv_addcar_ensure).performClick()
        until("the new car listed") { texts(list).contains("浙A12345") }
        // The new car is stored after the seed car.
        assertEquals(listOf("浙A88888", "浙A12345"), plates(backend))
        assertEquals("ps2", backend.store().first("vehicles", "plateNumber", "浙A12345")["parkingSpaceId"].asString)

        (0 until list.childCount).map { list.getChildAt(it) }.first { texts(it).contains("浙A12345") }.performLongClick()
        // Confirms the delete dialog opened by the long press on the new car's row.
        tap(dialog(), "确定")
        until("the car gone") { !texts(list).contains("浙A12345") }
        assertEquals(listOf("浙A88888"), plates(backend))

        // Row 0 is now the seed car, whose plate holds the traffic records.
        list.getChildAt(0).performClick()
        val history = JobRun.started(cars, CarHistoryActivity::class.java)
        val records = history.findViewById<RecyclerView>(R.id.ll_car_history)
        for (count in listOf(20, 40)) {
            // The adapter holds one item more than the records, so the counts read 21 and then 41
            // before each pull-up; the records list takes the touches itself.
            until("$count records") { records.adapter!!.itemCount == count + 1 }
            SafeJobs.pullUp(records, records)
        }
        // 40 added records plus the seed's two, and the extra item, make 43.
        until("page 3") { records.adapter!!.itemCount == 43 }
        // Position 42 is the last item, so the oldest seed records come into view.
        records.scrollToPosition(42)
        until("the seed's records, last") { texts(history.window.decorView).containsAll(listOf("2026-12-02 09:00:00", "2026-12-01 08:10:00")) }
    }

    @Test
    fun anIncompletePlateIsRefused() {
        // auth is false, so the add screen is not awaited for an api.auth call.
        val add = SafeguardRun.open(SafeguardRun.main(), "http://lifeapp.example/safeguard/addCar", "carpass", AddCarActivity::class.java, auth = false)
        until("the parking space") { add.findViewById<TextView>(R.id.txt_park).text == "B1-023" }
        // Three digits leave the plate short of its cells.
        type(add, R.id.tx_num2, "123")
        add.findViewById<View>(R.id.tv_addcar_ensure).performClick()
        // The toast is compared without a wait, so it must be shown by the time the click returns.
        assertEquals(add.getString(R.string.activity_addcar_carnum), ShadowToast.getTextOfLatestToast())
        // The store still holds only the seed car.
        assertEquals(listOf("浙A88888"), plates(Backend.start()))
    }
}
