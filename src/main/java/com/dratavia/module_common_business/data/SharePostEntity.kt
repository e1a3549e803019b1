/*
 * Shared post carrying text, author, group and link fields, plus an integer approval status and a
 * comment total kept as a String.
 */
package com.dratavia.module_common_business.data

import com.dratavia.commonlib.BaseEntity

class SharePostEntity : BaseEntity {
    var content: String? = null
    val title: String? = null
    val abstrat: String? = null
    val customerImg: String? = null
    var imgUrl: String? = null
    val createId: String? = null
    val createTime: String? = null
    val createName: String? = null
    val id: String? = null
    val groupId: String? = null
    val groupTitle: String? = null
    val approveStatus: Int = 0
    var linkUrl: String? = null
    val commentTotal: String? = null
    /**
     * These three, together with content, imgUrl and linkUrl, are the only var fields, so only
     * they can be reassigned after the object is built.
     */
    var upvoteStatus: Boolean = false
    var collectStatus: Boolean = false
    var upvoteNum: Int = 0
}
