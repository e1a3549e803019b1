package com.leo.kaituozheng.module_safecall;

import com.dratavia.platform.network.entities.BaseResponse;

import java.util.Map;

import io.reactivex.Flowable;
import retrofit2.http.GET;
import retrofit2.http.QueryMap;

/**
 * Door intercom endpoints: the household's SIP account and the intercom call log.
 */
public interface SafeCallApiService {

    //页面拉取sip&ip信息 (param phone)
    @GET("api/doorapplication/intercom/sipInfo")
    Flowable<BaseResponse<SipInfoEntity>> getSipInfo(@QueryMap Map<String, Object> maps);

    //通话记录 (params mobile, pageNum, pageSize)
    @GET("api/doorapplication/intercom/callLogs")
    Flowable<BaseResponse<CallHistoryTotalEntity>> getTalbackHistory(@QueryMap Map<String, Object> maps);
}
