package com.dratavia.module_safeguard.data

import com.dratavia.commonlib.BaseEntity

/**
 * Every field is a nullable String, including isKnown and townId, so callers compare text like "1"
 * rather than numbers.
 */
class GuardDetailEntity : BaseEntity {

  val alert: String? = null //提示
  val id: String? = null //防控id
  val imgUrl: String? = null //采集图片
  val isKnown: String? = null //是否确认(0:没有确认,1:已确认)
  val memberName: String? = null //人员名称
  val propertyPhone: String? = null //物业电话
  val providerHelp: String? = null //平台协助房管说明
  val showTime: String? = null //预警时间
  val title: String? = null //防控名称
  val townId: String? = null //小区id
}
