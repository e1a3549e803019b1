/*
 * Immutable pair of an error code and its description, both set in the constructor; RxBusHelper
 * fills them from ErrorCode constants.
 */
package com.dratavia.platform.eventbus.entities;

/**
 * Error passed to RxBusHelper.OnEventListener.onError.
 */
public class ErrorBean {
    private String code;
    private String desc;

    public ErrorBean(String code, String desc) {
        this.code = code;
        this.desc = desc;
    }

    public String getCode() {
        return code;
    }

    public String getDesc() {
        return desc;
    }
}
