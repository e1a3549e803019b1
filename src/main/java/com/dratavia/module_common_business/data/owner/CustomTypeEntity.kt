/*
 * Pairs a customer type code with its display name, both non-null.
 */
package com.dratavia.module_common_business.data.owner

import com.dratavia.commonlib.BaseEntity

class CustomTypeEntity(var customType: String, var typeName: String) : BaseEntity
