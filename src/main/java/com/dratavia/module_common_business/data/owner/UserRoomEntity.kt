/*
 * Splits a user's rooms into current and other lists, each nullable.
 */
package com.dratavia.module_common_business.data.owner

import com.dratavia.commonlib.BaseEntity

class UserRoomEntity : BaseEntity{

     val other: List<RoomEntity>? = null
     val current: List<RoomEntity>? = null
}
