/*
 * Holds a topic's title and id, reached from articles through topicInfo.
 */
package com.dratavia.module_common_business.data

import com.dratavia.commonlib.BaseEntity

class TopicInfoEntity : BaseEntity {
    var title:String? = null
    var _id:String? = null
}
