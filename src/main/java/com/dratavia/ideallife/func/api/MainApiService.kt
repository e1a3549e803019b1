/*
 * Declares Retrofit endpoints tagged with the Domain-Name header base_app, each returning an
 * RxJava Flowable that wraps its payload in BaseResponse.
 */
package com.dratavia.ideallife.func.api

import com.dratavia.ideallife.func.model.FullLaunchBean
import com.dratavia.ideallife.func.model.RuxinWholeBean
import com.dratavia.module_common_business.data.homepage.MainHomepageEntity
import com.dratavia.platform.network.entities.BaseResponse
import io.reactivex.Flowable
import okhttp3.RequestBody
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.QueryMap

interface MainApiService {

    /**
     * 获取Ai联动路径
     * @return
     */
    @Headers("Domain-Name: base_app")
    @GET("/app/library/mapper/{item}/{townId}")
    fun getAiPath(
        @Path("item") item:String,
        @Path("townId") townId:String,
        @QueryMap jsonStr: Map<String, @JvmSuppressWildcards Any?>
    ): Flowable<BaseResponse<MainHomepageEntity.WidgetTotalEntity.CellWidgetEntity>>



    /**
     * 内屏启动页
     */
    @Headers("Domain-Name: base_app")
    @POST("/platform/query")
    fun queryAdv(@Body jsonStr: RequestBody): Flowable<BaseResponse<FullLaunchBean>>

    @Headers("Domain-Name: base_app",
        "Authorization:YOUR_AUTHORIZATION_TOKEN"
    )
    /**
     * Every entry of jsonStr becomes one query parameter on the list request.
     */
    @GET("/indexPostings/list")
    fun getRuxinCircle(@QueryMap jsonStr: Map<String, @JvmSuppressWildcards Any?>?
    ): Flowable<BaseResponse<RuxinWholeBean>>
}
