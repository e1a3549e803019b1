/*
 * Describes one menu entry by its name, icon, id and path, plus a more-entry flag and two auth
 * flags.
 */
package com.dratavia.module_common_business.data

import com.dratavia.commonlib.BaseEntity

class SingleAppletEntity : BaseEntity {
    var menuName: String = ""
    var iconPath: String = ""
    var id: String = ""
    var menuPath: String = ""
    var isMore: Boolean = false
    var needAuth: Boolean = false
    var needOwnerAuth: Boolean = false
}
