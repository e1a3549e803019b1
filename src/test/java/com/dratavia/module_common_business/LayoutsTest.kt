package com.dratavia.module_common_business

import android.support.v7.app.AppCompatActivity
import android.view.LayoutInflater
import android.widget.FrameLayout
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LayoutsTest {

    private val others = setOf("auth_dialog_style1", "dialog_photo_action_sheet", "dialog_privacy_accept", "dialog_title_content",
        "item_feedback", "main_item_scroll_notice", "main_item_vertical_announce", "suggest_layout")

    @Test
    fun everyLayoutOfTheModuleInflates() {
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val inflater = LayoutInflater.from(activity)
        val layouts = R.layout::class.java.fields.filter { it.name.startsWith("common_") || it.name in others }
        assertTrue(layouts.size > 90)
        for (layout in layouts) {
            try {
                inflater.inflate(layout.getInt(null), FrameLayout(activity), false)
            } catch (e: Exception) {
                throw AssertionError("layout ${layout.name}", e)
            }
        }
    }
}
