/*
 * Models a nullable list of entries that pair text fields with growth and score deltas.
 */
package com.dratavia.module_common_business.data.rewards

import com.dratavia.commonlib.BaseEntity

class BenefitDynamicEntity : BaseEntity {
    var list:List<SingleDynamicEntity>?=null

    class SingleDynamicEntity : BaseEntity {
        var createTime:String?=null
        var type: String ? = null
        var content:String?=null
        /**
         * Both deltas default to 0 rather than null, so a missing value reads as no change.
         */
        var growthChange:Int=0
        var scoreChange:Int=0
    }
}
