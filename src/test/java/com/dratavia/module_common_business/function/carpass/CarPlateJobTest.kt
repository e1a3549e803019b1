/*
 * Drives the common module's plate screens end to end: the plate list opened from the main page's
 * link, the add and edit screen filled through its on-screen keyboard, and a long-press delete
 * confirmed in a dialog. Each step checks what the list shows and also the plates the backend
 * store holds for user 5001. A screen that updates without saving, or saves without refreshing,
 * therefore fails. Rows are read from the RefreshListView's inner list, and keyboard keys are
 * found by their label.
 */
package com.dratavia.module_common_business.function.carpass

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import com.dratavia.ideallife.AppTest
import com.dratavia.module_common_business.JobRun.started
import com.dratavia.module_common_business.JobRun.until
import com.dratavia.module_common_business.R
import com.dratavia.module_common_business.view.ComonKeyboard
import com.dratavia.module_common_business.view.RefreshListView
import com.dratavia.module_safeguard.SafeguardRun
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

class CarPlateJobTest : AppTest() {

    @After
    fun end() = SafeguardRun.end()

    /**
     * Plate numbers the store holds for user 5001, in the order where() returns them; the
     * assertions expect that order to match the list's.
     */
    private fun held() = backend.store().where("cars", "userId", "5001").map { it["plateNumber"].asString }

    /**
     * Only the children the inner RecyclerView has laid out are returned, which covers every row
     * while the list is short.
     */
    private fun rows(list: Activity) = list.findViewById<RefreshListView>(R.id.rl_plate).realListView.let { rv ->
        (0 until rv.childCount).map { rv.getChildAt(it) }
    }

    private fun shown(list: Activity) = rows(list).map { it.findViewById<TextView>(R.id.txt_plate).text.toString() }

    /**
     * Depth-first search for the first Button whose text equals the label; it returns null when
     * none matches, and type() turns that into a NullPointerException through !!.
     */
    private fun key(view: View, text: String): Button? = when (view) {
        is Button -> if (view.text == text) view else null
        is ViewGroup -> (0 until view.childCount).asSequence().mapNotNull { key(view.getChildAt(it), text) }.firstOrNull()
        else -> null
    }

    /** Taps a cell and the keyboard's keys, each filling a cell and moving on. */
    private fun type(add: Activity, cell: Int, keys: String) {
        add.findViewById<View>(cell).performClick()
        val keyboard = add.findViewById<ComonKeyboard>(R.id.addcar_keyboard)
        // Each character is tapped as its own key, so every key label used here must be exactly
        // one character.
        keys.forEach { key(keyboard.abcLayout, it.toString())!!.performClick() }
    }

    /** The plates' link, opened from the signed-in start's main page. */
    private fun openList(): Activity = SafeguardRun.open(SafeguardRun.main(), "http://lifeapp.example/common/CarsPermit", "carpass", MyCarPlateActivity::class.java, auth = false)

    @Test
    fun platesAreAddedEditedAndDeleted() {
        val list = openList()
        until("the user's plate") { shown(list) == listOf("浙A12345") }

        list.findViewById<View>(R.id.txt_add_plate).performClick()
        val add = started(list, AddMyCarPlateActivity::class.java)
        // Typing starts at the third cell because the first two already hold the prefix, so
        // "C7788" yields 浙AC7788.
        type(add, R.id.tx_num2, "C7788")
        add.findViewById<View>(R.id.tv_addcar_ensure).performClick()
        until("the added plate") { shown(list) == listOf("浙A12345", "浙AC7788") }
        assertEquals(listOf("浙A12345", "浙AC7788"), held())

        // Row 1 is the added plate, since the seed plate stays first in the expected list.
        rows(list)[1].performClick()
        val edit = started(list, AddMyCarPlateActivity::class.java)
        type(edit, R.id.tx_num2, "D9900")
        edit.findViewById<View>(R.id.tv_addcar_ensure).performClick()
        until("the edited plate") { shown(list) == listOf("浙A12345", "浙AD9900") }
        assertEquals(listOf("浙A12345", "浙AD9900"), held())

        // The long press opens the delete confirmation, and btn_ensure accepts it.
        rows(list)[1].performLongClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btn_ensure).performClick()
        until("the plate gone") { shown(list) == listOf("浙A12345") }
        assertEquals(listOf("浙A12345"), held())
    }

    @Test
    fun aPlateWithEmptyCellsIsRefused() {
        val list = openList()
        list.findViewById<View>(R.id.txt_add_plate).performClick()
        val add = started(list, AddMyCarPlateActivity::class.java)
        // Only two cells are filled, so the plate stays incomplete and the screen must refuse it.
        type(add, R.id.tx_num2, "C7")
        add.findViewById<View>(R.id.tv_addcar_ensure).performClick()
        until("the refusal") { ShadowToast.getTextOfLatestToast() == "请输入正确的车牌" }
        // The add screen stays open and the store still holds only the seed plate, so the refused
        // plate was not saved.
        assertFalse(add.isFinishing)
        assertEquals(listOf("浙A12345"), held())
    }
}
