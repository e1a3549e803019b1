/*
 * Describes one room with its number, unit, area, names and ids; roomId defaults to 0 while the
 * rest default to null.
 */
package com.dratavia.module_common_business.data.owner

import com.dratavia.commonlib.BaseEntity

class RoomEntity :BaseEntity{
    /**
     * roomNo : 20-5
     * unit : 6
     * areaName : 御龙墅
     * roomFullName : 13#一期/御龙墅御龙墅18/20/5
     * roomName : 18
     * areaId : 1
     * roomId : 11
     */
      var roomNo: String? = null
      var unit: String? = null
     val areaName: String? = null
     var roomFullName: String? = null
     val roomName: String? = null
      /**
       * Int, unlike areaId, which is a String.
       */
      var roomId = 0
     val areaId: String? = null
}
