package com.dratavia.module_common_business.data.owner

import com.dratavia.commonlib.BaseEntity

class OtherApplyInfo :BaseEntity {
    /**
     * id : e6c02d934b53e9bdcc1e8c9ef9b38acd
     * customerType : family
     * roomFullName : test的房/test/22/20/6
     * nickName : test
     * phone : 155****5738
     */

    val id: String? = null
    val customerType: String? = null
    val roomFullName: String? = null

    /**
     * The sample shows the number masked, e.g. 155****5738, so it cannot be dialled as is.
     */
    val phone: String? = null
    val nickName:String? = null
}
