/*
 * House member with a string houseId, integer customerId, ownerType, customerHouseId and showDel
 * values starting at 0, plus name, mobile and portrait.
 */
package com.dratavia.module_common_business.data

import com.dratavia.commonlib.BaseEntity

class HouseMemberEntity : BaseEntity {
    var houseId: String? = null
    var customerId: Int = 0
    var ownerType: Int = 0
    var customerHouseId: Int = 0
    var showDel: Int = 0
    var name: String? = null
    var mobile: String? = null
    var portrait: String? = null
}
