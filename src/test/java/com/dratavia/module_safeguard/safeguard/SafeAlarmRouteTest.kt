/*
 * Builds SafeAlarmActivity on its own, with no backend, and checks that tapping the ring option
 * starts SafeRingActivity with is_ring set to true and a non-empty eventId.
 */
package com.dratavia.module_safeguard.safeguard

import android.view.View
import com.dratavia.module_safeguard.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SafeAlarmRouteTest {

    @Test
    fun ringPathOpensTheRingScreenWithTheEvent() {
        val sheet = Robolectric.buildActivity(SafeAlarmActivity::class.java).setup().get()
        sheet.findViewById<View>(R.id.ll_ring).performClick()
        // The shadow returns the recorded intent without launching the ring screen, so only its
        // target and extras are checked.
        val started = shadowOf(sheet).nextStartedActivity
        assertEquals(SafeRingActivity::class.java.name, started.component!!.className)
        assertTrue(started.getBooleanExtra("is_ring", false))
        assertTrue(started.getStringExtra("eventId")!!.isNotEmpty())
    }
}
