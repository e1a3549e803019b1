/*
 * Unchecked exception carrying the server's failure code beside the message. Because it is
 * unchecked, it passes through callers without throws clauses.
 */
package com.dratavia.commonservice.network.converter;

/**
 * A response whose envelope says failure: the server's code and message.
 */
public class ResultException extends RuntimeException {
    private final String code;

    public ResultException(String code, String message) {
        super(message);
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
