/*
 * Unchecked, so it can pass through converters and stream callbacks; getCode returns the envelope
 * code given at construction.
 */
package com.dratavia.platform.network.exception;

/**
 * A response whose envelope reports failure.
 */
public class ResultException extends RuntimeException {
    private final int code;

    public ResultException(int code, String message) {
        super(message);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
