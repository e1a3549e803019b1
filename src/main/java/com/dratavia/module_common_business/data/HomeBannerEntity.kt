/*
 * Banner with a nullable picture URL and an outerUrl that is never null by default.
 */
package com.dratavia.module_common_business.data

import com.dratavia.commonlib.BaseEntity

class HomeBannerEntity : BaseEntity {
    val picUrl: String? = null

    var outerUrl = ""
}
