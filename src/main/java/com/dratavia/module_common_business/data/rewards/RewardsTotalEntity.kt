/*
 * Groups nested model types: a header with a medal image and growth progress, a score total, a
 * points list of items, and task type entries. The outer type holds only head.
 * RewardsTotalPointsEntity holds a list of RewardsSinglePointsEntity, and RewardsTaskTotalEntity
 * holds a list of RewardsSingleTaskTypeEntity.
 */
package com.dratavia.module_common_business.data.rewards

import com.dratavia.commonlib.BaseEntity

class RewardsTotalEntity : BaseEntity {
    var head: RewardsHeaderEntity? = null


    class RewardsHeaderEntity : BaseEntity {
        var medalImg: String? = null
            private set
        var growthValue: Int = 0
            private set
        var nextLevelGrowth: Int = 0
            private set
        /**
         * lastChange is a val fixed at 20, so Kotlin code cannot reassign it.
         */
        val lastChange: Int = 20

    }
    class RewardsScoreEntity : BaseEntity {
        var totalScore: Int = 0
            private set

    }
    class RewardsTotalPointsEntity : BaseEntity {
        var score: String? = null
        /**
         * Because this is a MutableList, holders can add or remove items in place.
         */
        var list: MutableList<RewardsSinglePointsEntity>? = null
    }

    class RewardsSinglePointsEntity : BaseEntity {
        var id: Int = 0
            private set
        var itemName: String? = null
            private set
        var imgUrl: String? = null
            private set
        /**
         * itemScore and needLevelRanking are vals fixed at 1.
         */
        val itemScore: Int = 1
        val needLevelRanking: Int = 1
        var invalidTime: String? = null
            private set
        var outerUrl: String? = null
            private set

    }

    class RewardsTaskTotalEntity : BaseEntity {
        var activityType: List<RewardsSingleTaskTypeEntity>? = null
    }

    class RewardsSingleTaskTypeEntity : BaseEntity {
        var activityType: String? = null
            private set
        var name: String? = null
            private set
        var icon: String? = null
            private set
        var backgroundColor: String? = null
            private set
        var activityIcon: String? = null
            private set
        /**
         * signUpNum and completeCount are vals fixed at 1 and have no setter at all.
         */
        val signUpNum: Int = 1
        val completeCount: Int = 1


    }
}
