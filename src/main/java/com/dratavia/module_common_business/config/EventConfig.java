/*
 * Defines the string names of events passed between parts of the app. Each name is built by
 * placing a module marker directly in front of a suffix. There are three markers (common,
 * safeguard and group), and three names carry no marker. Each name is a constant expression, so
 * the joining happens at compile time and the resulting string is copied into every class that
 * uses it.
 */
package com.dratavia.module_common_business.config;

public class EventConfig {

    /**
     * No separator is inserted, so COMMON_LOGIN is "commonlogin" and COMMON_REFRESH_HOME is
     * "commonrefresh_home". Events are told apart only by the whole joined string, so a new suffix
     * must not produce a name equal to an existing one.
     */
    public static final String MODULE_COMMON_PREFIX = "common";
    public static final String COMMON_WEB_PAGE_FINISHED = MODULE_COMMON_PREFIX + "web_load_finished";
    /**
     * ENABLE_BACKPRESS and DISABLE_BACKPRESS differ only in their leading "en" or "dis", so
     * handlers must compare the full name rather than a part of it.
     */
    public static final String ENABLE_BACKPRESS = MODULE_COMMON_PREFIX + "enable_backpress";
    public static final String DISABLE_BACKPRESS = MODULE_COMMON_PREFIX + "disable_backpress";
    public static final String COMMON_CHOOSE_PROJECT = MODULE_COMMON_PREFIX + "choose_project";
    public static final String COMMON_CHOOSE_APPLET = MODULE_COMMON_PREFIX + "choose_applet";
    public static final String COMMON_MORE_SHOPS = MODULE_COMMON_PREFIX + "more_shops";
    public static final String COMMON_MORE_ACTIVITY = MODULE_COMMON_PREFIX + "more_activity";
    public static final String COMMON_MORE_POST = MODULE_COMMON_PREFIX + "more_post";
    public static final String COMMON_MORE_ACTIVITY_SWITCH = MODULE_COMMON_PREFIX + "more_activity_switch";
    public static final String COMMON_MORE_POST_SWITCH = MODULE_COMMON_PREFIX + "more_post_switch";
    public static final String COMMON_SAVE_APPLET = MODULE_COMMON_PREFIX + "save_applet";
    public static final String COMMON_HIDE_TAB = MODULE_COMMON_PREFIX + "hide_tab";
    public static final String COMMON_SHOW_TAB = MODULE_COMMON_PREFIX + "show_tab";
    public static final String COMMON_CHOOSE_PROJECT_SUCCESS = MODULE_COMMON_PREFIX + "choose_projectchoose_project_success";
    public static final String COMMON_CHECK_GIFT = MODULE_COMMON_PREFIX + "check_gift";
    public static final String COMMON_DOWNLOAD_APK = MODULE_COMMON_PREFIX + "download_apk";
    public static final String COMMON_SHOW_DIALOG = MODULE_COMMON_PREFIX + "show_dialog";
    public static final String COMMON_WEB_FROM_PUSH = MODULE_COMMON_PREFIX + "from_push";
    public static final String COMMON_COMMON_SHARE_DIALOG_ITEM_CLICK = MODULE_COMMON_PREFIX + "share_dialog_item_click";
    public static final String COMMON_REFRESH_HOME = MODULE_COMMON_PREFIX + "refresh_home";
    public static final String COMMON_OPEN_SECOND_MINIAPP = MODULE_COMMON_PREFIX + "open_second_miniapp";
    /**
     * A field with the same name in ApiConfig holds a request path. This one is
     * "commonquery_message_count", so the class named in the import or qualified reference decides
     * which string is read.
     */
    public static final String QUERY_MESSAGE_COUNT = MODULE_COMMON_PREFIX + "query_message_count";
    public static final String COMMON_REFRESH_UNREAD = MODULE_COMMON_PREFIX + "refresh_unread";
    public static final String COMMON_REFRESH_TOKEN = MODULE_COMMON_PREFIX + "refresh_token";
    public static final String COMMON_COMPLETE_INFO = MODULE_COMMON_PREFIX + "complete_info";
    public static final String COMMON_MESSAGE_SAVE_READ = MODULE_COMMON_PREFIX + "save_msg_read";
    public static final String QUERY_REFRESH_APPLET = MODULE_COMMON_PREFIX + "query_refresh_applet";
    public static final String COMMON_EVENT_CHOOSE_PHOTO = MODULE_COMMON_PREFIX + "choosePhoto";
    public static final String JPUSH_RECEIVE = MODULE_COMMON_PREFIX + "jpush_receive";
    public static final String COMMON_WEB_VIRTUAL_HOLDER_DESTROYED = MODULE_COMMON_PREFIX + "web_holder_destroyed";
    public static final String COMMON_EVENT_CLOSE_AI_TIPS = MODULE_COMMON_PREFIX + "close_ai_tips";
    public static final String COMMON_LOGIN = MODULE_COMMON_PREFIX + "login";
    public static final String COMMON_LOGOUT = MODULE_COMMON_PREFIX + "logout";
    /**
     * The suffix is upper case while its neighbours are lower case, giving
     * "commonGET_RUXIN_TOKEN". String equality in Java is case-sensitive, so senders and receivers
     * should use this constant rather than retyping the text.
     */
    public static final String GET_RUXIN_TOKEN = MODULE_COMMON_PREFIX + "GET_RUXIN_TOKEN";
    /**
     * The three AI_TTS_ names differ only in their last word (begin, input, completed);
     * COMMON_EVENT_AI_RESULT below adds a fourth, "commonai_result".
     */
    public static final String AI_TTS_BEGIN = MODULE_COMMON_PREFIX + "ai_begin";
    public static final String AI_TTS_INPUT = MODULE_COMMON_PREFIX + "ai_input";
    public static final String AI_TTS_COMPLETED = MODULE_COMMON_PREFIX + "ai_completed";
    public static final String COMMON_EVENT_AI_RESULT = MODULE_COMMON_PREFIX + "ai_result";
    public static final String COMMON_WEB_INIT_SUCCESS = MODULE_COMMON_PREFIX + "web_init_success";
    public static final String AUTH_COMMON_EVENT = MODULE_COMMON_PREFIX + "auth_event";
    public static final String ADD_ROOM_MEMBER = MODULE_COMMON_PREFIX + "add_room_member";
    public static final String REFRESH_ROOM_MEMBER = MODULE_COMMON_PREFIX + "refresh_room_member";
    public static final String DELETE_ROOM_MEMBER = MODULE_COMMON_PREFIX + "delete_room_member";
    public static final String COMMON_HIDE_TITLE_BAR = MODULE_COMMON_PREFIX + "hide_title_bar";
    public static final String COMMON_JUMP_PROJECT_LIST = MODULE_COMMON_PREFIX + "jump_project";
    public static final String COMMON_CHOOSE_REFRESH_TAB = MODULE_COMMON_PREFIX + "refresh_tab";
    public static final String FINISH_VERIFY = MODULE_COMMON_PREFIX + "finish_verify";
    public static final String COMMON_JUMP_APPLET = MODULE_COMMON_PREFIX + "jump_applet";
    public static final String COMMON_THUNDER_LOAD = MODULE_COMMON_PREFIX + "thunder_load";
    /**
     * 微信支付成功
     */
    public static final String WECHAT_PAY_SUCCESS = "wechat_pay_success";
    /**
     * This name and WECHAT_PAY_SUCCESS above carry no module marker, so their full values are
     * exactly the literals shown.
     */
    public static final String WECHAT_AUTH_SUCCESS = "wechat_auth_success";

    /**
     * The safeguard marker. Every name from here through SAFEGUARD_REFRESH_HOME, including the
     * FACE_ and SFAGUARD_ ones, is built on it; for example, SAFEGUARD_ADD_PLATE is this marker
     * followed by "add_car".
     */
    public static final String MODULE_SAFEGUARD_PREFIX = "safeguawrd";
    public static final String SAFEGUARD_FACE_OWNER_AUTH = MODULE_SAFEGUARD_PREFIX + "face_owner_auth";
    public static final String SFAGUARD_OWNER_AUTH = MODULE_SAFEGUARD_PREFIX + "owner_auth";
    public static final String SFAGUARD_CHOOSE_MEMBER = MODULE_SAFEGUARD_PREFIX + "choose_member";
    public static final String FACE_CROP_FACE_SUCCESS = MODULE_SAFEGUARD_PREFIX + "face_crop_face_success";
    public static final String FACE_LIST_ITEM_CLICK = MODULE_SAFEGUARD_PREFIX + "face_list_item_click";
    public static final String FACE_LIST_ITEM_LONG_CLICK = MODULE_SAFEGUARD_PREFIX + "face_list_item_long_click";
    public static final String SAFEGUARD_ADD_CONTACT_SUCESS = MODULE_SAFEGUARD_PREFIX + "add_contact_success";
    public static final String SAFEGUARD_ADD_PLATE = MODULE_SAFEGUARD_PREFIX + "add_car";
    public static final String SAFEGUARD_ADD_MEMBER = MODULE_SAFEGUARD_PREFIX + "add_member";
    public static final String SAFEGUARD_ADD_RELATION = MODULE_SAFEGUARD_PREFIX + "add_relation";
    public static final String SAFEGUARD_UPDATE_TALKBACK_STATUS = MODULE_SAFEGUARD_PREFIX + "update_safeguard_talkback_status";
    public static final String SAFEGUARD_GUARD_DIALOG = MODULE_SAFEGUARD_PREFIX + "guard_dialog";
    /**
     * Shares the suffix "refresh_home" with COMMON_REFRESH_HOME, so only the marker keeps these
     * two events apart.
     */
    public static final String SAFEGUARD_REFRESH_HOME = MODULE_SAFEGUARD_PREFIX + "refresh_home";

    /**
     * The group marker; for example, CHOOSE_GROUP becomes "groupchoose_group".
     */
    public static final String MODULE_GROUP_PREFIX = "group";
    public static final String CHOOSE_GROUP = MODULE_GROUP_PREFIX + "choose_group";
    /**
     * Placed among the group names but built on the common marker, so its value is
     * "commonopen_native_mini_app" and it belongs with the common events.
     */
    public static final String COMMON_OPEN_NATIVE_MINI_APP = MODULE_COMMON_PREFIX + "open_native_mini_app";
    public static final String INCREASE_COLLECT_ARTICLE = MODULE_GROUP_PREFIX + "increase_collect_article";
    public static final String REDUCE_COLLECT_ASRTICLE = MODULE_GROUP_PREFIX + "reduce_collect_article";
    public static final String POST_DELETE = MODULE_GROUP_PREFIX + "post_delete";
    public static final String POST_REPORT = MODULE_GROUP_PREFIX + "post_report";
    /**
     * The suffix repeats the word of the marker, so the value is "groupgroup_edit".
     */
    public static final String EDIT_ARTICLE = MODULE_GROUP_PREFIX + "group_edit";
    public static final String DELETE_ACT_SUCCESS = MODULE_GROUP_PREFIX + "delete_act_success";
    public static final String SHARE_CALLBACK_SUCCESS = MODULE_GROUP_PREFIX + "share_callback_success";
    public static final String SHARE_SUCCESS = MODULE_GROUP_PREFIX + "share_success";
    /**
     * Carries no marker, so its value is the bare literal, unlike the group names just above it.
     */
    public static final String RUXIN_LOAD_MORE = "ruxin_load_more";
}
