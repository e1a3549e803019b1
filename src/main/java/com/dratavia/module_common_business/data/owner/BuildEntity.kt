/*
 * Describes a building by numeric id, short name and full path-style name.
 */
package com.dratavia.module_common_business.data.owner

import com.dratavia.commonlib.BaseEntity

class BuildEntity :BaseEntity {
    /**
     * buildId : 12
     * bname : -11中心
     * buildFullName : / / / -11中心
     */

     var buildId: Int = 0
     var bname: String? = null
     var buildFullName: String? = null
}
