/*
 * Holds the addresses the app requests as public static final String constants, with no methods
 * and no state of its own. Most values are relative paths, and they come in three forms: starting
 * with "api/", starting with "/", and starting with "/api/". One value is a full address with
 * scheme and host, and four DOMAIN_NAME_ values are plain keys rather than paths. Each value is a
 * compile-time constant, so the compiler copies it into every class that reads it, and a changed
 * path only takes effect in classes that are recompiled.
 */
package com.dratavia.module_common_business.config;

/**
 * Has no instance members, so callers read the static fields directly and an instance would carry
 * nothing.
 */
public class ApiConfig {


    //RUXIN 接口前缀
    public static final String RUXIN_VERSION = "";
    /**
     * This value and the next three contain no slash, so they are identifiers rather than request
     * paths. They differ from each other only in the part after "base_", and each must stay
     * distinct for code comparing them to tell them apart.
     */
    public static final String DOMAIN_NAME_CHENGDAO = "base_chengdao";
    public static final String DOMAIN_NAME_APP = "base_app";
    public static final String DOMAIN_NAME_NODE = "base_node";
    public static final String DOMAIN_NAME_RUXIN = "base_ruxin";

    /******************************** 登录授权 START *********************************/
    public static final String OAUTH_SENDCODE = "api/ruxin/auth";
    /**
     * Lies under "api/auth/", while OAUTH_SENDCODE above lies under "api/ruxin/", so the two login
     * requests go to different path trees despite sharing the OAUTH_ naming.
     */
    public static final String OAUTH_TOKEN = "api/auth/oauth/token";
    /**
     * The only value in this class with a scheme and host, so unlike every other path here it does
     * not need a base address joined in front of it.
     */
    public static final String GET_OPEN_ID = "https://api.weixin.qq.com/sns/oauth2/access_token";
    public static final String LOG_OUT = "api/app/logout";

    /******************************** RUXIN NET START *********************************/
    public static final String QUERY_INFO = "/account/house/queryInfo";
    /**
     * Like the other "/account/house/" entries, this begins with a slash, unlike the "api/"-style
     * entries above. The final address is formed outside this class, so keep the leading character
     * exactly as written when editing.
     */
    public static final String QUERY_APPLY_INFOS = "/account/house/queryInvidedInfo";
    public static final String SEND_INVID = "/account/house/sendInvide";
    public static final String SEND_APPLY = "/account/house/sendApply";
    public static final String HOUSE_OK_ORNOT = "/account/house/okOrNot";

    //房产授权
    public static final String QUERY_BUILDLIST_BY_AREAID = "/app/queryBuildListByAreaId";
    /**
     * Shares the "/app/" head with QUERY_BUILDLIST_BY_AREAID, while the two owner entries below
     * sit under "/owner/".
     */
    public static final String QUERY_ROOMLIST_BY_BID = "/app/queryRoomListByBId";
    public static final String OWNER_AUTH = "/owner/ownerAuth";
    public static final String CHECK_HOUSE_AUTH = "/owner/checkHouseAuth";

    //房产到期
    public static final String DELETE_BY_UNIONID = "/houseproperty/deleteByUnionIdAndRoomId";
    /**
     * The only entry in this group outside "/houseproperty/"; it reuses the "/owner/" tree of the
     * authorization entries above.
     */
    public static final String GET_OWNER_BY_AREAID = "/owner/getOwnerByAreaId";
    public static final String SELECT_EXPIRATION_TIME = "/houseproperty/selectByUnionIdAndRoomId";
    public static final String UPDATE_RENT_TIME = "/houseproperty/updateByUnionIdAndRoomId";

    //家庭成员管理
    public static final String LIST_HOUSE = " /houseproperty/listHouse";
    public static final String GET_LIST_HOUSE_MEMBER = "/houseproperty/listHouseMember";
    public static final String SWITCH_HOUSE = "/houseproperty/switchHouse";
    /**
     * This and ENSURE_AUTH share "/miniapp/authorize". ENSURE_AUTH is that path with nothing after
     * it, while this one adds "/check", so shortening this value would make the two identical.
     */
    public static final String AUTHORIZE_CHECK_ISNOT = "/miniapp/authorize/check";
    public static final String ENSURE_AUTH = "/miniapp/authorize";


    //微信授权
    public static final String CHECK_AUTH = "/oauth/check/authorization";
    /**
     * This and the three message entries after it share "api/ruxin/message/" and differ only in
     * their last segment.
     */
    public static final String COUNT_UNREAD = "api/ruxin/message/countUnRead";
    public static final String MESSAGE_QUERY = "api/ruxin/message/query";
    public static final String MESSAGE_HOME = "api/ruxin/message/newest";
    public static final String MESSAGE_TOREAD = "api/ruxin/message/toRead";

    /**
     * CONTACT_PROPERTY and the three commented entries after it share
     * "api/doorapplication/familymember/guard/", so a change to that head has to be made in each
     * of the four.
     */
    public static final String CONTACT_PROPERTY = "api/doorapplication/familymember/guard/contactProperty";
    //查询老人留言
    public static final String SELECT_DEAL_RECORD = "api/doorapplication/familymember/guard/selectDealRecord";
    //查询留言详情
    public static final String SELECT_DETAIL_BY_ID = "api/doorapplication/familymember/guard/selectDetailById";
    //阅读后点击我已知晓
    public static final String CLICK_KNOWN = "api/doorapplication/familymember/guard/clickKnown";
    /**
     * Lies under "api/application/" rather than the "api/doorapplication/" tree of the entries
     * just above, so editing that group's shared head does not reach it.
     */
    public static final String PROVIDE_HELP = "api/application/familymember/guard/providehelp";
    //页面拉取sip&ip信息
    public static final String GET_SIP_INFO = "api/doorapplication/intercom/sipInfo";

    public static final String GET_WEATHER = "api/ruxin/weather/getWeather";

    //通话记录
    public static final String TALKBACK_HISTORY = "api/doorapplication/intercom/callLogs";
    //修改通话状态
    public static final String UPDARE_ISANSWER = "api/doorapplication/intercom/updateIsAnswer";

    //人脸
    public static final String FIRST_FACE_PASS_CHECK = "api/doorapplication/faceThrough/firstLoginCheck";
    //开通人脸通行
    public static final String GET_CUSTOEMR_HOUSE_MEMBERS = "api/ruxin/customer/house/members";
    /**
     * Shares "api/ruxin/customer/house/" with GET_CUSTOEMR_HOUSE_MEMBERS, while the entries after
     * it move to the "faceThrough" trees.
     */
    public static final String GET_HOUSE_LIST = "api/ruxin/customer/house/list";
    public static final String CHECK_USER_AUTH = "api/doorapplication/faceThrough/checkUserAuth";
    public static final String BIND_FACE = "api/doorapplication/faceThrough/add";
    public static final String GET_FACE_HOUSE_LIST = "api/ruxin/faceThrough/houses";
    //审批人脸列表
    public static final String GET_FACE_LIST = "api/doorapplication/faceThrough/list";
    //人脸识别中心调用 校验员工权限
    public static final String FACE_APPROVAL = "api/ruxin/faceThrough/faceApproval";
    /**
     * Sits in "api/doorapplication/faceThrough/" beside BIND_FACE; the two differ only in the last
     * segment, "del" versus "add".
     */
    public static final String UNBIND_FACE = "api/doorapplication/faceThrough/del";
    /**
     * SEND_FACE_CODE and VALIDATE_CODE share "api/doorapplication/mobileAuth/" and form the only
     * pair under that tree.
     */
    public static final String SEND_FACE_CODE = "api/doorapplication/mobileAuth/getAuthCode";
    public static final String VALIDATE_CODE = "api/doorapplication/mobileAuth/validateCode";
    /**
     * FACE_UPLOAD sits under "pic/", while FAMILY_FACE_UPLOAD below sits under "familymember/", so
     * the two uploads reach different trees of "api/doorapplication/".
     */
    public static final String FACE_UPLOAD = "api/doorapplication/pic/validatefaceandupload";
    public static final String FAMILY_FACE_UPLOAD = "api/doorapplication/familymember/uploadFacePic";
    //发送业主认证验证码
    public static final String SEND_OWNER_CODE = "api/ruxin/owner/sendownerauthcode";
    /**
     * Shares "api/ruxin/owner/" with SEND_OWNER_CODE. The last segments are lower case except
     * SHOW_OWNER_APPROVAL's mixed-case one, so copy each segment exactly when moving it.
     */
    public static final String SELECT_ROOM_INFO = "api/ruxin/owner/selectroominfo";
    public static final String SELELCT_BUILDING_INFO = "api/ruxin/owner/selectbuildinginfo";
    public static final String SHOW_OWNER_APPROVAL = "api/ruxin/owner/showOwnerApproval";
    //人脸识别回调接口
    public static final String UPDATE_FACE = "api/doorapplication/faceThrough/update";
    /********************************* RUXIN NET END ********************************/
    /********************************* 首页 START ********************************/
    public static final String GET_HOME_APPLET = "/apply/property/town/new";
    /**
     * The home entries mix forms. GET_HOME_APPLET and the recommendation, background and banner
     * entries begin with "/"; the "api/ruxin/" entries begin without a slash;
     * HOMEPAGE_INDEX_ACTIVITY begins with "/api/".
     */
    public static final String SMART_GET_HOMEPAGE = "api/ruxin/smartservice/index";
    public static final String HOMEPAGE_APPS = "api/ruxin/index/apps";
    public static final String HOMEPAGE_INDEX_ALL = "api/ruxin/index/all";
    public static final String HOMEPAGE_INDEX_SHOPS = "api/ruxin/index/shops";
    public static final String HOMEPAGE_INDEX_ACTIVITY = "/api/app/association/home/queryHomePostList";
    /**
     * This is the HOMEPAGE_APPS path with "/more" appended, so renaming the "apps" segment means
     * editing both values.
     */
    public static final String GET_APPLET_LIST = "api/ruxin/index/apps/more";
    public static final String SAVE_APPLET = "api/ruxin/apps/manage/home/save";
    public static final String GET_PROJECT_LIST = "api/ruxin/index/projects";
    public static final String UPDATE_DEFAULT_PROJECT = "api/ruxin/customer/project/default";
    /**
     * Ends with "/", the only value in this class that does, so text joined after it lands in a
     * new path segment without adding its own separator.
     */
    public static final String RECOMMENDATION_APP_WIDGET = "/recommendation/town/app/list/by/condition/";
    public static final String RECOMMENDATION_TAB = "/recommendation/town/getTabList";
    public static final String QUERY_APP_BACKGROUND = "/background/app";
    public static final String QUERY_APP_BANNER = "/baseConfig/app/banner";

    /**
     * Stands apart from the block above but still falls inside the home section markers.
     */
    public static final String GET_RUXIN_CIRCLE = "/indexPostings/list";

    /********************************* 首页 END ********************************/
    /********************************* 我 START ********************************/
    //添加推送用户别名
    public static final String SET_ALIAS = "api/ruxin/jpush/setAlias";
    /**
     * Shares its tree with SET_ALIAS and differs only in the verb of the last segment, "delete"
     * versus "set".
     */
    public static final String DELETE_ALIAS = "api/ruxin/jpush/deleteAlias";
    //更新渡渡鸟用户信息
    public static final String DOOR_CUSTOMER = "api/doorapplication/user";
    //查询保修详情列表
    public static final String REPAIR_ORDER = "api/ruxin/repair/order/list";
    //查询用户信息
    public static final String CUSTOMER = "api/application/user";
    //更新默认房产
    public static final String UPDATE_DEFAULT_HOUSE = "api/ruxin/customer/house/update/default";
    /**
     * The path lies in the "api/application/reportrepair/" tree, which no other entry here uses.
     */
    public static final String UPLOAD_POTRAIT = "api/application/reportrepair/uploadPic";
    //查询关注列表
    public static final String QUERY_FOLLOW_LIST = "api/ruxin/customer/shop/follower/list";
    /**
     * Begins with "/api/fair/", a tree used by no other value, while QUERY_FOLLOW_LIST above stays
     * under "api/ruxin/customer/shop/".
     */
    public static final String FOLLOW_SHOP = "/api/fair/fair/center/h5/shop/follower";
    //删除房产成员
    public static final String REMOVE_MEMBER = "api/ruxin/customer/house/removeMember";
    /**
     * SKIP_COMPLETE and CUSTOMER_COMPLETE both sit directly under "api/ruxin/customer/", and only
     * their last segments differ.
     */
    public static final String SKIP_COMPLETE = "api/ruxin/customer/skipComplete";
    public static final String CUSTOMER_COMPLETE = "api/ruxin/customer/complete";
    public static final String SEND_CUSTOMER_COUPONS = "api/ruxin/customercoupons/sendCustomerCoupons";
    //广告余量
    public static final String QUERY_ADV = "/platform/query";

    /*******************************start 首页 ********************************/
    //获取首页banner
    public static final String QUERY_HOME_BANER = "api/ruxin/banner/index";
    //获取首页公告信息
    public static final String GET_ANNOUNCEMENT = "/app/announcement/town";
    //保存公告已读
    public static final String SAVE_READ = "/app/announcement/saveRead";
    /*******************************END 首页 ********************************/

    /*==============快捷报事报修==================*/
    //查询报事报修家庭成员列表
    public static final String GET_GUARD_LIST = "api/ruxin/member/guard/queryAllGuards";

    //移除token
    public static final String AUTH_REMOVE = "api/auth/authentication/removeToken";
    //查询消息数量
    public static final String QUERY_MESSAGE_COUNT = "/msgrecord/terminalid/130";
    /**
     * Placed in the personal section but under the same "faceThrough" tree as the face entries
     * earlier in the class.
     */
    public static final String QUERY_FACE_LIST = "api/doorapplication/faceThrough/queryHomePage";

    /********************************* 我 END ********************************/
    /********************************* 社区活动 START ********************************/
    //创建社区活动
    public static final String UPSET_ACTIVITY = "/api/app/activity/upsert";
    /**
     * REMOVE_ACT and the two getters after it share "/api/app/activity/" with UPSET_ACTIVITY
     * above.
     */
    public static final String REMOVE_ACT = "/api/app/activity/removeActivity";
    public static final String GET_ACTIVITY_LIST = "/api/app/activity/getActivityList";
    public static final String GET_ACT_SHARE_INFO = "/api/app/activity/getActivityShareInfo";

    /*********************** 晒足迹 ***********************/
    //帖子列表排序查询
    public static final String QUERY_POST_LIST = "/api/app/association/post/queryPostList";
    //帖子详情
    public static final String QUERY_POST_BY_ID = "/api/app/association/post/queryPostById";
    //帖子创建
    public static final String CREATE_POST = "/api/app/association/post/createPost";
    //帖子编辑
    public static final String UPDATE_POST = "/api/app/association/post/updatePost";
    //帖子删除
    public static final String REMOVE_POST = "/api/app/association/post/removePost";
    //增加帖子点赞
    public static final String INCREASE_POST_UPVOTE = "/api/app/common/increasePostUpvoteTimes";
    //减少帖子点赞
    public static final String REDUCED_POST_UPVOTE = "/api/app/common/reducePostUpvoteTimes";
    //增加帖子收藏
    public static final String INCREASE_COLLECT = "/api/app/common/increasePostCollectTimes";
    //减少帖子收藏
    public static final String REDUCE_COLLECT = "/api/app/common/reducePostCollectTimes";
    //举报帖子
    public static final String POST_REPORT = "/api/app/association/post/reportPost";
    //查看帖子分享连接
    public static final String GET_POST_SHARE_INFO = "/api/app/association/post/getPostShareInfo";

    //获取个人收藏的原贴
    public static final String QUERY_MY_COLLECTION_POST = "/api/app/association/me/queryMyCollectedPosts";
    //获取个人点赞的帖子
    public static final String QUERY_MY_UPVOTED_POST = "/api/app/association/me/queryMyUpvotedPosts";
    //获取个人参与的活动
    public static final String QUERY_MY_PARTICIPATE_ACTIVITY_LIST = "/api/app/association/me/queryMyParticipateActivityList";
    //获取个人创建的活动
    public static final String QUERY_MY_ACTIVITY_LIST = "/api/app/association/me/queryMyActivityList";
    //获取个人的贴子
    public static final String QUERY_MY_POST = "/api/app/association/me/queryMyPosts";
    //获取个人的评论
    public static final String QUERY_MY_COMMENTS = "/api/app/association/me/queryMyComments";
    //获取个人的收到的评论
    public static final String QUERY_MY_RECEIVED_COMMENTS = "/api/app/association/me/queryMyReceivedComments";
    //获取个人的群组
    public static final String QUERY_MY_GROUPS = "/api/app/association/me/queryMyGroups";
    //审核评论
    public static final String REMOVE_COMMENT = "/app/association/comment/removeComment";
    /*********************** 我家群 ***********************/
    public static final String GET_GROUP_LIST = "/api/app/association/group/querySelectedGroupList";
    /**
     * The group entries share "/api/app/association/group/", except UPDATE_FOLLOW below.
     */
    public static final String QUERY_GROUP_MEMBER_LIST = "/api/app/association/group/queryGroupMemberList";
    public static final String GET_DEFAULT_GROUP_INFO = "/api/app/association/group/getDefaultGroupInfo";
    public static final String GET_ORIG_GROUP_LIST = "/api/app/association/group/queryGroupList";
    /**
     * Begins "/app/association/" with no "/api" head, the same form as REMOVE_COMMENT above, so it
     * does not move with edits to the "/api/app/association/" prefix.
     */
    public static final String UPDATE_FOLLOW = "/app/association/group/updateFollowStatus";
    public static final String GET_GROUP_DATA = "/api/app/association/group/queryGroupInfo";

    /********************* 成长系统*****************************/
    //增长等级与权益关系列表
    public static final String GET_GROWTH_LEVEL_RIGHTS = "/growth/levelRights";
    //获取我的积分明细
    public static final String GET_SCORE_RECORD_LIST = "/score/getScoreRecordList";
    /**
     * The score entries begin with "/score/" or "/growth/", while the three ADD_POINT_ values,
     * QUERY_ALL_POINTS and CHECK_SIGNIN use "api/ruxin/points/".
     */
    public static final String IS_FIRST_IN = "/score/isFirstIn";
    //前端定时自动增长积分
    public static final String ADD_POINT_LOGIN = "api/ruxin/points/addPointsAsLogin";
    //前端定时自动增长积分
    public static final String ADD_POINT_POST = "api/ruxin/points/addPointsAsPost";
    //前端定时自动增长积分
    public static final String ADD_POINT_ACTIVITY = "api/ruxin/points/addPointsAsActivity";
    //商品兑换列表
    public static final String GET_EXCHANGE_ITEMS = "/score/getExchangeItems";
    /**
     * This path is GET_EXCHANGE_ITEMS's last segment with "Last" inserted; both live under
     * "/score/".
     */
    public static final String GET_LAST_EXCHANGE_ITEMS = "/score/getLastExchangeItems";
    public static final String GET_REPUTATION_DETAIL = "/score/getReputationDetail";
    //活跃度排行榜
    public static final String GET_REPUTATION_RECORDPAGE = "/growth/getReputationRecordPage";
    public static final String GET_MYSCORE = "/score/getMyScore";
    //查询所有用户积分情况
    public static final String QUERY_ALL_POINTS = "api/ruxin/points/queryAllPoints";
    //我的兑换列表
    public static final String GET_MY_EXCHANGE_ITEMLIST = "/score/getMyExchangeItemList";
    //签到
    public static final String CHECK_SIGNIN = "api/ruxin/points/checkSignIn";

    /*******************************start 公告中心*******************************/
    //获取推送列表
    public static final String MESSAGE_QUERAY = "api/doorapplication/familymember/guard/history";
    //推送信息跳转详情页面
    public static final String SELECT_AI_DETAIL_BY_ID = "/callhelp/selectDetailById";
    /**
     * Both entries sit under "/callhelp/", with the record query one level deeper in
     * "/callhelp/deal/".
     */
    public static final String SELECT_AI_DEAL_RECORD = "/callhelp/deal/selectDealRecord";


    /*******************************end 公告中心*******************************/
    public static final String GET_MY_CAR = "api/application/vehiclepass/myVehicles";
    /**
     * In this block the vehicle entries use "api/application/vehiclepass/" and the contact entries
     * use "api/application/safetyguard/", and the two trees alternate line by line.
     */
    public static final String GET_CONTACT_LIST = "api/application/safetyguard/query";
    public static final String DEL_CAR = "api/application/vehiclepass/deleteVehicle";
    //增加/编辑紧急联系人
    public static final String SAVE_CONTACT = "api/application/safetyguard/commit";
    public static final String ADD_CAR = "api/application/vehiclepass/addVehicle";
    //车辆通行记录
    public static final String CAR_HISTORY = "api/application/vehiclepass/traffic/records";
    /**
     * CAR_PAGE_LIST is this path plus "/page". Both sit under "/user-car", a tree separate from
     * the vehiclepass entries above.
     */
    public static final String CAR_PAGE_ADD = "/user-car";
    public static final String CAR_PAGE_LIST = "/user-car/page";

    //获取访客记录
    public static final String GET_VISITOR_LIST = "api/doorapplication/visitor/records";
    //访客授权
    public static final String ADD_VISITOR = "api/doorapplication/visitor/add";
    //查询当前用户所关联的有授权权限的房产
    public static final String OWNER_HOUSE_LIST = "api/doorapplication/visitor/ownerHouseList";
    //停车场
    public static final String GET_MY_CAR_PARKS = "api/application/vehiclepass/parkingspaces";
    //添加守护成员
    public static final String ADD_GUARD = "api/doorapplication/familymember/guard/add";
    //获取家庭成员信息
    public static final String GET_MEMBER_LIST = "api/doorapplication/familymember/guard/manage";
    //拒绝接令
    public static final String GUARD_IGNORE = "api/doorapplication/familymember/guard/ignore";
    //删除守护成员
    public static final String DEL_GUARD = "api/doorapplication/familymember/guard/delete";
    //编辑成员信息
    public static final String UPDATE_MEMBER = "api/doorapplication/familymember/guard/update";
    //联系物业
    public static final String CONTACT_AI_PROPERTY = "/callhelp/contactProperty";
    //关闭紧急求助框
    public static final String CLICK_AI_KNOWN = "/callhelp/clickKnown";


    //意见箱列表
    public static final String ADVICE_LIST = "api/application/adviceBox/list";
    //提交意见箱
    public static final String ADVICE_SUBMIT = "api/application/adviceBox/submit";

    //推送信息点赞
    public static final String UPDATE_PRAISE_STATUS = "api/ruxin/merchantsComment/praise/updateStatus";
    //查询用户点赞状态
    public static final String QUERY_PRAISE_LIST = "api/ruxin/merchantsComment/praise/list";
    //保小安查询承租车位
    public static final String GET_PARK_LIST = "/ips/parking-info/get";
    /**
     * The only parking entry here under "api/application/vehiclepass/"; the other parking paths
     * start with "/ips/".
     */
    public static final String GET_GUARD_CAR_PARKS = "api/application/vehiclepass/manage";
    //保小安承租车位
    public static final String GET_PARK_NEAR = "/ips/parking-lot/list-near";
    /**
     * CANCEL_PARK and CANCEL_QUERY share "/ips/parking-space/reservation/" and differ only in the
     * last segment.
     */
    public static final String CANCEL_PARK = "/ips/parking-space/reservation/cancel";
    public static final String CANCEL_QUERY = "/ips/parking-space/reservation/cancelQuery";

    //查询安全卫士联系人数量
    public static final String IS_BIND_CONTACT = "api/application/safetyguard/count";
    //删除联系人
    public static final String DELETE_CONTACT = "api/application/safetyguard/delete";
    //一键闪报
    public static final String ALARM = "api/application/safetyguard/call";
    //带动画的一键闪报
    public static final String SAFETY_SHAKE_JUDGE = "town/apply/check/safetyGuard";


    /**
     * Shares the "/ips/" head with the parking entries, although it is placed apart from them.
     */
    public static final String ACCOUNT_LOGIN = "/ips/account/login";

    /********************************* 新版积分商城 *******************************/
    public static final String COUNT_ALL_USER = "/activityInfo/countAllUser";
    /**
     * The activity entries split between "/activityInfo/" and "/activityType/"; COUNT_ALL_USER and
     * GET_ACTIVITYINFO_GETLIST share the first.
     */
    public static final String GET_ACTIVITYTYPE_ALLTYPE = "/activityType/allTypes";
    public static final String GET_ACTIVITYINFO_GETLIST = "/activityInfo/getList";
    /**
     * The two image entries share "/image/recognition/", one ending in the count check and the
     * other in "result".
     */
    public static final String IMAGE_RECOGNITION_COUNT = "/image/recognition/checkIdentityCount";
    public static final String IMAGE_RECOGNITION = "/image/recognition/result";
    /**
     * PAY_CHANNEL and PAY_INFO both begin with "/pay/" but lead into different trees below it.
     */
    public static final String PAY_CHANNEL = "/pay/channel";
    public static final String PAY_ORDER = "pay/trad/add";
    public static final String PAY_INFO = "/pay/order/info";

    /**
     * Sits under "/app/library/", a tree no other value uses.
     */
    public static final String GET_AI_MAMPPER = "/app/library/mapper";

    /**
     * Uses the leading-slash form "/api/ruxin/" of the "api/ruxin/" tree that most customer
     * entries above use without a slash.
     */
    public static final String BIND_WECHAT = "/api/ruxin/customer/bindWeixin";

}
