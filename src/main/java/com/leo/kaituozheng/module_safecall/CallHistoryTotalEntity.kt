package com.leo.kaituozheng.module_safecall

import com.dratavia.commonlib.BaseEntity

/**
 * One page of the intercom call log; totalCount counts all pages.
 */
class CallHistoryTotalEntity : BaseEntity {
    var totalCount: Int = 0
    var recordList: List<CallHistoryEntity>? = null
}
