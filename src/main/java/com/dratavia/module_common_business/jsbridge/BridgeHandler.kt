/*
 * Contract for a handler that takes a data string and answers through a callback.
 */
package com.dratavia.module_common_business.jsbridge

interface BridgeHandler {
    fun handler(data: String, function: CallBackFunction)
}
