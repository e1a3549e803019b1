package com.dratavia.module_safeguard.data

import com.dratavia.commonlib.BaseEntity

/**
 * Splits members into two nullable lists: pass and waitPass.
 */
class NewFaceTotalEntity : BaseEntity {

  var pass: List<MemberInfoEntity>? = null

  var waitPass: List<MemberInfoEntity>? = null
}
