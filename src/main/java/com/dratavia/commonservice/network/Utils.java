/*
 * Parses a URL string, throwing InvalidUrlException instead of returning null when it cannot be
 * parsed.
 */
package com.dratavia.commonservice.network;

import com.dratavia.platform.InvalidUrlException;

import okhttp3.HttpUrl;

public class Utils {
    static HttpUrl checkUrl(String url) {
        final HttpUrl httpUrl = HttpUrl.parse(url);
        if (httpUrl == null) {
            throw new InvalidUrlException(url);
        }
        return httpUrl;
    }
}
