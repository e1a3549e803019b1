/*
 * Describes one room member: names, type, id, contact, avatar, contract expiry, owner flag and
 * approval status.
 */
package com.dratavia.module_common_business.data.owner

import com.dratavia.commonlib.BaseEntity

/**
 * 房屋成员
 */
class RoomMemberEntity :BaseEntity{
    /**
     * customerType : main
     * id : 10f28632a21b39b508c9e5bcdfbc4310
     * contractExpirationTime : 2021-09-26
     * isOwner : false
     */

     val cstname: String? = null
     val nickName: String? = null
     val customerType: String? = null
     val id: String? = null
     var contractExpirationTime: String? = null
     val unionId: String? = null
     val userImg: String? = null
     val cellphone: String? = null
     var isOwner = false
     /**
      * Per its note, 1 means pending review and 3 means rejected; the default 0 matches neither.
      */
     var approvalStatus // 否是审核 1 待审核状态 3已经被拒绝的
            = 0
}
