/*
 * Holds a user's profile, account details and house list. Its getters take the default house's
 * project id, room, area and user type from housePropertyList. Each one picks the first entry
 * whose defaultRoom is "YES", or else the first entry, and returns an empty string when the list
 * is null or empty. isVerify builds on ownerType, and getOwnerHouseList filters the list by
 * customer type.
 */
package com.dratavia.module_common_business.data

import com.dratavia.commonlib.BaseEntity
import com.dratavia.commonservice.commondata.HouseInfoRO
import java.io.Serializable

class UserEntity : BaseEntity, Cloneable, Serializable {
    var age:Int=0
    var birthday:String?=null
    var familyStructure:String?=null
    var id:Int=0
    var isAnswer:Int=0
    var isComplete:Int=0
    var nickName:String?=null
    var portrait:String?=null
    var userPhone:String?=null
    var name:String?=null
    /**
     * These fixed strings are compared against customerType and defaultRoom; because they are
     * instance vals, each object also carries and serializes them.
     */
    val OWNER="OWNER"
    val KINSFOLK="KINSFOLK"
    val TENANT="TENANT"
    val DEFAULT_ROOM="YES"

    var accountType : String? = null
    var mobile:String? = null
    var projectId: String? = null
    var houseId: String? = null
        private set
    var houseName: String? = null
        private set
    var projectName: String? = null
    var sipAccount: String? = null
        private set
    var sipPassword: String? = null
        private set
    var houseInfoRO:ArrayList<HouseInfoRO>? = null
        private set
    /**
     * 房屋列表
     */
    var housePropertyList : List<ApplicationRoomEntitiy>? = null

    /**
     * Returns null, not an empty list, when housePropertyList is null or empty; otherwise it
     * returns a new list of the "OWNER" entries, which may be empty.
     */
    fun getOwnerHouseList() : List<ApplicationRoomEntitiy>? {
        val pListTemp = housePropertyList
        if (pListTemp == null || pListTemp.isEmpty()) {
            return null
        }
        val pList = ArrayList<ApplicationRoomEntitiy>()
        for(temp in pListTemp) {
            if (OWNER == temp.customerType) {
                pList.add(temp)
            }
        }
        return pList
    }

    /**
     * An empty house list makes ownerType "", so this returns false.
     */
    fun isVerify(): Boolean {
        return ownerType == OWNER || ownerType == KINSFOLK || ownerType == TENANT
    }

    /**
     * 获得当前默认的项目id
     */
    val applicaitonProjectId: String? get() {
        val pListTemp = housePropertyList
        if (pListTemp == null || pListTemp.isEmpty()) {
            return ""
        }
        for (info in pListTemp) {
            if (DEFAULT_ROOM == info.defaultRoom) {
                return info.areaId
            }
        }
        return pListTemp[0].areaId
    }

    /**
     * 获取房间名称
     */
    val roomName: String? get() {
        val pListTemp = housePropertyList
        if (pListTemp == null || pListTemp.isEmpty()) {
            return ""
        }
        for (info in pListTemp) {
            if (DEFAULT_ROOM == info.defaultRoom) {
                return info.roomName
            }
        }
        return pListTemp[0].roomName
    }

    /**
     * 获取区域名称
     */
    fun getAreaName(): String? {
        val pListTemp = housePropertyList
        if (pListTemp == null || pListTemp.isEmpty()) {
            return ""
        }
        for (info in pListTemp) {
            if (DEFAULT_ROOM == info.defaultRoom) {
                return info.areaName
            }
        }
        return pListTemp[0].areaName
    }

    /**
     * 获取房间id
     */
    val roomId: String? get() {
        val pListTemp = housePropertyList
        if (pListTemp == null || pListTemp.isEmpty()) {
            return ""
        }
        for (info in pListTemp) {
            if (DEFAULT_ROOM == info.defaultRoom) {
                return info.roomId
            }
        }
        return pListTemp[0].roomId
    }

    /**
     * 获得当前用户类型
     */
    val ownerType: String get() {
        val pListTemp = housePropertyList
        if (pListTemp == null || pListTemp.isEmpty()) {
            return ""
        }
        for (info in pListTemp) {
            if (DEFAULT_ROOM == info.defaultRoom) {
                // A null customerType on the chosen entry counts as OWNER, both here and for the
                // first-entry fallback below.
                return info.customerType ?: OWNER
            }
        }
        val customerType = pListTemp[0].customerType
        return if (customerType != null) {
            customerType
        } else {
            OWNER
        }
    }

    @Throws(CloneNotSupportedException::class)
    public override fun clone(): Any {
        return super.clone()
    }
}
