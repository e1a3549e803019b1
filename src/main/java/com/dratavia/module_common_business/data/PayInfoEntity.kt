/*
 * Payment details held entirely as nullable strings. Nested classes carry a payment channel's name
 * and type, and the aliPayResult and wxPayResult strings.
 */
package com.dratavia.module_common_business.data

import com.dratavia.commonlib.BaseEntity

class PayInfoEntity : BaseEntity {
    val description: String? = null
    /**
     * The amount is a String, so any arithmetic on it needs parsing first.
     */
    val total: String? = null   // 金额
    val orderStatus: String? = null
    val createTime: String? = null
    val expireTime: String? = null
    val appId: String? = null

    class PayChannelEntity : BaseEntity {
        val channelName: String? = null
        val channelType: String? = null
    }

    class OrderResultEntity : BaseEntity {
        val aliPayResult: String? = null
        val wxPayResult: String? = null
    }
}
