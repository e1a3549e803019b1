/*
 * Plain holder for the three share fields; each stays null until a caller sets it.
 */
package com.dratavia.module_common_business.data

import com.dratavia.commonlib.BaseEntity

/**
 * What a share panel sends: the link, its title and its text.
 */
class ShareInfo : BaseEntity {
    var shareUrl: String? = null
    var shareTitle: String? = null
    var shareText: String? = null
}
