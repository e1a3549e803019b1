/*
 * Option with a Boolean status that defaults to false, an appId and a code.
 */
package com.dratavia.module_common_business.data

import com.dratavia.commonlib.BaseEntity

class ShakeOptionEntity : BaseEntity {
    val status: Boolean = false
    val appId: String? = null
    val code: String? = null

}
