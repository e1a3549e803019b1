package com.dratavia.platform.network;

import okhttp3.HttpUrl;

/**
 * 默认解析类
 */
public class DefaultParser implements UrlParser {
    /**
     * Keeps the request's path and query, on the scheme, host and port of domainUrl.
     */
    @Override
    public HttpUrl parse(HttpUrl domainUrl, HttpUrl url) {
        return url.newBuilder().scheme(domainUrl.scheme()).host(domainUrl.host()).port(domainUrl.port()).build();
    }
}
