/*
 * Holds the route path strings used to open screens, as public static final constants that other
 * code refers to by name. The first segment of a path does not always match the prefix of its
 * constant's name, so find a screen by its path value rather than by its name. Each field is a
 * constant set from a string literal, so the compiler copies its value into every class that reads
 * it. A changed path therefore takes effect only in callers that are recompiled.
 */
package com.dratavia.module_common_business.config;

/**
 * @描述：路由路径集合
 */
public class RouterPath {
    //首页
    public static final String MAIN_HOMEPAGE = "/app/main";
    public static final String COMMON_MY_HOUSE = "/common/myHouse";
    public static final String COMMON_LOGIN = "/common/auth/login";
    public static final String SAFECALL_CLOUD_TALKBACK = "/safeCall/cloudTalkback";
    public static final String SAFECALL_CALL_HISTORY = "/safeCall/callHistory";
    public static final String COMMON_CUSTOMER = "/common/customer";
    public static final String COMMON_OWNER_AUTH_RESULT = "/common/owner/auth/result";
    /**
     * These two constants carry the SAFEGUARD prefix but point under "/common", alongside the
     * other common pages.
     */
    public static final String SAFEGUARD_OWNER_VERIFY = "/common/ownerVerify";
    public static final String SAFEGUARD_FAMILY_VERIFY = "/common/familyVerify";

    //新安防
    public static final String SAFEGUARD_FACE_VERIFY = "/safeguard/owner/face/auth";
    public static final String SAFEGUARD_CHOOSE_BLOCK = "/safeguard/choose/block";
    /**
     * The list path below is this path plus "/list", so a startsWith test on this value also
     * matches SAFEGUARD_PASS_LIST.
     */
    public static final String SAFEGUARD_PASS = "/safeguard/PassThrough";
    public static final String SAFEGUARD_PASS_LIST = "/safeguard/PassThrough/list";
    //旧人脸列表（/safeguard/PassThrough* 会被 ArouterEngine 转到新列表）
    public static final String SAFEGUARD_FACE_LIST = "/safeguard/face/list";
    public static final String COMMON_CHOOSE_BLOCK = "/common/choose/block";
    public static final String COMMON_ADD_ROOM_MEMBER = "/common/room/add/member";
    /**
     * Segment case varies, as in "/safeguard/Security" beside "/safeguard/ring"; String.equals is
     * case-sensitive, so a hand-typed path must match each letter.
     */
    public static final String SAFEGUARD_SHAKE = "/safeguard/Security";
    public static final String COMMON_MSG = "/common/message/home";

    public static final String SAFEGUARD_RING = "/safeguard/ring";
    public static final String SAFEGUARD_ALARM = "/safeguard/alarm";
    public static final String SAFEGUARD_GUARD_FAMILY = "/safeguard/guardMyfamily";
    public static final String SAFEGUARD_GUARD_ADD_MEMBER = "/safeguard/add/member";
    public static final String SAFEGUARD_APPOINTMENT = "/safeguard/Appointment";
    public static final String SAFEGUARD_GUARD_DETAIL = "/safeguard/guardDetail";
    public static final String SAFEGUARD_GUARD_AI_DETAIL = "/safeguard/AIGuardDetail";
    //服务号工作台
    public static final String SERVICE_HOMEPAGE = "/homepage/service/main";
    //安防服务号
    public static final String SERVICE_SAFE_GUARD = "/safeguard/service/main";
    //群组服务号
    public static final String SERVICE_GROUP = "/group/service/main";
    //会员服务号
    public static final String SERVICE_USER = "/common/service/user/info";


    /**
     * Starts with "/common" though it is named SAFEGUARD, while SAFEGUARD_CAR_HISTORY and
     * SAFEGUARD_MY_CAR below sit under "/safeguard".
     */
    public static final String SAFEGUARD_CAR = "/common/CarsPermit";
    //无感车行预约
    public static final String SAFEGUARD_ADD_CAR = "/safeguard/addCar";
    //    访客预约
    public static final String SAFEGUARD_APPOINTMENT_RECORD = "/safeguard/Appointment/record";
    /**
     * Like the record path above, this extends SAFEGUARD_APPOINTMENT by one segment, so a prefix
     * test on the appointment path matches all three.
     */
    public static final String SAFEGUARD_APPOINTMENT_RESULT = "/safeguard/Appointment/result";
    //    无感车行无登记历史记录
    public static final String SAFEGUARD_CAR_HISTORY = "/safeguard/CarsHistory";
    //    我的车辆
    public static final String SAFEGUARD_MY_CAR = "/safeguard/MyCars";
    //选择项目
    public static final String SAFEGUARD_PROJECT_LIST = "/home/choose/project/list";

    public static final String COMMON_REPAIR = "/common/repair";
    public static final String COMMON_REWARDS = "/common/rewards/homepage";
    public static final String COMMON_REWARDS_CENTER = "/common/rewards/center";
    public static final String COMMON_GROWTH = "/common/rewards/growth";
    public static final String COMMON_TASK = "/common/rewards/task";

    public static final String COMMON_RECEIVER_INVITE = "/common/inviterReceive";
    public static final String COMMON_RENT_INVALID = "/common/leaseEnsure";
    public static final String COMMON_ROOM_MEMBER = "/common/houseMemberList";
    public static final String COMMON_CHOOSE_CURRENT_ROOM = "/common/choose/currentRoom";
    /**
     * MAIN_LINK_INNER is MAIN_LINK plus "/inner"; the four MAIN_ constants here use "/gt", while
     * MAIN_HOMEPAGE uses "/app".
     */
    public static final String MAIN_LINK_INNER = "/gt/link/inner";
    public static final String MAIN_LINK = "/gt/link";
    public static final String MAIN_VIRTUAL = "/gt/virtual";
    public static final String MAIN_ANNOUNCE_LIST = "/gt/announce/list";


    public static final String GROUP_PAGE_LIST = "/group/page/list";
    public static final String GROUP_DATA = "/group/data";
//    我的收藏
    public static final String  GROUP_COLLECTION = "/group/my/collection";
    public static final String COMMON_BROWSER = "/common/browser";
    public static final String GROUP_ZAN = "/group/zan";
    public static final String GROUP_UPLOAD_ARTICLE = "/group/uploadArticle";
//    用户反馈
    public static final String USER_FEED_BACK = "/user/feedback";
    /**
     * A different path from SERVICE_HOMEPAGE: this one is "/main/service/homepage" and that one is
     * "/homepage/service/main".
     */
    public static final String SERVICER_MAIN_HOMEPAGE = "/main/service/homepage";

}
