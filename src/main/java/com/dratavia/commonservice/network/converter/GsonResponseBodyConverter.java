/*
 * Turns a Retrofit response body into the requested type. It returns the result when a
 * BaseResponse view of the JSON shows success, and otherwise throws ResultException.
 */
package com.dratavia.commonservice.network.converter;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.dratavia.basiclib.utils.LogUtil;

import java.io.IOException;
import java.lang.reflect.Type;

import okhttp3.ResponseBody;

import retrofit2.Converter;

/**
 * 自定义响应体解析器
 */
public class GsonResponseBodyConverter<T> implements Converter<ResponseBody, T> {

  private final Gson gson;
  private final Type type;

  private static final int SUCCESS = 200;

  public GsonResponseBodyConverter(Gson gson, Type type) {
    this.gson = gson;
    this.type = type;
  }

  @Override
  public T convert(ResponseBody value) throws IOException {
    // The body is read once, and the kept string is parsed again for each view of it.
    String response = value.string();

    BaseResponse httpResult = gson.fromJson(response, BaseResponse.class);

    LogUtil.printJson("response", response, "success");

    // Any one of code "0", errorCode 0 or a non-empty openid counts as success.
    if ("0".equals(httpResult.getCode())) {
      return gson.fromJson(response, type);
    } else if(httpResult.getErrorCode() == 0){
      return gson.fromJson(response, type);
    } else if (!TextUtils.isEmpty(httpResult.getOpenid())) {

      return gson.fromJson(response, type);

    } else {
      ErrorResponse errorResponse =
          gson.fromJson(response, ErrorResponse.class);

      // Uses errorCode/errorMessage when a message exists, else code/msg.
      if (!TextUtils.isEmpty(errorResponse.getErrorMessage())) {
        throw new ResultException(errorResponse.getErrorCode(), errorResponse.getErrorMessage());
      } else {
        throw new ResultException(errorResponse.getCode(), errorResponse.getMsg());
      }

    }
  }
}
