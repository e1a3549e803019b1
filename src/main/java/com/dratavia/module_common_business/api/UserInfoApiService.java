/*
 * Declares the Retrofit calls behind user profile, face upload, house membership, car plates,
 * payment and homepage data. Each returns a cold RxJava Flowable, mostly of a BaseResponse
 * wrapper, so a request is made only once something subscribes. Reads pass query maps, writes
 * mostly send a caller-built RequestBody unchanged, and uploads are multipart.
 */
package com.dratavia.module_common_business.api;

import com.dratavia.module_common_business.config.ApiConfig;
import com.dratavia.module_common_business.data.FeedHistoryEntity;
import com.dratavia.module_common_business.data.PayInfoEntity;
import com.dratavia.module_common_business.data.ShakeOptionEntity;
import com.dratavia.module_common_business.data.TotalGiftAcEntity;
import com.dratavia.module_common_business.data.UserEntity;
import com.dratavia.module_common_business.data.car.CarTotalEntity;
import com.dratavia.module_common_business.data.homepage.MainHomepageEntity;
import com.dratavia.module_common_business.data.homepage.TabTotalEntity;
import com.dratavia.module_common_business.data.owner.ApplyInfoEntity;
import com.dratavia.module_common_business.data.owner.BuildEntity;
import com.dratavia.module_common_business.data.owner.IdentityEntity;
import com.dratavia.module_common_business.data.owner.RoomEntity;
import com.dratavia.module_common_business.data.owner.RoomMemberEntity;
import com.dratavia.module_common_business.data.owner.TownEntity;
import com.dratavia.module_common_business.data.owner.UserRoomEntity;
import com.dratavia.module_common_business.data.owner.VerifyRoomEntity;
import com.dratavia.platform.network.entities.BaseResponse;

import io.reactivex.Flowable;

import java.util.List;
import java.util.Map;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Part;
import retrofit2.http.PartMap;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

/**
 * User, house, car, pay and homepage endpoints. "api/..." paths go to the global domain; the
 * others carry the Domain-Name header of the app domain.
 */
public interface UserInfoApiService {

    String APP = "Domain-Name: " + ApiConfig.DOMAIN_NAME_APP;

    /* ---------- user ---------- */

    @GET(ApiConfig.CUSTOMER)
    Flowable<BaseResponse<UserEntity>> getUserInfo(@QueryMap Map<String, Object> maps);

    /**
     * Returns the same UserEntity payload as getUserInfo, from the DOOR_CUSTOMER endpoint; neither
     * carries the APP header.
     */
    @GET(ApiConfig.DOOR_CUSTOMER)
    Flowable<BaseResponse<UserEntity>> getDoorUserInfo(@QueryMap Map<String, Object> maps);

    @Multipart
    @POST(ApiConfig.UPLOAD_POTRAIT)
    Flowable<BaseResponse<Object>> uploadPotrait(@PartMap Map<String, RequestBody> params, @Part MultipartBody.Part file);

    /**
     * The RequestBody is sent unchanged, so the caller sets its media type and content.
     */
    @POST(ApiConfig.ADVICE_SUBMIT)
    Flowable<BaseResponse<Object>> feedBack(@Body RequestBody body);

    @GET(ApiConfig.ADVICE_LIST)
    Flowable<BaseResponse<List<FeedHistoryEntity>>> getAdviceList(@QueryMap Map<String, Object> maps);

    /**
     * Returns the coupon items as a list directly inside the wrapper.
     */
    @GET(ApiConfig.SEND_CUSTOMER_COUPONS)
    Flowable<BaseResponse<List<TotalGiftAcEntity.SingleGiftAtEntity>>> getCustomerCoupons(@QueryMap Map<String, Object> maps);

    /* ---------- face and family guard ---------- */

    @Multipart
    @POST(ApiConfig.FACE_UPLOAD)
    Flowable<BaseResponse<String>> uploadFace(@PartMap Map<String, RequestBody> params, @Part MultipartBody.Part file);

    /**
     * Same multipart layout and String payload as uploadFace; only the endpoint differs.
     */
    @Multipart
    @POST(ApiConfig.FAMILY_FACE_UPLOAD)
    Flowable<BaseResponse<String>> uploadFamilyFace(@PartMap Map<String, RequestBody> params, @Part MultipartBody.Part file);

    /**
     * Payload is left as Object here and in provideHelp.
     */
    @GET(ApiConfig.GUARD_IGNORE)
    Flowable<BaseResponse<Object>> guardIgnore(@QueryMap Map<String, Object> maps);

    @GET(ApiConfig.PROVIDE_HELP)
    Flowable<BaseResponse<Object>> provideHelp(@QueryMap Map<String, Object> maps);

    /* ---------- house ---------- */

    @Headers(APP)
    @POST(ApiConfig.LIST_HOUSE)
    Flowable<BaseResponse<UserRoomEntity>> listHouse(@Body RequestBody body);

    /**
     * Like every house call, it carries the APP header; writes post a caller-built RequestBody and
     * reads pass a query map.
     */
    @Headers(APP)
    @POST(ApiConfig.SWITCH_HOUSE)
    Flowable<BaseResponse<TownEntity>> switchHouse(@Body RequestBody body);

    /**
     * Payload is left as Object, so only the wrapper is typed.
     */
    @Headers(APP)
    @GET(ApiConfig.CHECK_HOUSE_AUTH)
    Flowable<BaseResponse<Object>> checkHouseAuth(@QueryMap Map<String, Object> maps);

    /**
     * Posts the application body and returns a String payload.
     */
    @Headers(APP)
    @POST(ApiConfig.SEND_APPLY)
    Flowable<BaseResponse<String>> sendApply(@Body RequestBody body);

    /**
     * Returns buildings as a list directly in the wrapper, as queryRoomListById does for rooms.
     */
    @Headers(APP)
    @GET(ApiConfig.QUERY_BUILDLIST_BY_AREAID)
    Flowable<BaseResponse<List<BuildEntity>>> queryBuildListByAreaId(@QueryMap Map<String, Object> maps);

    @Headers(APP)
    @GET(ApiConfig.QUERY_ROOMLIST_BY_BID)
    Flowable<BaseResponse<List<RoomEntity>>> queryRoomListById(@QueryMap Map<String, Object> maps);

    /**
     * The member list is requested by a POST body rather than by query parameters.
     */
    @Headers(APP)
    @POST(ApiConfig.GET_LIST_HOUSE_MEMBER)
    Flowable<BaseResponse<List<RoomMemberEntity>>> getRoomMember(@Body RequestBody body);

    @Headers(APP)
    @POST(ApiConfig.DELETE_BY_UNIONID)
    Flowable<BaseResponse<Object>> deleteByUnionId(@Body RequestBody body);

    @Headers(APP)
    @POST(ApiConfig.SEND_INVID)
    Flowable<BaseResponse<Object>> sendInvid(@Body RequestBody body);

    /**
     * queryInfo and queryApplyInfos share the ApplyInfoEntity payload and differ only by endpoint.
     */
    @Headers(APP)
    @GET(ApiConfig.QUERY_INFO)
    Flowable<BaseResponse<ApplyInfoEntity>> queryInfo(@QueryMap Map<String, Object> maps);

    @Headers(APP)
    @GET(ApiConfig.QUERY_APPLY_INFOS)
    Flowable<BaseResponse<ApplyInfoEntity>> queryApplyInfos(@QueryMap Map<String, Object> maps);

    @Headers(APP)
    @GET(ApiConfig.HOUSE_OK_ORNOT)
    Flowable<BaseResponse<Object>> houseOkOrNot(@QueryMap Map<String, Object> maps);

    /**
     * Returns the count as a String payload, while recognitionImage below posts a body and answers
     * with IdentityEntity.
     */
    @Headers(APP)
    @GET(ApiConfig.IMAGE_RECOGNITION_COUNT)
    Flowable<BaseResponse<String>> recognitionImageCount(@QueryMap Map<String, Object> maps);

    @Headers(APP)
    @POST(ApiConfig.IMAGE_RECOGNITION)
    Flowable<BaseResponse<IdentityEntity>> recognitionImage(@Body RequestBody body);

    @Headers(APP)
    @POST(ApiConfig.OWNER_AUTH)
    Flowable<BaseResponse<String>> ownerAuth(@Body RequestBody body);

    @Headers(APP)
    @GET(ApiConfig.GET_OWNER_BY_AREAID)
    Flowable<BaseResponse<VerifyRoomEntity>> getOwnerById(@Query("areaId") String areaId);

    /**
     * Returns RoomMemberEntity; updateRentTime below posts the change and returns a String.
     */
    @Headers(APP)
    @GET(ApiConfig.SELECT_EXPIRATION_TIME)
    Flowable<BaseResponse<RoomMemberEntity>> selectExpirationTime(@QueryMap Map<String, Object> maps);

    @Headers(APP)
    @POST(ApiConfig.UPDATE_RENT_TIME)
    Flowable<BaseResponse<String>> updateRentTime(@Body RequestBody body);

    /* ---------- car plates ---------- */

    @Headers(APP)
    @GET(ApiConfig.CAR_PAGE_LIST)
    Flowable<BaseResponse<CarTotalEntity>> getCarPlateList(@QueryMap Map<String, Object> maps);

    /**
     * Add, modify and delete share the CAR_PAGE_ADD path and differ only by HTTP method: POST
     * adds, PUT modifies and DELETE removes.
     */
    @Headers(APP)
    @POST(ApiConfig.CAR_PAGE_ADD)
    Flowable<BaseResponse<Object>> addCarPlate(@Body RequestBody body);

    @Headers(APP)
    @PUT(ApiConfig.CAR_PAGE_ADD)
    Flowable<BaseResponse<Object>> modifyCarPlate(@Body RequestBody body);

    /**
     * The id is URL-encoded into the path, so "42" gives CAR_PAGE_ADD/42, and a slash in the id
     * becomes %2F rather than a new segment.
     */
    @Headers(APP)
    @DELETE(ApiConfig.CAR_PAGE_ADD + "/{id}")
    Flowable<BaseResponse<Object>> deleteCarPlate(@Path("id") String id);

    /* ---------- pay ---------- */

    @Headers(APP)
    @GET(ApiConfig.PAY_INFO)
    Flowable<BaseResponse<PayInfoEntity>> getPayInfo(@QueryMap Map<String, Object> maps);

    /**
     * Returns the channel list directly in the wrapper; payOrder's answer is the OrderResultEntity
     * nested in PayInfoEntity.
     */
    @Headers(APP)
    @GET(ApiConfig.PAY_CHANNEL)
    Flowable<BaseResponse<List<PayInfoEntity.PayChannelEntity>>> getPayChannel(@QueryMap Map<String, Object> maps);

    /**
     * The order body is sent unchanged, as the caller built it.
     */
    @Headers(APP)
    @POST(ApiConfig.PAY_ORDER)
    Flowable<BaseResponse<PayInfoEntity.OrderResultEntity>> payOrder(@Body RequestBody body);

    /* ---------- homepage ---------- */

    @Headers(APP)
    @POST(ApiConfig.SAFETY_SHAKE_JUDGE)
    Flowable<BaseResponse<ShakeOptionEntity>> judgeShake(@Body RequestBody body);

    /** No constant names this check; it sits beside the safety-guard check of the same family. */
    @Headers(APP)
    @POST("town/apply/check/urlSchemes")
    Flowable<BaseResponse<String>> checkScheme(@Body RequestBody body);

    /**
     * Sends a caller-built body and returns the tab list directly in the wrapper.
     */
    @Headers(APP)
    @POST(ApiConfig.RECOMMENDATION_TAB)
    Flowable<BaseResponse<List<TabTotalEntity.SingleTabEntity>>> getRecommendationTab(@Body RequestBody body);

    /**
     * Sends both a body and a query map in one POST, so the map's entries land in the URL while
     * the body travels separately.
     */
    @Headers(APP)
    @POST(ApiConfig.RECOMMENDATION_APP_WIDGET)
    Flowable<BaseResponse<MainHomepageEntity.WidgetTotalEntity>> getRecommendationHomeWidget(@Body RequestBody body, @QueryMap Map<String, Object> maps);

    /**
     * townId and blockType fill the path in order, so "7" and "2" give QUERY_APP_BACKGROUND/7/2,
     * and the map adds query parameters after it; getAnnounceMent builds its URL the same way.
     */
    @Headers(APP)
    @GET(ApiConfig.QUERY_APP_BACKGROUND + "/{townId}/{blockType}")
    Flowable<BaseResponse<MainHomepageEntity.AppBackgroundEntity>> queryAppBackground(@Path("townId") String townId, @Path("blockType") String blockType, @QueryMap Map<String, Object> maps);

    /**
     * Returns banner cells as a list directly in the wrapper.
     */
    @Headers(APP)
    @GET(ApiConfig.QUERY_APP_BANNER)
    Flowable<BaseResponse<List<MainHomepageEntity.WidgetTotalEntity.CellWidgetEntity>>> queryBanner(@QueryMap Map<String, Object> maps);

    /**
     * Posts a body and returns the applet list directly in the wrapper.
     */
    @Headers(APP)
    @POST(ApiConfig.GET_HOME_APPLET)
    Flowable<BaseResponse<List<MainHomepageEntity.AppletEntity>>> getHomeApplet(@Body RequestBody body);

    @Headers(APP)
    @GET(ApiConfig.GET_ANNOUNCEMENT + "/{townId}/{blockType}")
    Flowable<BaseResponse<MainHomepageEntity.AnnouncementTotalEntity>> getAnnounceMent(@Path("townId") String townId, @Path("blockType") String blockType, @QueryMap Map<String, Object> maps);

    /**
     * Posts the read record and returns a String payload.
     */
    @Headers(APP)
    @POST(ApiConfig.SAVE_READ)
    Flowable<BaseResponse<String>> saveRead(@Body RequestBody body);

    /**
     * The count arrives as a String payload, not a number.
     */
    @Headers(APP)
    @GET(ApiConfig.QUERY_MESSAGE_COUNT)
    Flowable<BaseResponse<String>> queryMessageCount(@QueryMap Map<String, Object> maps);
}
