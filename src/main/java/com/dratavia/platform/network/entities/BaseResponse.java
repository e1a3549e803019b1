/*
 * Generic envelope whose fields are set only by deserialization. T is the endpoint's payload type,
 * such as a list of rooms or a JSON object.
 */
package com.dratavia.platform.network.entities;

/**
 * Response envelope: status codes, message and the payload.
 */
public class BaseResponse<T> {
    private int code;
    private int errorCode;
    private String message;
    private T data;

    public int getCode() {
        return code;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getMessage() {
        return message;
    }

    public T getData() {
        return data;
    }
}
