/*
 * Unchecked exception for an unparsable URL; null or empty input gets a fixed marker text.
 */
package com.dratavia.platform;

import android.text.TextUtils;

/**
 * 无效的域名配置异常
 */
public class InvalidUrlException extends RuntimeException {
    public InvalidUrlException(String url) {
        super("You've configured an invalid url : " + (TextUtils.isEmpty(url) ? "EMPTY_OR_NULL_URL" : url));
    }
}
