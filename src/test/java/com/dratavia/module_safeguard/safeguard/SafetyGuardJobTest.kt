/*
 * Runs the safety guard applet against the backend: adding, editing and deleting an emergency
 * contact, raising an alarm that reports the user's location and notifies contacts, and refusing a
 * contact with no phone. Each test opens the applet from a main page. The guard screen's contact
 * status follows the backend's safetyContacts list, showing 已设置 while at least one contact exists
 * and 未设置 otherwise.
 */
package com.dratavia.module_safeguard.safeguard

import android.Manifest
import android.app.Activity
import android.location.Location
import android.location.LocationManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import backend.Backend
import backend.Store.str
import com.amap.api.maps2d.LocationSource
import com.dratavia.ideallife.AppStart
import com.dratavia.ideallife.AppTest
import com.dratavia.module_common_business.JobRun
import com.dratavia.module_common_business.JobRun.texts
import com.dratavia.module_common_business.JobRun.until
import com.dratavia.module_safeguard.R
import com.dratavia.module_safeguard.SafeguardRun
import com.dratavia.module_safeguard.SafeguardRun.dialog
import com.dratavia.module_safeguard.SafeguardRun.tap
import com.google.gson.JsonParser
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

class SafetyGuardJobTest : AppTest() {

    @After
    fun end() = SafeguardRun.end()

    /**
     * Each contact becomes one name/phone string, in store order, so whole lists can be compared
     * in a single assertion.
     */
    private fun contacts(backend: Backend) = backend.store().list("safetyContacts").map { str(it.asJsonObject, "contactName") + "/" + str(it.asJsonObject, "contactPhone") }

    /**
     * Returns the first visible child whose texts include the text, and throws if no row matches.
     */
    private fun row(screen: Activity, text: String): View = screen.findViewById<RecyclerView>(R.id.rl_contact).let { list ->
        (0 until list.childCount).map { list.getChildAt(it) }.first { texts(it).contains(text) }
    }

    /**
     * Adding and editing share the same screen, so this helper serves both.
     */
    private fun save(screen: Activity, name: String, phone: String) {
        screen.findViewById<EditText>(R.id.edit_name).setText(name)
        screen.findViewById<EditText>(R.id.edit_mobile).setText(phone)
        screen.findViewById<View>(R.id.btn_add).performClick()
    }

    /** The safety guard applet's link, opened from the main page with its webInfo. */
    private fun open(main: AppStart.Main) = SafeguardRun.open(main, "http://lifeapp.example/safeguard/Security", "safeguard", SafeGuardActivity::class.java)

    @Test
    fun anEmergencyContactIsAddedEditedAndDeleted() {
        val guard = open(SafeguardRun.main())
        val backend = Backend.start()
        val status = guard.findViewById<TextView>(R.id.txt_contact_status)
        // No contact is stored yet, so the status starts unset.
        until("the contact status") { status.text == "未设置" }

        guard.findViewById<View>(R.id.rl_contact).performClick()
        val list = JobRun.started(guard, SafeContactListActivity::class.java)
        list.findViewById<View>(R.id.ll_add).performClick()
        save(JobRun.started(list, SafeContactAddActivity::class.java), "Lin Tao", "13900000002")
        // Saving has to update both the list screen and the status on the guard screen behind it.
        until("the contact listed and set") { texts(list.window.decorView).contains("13900000002") && status.text == "已设置" }
        assertEquals(listOf("Lin Tao/13900000002"), contacts(backend))

        row(list, "Lin Tao").performClick()
        val edit = JobRun.started(list, SafeContactAddActivity::class.java)
        // When opened from a row, the same add screen relabels its button to 确认修改.
        assertEquals("确认修改", edit.findViewById<Button>(R.id.btn_add).text)
        save(edit, "Lin Tao", "13900000003")
        until("the contact edited") { texts(list.window.decorView).contains("13900000003") }
        assertEquals(listOf("Lin Tao/13900000003"), contacts(backend))

        row(list, "Lin Tao").performLongClick()
        // Deleting asks for confirmation, which is given with the dialog's 确定 button.
        tap(dialog(), "确定")
        until("the contact deleted and unset") { !texts(list.window.decorView).contains("Lin Tao") && status.text == "未设置" }
        assertEquals(emptyList<String>(), contacts(backend))
    }

    @Test
    fun theAlarmShowsWhereTheUserIsAndTellsTheContacts() {
        val main = SafeguardRun.main()
        val backend = Backend.start()
        // The store is locked while the contact is added, since the backend may touch it from its
        // own threads. The contact is added before open, so the guard screen's first load already
        // counts it.
        synchronized(backend.store()) {
            backend.store().list("safetyContacts").add(JsonParser.parseString("""{"id": 71, "userId": "5001", "contactName": "Lin Tao", "contactPhone": "13900000002"}"""))
        }
        // Location permission is granted before the applet opens, so the alarm sheet can enable
        // the user's location.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        val guard = open(main)
        guard.findViewById<View>(R.id.btn_police).performClick()
        val sheet = JobRun.started(guard, SafeAlarmActivity::class.java)
        until("the contact status") { texts(sheet.window.decorView).contains("已设置") }

        // the device's place, handed to the served map through its location source
        val here = Location(LocationManager.GPS_PROVIDER).apply { latitude = 30.2741; longitude = 120.1551; accuracy = 5f }
        // This location source hands the fixed location to the map the moment the map activates
        // it.
        sheet.aMap!!.setLocationSource(object : LocationSource {
            override fun activate(listener: LocationSource.OnLocationChangedListener) = listener.onLocationChanged(here)
            override fun deactivate() {}
        })
        sheet.aMap!!.isMyLocationEnabled = true
        // The map reports myLocation only after the source has delivered, so the wait keys on the
        // latitude.
        until("the map at the user's place") { sheet.aMap!!.myLocation?.latitude == 30.2741 }

        sheet.findViewById<View>(R.id.ll_alarm).performClick()
        val ring = JobRun.started(sheet, SafeRingActivity::class.java)
        until("the contacts told") { ring.findViewById<TextView>(R.id.txt_ring_status).text == "已通知紧急联系人" }
        val alarm = backend.store().list("alarms").single().asJsonObject
        // Exactly one alarm is stored. It carries the ring screen's eventId and lists the one
        // added contact's phone as told.
        assertEquals(ring.intent.getStringExtra("eventId"), str(alarm, "eventId"))
        assertEquals("[\"13900000002\"]", alarm["contactsTold"].toString())
    }

    @Test
    fun aContactWithoutAPhoneIsRefused() {
        val guard = open(SafeguardRun.main())
        guard.findViewById<View>(R.id.rl_contact).performClick()
        val list = JobRun.started(guard, SafeContactListActivity::class.java)
        list.findViewById<View>(R.id.ll_add).performClick()
        save(JobRun.started(list, SafeContactAddActivity::class.java), "Lin Tao", "")
        // The empty phone is refused at once with a toast, so there is no wait, and nothing
        // reaches the store.
        assertEquals("手机号不得为空", ShadowToast.getTextOfLatestToast())
        assertEquals(emptyList<String>(), contacts(Backend.start()))
    }
}
