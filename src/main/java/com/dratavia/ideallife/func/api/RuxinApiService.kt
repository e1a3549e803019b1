/*
 * Declares two form-encoded POST calls, tagged with the Domain-Name header base_node, that raise
 * or lower a post's upvote count. Both take the same field map and return a BaseResponse with an
 * untyped payload.
 */
package com.dratavia.ideallife.func.api

import com.dratavia.platform.network.entities.BaseResponse
import io.reactivex.Flowable
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.Headers
import retrofit2.http.POST

interface RuxinApiService {

    /**
     * 点赞
     */
    @Headers("Domain-Name: base_node")
    @FormUrlEncoded
    @POST("/api/app/common/increasePostUpvoteTimes")
    fun increaseUpvote(
        @FieldMap params: Map<String, @JvmSuppressWildcards Any>
    ): Flowable<BaseResponse<Any>>


    /**
     * 取消点赞
     */
    @Headers("Domain-Name: base_node")
    @FormUrlEncoded
    @POST("/api/app/common/reducePostUpvoteTimes")
    fun reduceUpvote(
        @FieldMap params: Map<String, @JvmSuppressWildcards Any>
    ): Flowable<BaseResponse<Any>>

}
