/*
 * Static key-value store for the user's session data. It is backed by a PreferencesHelper named
 * after the application id plus .user, which init must create before any other call. Objects and
 * lists are saved as JSON strings, while strings, booleans and ints are stored directly. Getters
 * return "", false, 0, null or an empty list when a key is absent. Login state is read from the
 * access token: logout blanks it and the other token and removes the auth headers from the network
 * manager, after which isLogin reports false.
 */
package com.dratavia.module_common_business;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.dratavia.basiclib.sphelper.PreferencesHelper;
import com.dratavia.commonlib.utils.GsonUtils;
import com.dratavia.commonservice.network.GTNetworkManager;

import java.util.ArrayList;
import java.util.List;

public class UserInfoHelper {

    public static final String USER_ID = "user_id"; //会员唯一id

    public static final String CHENGDAO_TOKEN = "chengdao_token"; //成岛系统token
    public static final String ACCESS_TOKEN = "access_token";
    public static final String REFRESH_TOKEN = "refresh_token";


    public static final String PROJECT_ID ="projectId";
    public static final String PROJECT_NAME ="projectName";

    public static final String MY_PLATE ="myPlate";
    public static final String IS_PRIVACY_ACCEPT = "is_privacy_accept"; //用户是否同意隐私政策
    public static final String VERI_FACE ="variFace"; //人脸
    public static final String IS_OPEN_AI ="is_first_ai"; //AI


    public static final String USUAL_PHONE = "usual_phone"; //手机号



    /**
     * Null until init runs; every accessor dereferences it.
     */
    private static PreferencesHelper helper;

    public static void init(Context context, String applicaitonId) {
        helper = PreferencesHelper.getHelper(applicaitonId + ".user", context);
    }
    public static synchronized void remove(String key){
    }

    public static synchronized void putUserData(String key, Object o) {
        //持久化存储
        String jsonStr = GsonUtils.toJson(o);//将o转化为jsonstr
        helper.put(key, jsonStr);
    }
    public static <T> void putDataList(String key, List<T> datalist) {
        // A null or empty list is not saved, so any previous value under the key stays.
        if (null == datalist || datalist.size() <= 0)
            return;
        Gson gson = new Gson();
        //转换成json数据，再保存
        String strJson = gson.toJson(datalist);
        helper.put(key, strJson);
    }
    public static <T> List<T> getDataList(String tag, Class<T> clazz) {
        List<T> datalist = new ArrayList<T>();
        // A missing or empty value yields an empty list instead of null.
        String strJson = helper.getString(tag, null);
        if (TextUtils.isEmpty(strJson)) {
            return datalist;
        }

        return GsonUtils.fromJsonArray(strJson,clazz);
    }

    /**
     * 清空token并移除请求头
     */
    public static synchronized void logout() {
        // Writes empty strings rather than removing keys, which isLogin treats as logged out;
        // REFRESH_TOKEN is left as it is.
        helper.put(ACCESS_TOKEN, "");
        helper.put(CHENGDAO_TOKEN, "");
        GTNetworkManager.getInstance().removeHeader("Authorization");
        GTNetworkManager.getInstance().removeHeader("X-Token");
    }

    public static synchronized <T> T getUserData(String key, Class<T> tClass) {
        if (TextUtils.isEmpty(key)) {
            return null;
        }
        // Reads the JSON string written by putUserData and parses it into tClass.
        String jsonStr = helper.getString(key);

        if (TextUtils.isEmpty(jsonStr)) {
            return null;
        }

        T o = GsonUtils.fromJson2(jsonStr, tClass);
        return o;
    }

    public static boolean isLogin() {
        // True only when ACCESS_TOKEN is present and non-empty.
        return !TextUtils.isEmpty(getString(ACCESS_TOKEN));
    }

    /**
     * 通过key缓存获取数据 String类型
     * @param key 缓存key
     */
    public static synchronized String getString(String key){
        // Absent and empty values both come back as "", never null.
        if (!helper.contains(key))
            return "";
        String value = helper.getString(key);
        if (TextUtils.isEmpty(value)) {
            return "";
        }
        return value;
    }

    /**
     * 通过key缓存获取数据 boolean类型
     * @param key 缓存key
     */
    public static synchronized boolean getBoolean(String key){
        // Checks contains first, so an absent key returns false without being read.
        if (!helper.contains(key))
            return false;
        boolean value = helper.getBoolean(key,false);

        return value;
    }

    /**
     * 通过key缓存存储数据 int类型
     * @param key 缓存key
     */
    public static synchronized void putInteger(String key, int value){
        helper.put(key,value);
    }

    /**
     * 通过key缓存获取数据 int类型
     * @param key 缓存key
     */
    public static synchronized int getInteger(String key){
        if (!helper.contains(key))
            return 0;
        int value = helper.getInt(key,0);
        return value;
    }

    /**
     * 存string
     */
    public static synchronized void putString(String key, String value) {
        helper.put(key, value);
    }

    public static synchronized void putBoolean(String key, boolean value){
        helper.put(key, value);
    }

    public static int getUserId(){
        // An unset user id reads as 0.
        return  getInteger(USER_ID);
    }
}
