/*
 * Converts a Retrofit response body in two passes. The JSON text is first parsed into BaseResponse
 * to check its codes. On success it is parsed again into the requested type; otherwise it is
 * parsed into ErrorResponse and turned into a thrown ResultException. Code 200, or code and
 * errorCode both 0, counts as success.
 */
package com.dratavia.platform.network.converter;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.dratavia.basiclib.utils.LogUtil;
import com.dratavia.platform.network.entities.BaseResponse;
import com.dratavia.platform.network.entities.ErrorResponse;
import com.dratavia.platform.network.exception.ResultException;

import java.io.IOException;
import java.lang.reflect.Type;

import okhttp3.ResponseBody;

import retrofit2.Converter;

/**
 * 初步进行Response后的校验
 * 如果为有效数据，则返回给回调
 * 如果提示异常，则抛出异常
 */

public class GsonResponseBodyConverter<T> implements Converter<ResponseBody, T> {

    private static final int SUCCESS = 200;
    private final Gson gson;
    private final Type type;

    public GsonResponseBodyConverter(Gson gson, Type type) {
        this.gson = gson;
        this.type = type;
    }

    @Override
    public T convert(ResponseBody value) throws IOException {
        // Reads the whole body to text once so the same text can be parsed more than once below.
        String response = value.string();
        BaseResponse baseResponse = gson.fromJson(response, BaseResponse.class);
        LogUtil.printJson("response", response, "success");
        if(baseResponse.getCode() == SUCCESS) {
            return gson.fromJson(response, type);
        } else if(baseResponse.getCode() == 0 && baseResponse.getErrorCode() == 0) {
            return gson.fromJson(response, type);
        } else {
            ErrorResponse errorResponse = gson.fromJson(response, ErrorResponse.class);
            // errorCode and errorMessage take precedence; code and message are used only when
            // errorMessage is null or empty.
            if (!TextUtils.isEmpty(errorResponse.getErrorMessage())) {
                throw new ResultException(errorResponse.getErrorCode(), errorResponse.getErrorMessage());
            } else {
                throw new ResultException(errorResponse.getCode(), errorResponse.getMessage());
            }
        }
    }
}
