/*
 * Wraps a nullable info object that holds a user's id, account type, default area and profile
 * fields; AppConfig keeps that inner object as applicationUser.
 */
package com.dratavia.module_common_business.data

import com.dratavia.commonlib.BaseEntity

class ApplicationDataEntity : BaseEntity {
    val info: ApplicationUserInfoEntity? = null

    class ApplicationUserInfoEntity : BaseEntity {
        var id: String? = null
        var accountType: String? = null

        var defaultAreaId: String? = null
        val unionId: String? = null
        val userImg: String? = null
        val nickName: String? = null
        val userPhone: String? = null

    }
}
