package com.dratavia.platform.network;

import okhttp3.HttpUrl;

/**
 * 默认解析类
 */
public class DefaultParser implements UrlParser {
    /**
     * Returns null, and NetworkManager passes the result straight to the request builder as the
     * new url.
     */
    @Override
    public HttpUrl parse(HttpUrl domainUrl, HttpUrl url) {
        return null;
    }
}
