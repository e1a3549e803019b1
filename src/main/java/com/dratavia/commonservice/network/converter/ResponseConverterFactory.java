/*
 * Retrofit converter factory that sends every response type through a GsonResponseBodyConverter
 * built for that type. It overrides only the response side, so Retrofit asks other factories for
 * request conversion.
 */
package com.dratavia.commonservice.network.converter;

import com.google.gson.Gson;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import okhttp3.ResponseBody;
import retrofit2.Converter;
import retrofit2.Retrofit;

/**
 * Parses every response body through the envelope check of GsonResponseBodyConverter. Request
 * bodies are RequestBody already, so no request converter is given.
 */
public class ResponseConverterFactory extends Converter.Factory {
    /**
     * One Gson instance is shared by every converter this factory creates.
     */
    private final Gson gson = new Gson();

    public static ResponseConverterFactory create() {
        return new ResponseConverterFactory();
    }

    @Override
    public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
        // The declared return type is handed on so the converter can build that type. The
        // annotations and the Retrofit instance are not used.
        return new GsonResponseBodyConverter<>(gson, type);
    }
}
