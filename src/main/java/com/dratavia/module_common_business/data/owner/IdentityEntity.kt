package com.dratavia.module_common_business.data.owner

import com.dratavia.commonlib.BaseEntity

class IdentityEntity :BaseEntity {
    /**
     * gender : 男/女
     * idCard : 身份证号
     * name : 姓名
     * birthday : 出生年月 19940214
     */

     val gender: String? = null
     val idCard: String? = null
     val name: String? = null
     /**
      * Sample format is eight digits, year then month then day, e.g. 19940214, kept as a string.
      */
     val birthday: String? = null
}
