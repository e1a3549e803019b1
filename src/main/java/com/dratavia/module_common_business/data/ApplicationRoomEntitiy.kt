/*
 * Room record with area and room ids and names, serializable and usable as picker data through
 * IPickerViewData.
 */
package com.dratavia.module_common_business.data

import com.contrarywind.interfaces.IPickerViewData
import com.dratavia.commonlib.BaseEntity

import java.io.Serializable

class ApplicationRoomEntitiy : BaseEntity, Serializable, IPickerViewData {
    var defaultRoom: String? = null
    var areaId: String? = null
    var roomId: String? = null
    var areaName: String? = null
    var roomName: String? = null
    var customerType: String? = null
    /**
     * Joins the two names with no separator, and Kotlin writes a null as "null": areaName "A" with
     * roomName null gives "Anull".
     */
    override fun getPickerViewText(): String {
        return areaName + roomName
    }
}
