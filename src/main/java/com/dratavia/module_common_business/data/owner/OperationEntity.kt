/*
 * Wraps a single mutable integer tips type as an entity.
 */
package com.dratavia.module_common_business.data.owner

import com.dratavia.commonlib.BaseEntity

class OperationEntity (var tipsType: Int) :BaseEntity
