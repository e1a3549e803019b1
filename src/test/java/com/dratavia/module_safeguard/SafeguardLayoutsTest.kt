/*
 * Inflates every layout whose resource name starts with one of the listed prefixes into a
 * throwaway parent. A broken view class or attribute in any of them then fails with the layout's
 * name.
 */
package com.dratavia.module_safeguard

import android.support.v7.app.AppCompatActivity
import android.view.LayoutInflater
import android.widget.FrameLayout
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SafeguardLayoutsTest {

    @Test
    fun everyLayoutOfSafeguardAndSafecallInflates() {
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val inflater = LayoutInflater.from(activity)
        val prefixes = listOf("safeguard_", "safe_guard_", "safecall_", "common_item_car_", "comm_single_option_choose")
        // Layouts are found by reflecting over R.layout's fields, and each field's int value is
        // the resource id.
        val layouts = R.layout::class.java.fields.filter { f -> prefixes.any { f.name.startsWith(it) } }
        // The count pins the matched set, so adding or renaming a matching layout means updating
        // 45.
        assertEquals(45, layouts.size)
        for (layout in layouts) {
            try {
                // attachToRoot is false, so the parent only supplies layout params.
                inflater.inflate(layout.getInt(null), FrameLayout(activity), false)
            } catch (e: Exception) {
                throw AssertionError("layout ${layout.name}", e)
            }
        }
    }
}
