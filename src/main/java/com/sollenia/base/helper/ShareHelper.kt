/*
 * Turns a JSON share request into a Umeng ShareAction and sends it to WeChat, either through a
 * share board or straight to one target. buildShareAction reads params["type"] to choose text,
 * link or image content. If params is null, the type is unsupported or reading a field throws, it
 * reports an invalid-params error through CallbackManager itself and returns null, so each public
 * method acts only on a non-null action. Each public method reports success on the same
 * callbackId.
 */
package com.sollenia.base.helper

import android.app.Activity

import com.google.gson.JsonObject
import com.sollenia.base.R
import com.sollenia.base.manager.CallbackManager
import com.sollenia.base.util.GsonUtil
import com.sollenia.base.util.LogUtil
import com.umeng.socialize.ShareAction
import com.umeng.socialize.UMShareListener
import com.umeng.socialize.bean.SHARE_MEDIA
import com.umeng.socialize.media.UMImage
import com.umeng.socialize.media.UMWeb
import com.umeng.socialize.shareboard.ShareBoardConfig

object ShareHelper {

    private val TAG = ShareHelper::class.java.simpleName

    private fun buildShareAction(activity: Activity, params: JsonObject?, callbackId: Int): ShareAction? {
        if (params == null) {
            CallbackManager.errParamsInvalid(callbackId)
            return null
        }
        try {
            val action = ShareAction(activity)
            when (GsonUtil.getString(params["type"])) {
                "text" -> {
                    val content = GsonUtil.getString(params["content"])
                    action.withText(content)
                }
                "link" -> {
                    // url is read with asString directly, so a missing url throws and reaches the
                    // catch below, which reports invalid params; the other fields go through
                    // GsonUtil.getString.
                    val url = params["url"].asString
                    val title = GsonUtil.getString(params["title"])
                    val content = GsonUtil.getString(params["content"])
                    val thumb = GsonUtil.getString(params["thumb"])
                    // When thumb is empty, the bundled logo_new drawable serves as the preview
                    // image; otherwise thumb is passed to UMImage as given.
                    val image = if (thumb.isEmpty()) {
                        UMImage(activity, R.drawable.logo_new)
                    } else {
                        UMImage(activity, thumb)
                    }
                    val media = UMWeb(url, title, content, image)
                    action.withMedia(media)
                }
                "image" -> {
                    val url = params["url"].asString
                    val media = UMImage(activity, url)
                    val title = GsonUtil.getString(params["title"])
                    val content = GsonUtil.getString(params["content"])
                    action.withSubject(title).withText(content).withMedia(media)
                }
                else -> {
                    // Unsupported types report the error with a message, while the other failures
                    // use the bare form.
                    CallbackManager.errParamsInvalid(callbackId, "不支持该type")
                    return null
                }
            }
            return action
        } catch (e: Exception) {
            CallbackManager.errParamsInvalid(callbackId)
        }
        return null
    }

    fun picker(activity: Activity, params: JsonObject?, callbackId: Int) {
        val action = buildShareAction(activity, params, callbackId)
        if (action != null) {
            val config = ShareBoardConfig()
            // Styles the board: no indicator, a white background, grey title text and grey cancel
            // text.
            config.setIndicatorVisibility(false)
                    .setShareboardBackgroundColor(0xFFFFFFFF.toInt())
                    .setTitleText("分享至")
                    .setTitleTextColor(0xFF666666.toInt())
                    .setCancelButtonText("取消")
                    .setCancelButtonTextColor(0xFF999999.toInt())
            // The board offers only the three WeChat targets: friends, timeline and favorites.
            action.setDisplayList(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.WEIXIN_FAVORITE)
                    .setCallback(object : UMShareListener {
                        // Success is reported only from onResult; the other three callbacks are
                        // empty.
                        override fun onResult(platform: SHARE_MEDIA?) {
                            LogUtil.d("Share", "分享成功")
                            CallbackManager.success(callbackId)
                        }

                        override fun onCancel(platform: SHARE_MEDIA?) {}
                        override fun onStart(platform: SHARE_MEDIA?) {}
                        override fun onError(platform: SHARE_MEDIA?, error: Throwable?) {}
                    }).open(config)
        }
    }

    fun wxFriends(activity: Activity, params: JsonObject?, callbackId: Int) {
        val action = buildShareAction(activity, params, callbackId)
        if (action != null) {
            action.setPlatform(SHARE_MEDIA.WEIXIN).share()
            // Success is sent as soon as share() returns; unlike picker, no listener is set here.
            CallbackManager.success(callbackId)
        }
    }

    fun wxTimeline(activity: Activity, params: JsonObject?, callbackId: Int) {
        val action = buildShareAction(activity, params, callbackId)
        if (action != null) {
            // Same flow as wxFriends, aimed at the WeChat timeline.
            action.setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE).share()
            CallbackManager.success(callbackId)
        }
    }

    fun wxFavorite(activity: Activity, params: JsonObject?, callbackId: Int) {
        val action = buildShareAction(activity, params, callbackId)
        if (action != null) {
            action.setPlatform(SHARE_MEDIA.WEIXIN_FAVORITE).share()
            CallbackManager.success(callbackId)
        }
    }
}
