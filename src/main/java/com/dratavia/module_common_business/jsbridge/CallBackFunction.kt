/*
 * Callback that receives any number of string results from a bridge handler.
 */
package com.dratavia.module_common_business.jsbridge

interface CallBackFunction {
    fun onCallBack(vararg data: String)
}
