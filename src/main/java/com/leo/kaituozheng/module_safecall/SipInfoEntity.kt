/*
 * Data holder for the SIP credentials returned by getSipInfo; isAnswer defaults to 0, which means
 * talk-back is off.
 */
package com.leo.kaituozheng.module_safecall

import com.dratavia.commonlib.BaseEntity

/**
 * The household's SIP account; isAnswer 1 means talk-back is switched on.
 */
class SipInfoEntity : BaseEntity {
    var sipAccount: String? = null
    var sipPassword: String? = null
    var isAnswer: Int = 0
}
