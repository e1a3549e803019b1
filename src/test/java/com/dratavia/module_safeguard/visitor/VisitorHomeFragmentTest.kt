/*
 * Shows VisitorHomeFragment in a bare VisitorHolderActivity and checks its form validation: an
 * empty name is refused with the toast from the string resource, a leave day before the arrival
 * day is refused, and equal days pass that check.
 */
package com.dratavia.module_safeguard.visitor

import android.os.Bundle
import android.widget.EditText
import com.dratavia.module_safeguard.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class VisitorHomeFragmentTest {

    @Test
    fun theFormRefusesAnEmptyNameAndALeaveDayBeforeTheArrivalDay() {
        val holder = Robolectric.buildActivity(VisitorHolderActivity::class.java).setup().get()
        val form = VisitorHomeFragment()
        holder.navigation(form, Bundle(), false)
        // Commits the navigation at once so the fragment has a view before requireView is called.
        holder.supportFragmentManager.executePendingTransactions()
        form.requireView().findViewById<android.view.View>(R.id.txt_confirm).performClick()
        assertEquals(form.getString(R.string.activity_addvisitor_txt4), ShadowToast.getTextOfLatestToast())
        form.requireView().findViewById<EditText>(R.id.txt_name).setText("王五")

        // The days are set on the fragment's fields directly instead of through the pickers, with
        // the leave day one day before the arrival day.
        form.visitorTime = "2030-05-10"
        form.visitEndTime = "2030-05-09"
        form.requireView().findViewById<android.view.View>(R.id.txt_confirm).performClick()
        assertEquals("离开日期不能早于到访日期", ShadowToast.getTextOfLatestToast())

        form.visitEndTime = "2030-05-10"
        form.requireView().findViewById<android.view.View>(R.id.txt_confirm).performClick()
        // This only shows that the date check no longer fires; the submit may still stop for other
        // reasons.
        assertNotEquals("离开日期不能早于到访日期", ShadowToast.getTextOfLatestToast())
    }
}
