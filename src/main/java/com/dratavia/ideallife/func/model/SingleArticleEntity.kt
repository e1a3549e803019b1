/*
 * Holds one article post: its text, publisher and group details, an image list, an optional topic,
 * and counters and flags for comments, likes, collection and ownership. Counters default to 0 and
 * flags to false, so a value that is never set reads as zero or not set.
 */
package com.dratavia.ideallife.func.model

import com.dratavia.commonlib.BaseEntity
import com.dratavia.module_common_business.data.TopicInfoEntity

class SingleArticleEntity : BaseEntity {
    /**
     * 文章摘要
     */
    var abstrat: String? = null
        /**
         * The abstract, publisher, time, group, image and title fields have private setters:
         * outside code can read them but not assign them. Status flags, counters, content, id and
         * linkUrl are public and can be changed in place, for example after a like or collect
         * action.
         */
        private set
    /**
     * Defaults to 0; no other meaning is assigned to it in this class.
     */
    var approveStatus: Int = 0

    /**
     * 文章收藏状态
     */
    var collectStatus: Boolean = false

    /**
     * 评论量
     */
    var commentTotal: Int = 0
    /**
     * 详情内容
     */
    var content: String? = null
    /**
     * 创作者ID
     */
    var createId: Long = 0

    /**
     * 发布人信息
     */
    var createName: String? = null
        private set

    /**
     * 发布时间
     */
    var createTime: String? = null
        private set

    /**
     * 发布人头像信息
     */
    var customerImg: String? = null
        private set

    /**
     * 文章分组ID
     */
    var groupId: String? = null
        private set
    /**
     * 文章分组TAG IMG
     */
    var groupPath: String? = null
        private set

    /**
     * 文章分组状态
     */
    var groupStatus: String? = null
        private set

    /**
     * 文章分组名称
     */
    var groupTitle: String? = null
        private set

    /**
     * 文章ID
     */
    var id: String? = null

    /**
     * 图片集合
     */
    var imgUrl: List<String>? = null
        /**
         * A list of URL strings despite the singular name; it may be null, so check for null
         * before iterating.
         */
        private set
    /**
     * 是否可编辑
     */
    var isMine: Boolean = false

    /**
     * 文章链接地址
     */
    var linkUrl: String? = null

    /**
     * 文章标题
     */
    var title: String? = null
        private set

    /**
     * 分组内容
     */
    var topicInfo: TopicInfoEntity? = null

    /**
     * 分组tag
     */
    var tradeTypeName: String? = null

    /**
     * 赞量
     */
    var upvoteNum: Int = 0

    /**
     * 赞状态
     */
    var upvoteStatus: Boolean = false
}
