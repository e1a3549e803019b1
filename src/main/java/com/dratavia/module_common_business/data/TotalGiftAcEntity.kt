/*
 * The outer class has no fields; the nested class holds one gift's grant type, count and picture
 * URL.
 */
package com.dratavia.module_common_business.data

import com.dratavia.commonlib.BaseEntity

class TotalGiftAcEntity : BaseEntity {
    class SingleGiftAtEntity : BaseEntity {
        var grantType = 0
            private set
        var getCount = 0
            private set
        var pictureUrl: String? = null
            private set
    }
}
