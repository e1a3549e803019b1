/*
 * Builds an ID string: current epoch milliseconds followed by a random UUID with its hyphens
 * removed.
 */
package com.dratavia.module_common_business.utils

import java.util.Date
import java.util.UUID

object FakeUUIDUtils {

    fun getFakeUUID():String{
        return Date().time.toString() + UUID.randomUUID().toString().replace("-","")
    }
}
