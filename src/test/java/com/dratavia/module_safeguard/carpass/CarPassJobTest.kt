package com.dratavia.module_safeguard.carpass

import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import backend.Backend
import com.dratavia.ideallife.AppTest
import com.dratavia.module_common_business.JobRun
import com.dratavia.module_common_business.JobRun.texts
import com.dratavia.module_common_business.JobRun.until
import com.dratavia.module_safeguard.Keyboard
import com.dratavia.module_safeguard.R
import com.dratavia.module_safeguard.SafeguardRun
import com.dratavia.module_safeguard.SafeguardRun.dialog
import com.dratavia.module_safeguard.SafeguardRun.tap
import com.dratavia.platform.router.NavRouter
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowToast

class CarPassJobTest : AppTest() {

    @After
    fun end() = SafeguardRun.end()

    private fun plates(backend: Backend) = backend.store().list("vehicles").map { it.asJsonObject["plateNumber"].asString }

    /** Types the plate's cells from the given one on, then closes the keys. */
    private fun type(screen: AddCarActivity, from: Int, keys: String) {
        screen.findViewById<View>(from).performClick()
        val keyboard = screen.findViewById<Keyboard>(R.id.addcar_keyboard)
        keys.forEach { tap(keyboard.abcLayout, it.toString()) }
        tap(keyboard.abcLayout, "确定")
    }

    /** No route or link opens MyCarActivity: it starts from the main screen as an applet's open would, with its webInfo; the main page answers the auth code. */
    @Test
    fun aCarIsAddedListedAndDeletedAndThePlatesTrafficShows() {
        val cars = SafeguardRun.start(SafeguardRun.main(), MyCarActivity::class.java, "carpass")
        val backend = Backend.start()
        val list = cars.findViewById<RecyclerView>(R.id.rl_my_car)
        until("the cars and spaces") { texts(cars.window.decorView).containsAll(listOf("浙A88888", "1", "B1-023", "B1-024")) }
        tap(cars.window.decorView, "说明")
        assertTrue(texts(dialog()).contains(cars.getString(R.string.safeguard_tips_car)))

        cars.findViewById<View>(R.id.rl_add_car).performClick()
        val add = JobRun.started(cars, AddCarActivity::class.java)
        until("the parking space") { add.findViewById<TextView>(R.id.txt_park).text == "B1-023" }
        type(add, R.id.tx_num2, "12345")
        add.findViewById<View>(R.id.tv_addcar_ensure).performClick()
        until("the new car listed") { texts(list).contains("浙A12345") }
        assertEquals(listOf("浙A88888", "浙A12345"), plates(backend))

        (0 until list.childCount).map { list.getChildAt(it) }.first { texts(it).contains("浙A12345") }.performLongClick()
        tap(dialog(), "确定")
        until("the car gone") { !texts(list).contains("浙A12345") }
        assertEquals(listOf("浙A88888"), plates(backend))

        list.getChildAt(0).performClick()
        val history = JobRun.started(cars, CarHistoryActivity::class.java)
        until("the traffic records") { texts(history.window.decorView).containsAll(listOf("2026-12-02 09:00:00", "2026-12-01 08:10:00")) }
    }

    @Test
    fun anIncompletePlateIsRefused() {
        val backend = SafeguardRun.signedIn()
        val host = JobRun.host()
        NavRouter.getInstance().toUri(host, "/safeguard/addCar")
        val add = JobRun.started(host, AddCarActivity::class.java)
        until("the parking space") { add.findViewById<TextView>(R.id.txt_park).text == "B1-023" }
        type(add, R.id.tx_num2, "123")
        add.findViewById<View>(R.id.tv_addcar_ensure).performClick()
        assertEquals(add.getString(R.string.activity_addcar_carnum), ShadowToast.getTextOfLatestToast())
        assertEquals(listOf("浙A88888"), plates(backend))
    }
}
