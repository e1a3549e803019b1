/*
 * Retrofit converter factory that sends every response type through GsonResponseBodyConverter. It
 * overrides no request converter, so request bodies are left to other factories.
 */
package com.dratavia.platform.network.converter;

import com.google.gson.Gson;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import okhttp3.ResponseBody;
import retrofit2.Converter;
import retrofit2.Retrofit;

/**
 * Reads every response through GsonResponseBodyConverter's envelope check.
 */
public class ResponseConverterFactory extends Converter.Factory {
    /**
     * One Gson instance, reused by every converter this factory makes.
     */
    private final Gson gson = new Gson();

    public static ResponseConverterFactory create() {
        return new ResponseConverterFactory();
    }

    @Override
    public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
        return new GsonResponseBodyConverter<>(gson, type);
    }
}
