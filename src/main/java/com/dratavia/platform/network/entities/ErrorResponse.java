/*
 * Deserialization target that holds both error-body layouts at once. Fields of the absent layout
 * stay 0 or null, so readers have to check which pair is set.
 */
package com.dratavia.platform.network.entities;

/**
 * Error envelope: code and message, or errorCode and errorMessage.
 */
public class ErrorResponse {
    private int code;
    private String message;
    private int errorCode;
    private String errorMessage;

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
