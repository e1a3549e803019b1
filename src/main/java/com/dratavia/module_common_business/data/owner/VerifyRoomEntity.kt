/*
 * Read-only verification result; flag defaults to false and area fields to null.
 */
package com.dratavia.module_common_business.data.owner

import com.dratavia.commonlib.BaseEntity

class VerifyRoomEntity :BaseEntity{

     val flag: Boolean = false          //是否需要房主真实姓名验证
     val areaName: String? = null        //水电费验证的xx区的房屋
     val areaId: String? = null
}
