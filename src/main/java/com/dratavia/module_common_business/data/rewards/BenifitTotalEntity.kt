/*
 * Models a ranking summary with progress toward the next level and a nullable list of benefit
 * entries, each flagged by isHave. Most fields have private setters, so other Kotlin code can read
 * them. Outside this class, only nextLevelTotalValue, levelRanking and isHave can be assigned.
 */
package com.dratavia.module_common_business.data.rewards

import com.dratavia.commonlib.BaseEntity

class BenifitTotalEntity : BaseEntity {
    var ranking: Int = 0
        private set
    var userRanking: Int = 0
        private set
    var nextLevelTotalValue: Int = 0
    var nextLevelNeedValue: Int = 0
        private set
    var levelName: String? = null
        private set
    var rights: List<SingleBenifitEntity>? = null
        private set

    class SingleBenifitEntity : BaseEntity {
        /**
         * levelRanking starts at 1, not 0.
         */
        var levelRanking: Int = 1
        var isHave:Boolean=false
        var rightName: String? = null
            private set
        var rightType: String? = null
            private set
        var remark: String? = null
            private set
        var rightIcon: String? = null
            private set

    }
}
