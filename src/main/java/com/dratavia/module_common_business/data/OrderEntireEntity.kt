/*
 * Order list wrapper: a nullable recordList of OrderSingleEntity, each with an integer id, an
 * orderStatus starting at 1, an order number, a description and a service time.
 */
package com.dratavia.module_common_business.data

import com.dratavia.commonlib.BaseEntity

class OrderEntireEntity : BaseEntity {
    var recordList: List<OrderSingleEntity>? = null

    class OrderSingleEntity : BaseEntity {
        var id: Int = 0
        var orderStatus = 1
        var orderNum: String? = null
        var description: String? = null
        var serviceTime: String? = null
    }
}
