/*
 * Declares Retrofit calls that carry no Domain-Name header; each returns a cold Flowable that
 * sends nothing until subscribed.
 */
package com.dratavia.module_common_business.api;

import com.dratavia.module_common_business.config.ApiConfig;
import com.dratavia.module_common_business.data.UltraOauthModel;
import com.dratavia.platform.network.entities.BaseResponse;

import io.reactivex.Flowable;

import java.util.Map;

import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.QueryMap;

/**
 * Sign-in endpoints on the global domain. The token answer is the bare OAuth body, not wrapped in
 * BaseResponse.
 */
public interface LoginService {

    /**
     * A POST whose parameters travel in the URL query, since they come from a QueryMap and no body
     * is declared.
     */
    @POST(ApiConfig.OAUTH_TOKEN)
    Flowable<UltraOauthModel> auth(@QueryMap Map<String, String> maps);

    /**
     * Answers in the usual BaseResponse wrapper with an untyped payload, unlike auth.
     */
    @GET(ApiConfig.SEND_FACE_CODE)
    Flowable<BaseResponse<Object>> sendFaceCode(@QueryMap Map<String, Object> maps);
}
