package com.dratavia.platform.network;

import okhttp3.HttpUrl;

/**
 * 集成此类, 拥有通过需求重定向 {@link Retrofit#baseUrl} 与 {@link Request#url} 的能力.<br>
 *
 */
public interface UrlParser {
    /**
     * 返回一个新的 {@link HttpUrl} 用于重定向 {@link Request#url}
     *
     * @param domainUrl 本次请求根据 {@code DOMAIN_NAME} 取得的 BaseUrl
     * @param url        本次请求的 {@link Request#url}
     */
    HttpUrl parse(HttpUrl domainUrl, HttpUrl url);
}
