/*
 * Declares Retrofit GET calls for rewards data. Every method carries the APP Domain-Name header
 * and sends its map entries as query parameters. Each returns a cold RxJava Flowable of a
 * BaseResponse wrapper, so no request is made until something subscribes.
 */
package com.dratavia.module_common_business.api;

import com.dratavia.module_common_business.config.ApiConfig;
import com.dratavia.module_common_business.data.rewards.BenefitDynamicEntity;
import com.dratavia.module_common_business.data.rewards.BenifitTotalEntity;
import com.dratavia.module_common_business.data.rewards.RewardsTaskEntity;
import com.dratavia.module_common_business.data.rewards.RewardsTotalEntity;
import com.dratavia.platform.network.entities.BaseResponse;

import io.reactivex.Flowable;

import java.util.Map;

import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.QueryMap;

/**
 * Rewards (score, growth, tasks) endpoints on the app domain.
 */
public interface ApplicationStoreApiService {

    /**
     * An interface field is implicitly static and final, and being built only from constants it is
     * a compile-time constant, which annotation values require.
     */
    String APP = "Domain-Name: " + ApiConfig.DOMAIN_NAME_APP;

    /**
     * Returns the same payload type as getLatestExchange.
     */
    @Headers(APP)
    @GET(ApiConfig.GET_MY_EXCHANGE_ITEMLIST)
    Flowable<BaseResponse<RewardsTotalEntity.RewardsTotalPointsEntity>> getMyExchangeItemList(@QueryMap Map<String, Object> maps);

    /**
     * Retrofit rejects a null key or value in the query map with IllegalArgumentException.
     */
    @Headers(APP)
    @GET(ApiConfig.GET_ACTIVITYINFO_GETLIST)
    Flowable<BaseResponse<RewardsTaskEntity>> getActivityInfoGetList(@QueryMap Map<String, Object> maps);

    /**
     * Returns BenefitDynamicEntity, like getScoreRecordList.
     */
    @Headers(APP)
    @GET(ApiConfig.GET_REPUTATION_RECORDPAGE)
    Flowable<BaseResponse<BenefitDynamicEntity>> getReputationRecordPage(@QueryMap Map<String, Object> maps);

    /**
     * The path comes from GET_GROWTH_LEVEL_RIGHTS, whatever the method is called.
     */
    @Headers(APP)
    @GET(ApiConfig.GET_GROWTH_LEVEL_RIGHTS)
    Flowable<BaseResponse<BenifitTotalEntity>> getRankingRights(@QueryMap Map<String, Object> maps);

    @Headers(APP)
    @GET(ApiConfig.GET_MYSCORE)
    Flowable<BaseResponse<RewardsTotalEntity.RewardsScoreEntity>> getMyScore(@QueryMap Map<String, Object> maps);

    /**
     * The payload is a bare Boolean inside the wrapper.
     */
    @Headers(APP)
    @GET(ApiConfig.IS_FIRST_IN)
    Flowable<BaseResponse<Boolean>> isFirstIn(@QueryMap Map<String, Object> maps);

    @Headers(APP)
    @GET(ApiConfig.GET_REPUTATION_DETAIL)
    Flowable<BaseResponse<RewardsTotalEntity.RewardsHeaderEntity>> getReputationDetail(@QueryMap Map<String, Object> maps);

    @Headers(APP)
    @GET(ApiConfig.GET_ACTIVITYTYPE_ALLTYPE)
    Flowable<BaseResponse<RewardsTotalEntity.RewardsTaskTotalEntity>> getTaskType(@QueryMap Map<String, Object> maps);

    @Headers(APP)
    @GET(ApiConfig.GET_LAST_EXCHANGE_ITEMS)
    Flowable<BaseResponse<RewardsTotalEntity.RewardsTotalPointsEntity>> getLatestExchange(@QueryMap Map<String, Object> maps);

    @Headers(APP)
    @GET(ApiConfig.GET_SCORE_RECORD_LIST)
    Flowable<BaseResponse<BenefitDynamicEntity>> getScoreRecordList(@QueryMap Map<String, Object> maps);

    /**
     * The payload is a single Integer count.
     */
    @Headers(APP)
    @GET(ApiConfig.COUNT_ALL_USER)
    Flowable<BaseResponse<Integer>> countAllUser(@QueryMap Map<String, Object> maps);
}
