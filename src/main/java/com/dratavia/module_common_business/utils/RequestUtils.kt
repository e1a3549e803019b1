package com.dratavia.module_common_business.utils

/**
 * Request helpers shared by the callers that set the Authorization header.
 */
object RequestUtils {

    /** The value of the Authorization header for an OAuth access token. */
    fun warpBearer(token: String?): String = "Bearer " + token
}
