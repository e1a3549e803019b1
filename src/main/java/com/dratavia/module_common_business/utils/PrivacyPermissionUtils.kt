/*
 * Gates a permission-backed feature behind two consents: the app-wide privacy agreement read from
 * user data under "is_privacy_accept", and a per-feature flag stored as a boolean under the
 * caller's code. showPrivacyPermission checks the privacy agreement first. If it is missing, the
 * method shows the agreement dialog with clickable policy links and reports the answer only as a
 * "judgePrivacy" event on RxBusHelper, calling neither callback. If the agreement exists but the
 * feature flag is unset, it shows a second confirmation dialog whose text comes from
 * getPermissionDesc. When both are set, it calls next at once.
 */
package com.dratavia.module_common_business.utils

import android.content.Context
import android.graphics.Color
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.TextView

import com.dratavia.commonlib.utils.GsonUtils
import com.dratavia.module_common_business.R
import com.dratavia.module_common_business.UserInfoHelper
import com.dratavia.module_common_business.view.PrivacyDialog
import com.dratavia.platform.eventbus.RxBusHelper
import com.dratavia.platform.eventbus.entities.BaseEvent
import com.dratavia.platform.router.NavRouter

import java.util.HashMap

/**
 * Holds no state between calls; each call reads storage afresh and builds new dialogs.
 */
object PrivacyPermissionUtils {
    /**
     * fail runs only when the user refuses the per-feature dialog. next runs only when both
     * consents already exist or when the user accepts the per-feature dialog. Answering the
     * privacy dialog triggers neither, so a caller waiting on that answer has to listen for the
     * posted event.
     */
    fun showPrivacyPermission(
        code: String,
        mContext: Context,
        fail: () -> Unit,
        next: () -> Unit
    ) {
        // Per-feature consent for this code. The confirmation dialog below is the only place this
        // method sets it to true.
        val isAgreeFunc = UserInfoHelper.getBoolean(code)

        // A missing or null stored value counts as not accepted, so a first run always goes to the
        // privacy dialog.
        val isPrivacyAccpet = UserInfoHelper.getUserData("is_privacy_accept", Boolean::class.java) ?: false

        if (!isPrivacyAccpet) {

            // One event object is shared by both buttons; whichever button is pressed writes
            // sdkInit into its params map before posting it.
            val event = BaseEvent.withType("judgePrivacy")
            event.params = HashMap()
            val txt = mContext.getString(R.string.permission_privacy_content)
            val dialog = PrivacyDialog.Builder(mContext)
                .setLayoutId(R.layout.dialog_privacy_accept)
                .setOnCancelListener("不同意", object : PrivacyDialog.OnCancelListener{
                    override fun onCancel() {

                        // Refusal posts sdkInit=false and does not touch is_privacy_accept, so the
                        // next call shows this dialog again.
                        event.params["sdkInit"] = false
                        RxBusHelper.post(event)

                        // 记录拒绝时间
                        UserInfoHelper.putUserData("LAST_REFUSE", System.currentTimeMillis())
                    }
                })
                .setOnEnsureListener("同意并继续", object : PrivacyDialog.OnEnsureListener{
                    override fun onEnsure() {
                        // Acceptance only posts sdkInit=true; is_privacy_accept is not written
                        // here, so the next call still shows this dialog unless something reacting
                        // to the event stores it.
                        event.params["sdkInit"] = true
                        RxBusHelper.post(event)
                    }
                })
                .build()


            // Styling runs in the view-creation callback, once the dialog layout that holds
            // R.id.txt_agreement has been created.
            dialog.setmOndialogCreateViewListener(object : PrivacyDialog.OnDialogCreatViewListener{
                override fun onCreate() {

                    val spBuilder = SpannableStringBuilder()
                    spBuilder.append(txt)
                    // Five separate colour spans are needed because one span instance can mark
                    // only one range of a Spannable; setting the same instance again moves it.
                    val foregroundColorSpan = ForegroundColorSpan(Color.parseColor("#4984F2"))
                    val foregroundPrivacyColorSpan = ForegroundColorSpan(Color.parseColor("#4984F2"))
                    val foregroundChildColorSpan = ForegroundColorSpan(Color.parseColor("#4984F2"))
                    val foregroundInfoColorSpan = ForegroundColorSpan(Color.parseColor("#4984F2"))
                    val foregroundThirdPartColorSpan = ForegroundColorSpan(Color.parseColor("#4984F2"))

                    // The five ClickableSpans differ only in the url. Each wraps its url in a
                    // one-entry map, serialises it to JSON with GsonUtils and passes it as
                    // EXTRA_PARAMS to the /gt/link route.
                    val clickSpan = object : ClickableSpan() {
                        override fun onClick(view: View) {
                            val params = HashMap<String, String>()
                            params["url"] = "https://portal.example/app-H5/userDeal?terminalId=130"
                            NavRouter.getInstance().withString("EXTRA_PARAMS", GsonUtils.toJson(params))
                                .toUri(mContext, "/gt/link")
                        }

                        // Not calling super skips the default link colour and underline, so the
                        // ForegroundColorSpan sets the colour and no underline is drawn.
                        override fun updateDrawState(ds: TextPaint) {
                            ds.isUnderlineText = false
                        }
                    }

                    val clickPrivacySpan = object : ClickableSpan() {
                        override fun onClick(view: View) {
                            val params = HashMap<String, String>()
                            params["url"] = "https://portal.example/app-H5/userPrivacy?terminalId=130"
                            NavRouter.getInstance().withString("EXTRA_PARAMS", GsonUtils.toJson(params))
                                .toUri(mContext, "/gt/link")
                        }

                        override fun updateDrawState(ds: TextPaint) {
                            ds.isUnderlineText = false
                        }
                    }

                    val clickChildSpan = object : ClickableSpan() {
                        override fun onClick(view: View) {
                            val params = HashMap<String, String>()
                            params["url"] = "https://miniapp.example/open-miniApp/app_child"
                            NavRouter.getInstance().withString("EXTRA_PARAMS", GsonUtils.toJson(params))
                                .toUri(mContext, "/gt/link")
                        }

                        override fun updateDrawState(ds: TextPaint) {
                            ds.isUnderlineText = false
                        }
                    }

                    val clickInfoSpan = object : ClickableSpan() {
                        override fun onClick(view: View) {
                            val params = HashMap<String, String>()
                            params["url"] = "https://miniapp.example/open-miniApp/app_person"
                            NavRouter.getInstance().withString("EXTRA_PARAMS", GsonUtils.toJson(params))
                                .toUri(mContext, "/gt/link")
                        }

                        override fun updateDrawState(ds: TextPaint) {
                            ds.isUnderlineText = false
                        }
                    }

                    val clickThirdPartSpan = object : ClickableSpan() {
                        override fun onClick(view: View) {
                            val params = HashMap<String, String>()
                            params["url"] = "https://miniapp.example/open-miniApp/app_share"
                            NavRouter.getInstance().withString("EXTRA_PARAMS", GsonUtils.toJson(params))
                                .toUri(mContext, "/gt/link")
                        }

                        override fun updateDrawState(ds: TextPaint) {
                            ds.isUnderlineText = false
                        }
                    }
                    // Offsets are fixed character positions in
                    // R.string.permission_privacy_content. The start is inclusive and the end
                    // exclusive, so 60..68 colours 8 characters and leaves character 68 plain
                    // before the next range starts at 69. If that text is edited, these ranges
                    // must move with it. An end past the text length makes setSpan throw.
                    spBuilder.setSpan(foregroundColorSpan, 60, 68, Spanned.SPAN_INCLUSIVE_INCLUSIVE)
                    spBuilder.setSpan(
                        foregroundPrivacyColorSpan,
                        69, 75,
                        Spanned.SPAN_INCLUSIVE_INCLUSIVE
                    )
                    spBuilder.setSpan(
                        foregroundChildColorSpan,
                        76, 94,
                        Spanned.SPAN_INCLUSIVE_INCLUSIVE
                    )
                    spBuilder.setSpan(
                        foregroundInfoColorSpan,
                        95, 105,
                        Spanned.SPAN_INCLUSIVE_INCLUSIVE
                    )
                    spBuilder.setSpan(
                        foregroundThirdPartColorSpan,
                        106, 114,
                        Spanned.SPAN_INCLUSIVE_INCLUSIVE
                    )
                    // Click ranges repeat the colour ranges exactly, so only the coloured text
                    // responds to taps.
                    spBuilder.setSpan(clickSpan, 60, 68, Spanned.SPAN_INCLUSIVE_INCLUSIVE)
                    spBuilder.setSpan(clickPrivacySpan, 69, 75, Spanned.SPAN_INCLUSIVE_INCLUSIVE)
                    spBuilder.setSpan(clickChildSpan, 76, 94, Spanned.SPAN_INCLUSIVE_INCLUSIVE)
                    spBuilder.setSpan(clickInfoSpan, 95, 105, Spanned.SPAN_INCLUSIVE_INCLUSIVE)
                    spBuilder.setSpan(clickThirdPartSpan, 106, 114, Spanned.SPAN_INCLUSIVE_INCLUSIVE)
                    dialog.findViewById<TextView>(R.id.txt_agreement).text = spBuilder
                    // Without LinkMovementMethod a TextView does not deliver taps to
                    // ClickableSpans, and the links would only be coloured.
                    dialog.findViewById<TextView>(R.id.txt_agreement).movementMethod = LinkMovementMethod.getInstance()
                }
            })
            dialog.show()
        } else {
            // The privacy agreement is already accepted; a code confirmed before proceeds with no
            // dialog.
            if (isAgreeFunc) {
                next()
            } else {
                //如果已经同意了隐私政策了，在此之外的都要做二次确认。
                val dialog = PrivacyDialog.Builder(mContext)
                    .setLayoutId(R.layout.dialog_privacy_accept)
                    .setOnCancelListener("不同意", object : PrivacyDialog.OnCancelListener{
                        override fun onCancel() {
                            // Refusal stores nothing, so the next call with the same code shows
                            // this confirmation again.
                            fail()
                        }
                    })
                    .setOnEnsureListener("同意并继续", object : PrivacyDialog.OnEnsureListener{
                        override fun onEnsure() {
                            // The flag is stored before next runs, so a later call with this code
                            // skips the dialog.
                            UserInfoHelper.putBoolean(code, true)
                            next()
                        }
                    })
                    .build()

                dialog.setmOndialogCreateViewListener(object : PrivacyDialog.OnDialogCreatViewListener{
                    override fun onCreate() {
                        // This dialog shows plain text with no links, built only from the code.
                        dialog.findViewById<TextView>(R.id.txt_agreement).text = getPermissionDesc(code)
                    }
                })

                dialog.show()
            }
        }
    }


    /**
     * 获取权限说明文案
     */
    fun getPermissionDesc(code: String): String {
        // The feature text is picked by prefix first, then by exact code. An unlisted suffix falls
        // to its group's else entry; for example, "camera_9" gets the camera fallback. Codes with
        // no known prefix get an empty string, and so does "location_1".
        val func: String = when {
            code.startsWith("camera") -> {
                when (code) {
                    "camera_0" -> {
                        "上传照片以进行评论回复"
                    }
                    "camera_1" -> {
                        "打开相机，以进行二维码扫描，并解析二维码中的数据"
                    }
                    "camera_2" -> {
                        "上传照片以进行头像更换"
                    }
                    "camera_3" -> {
                        "上传照片以进行房产认证"
                    }
                    "camera_4" -> {
                        "上传照片以进行意见反馈"
                    }
                    else -> {
                        "上传图片评论以进行回复"
                    }
                }
            }
            code.startsWith("location") -> {
                when (code) {
                    "location_0" -> {
                        "获取定位，以展示当前您所在的项目信息"
                    }
                    "location_1" -> {
                        ""
                    }
                    else -> {
                        "获取定位，以展示当前您所在的项目信息"
                    }
                }
            }
            code.startsWith("storage") -> {
                when (code) {
                    "storage_0" -> {
                        "获取文件存储权限，以上传照片以进行评论回复"
                    }
                    "storage_1" -> {
                        "获取文件存储权限，以进行二维码扫描，并解析二维码中的数据"
                    }
                    "storage_2" -> {
                        "获取文件存储权限,以上传照片进行头像更换"
                    }
                    "storage_3" -> {
                        "获取文件存储权限，以上传照片进行房产认证"
                    }
                    "storage_4" -> {
                        "获取文件存储权限，以上传照片进行意见反馈"
                    }
                    else -> {
                        "获取文件存储权限，以上传照片进行评论回复"
                    }
                }
            }
            else -> {
                ""
            }
        }
        // Uses the same prefixes, but any code that is neither camera nor storage gets the
        // location name. That includes codes with no known prefix, whose feature text is empty.
        val funcName = when {
            code.startsWith("camera") -> {
                "相机权限"
            }
            code.startsWith("storage") -> {
                "文件存储权限"
            }
            else -> {
                "定位权限"
            }
        }
        // Three newline-separated parts: a sentence naming the permission, the feature text, then
        // fixed text about refusal and revoking. An empty func leaves a blank line in the middle.
        // For example, "storage_2" combines the storage name with its storage_2 entry.
        return "在使用过程中，本应用需要访问$funcName，用于以下功能：\n$func\n" +
            "如果不同意调用以上功能，将导致该功能无法正常使用。但不影响使用本应用的基本功能。\n" +
            "你可以随时前往\"设置\">\"权限管理\"，选择关闭以上权限调用以撤回你的同意"
    }
}
