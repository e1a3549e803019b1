/*
 * PayImpl calls exactly one of these two methods for each payment attempt.
 */
package com.dratavia.module_common_business.pay

/**
 * Receives the outcome of a payment, on the main thread.
 */
interface IPayView {
    fun onPaySuccess()
    fun onPayFail()
}
