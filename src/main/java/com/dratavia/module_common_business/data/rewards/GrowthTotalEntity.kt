/*
 * Declares an empty type that only extends BaseEntity.
 */
package com.dratavia.module_common_business.data.rewards

import com.dratavia.commonlib.BaseEntity

class GrowthTotalEntity:BaseEntity
