/*
 * Exercises the main page's share, sign-in, payment, push-alias, analytics, advert and api
 * forwarding actions. Each test opens its own page and sends calls through the page's call, await
 * and data helpers; calls that wait for an outside reply are checked first for silence and then
 * answered by hand, through WechatHelper.onResp, PayTask.answerNextForTest or a bus event. The
 * advert test starts a new process and launches the app itself, since the advert must show while
 * the web page is not yet ready.
 */
package com.dratavia.ideallife

import android.content.Context
import android.view.View
import com.alipay.sdk.app.PayTask
import com.dratavia.ideallife.helper.WechatHelper
import com.dratavia.platform.eventbus.RxBusHelper
import com.dratavia.platform.eventbus.entities.BaseEvent
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.umeng.socialize.ShareAction
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowDialog
import java.io.File

/** Share, sign-in, payment, push, analytics, advert and api.* actions of the main page's bridge. */
class BridgeServicesTest : AppTest() {

    /**
     * The application the tests read shared preferences and files from.
     */
    private val app = RuntimeEnvironment.getApplication()

    /**
     * Runs the page for 500 ms and reports whether the call is still unanswered; await then waits
     * for the answer a later reply produces.
     */
    private fun Page.silent(call: com.google.gson.JsonObject): Boolean {
        pumpUntil({ false }, 500)
        return result(call) == null
    }

    @Test
    fun shareAndSignInGoToServicesNotOnThisHost() {
        val page = AppStart.main().page
        // The request list is emptied first, so single() and the size check count only the shares
        // made here.
        ShareAction.REQUESTS.clear()
        val link = params("type" to "link", "url" to "https://web.app.example/h5/download", "title" to "邀请")
        assertEquals("SUCCESS", page.await(page.call("share.wechat.friends", link))["code"].asString)
        assertTrue(ShareAction.REQUESTS.single().startsWith("WEIXIN"))
        // A video share to the timeline and a bare link share to favorites are both refused, and
        // neither reaches ShareAction: the count below stays 1.
        assertEquals("ERR_PARAMS_INVALID", page.await(page.call("share.wechat.timeline", params("type" to "video")))["code"].asString)
        assertEquals("ERR_PARAMS_INVALID", page.await(page.call("share.wechat.favorite", params("type" to "link")))["code"].asString)
        assertEquals(1, ShareAction.REQUESTS.size)

        assertTrue(page.call("wechat.isInstalled").data().asBoolean)
        assertTrue(page.call("qq.isInstalled").data().asBoolean)
        assertEquals("ERR_NO_PERMISSION", page.await(page.call("qq.auth"))["code"].asString)   // the QQ SDK is never registered
        // WeChat is not on this host: no answer until WeChat's own reply, here a refusal, then a forged one
        val auth = page.call("wechat.auth")
        assertTrue(page.silent(auth))
        // A denied reply ends the open call with ERR_NOT_AUTH.
        WechatHelper.onResp(SendAuth.Resp().apply { errCode = BaseResp.ErrCode.ERR_AUTH_DENIED })
        assertEquals("ERR_NOT_AUTH", page.await(auth)["code"].asString)
        val forged = page.call("wechat.auth")
        page.pumpUntil({ false }, 200)
        // A success reply whose state does not match the request ends the call with ERR_SDK rather
        // than handing the code on.
        WechatHelper.onResp(SendAuth.Resp().apply { errCode = 0; state = "not-ours"; code = "c" })
        assertEquals("ERR_SDK", page.await(forged)["code"].asString)
    }

    @Test
    fun paymentsStayUnpaidUntilTheTestPays() {
        val page = AppStart.main().page
        // The order is passed as the pay string in one field; an empty params object below answers
        // ERR_SYSTEM.
        val order = params("order" to "app_id=1&biz_content=%7B%7D&sign=x")
        val ali = page.call("app.callAliPay", order)
        assertTrue(page.silent(ali))   // the Alipay stand-in answers 4000: not paid, and the page hears nothing
        // Makes the next pay answer 9000, and that call then answers SUCCESS.
        PayTask.answerNextForTest("9000")
        val paid = page.call("app.callAliPay", order)
        assertEquals("SUCCESS", page.await(paid)["code"].asString)
        assertEquals("ERR_SYSTEM", page.await(page.call("app.callAliPay", params()))["code"].asString)

        // The WeChat call stays silent until the wechat_pay_success event is posted on the bus.
        val wx = page.call("app.callWeiXinPay", params("partnerid" to "p", "prepayid" to "w1", "noncestr" to "n",
                "timestamp" to "1", "package" to "Sign=WXPay", "sign" to "s"))
        assertTrue(page.silent(wx))
        RxBusHelper.post(BaseEvent.withType("wechat_pay_success"))   // WeChat's pay reply
        assertEquals("SUCCESS", page.await(wx)["code"].asString)
    }

    @Test
    fun pushAliasAnalyticsAndApiForwarding() {
        val page = AppStart.main().page
        // The alias is echoed back and written to a private preferences file under the key alias.
        assertEquals("u5001", page.await(page.call("jpush.alias", "u5001")).data().asString)
        assertEquals("u5001", app.getSharedPreferences("jpush_standin", Context.MODE_PRIVATE).getString("alias", null))
        // An empty alias removes the stored one, so the key then reads null.
        page.await(page.call("jpush.alias", ""))
        assertNull(app.getSharedPreferences("jpush_standin", Context.MODE_PRIVATE).getString("alias", null))

        // aplus.add answers ERR_INVALID_ACTION whether or not key and value come with the eventId;
        // with no params at all it answers ERR_UNKNOWN.
        assertEquals("ERR_INVALID_ACTION", page.call("aplus.add", params("eventId" to "open_door"))["code"].asString)
        assertEquals("ERR_INVALID_ACTION", page.call("aplus.add", params("eventId" to "pay", "key" to "k", "value" to "v"))["code"].asString)
        assertEquals("ERR_UNKNOWN", page.call("aplus.add", params())["code"].asString)

        // An api.* action is forwarded to the page's own handler, whose answer comes back as the
        // call's data.
        page.register("api.route") { params("path" to it.asJsonObject["to"].asString) }
        assertEquals("/fmine", page.await(page.call("api.route", params("to" to "/fmine"))).data().asJsonObject["path"].asString)
    }

    @Test
    fun launchAdvertShowsBeforeTheWebIsReadyAndItsTapAnswersThePage() {
        // A new process, so the launch screen and the advert run from the start.
        AppStart.newProcess()
        app.getSharedPreferences("LaunchFragment", Context.MODE_PRIVATE).edit().putInt("GuideVersion", 1).commit()
        val main = AppStart.launch().get()
        // Taps the ensure button of a dialog only if one is showing; otherwise the whole chain
        // does nothing.
        ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.findViewById<View>(R.id.btn_ensure)?.performClick()
        val page = AppStart.mainPage(main)
        // Writes the image into filesDir/sandbox, the place the {SANDBOX}/adv.png path below
        // names.
        File(app.filesDir, "sandbox/adv.png").apply { parentFile!!.mkdirs(); writeBytes(qrPng("adv")) }

        // A showTime that is not a number is refused.
        assertEquals("ERR_PARAMS_INVALID", page.await(page.call("adv.launch.show", params("showTime" to "soon")))["code"].asString)
        val adv = page.call("adv.launch.show", params("imgPath" to "{SANDBOX}/adv.png", "showTime" to 5, "isSkip" to "YES", "value" to "https://web.app.example/h5/act"))
        // After 2200 ms of clock the advert layout is visible.
        page.advance(2200)
        val image = main.findViewById<View>(R.id.img_adv)
        assertTrue(main.findViewById<View>(R.id.adv_layout).alpha > 0f)
        image.performClick()
        assertTrue(page.silent(adv))   // no tap before the page is ready
        // Once the page says it is ready, the same tap answers the advert call with the link
        // value.
        page.call("app.web.ready")
        image.performClick()
        assertEquals("https://web.app.example/h5/act", page.await(adv).data().asJsonObject["value"].asString)
    }
}
