/*
 * Collects request parameters into a raw HashMap through chained put calls, then hands them out
 * either as the map itself or as a JSON request body serialized with fastjson.
 */
package com.dratavia.platform.network;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;

public class RequestParamsBuilder {

    private Map params;

    public RequestParamsBuilder() {
        params = new HashMap();
    }

    public RequestParamsBuilder(int size) {
        params = new HashMap(size);
    }

    public RequestParamsBuilder putInt(String key, int value) {
        // A repeated key replaces the earlier value, and putMap likewise overwrites matching keys.
        params.put(key, value);
        return this;
    }

    public RequestParamsBuilder putJsonObejct(String key, JSONObject value) {
        params.put(key, value);
        return this;
    }

    public RequestParamsBuilder putList(String key, List value) {
        params.put(key, value);
        return this;
    }

    public RequestParamsBuilder putString(String key, String value) {
        params.put(key, value);
        return this;
    }

    public RequestParamsBuilder putMap(Map value) {
        params.putAll(value);
        return this;
    }


    @SuppressWarnings("unchecked")
    public Map<String, Object> build() {
        // Returns the live map, not a copy, so later puts on this builder change it.
        return params;
    }

    public RequestBody buildRequestBody() {
        RequestBody body = RequestBody.create(MediaType.parse("application/json"), JSON.toJSONString(params));
        return body;
    }
}
