/*
 * Plain data holder for one call-log row, read by CallHistoryAdapter.
 */
package com.leo.kaituozheng.module_safecall

import com.dratavia.commonlib.BaseEntity

/**
 * One intercom call: the door station that rang, when, and whether it was answered (1).
 */
class CallHistoryEntity : BaseEntity {
    var deviceName: String? = null
    var callTime: String? = null
    /**
     * Defaults to 0, which is shown as missed.
     */
    var answerStatus: Int = 0
}
