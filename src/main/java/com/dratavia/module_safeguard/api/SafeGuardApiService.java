/*
 * Declares the Retrofit endpoints of the safeguard module, so callers get RxJava Flowables that
 * emit the server's BaseResponse wrapper, and no request is sent until something subscribes. GET
 * calls take their parameters as a QueryMap, which Retrofit appends to the URL as a query string.
 * POST calls take a prebuilt OkHttp RequestBody, which the caller must serialize itself. Where
 * BaseResponse has a type argument, the converter parses the payload into that type; with a bare
 * BaseResponse the payload stays untyped, so callers can rely only on the wrapper's own fields.
 * Four operations come in pairs: a relative-path version and a header-tagged /callhelp version.
 */
package com.dratavia.module_safeguard.api;

import com.alibaba.fastjson.JSONObject;
import com.dratavia.commonservice.commondata.HouseInfoRO;
import com.dratavia.commonservice.commondata.MessageEntireEntity;
import com.dratavia.module_common_business.data.ApplicationRoomEntitiy;
import com.dratavia.module_common_business.data.RuxinCarManageEntity;
import com.dratavia.module_safeguard.data.AppointmentListEntity;
import com.dratavia.module_safeguard.data.BlockEntity;
import com.dratavia.module_safeguard.data.CarHistoryEntity;
import com.dratavia.module_safeguard.data.DealRecordEntity;
import com.dratavia.module_safeguard.data.FacePassEntity;
import com.dratavia.module_safeguard.data.GuardDetailEntity;
import com.dratavia.module_safeguard.data.GuardEntity;
import com.dratavia.module_safeguard.data.MemberInfoEntity;
import com.dratavia.module_safeguard.data.NewFaceTotalEntity;
import com.dratavia.module_safeguard.data.SafeGuardContactEntity;
import com.dratavia.platform.network.entities.BaseResponse;

import io.reactivex.Flowable;

import java.util.List;
import java.util.Map;

import okhttp3.RequestBody;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.QueryMap;

/**
 * Each method takes exactly one argument: a QueryMap for every GET and a RequestBody for every
 * POST.
 */
public interface SafeGuardApiService {

    /**
     * Parsed into a List of GuardEntity, each holding only a guard name and an id.
     */
    @POST("api/ruxin/member/guard/queryAllGuards")
    Flowable<BaseResponse<List<GuardEntity>>> getAllGuards(@Body RequestBody body);


    /**
     * Retrofit turns each map entry into a query parameter using the value's toString, and rejects
     * a null key or value, so that call fails instead of being sent.
     */
    @GET("api/ruxin/faceThrough/faceApproval")
    Flowable<BaseResponse> faceApproval(@QueryMap Map<String, Object> maps);

    @POST("api/doorapplication/familymember/guard/update")
    Flowable<BaseResponse> updateMember(@Body RequestBody body);


    /**
     * The vehicle list comes back untyped inside the wrapper, so the caller converts it itself.
     */
    @GET("api/application/vehiclepass/myVehicles")
    Flowable<BaseResponse> getMyCar(@QueryMap Map<String, Object> maps);


    /**
     * A flat list of CarHistoryEntity rows, the same type CarHistoryAdapter binds.
     */
    @POST("api/application/vehiclepass/traffic/records")
    Flowable<BaseResponse<List<CarHistoryEntity>>> getCarRecord(@Body RequestBody body);

    @GET("api/application/vehiclepass/deleteVehicle")
    Flowable<BaseResponse> delCar(@QueryMap Map<String, Object> maps);

    /**
     * Its nested RuxinParkingEntity is also the element type of getMyParkList.
     */
    @GET("api/application/vehiclepass/manage")
    Flowable<BaseResponse<RuxinCarManageEntity>> getGuardCarParks(@QueryMap Map<String, Object> maps);


    /**
     * The relative path is resolved under the base URL's path; selectAiDealRecord below returns
     * the same type from the /callhelp variant.
     */
    @POST("api/doorapplication/familymember/guard/selectDealRecord")
    Flowable<BaseResponse<DealRecordEntity>> selectDealRecord(@Body RequestBody body);

    /**
     * The leading slash makes Retrofit resolve the path from the host root, dropping any path in
     * the base URL; all four /callhelp calls share this form and this header.
     */
    @Headers("Domain-Name: base_app")
    @POST("/callhelp/deal/selectDealRecord")
    Flowable<BaseResponse<DealRecordEntity>> selectAiDealRecord(@Body RequestBody resultBody);


    @GET("/callhelp/clickKnown")
    @Headers("Domain-Name: base_app")
    Flowable<BaseResponse> clickAiKnown(@QueryMap Map<String, Object> maps);

    /**
     * Same QueryMap shape as clickAiKnown above, but on the relative path.
     */
    @GET("api/doorapplication/familymember/guard/clickKnown")
    Flowable<BaseResponse> clickKnown(@QueryMap Map<String, Object> maps);

    @GET("/callhelp/contactProperty")
    @Headers("Domain-Name: base_app")
    Flowable<BaseResponse> contactAIProperty(@QueryMap Map<String, Object> maps);

    @GET("api/doorapplication/familymember/guard/contactProperty")
    Flowable<BaseResponse> contactProperty(@QueryMap Map<String, Object> maps);


    /**
     * Both detail lookups parse into GuardDetailEntity, so either source yields the same type.
     */
    @GET("/callhelp/selectDetailById")
    @Headers("Domain-Name: base_app")
    Flowable<BaseResponse<GuardDetailEntity>> selectAIDetailById(@QueryMap Map<String, Object> maps);

    @GET("api/doorapplication/familymember/guard/selectDetailById")
    Flowable<BaseResponse<GuardDetailEntity>> selectDetailById(@QueryMap Map<String, Object> maps);


    /**
     * The payload is a fastjson JSONObject, read by key rather than through a typed entity.
     */
    @POST("api/doorapplication/visitor/add")
    Flowable<BaseResponse<JSONObject>> addVisitor(@Body RequestBody body);


    /**
     * Returns a bare list of parking spaces rather than the wrapper from getGuardCarParks.
     */
    @GET("api/application/vehiclepass/parkingspaces")
    Flowable<BaseResponse<List<RuxinCarManageEntity.RuxinParkingEntity>>> getMyParkList(@QueryMap Map<String, Object> maps);

    @POST("api/application/vehiclepass/addVehicle")
    Flowable<BaseResponse> addCar(@Body RequestBody body);


    /**
     * Parsed into MessageEntireEntity from the common service package rather than into a safeguard
     * type.
     */
    @POST("api/doorapplication/familymember/guard/history")
    Flowable<BaseResponse<MessageEntireEntity>> queryMessage(@Body RequestBody body);


    @GET("api/doorapplication/familymember/guard/delete")
    Flowable<BaseResponse> delGuard(@QueryMap Map<String, Object> maps);


    @GET("api/application/safetyguard/delete")
    Flowable<BaseResponse> deleteContact(@QueryMap Map<String, Object> maps);

    @POST("api/application/safetyguard/commit")
    Flowable<BaseResponse> addContact(@Body RequestBody body);


    @POST("api/application/safetyguard/query")
    Flowable<BaseResponse<List<SafeGuardContactEntity>>> getContactList(@Body RequestBody body);


    @POST("api/doorapplication/familymember/guard/add")
    Flowable<BaseResponse> addMember(@Body RequestBody body);


    @GET("api/doorapplication/familymember/guard/manage")
    Flowable<BaseResponse<List<MemberInfoEntity>>> getMemberList(@QueryMap Map<String, Object> maps);


    @POST("api/ruxin/owner/selectroominfo")
    Flowable<BaseResponse<List<BlockEntity>>> getRoomInfo(@Body RequestBody  requestBody);

    @GET("api/doorapplication/faceThrough/list")
    Flowable<BaseResponse<NewFaceTotalEntity>> getFaceList(@QueryMap Map<String, Object> maps);

    /**
     * The payload is a String, not a Boolean, so the caller decides how to read its value.
     */
    @GET("api/doorapplication/faceThrough/firstLoginCheck")
    Flowable<BaseResponse<String>> isFirstFaceThrough(@QueryMap Map<String, Object> maps);


    @GET("api/doorapplication/visitor/ownerHouseList")
    Flowable<BaseResponse<List<ApplicationRoomEntitiy>>> ownerHouseList(@QueryMap Map<String, Object> maps);
    //查询人脸通行列表
    @GET("api/doorapplication/faceThrough/queryHomePage")
    Flowable<BaseResponse<List<FacePassEntity>>> queryFaceList(@QueryMap Map<String, Object> maps);

    //是否需要验证数据
    @POST("api/doorapplication/faceThrough/checkUserAuth")
    Flowable<BaseResponse<String>> checkUserAuth(@Body RequestBody requestBody);
    //绑定业主身份
    @POST("api/ruxin/owner/sendownerauthcode")
    Flowable<BaseResponse>sendOwnerCode(@Body RequestBody requestBody);
    //校验业主身份
    @GET("api/doorapplication/mobileAuth/validateCode")
    Flowable<BaseResponse<String>>validateCode(@QueryMap Map<String, Object> maps);
    //绑定人脸
    @POST("api/doorapplication/faceThrough/add")
    Flowable<BaseResponse>bindFace(@Body RequestBody requestBody);
    //解绑人
    @GET("api/doorapplication/faceThrough/del")
    Flowable<BaseResponse>unBind(@QueryMap Map<String, Object> maps);
    //更新人修改
    @POST("api/doorapplication/faceThrough/update")
    Flowable<BaseResponse>updateFace(@Body RequestBody requestBody);
    //拜访查询列表
    @POST("api/doorapplication/visitor/records")
    Flowable<BaseResponse<AppointmentListEntity>> getVisitorRecord(@Body RequestBody body);

    //查询楼栋信息
    @POST("api/ruxin/owner/selectbuildinginfo")
    Flowable<BaseResponse<List<BlockEntity>>> getBuildingInfo(@Body RequestBody body);

    //查询是否绑定
    @POST("api/application/safetyguard/count")
    Flowable<BaseResponse<Boolean>> isBindContact(@Body RequestBody body);

    //一键求助
    @POST("api/application/safetyguard/call")
    Flowable<BaseResponse> alarm(@Body RequestBody body);

}
