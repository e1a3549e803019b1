/*
 * Models a record response holding two nullable lists of the same entry type, each entry carrying
 * content, creation time and leave record id.
 */
package com.dratavia.module_safeguard.data

import com.dratavia.commonlib.BaseEntity

class DealRecordEntity : BaseEntity {
  val list: List<SingleDealRecordEntity>? = null
  val recordList: List<SingleDealRecordEntity>? = null

  class SingleDealRecordEntity : BaseEntity {
    val content: String? = null
    val gmtCreate: String? = null
    val leaveRecordId: String? = null
  }
}
