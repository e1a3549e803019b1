package com.dratavia.module_common_business.function.multipay

import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import backend.Backend
import com.dratavia.module_common_business.JobRun
import com.dratavia.module_common_business.JobRun.started
import com.dratavia.module_common_business.JobRun.texts
import com.dratavia.module_common_business.JobRun.until
import com.dratavia.module_common_business.R
import com.dratavia.platform.router.NavRouter
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class MultiPayJobTest {

    companion object {
        @BeforeClass
        @JvmStatic
        fun startBackend() {
            Backend.start()
        }
    }

    @After
    fun signOut() = JobRun.signOut()

    /** The cashier as the main screen opens it with an order number; Alipay (the stand-in) leaves the order unpaid. */
    @Test
    fun anAliPayPaymentLeftUnpaidShowsTheFailure() {
        val backend = JobRun.signedIn()
        val host = JobRun.host()
        NavRouter.getInstance().toActivity(host, MultiPayActivity::class.java).putString("orderNo", "PO1001").setUp()
        val cashier = started(host, MultiPayActivity::class.java)
        val channels = cashier.findViewById<RecyclerView>(R.id.rl_channel)
        until("the amount and channels") { cashier.findViewById<TextView>(R.id.txt_amount).text == "￥120.00" && channels.childCount == 2 }
        assertTrue(texts(channels).containsAll(listOf("支付宝", "微信支付")))

        channels.getChildAt(0).performClick()
        cashier.findViewById<View>(R.id.txt_confirm).performClick()
        until("the failure") { ShadowToast.getTextOfLatestToast() == "支付失败" }
        val order = backend.store().first("payOrders", "orderNo", "PO1001")
        assertEquals("ALI_PAY", order["channelType"].asString)
        assertEquals("UNPAID", order["orderStatus"].asString)
    }
}
