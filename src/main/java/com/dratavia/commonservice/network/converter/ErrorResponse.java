/*
 * Gson target read when an envelope fails. Its two pairs of String fields cover both failure
 * shapes, and whichever pair the body lacks stays null.
 */
package com.dratavia.commonservice.network.converter;

/**
 * A failed envelope: errorCode/errorMessage, or code/msg.
 */
class ErrorResponse {
    private String errorCode;
    private String errorMessage;
    private String code;
    private String msg;

    public String getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public String getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }
}
