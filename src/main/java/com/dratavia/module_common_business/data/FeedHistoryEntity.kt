/*
 * Feedback record holding advice text, screenshot, mobile, creation time, reply content and an
 * integer status that starts at 1.
 */
package com.dratavia.module_common_business.data

import com.dratavia.commonlib.BaseEntity

class FeedHistoryEntity : BaseEntity {
    val advice: String? = null
    var screenShot: String? = null
    val mobile: String? = null
    var gmtCreate: String? = null
    var replyContent: String? = null
    var status = 1
}
