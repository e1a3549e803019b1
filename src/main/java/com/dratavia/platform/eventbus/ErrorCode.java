/*
 * App-side error code and description strings for RxBus failures.
 */
package com.dratavia.platform.eventbus;

public class ErrorCode {
    /**
     * app端错误码
     */
    public static String ERROR_CODE_RXBUS = "-8007";//rxbus错误码
    public static String ERROR_DESC_RXBUS = "RxBus出现异常";//rxbus错误描述
}
