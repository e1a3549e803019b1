/*
 * Shows the alarm screen, optionally starts the system alarm ringtone, and posts the event id to
 * the alarm endpoint, updating one status line with the outcome. initData starts the sound before
 * sending the request, so the phone rings whether or not the report succeeds. The ringtone field
 * is the only state shared between initData and onDestroy, and onDestroy uses it to stop the
 * sound. The stop button only finishes the activity, so the ringing ends through onDestroy.
 */
package com.dratavia.module_safeguard.safeguard

import android.media.Ringtone
import android.media.RingtoneManager
import android.widget.TextView
import com.alibaba.android.arouter.facade.annotation.Route
import com.dratavia.commonservice.network.GTNetworkManager
import com.dratavia.module_common_business.CommSubscriber
import com.dratavia.module_safeguard.R
import com.dratavia.module_safeguard.api.SafeGuardApiService
import com.dratavia.platform.network.RequestParamsBuilder
import com.dratavia.platform.network.entities.BaseResponse
import com.sollenia.base.activity.BaseDrataviaActivity

/**
 * One-key alarm opened from SafeAlarmActivity (extras eventId, is_ring): reports the event through
 * safetyguard/call so the emergency contacts are told; with is_ring the phone also rings loudly
 * until the user stops it.
 */
@Route(path = "/safeguard/ring")
class SafeRingActivity : BaseDrataviaActivity() {

    /**
     * Null unless is_ring was true; kept so onDestroy can stop the sound that initData started.
     */
    private var ringtone: Ringtone? = null

    override fun getLayoutId(): Int {
        return R.layout.safeguard_activity_ring
    }

    override fun initView() {
        setTitleText("一键求助")
        findViewById<TextView>(R.id.btn_stop).setOnClickListener { finish() }
    }

    override fun initData() {
        val eventId = intentDelegate?.getStringExtra("eventId")
        if (intentDelegate?.getBooleanExtra("is_ring", false) == true) {
            // getRingtone can return null, hence the safe call on play.
            ringtone = RingtoneManager.getRingtone(this, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM))
            ringtone?.play()
        }
        val status = findViewById<TextView>(R.id.txt_ring_status)
        status.text = "正在通知紧急联系人…"
        val request = GTNetworkManager.getInstance().create(SafeGuardApiService::class.java)
                .alarm(RequestParamsBuilder().putString("eventId", eventId).buildRequestBody())
        startRequest(request, object : CommSubscriber<BaseResponse<*>>(this) {
            override fun onResponse(response: BaseResponse<*>) {
                status.text = "已通知紧急联系人"
            }

            override fun onError(t: Throwable?) {
                // CommSubscriber's default error handling runs first, then the status line swaps
                // the waiting text for the fallback advice.
                super.onError(t)
                status.text = "通知失败，请直接拨打110"
            }
        })
    }

    override fun onDestroy() {
        ringtone?.stop()
        super.onDestroy()
    }
}
