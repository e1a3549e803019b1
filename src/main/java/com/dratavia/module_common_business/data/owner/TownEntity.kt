/*
 * Locates a room within an area and town; numeric ids default to 0 and names to null.
 */
package com.dratavia.module_common_business.data.owner

import com.dratavia.commonlib.BaseEntity

class TownEntity :BaseEntity {
    /**
     * areaName : 区域1
     * townName : *******城镇
     * townId : 1234567
     * areaId : 1573991
     * roomId : 663
     */

     val areaName: String? = null
     val townName: String? = null
     val townId: Int = 0
     val areaId: Int = 0
     val roomId: Int = 0
}
