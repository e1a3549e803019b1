/*
 * Holds one message: alert text, creation time, jump link, category, title, type code and image,
 * plus an event record id and extra data kept as a JSON string.
 */
package com.dratavia.module_common_business.data

import com.dratavia.commonlib.BaseEntity

class SingleMSGEntity : BaseEntity {
    var alert: String? = null
        private set
    var gmtCreate: String? = null
        private set
    var jumpUrl: String? = null
        private set

    var category: String? = null
        private set

    var providerHelp = 0
    var title: String? = null
        private set

    var typeCode: String? = null
        private set
    var imgUrl: String? = null

    var iocEventRecordId:Int = 0
    var extendsJson: String? = null
}
