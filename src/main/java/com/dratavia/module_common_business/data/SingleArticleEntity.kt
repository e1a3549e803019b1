/*
 * Holds one article post: its text and images, trade type, group, upvote and comment counts, the
 * viewer's collect and upvote state, linked topic, and author data.
 */
package com.dratavia.module_common_business.data

import com.dratavia.commonlib.BaseEntity

class SingleArticleEntity : BaseEntity {
    var id: String? = null
    var linkUrl: String? = null
    /**
     * Title, abstract, images, group fields, author name, creation time and avatar have private
     * setters, so code outside this class can read them but cannot assign them.
     */
    var title: String? = null
        private set
    var abstrat: String? = null
        private set
    var content: String? = null
    /**
     * Either null or a list of image URLs.
     */
    var imgUrl: List<String>? = null
        private set
    var tradeTypeName: String? = null
    var groupId: String? = null
        private set
    var groupStatus: String? = null
        private set
    var groupTitle: String? = null
        private set
    var upvoteNum: Int = 0
    var commentTotal: Int = 0
    var createName: String? = null
        private set
    var isMine: Boolean = false
    var collectStatus: Boolean = false
    var upvoteStatus: Boolean = false
    var topicInfo: TopicInfoEntity? = null

    var createTime: String? = null
        private set
    var createId: Long = 0L
    var customerImg: String? = null
        private set
    var approveStatus: Int = 0
}
