package com.dratavia.module_safeguard

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import backend.Backend
import com.dratavia.commonservice.network.GTNetworkManager
import com.dratavia.module_common_business.JobRun
import com.dratavia.module_common_business.MainPage
import com.dratavia.module_common_business.UserInfoHelper
import com.dratavia.module_common_business.UserInfoManager
import com.dratavia.module_common_business.api.UserInfoApiService
import com.dratavia.platform.network.RequestParamsBuilder
import com.google.gson.JsonPrimitive
import org.robolectric.shadows.ShadowDialog

/** What the safeguard job tests add to JobRun: the user saved as signed in, the applets' main page, taps. */
object SafeguardRun {

    /** Back to the seed, signed in as its user the way the shell is: its token, and the user saved. */
    fun signedIn(): Backend = JobRun.signedIn().also {
        UserInfoHelper.putString(UserInfoHelper.ACCESS_TOKEN, "token-5001")
        UserInfoManager().saveUserVo(GTNetworkManager.getInstance().create(UserInfoApiService::class.java)
                .getDoorUserInfo(RequestParamsBuilder().build()).blockingFirst().data)
    }

    /** The main page: it grants the applet its call names (webInfo's appId) the seed user's code. */
    fun mainPage(context: Context) = MainPage(context, mapOf("api.auth" to { data -> JsonPrimitive(data!!.asJsonObject["appId"].asString + "-code-5001") }))

    /** The shown views under a view, depth first. */
    fun shown(view: View): List<View> = if (view.visibility != View.VISIBLE) emptyList()
    else listOf(view) + if (view is ViewGroup) (0 until view.childCount).flatMap { shown(view.getChildAt(it)) } else emptyList()

    /** Taps the shown text under a view (a screen's or the latest dialog's). */
    fun tap(view: View, text: String) = shown(view).filterIsInstance<TextView>().first { it.text.toString() == text }.performClick()

    fun dialog(): View = ShadowDialog.getLatestDialog().window!!.decorView
}
