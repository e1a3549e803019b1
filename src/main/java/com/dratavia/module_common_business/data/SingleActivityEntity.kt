/*
 * Holds one activity's display data, such as its link, image, place, fee, status, time range and
 * points, plus flags for sign-up and pinning, a list position and a user count, all with non-null
 * defaults.
 */
package com.dratavia.module_common_business.data

import com.dratavia.commonlib.BaseEntity

class SingleActivityEntity : BaseEntity {
    var linkUrl: String  = ""
    var address: String = ""
    var fee: String = ""
    var activityStatus: String = ""
    var imgUrl: String = ""
    var title: String = ""
    var beginTime: String = ""
    var endTime: String = ""
    var points: Int = 0
    var needSignUp: Boolean = false  // 是否需要报名

    var isTop: Boolean = false // 是否是置顶
    var listIndex: Int = 0      // 与其所在列表中的顺序
    var currentUserNum: Int = 1 // 当前活动的人数
}
