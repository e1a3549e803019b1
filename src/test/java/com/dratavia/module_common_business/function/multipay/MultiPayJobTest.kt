/*
 * Walks the cashier from the main screen's order field to a payment that stays unpaid, then checks
 * the failure toast and the stored pay order.
 */
package com.dratavia.module_common_business.function.multipay

import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.EditText
import android.widget.TextView
import backend.Backend
import com.dratavia.ideallife.AppTest
import com.dratavia.module_safeguard.SafeguardRun
import com.dratavia.module_common_business.JobRun.started
import com.dratavia.module_common_business.JobRun.texts
import com.dratavia.module_common_business.JobRun.until
import com.dratavia.module_common_business.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowToast

class MultiPayJobTest : AppTest() {

    @After
    fun end() = SafeguardRun.end()

    /** The cashier from the main screen's order field; Alipay (the stand-in) leaves the order unpaid. */
    @Test
    fun anAliPayPaymentLeftUnpaidShowsTheFailure() {
        val main = SafeguardRun.main()
        val backend = Backend.start()
        main.activity.findViewById<EditText>(R.id.edt_order).setText("PO1001")
        main.activity.findViewById<View>(R.id.btn_confirm).performClick()
        val cashier = started(main.activity, MultiPayActivity::class.java)
        val channels = cashier.findViewById<RecyclerView>(R.id.rl_channel)
        // The amount shown must read ￥120.00 and both channel rows must exist before a channel is
        // tapped.
        until("the amount and channels") { cashier.findViewById<TextView>(R.id.txt_amount).text == "￥120.00" && channels.childCount == 2 }
        assertTrue(texts(channels).containsAll(listOf("支付宝", "微信支付")))

        // Child 0 is tapped as the Alipay row; the channelType assertion below confirms which
        // channel the first row was.
        channels.getChildAt(0).performClick()
        cashier.findViewById<View>(R.id.txt_confirm).performClick()
        until("the failure") { ShadowToast.getTextOfLatestToast() == "支付失败" }
        // The toast alone could appear without any call; the stored order shows that the channel
        // was recorded and the status left UNPAID.
        val order = backend.store().first("payOrders", "orderNo", "PO1001")
        assertEquals("ALI_PAY", order["channelType"].asString)
        assertEquals("UNPAID", order["orderStatus"].asString)
    }
}
