/*
 * Carries plate entries and a separate count, both read-only, with null or zero defaults.
 */
package com.dratavia.module_common_business.data.car

import com.dratavia.commonlib.BaseEntity

/**
 * 车牌集合
 */
class CarTotalEntity :BaseEntity {

     /**
      * Null rather than empty when unset; count is not computed from its size.
      */
     val list: List<SingleCarPlageEntity>? = null
    /**
     * count : 0
     * list : [{"id":null,"plateNumber":null}]
     */

     val count: Int = 0

    class SingleCarPlageEntity : BaseEntity {
        /**
         * id : null
         * plateNumber : null
         */

         val id: String? = null
         val plateNumber: String? = null
    }
}
