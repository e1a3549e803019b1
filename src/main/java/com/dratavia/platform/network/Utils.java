/*
 * Parses URL strings into HttpUrl, throwing InvalidUrlException instead of returning null for
 * unparsable input.
 */
package com.dratavia.platform.network;

import com.dratavia.platform.InvalidUrlException;

import okhttp3.HttpUrl;

public class Utils {
    static HttpUrl checkUrl(String url) {
        HttpUrl parse = HttpUrl.parse(url);
        if (parse == null)
            throw new InvalidUrlException(url);
        return parse;
    }
}
