/*
 * Holds a WeChat authorization's openid, which is null until set.
 */
package com.dratavia.module_common_business.data

import com.dratavia.commonlib.BaseEntity

class WechatAuthEntity : BaseEntity {
    var openid:String? = null
}
