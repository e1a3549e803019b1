/*
 * Checks the plate keyboard on the add car screen without a backend. The first cell shows the
 * province layout. Each key fills a cell and moves on with letters and digits, delete steps back,
 * and confirm hides the keyboard. The plate is read by joining all eight cells with the new-energy
 * cell last, so an empty cell adds nothing.
 */
package com.dratavia.module_safeguard.carpass

import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import com.dratavia.module_safeguard.Keyboard
import com.dratavia.module_safeguard.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PlateKeyboardTest {

    /**
     * Depth-first search for a Button with the exact label. A subgroup without it throws, and
     * runCatching swallows that so the search goes on to the next child; only the outermost
     * failure escapes.
     */
    private fun ViewGroup.key(text: String): Button {
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            if (child is Button && child.text == text) return child
            if (child is ViewGroup) runCatching { return child.key(text) }
        }
        throw NoSuchElementException(text)
    }

    @Test
    fun keyPressesFillThePlateSlotBySlotAndDeleteStepsBack() {
        val activity = Robolectric.buildActivity(AddCarActivity::class.java).setup().get()
        val keyboard = activity.findViewById<Keyboard>(R.id.addcar_keyboard)
        // Seven plate cells plus the new-energy cell tv_addcar_isnewsource, which stays empty for
        // a seven-character plate.
        val slots = listOf(R.id.tx_num0, R.id.tx_num1, R.id.tx_num2, R.id.tx_num3, R.id.tx_num4, R.id.tx_num5,
                R.id.tx_num6, R.id.tv_addcar_isnewsource).map { activity.findViewById<TextView>(it) }
        fun plate() = slots.joinToString("") { it.text }
        // The first two cells start filled, so a fresh screen already shows the prefix.
        assertEquals("浙A", plate())

        slots[0].performClick()
        assertEquals(View.VISIBLE, keyboard.provinceLayout.visibility)
        keyboard.provinceLayout.key("苏").performClick()
        // each filled slot hands the keys on to the next one, now letters and digits
        assertEquals(View.VISIBLE, keyboard.abcLayout.visibility)
        for (key in listOf("B", "1", "2", "3", "4", "5")) {
            keyboard.abcLayout.key(key).performClick()
        }
        assertEquals("苏B12345", plate())

        // delete clears the slot in hand (the empty new-energy one), then the one before it
        keyboard.abcLayout.key("删除").performClick()
        keyboard.abcLayout.key("删除").performClick()
        assertEquals("苏B1234", plate())
        // After the deletes the keys sit on tx_num5, which still holds 4; 9 overwrites it and 8
        // fills the emptied tx_num6, giving 苏B12398 rather than 苏B123498.
        keyboard.abcLayout.key("9").performClick()
        keyboard.abcLayout.key("8").performClick()
        assertEquals("苏B12398", plate())

        keyboard.abcLayout.key("确定").performClick()
        // Confirm hides the whole keyboard, not just the letter layout.
        assertEquals(View.GONE, keyboard.visibility)
    }
}
