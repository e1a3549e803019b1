package com.dratavia.module_common_business.data.owner

import com.dratavia.commonlib.BaseEntity

class ApplyInfoEntity :BaseEntity {
    /**
     * id : 185e30321896e4abcf36eb8970bc30b0
     * customerType : owner
     * roomFullName : 测试房间/APP测试/22/20/6
     * timeRemaining : 7天
     * cstname : 张三的房间
     */

    val id: String? = null
    val customerType: String? = null
    val dealPhone: String? = null
    val roomFullName: String? = null
    val timeRemaining: String? = null
    val cstname: String? = null
     /**
      * Not in the sample response, so it may be null.
      */
     val fromPhone: String? = null

    /**
     * 0:没有待审核信息
     * 1:有待审核信息
     */
     var auditStatus = 1
}
