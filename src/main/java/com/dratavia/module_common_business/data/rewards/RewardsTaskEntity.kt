/*
 * Models a nullable, read-only list of task entries. Each entry carries an id, display text and
 * links, sign-up and run time bounds, and an activity status. Outside this class, only outerUrl
 * and growthValue can be assigned.
 */
package com.dratavia.module_common_business.data.rewards

import com.dratavia.commonlib.BaseEntity

class RewardsTaskEntity : BaseEntity {

    var list: List<SingleTaskDataEntity>? = null
        private set

    class SingleTaskDataEntity : BaseEntity {
        var id: Int = 0
            private set
        var title: String? = null
            private set
        var imgUrl: String? = null
            private set
        var outerUrl: String? = null
        /**
         * The four window bounds are Longs that default to 0, while createTime is kept as a
         * String.
         */
        var signUpBeginTime: Long = 0
            private set
        var signUpEndTime: Long = 0
            private set
        var beginTime: Long = 0
            private set
        var endTime: Long = 0
            private set
        var createTime: String? = null
            private set
        var growthValue: Int = 0
        var activityStatus: Int = 0
            private set
    }
}
