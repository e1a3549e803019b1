/*
 * Dialog callback that turns the agreement text into five coloured, clickable links. onCreate
 * copies txt into a SpannableStringBuilder, attaches colour and click spans over fixed ranges, and
 * installs the result on the dialog's txt_agreement view. Each click builds a one-entry map,
 * serialises it to JSON, and routes to "/gt/link" with it as the "EXTRA_PARAMS" extra.
 */
package com.dratavia.ideallife.activity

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
import com.dratavia.hearttown.R
import com.dratavia.module_common_business.view.PrivacyDialog
import com.dratavia.platform.router.NavRouter

/**
 * 用户协议点击事件
 */
internal class PrivacyAgreementLinksListener(
    private val activity: MainNativeActivity,
    private val txt: String,
    private val context: Context?,
    private val dialog: PrivacyDialog
) : PrivacyDialog.OnDialogCreatViewListener {

    /**
     * Gives the five agreement links in the dialog text their colour and click actions.
     */
    override fun onCreate() {

        // The builder is a mutable copy, so txt itself is never changed.
        val spBuilder = SpannableStringBuilder()
        spBuilder.append(txt)
        //设置颜色
        val foregroundColorSpan1 = ForegroundColorSpan(Color.parseColor("#4984F2"))
        //设置颜色
        val foregroundPrivacyColorSpan = ForegroundColorSpan(Color.parseColor("#4984F2"))
        //设置颜色
        val foregroundChildColorSpan = ForegroundColorSpan(Color.parseColor("#4984F2"))
        //设置颜色
        val foregroundInfoColorSpan = ForegroundColorSpan(Color.parseColor("#4984F2"))
        //设置颜色
        val foregroundThirdPartColorSpan = ForegroundColorSpan(Color.parseColor("#4984F2"))


        // The span is created as an object expression so each link can carry its own target.
        val clickSpan1 = object : ClickableSpan() {
            override fun onClick(widget: View) {
                // A fresh map is built on every click. Its only key is "url", so the routed screen
                // receives a one-field JSON object.
                val params: MutableMap<String, String> = HashMap()
                // This span routes with the nullable context, while the other four use the
                // activity.
                params["url"] = "https://smart.portal.example/ruxin-H5/userDeal?terminalId=130"
                NavRouter.getInstance().withString("EXTRA_PARAMS", GsonUtils.toJson(params))
                    .toUri(context, "/gt/link")
            }

            // Removing the underline leaves the colour span as the only sign that the text is a
            // link.
            override fun updateDrawState(ds: TextPaint) {
                // super is not called, so the span's default link colour is skipped as well, and
                // the colour comes only from the matching ForegroundColorSpan.
                ds.isUnderlineText = false
            }
        }


        // Same pattern as clickSpan1, but it routes from the activity rather than the nullable
        // context.
        val clickPrivacySpan1 = object : ClickableSpan() {
            override fun onClick(widget: View) {
                val params: MutableMap<String, String> = HashMap()
                params["url"] = "https://smart.portal.example/ruxin-H5/userPrivacy?terminalId=130"
                NavRouter.getInstance().withString("EXTRA_PARAMS", GsonUtils.toJson(params))
                    .toUri(activity, "/gt/link")
            }

            override fun updateDrawState(ds: TextPaint) {
                ds.isUnderlineText = false
            }
        }

        // Same one-key map and route as above. Only the url value differs.
        val clickChildSpan1 = object : ClickableSpan() {
            override fun onClick(widget: View) {
                val params: MutableMap<String, String> = HashMap()
                params["url"] =
                    "https://miniapp.portal.example/open-miniApp/ruxin_child"
                NavRouter.getInstance().withString("EXTRA_PARAMS", GsonUtils.toJson(params))
                    .toUri(activity, "/gt/link")
            }

            override fun updateDrawState(ds: TextPaint) {
                ds.isUnderlineText = false
            }
        }

        val clickInfoSpan1 = object : ClickableSpan() {
            override fun onClick(widget: View) {
                val params: MutableMap<String, String> = HashMap()
                params["url"] =
                    "https://miniapp.portal.example/open-miniApp/ruxin_person"
                NavRouter.getInstance().withString("EXTRA_PARAMS", GsonUtils.toJson(params))
                    .toUri(activity, "/gt/link")
            }

            override fun updateDrawState(ds: TextPaint) {
                ds.isUnderlineText = false
            }
        }

        val clickThirdPartSpan1 = object : ClickableSpan() {
            override fun onClick(widget: View) {
                val params: MutableMap<String, String> = HashMap()
                params["url"] =
                    "https://miniapp.portal.example/open-miniApp/ruxin_share"
                NavRouter.getInstance().withString("EXTRA_PARAMS", GsonUtils.toJson(params))
                    .toUri(activity, "/gt/link")
            }

            override fun updateDrawState(ds: TextPaint) {
                ds.isUnderlineText = false
            }
        }

        // All span ranges are fixed character offsets from 60, so they depend on the exact wording
        // of txt. For example, the first link covers 60..68 and the privacy link covers 69..75. If
        // txt changes or is shorter than 114 characters, the links land on the wrong words or
        // setSpan throws.
        val start = 60
        // setSpan's end offset is exclusive, so this span covers 8 characters. The later ranges
        // cover 6, 18, 10 and 8.
        spBuilder.setSpan(
            foregroundColorSpan1,
            start,
            start + 8,
            Spanned.SPAN_INCLUSIVE_INCLUSIVE
        )

        // Each range ends one character before the next one starts, so the single separator
        // characters stay plain and unclickable.
        spBuilder.setSpan(
            foregroundPrivacyColorSpan,
            start + 9,
            start + 15,
            Spanned.SPAN_INCLUSIVE_INCLUSIVE
        )

        // Each link has its own span instance because attaching the same span object again moves
        // it instead of adding a second range.
        spBuilder.setSpan(
            foregroundChildColorSpan,
            start + 16,
            start + 34,
            Spanned.SPAN_INCLUSIVE_INCLUSIVE
        )

        spBuilder.setSpan(
            foregroundInfoColorSpan,
            start + 35,
            start + 45,
            Spanned.SPAN_INCLUSIVE_INCLUSIVE
        )

        spBuilder.setSpan(
            foregroundThirdPartColorSpan,
            start + 46,
            start + 54,
            Spanned.SPAN_INCLUSIVE_INCLUSIVE
        )

        // Each clickable span uses the same range as its colour span, so the coloured text is
        // exactly the text that can be clicked.
        spBuilder.setSpan(clickSpan1, start, start + 8, Spanned.SPAN_INCLUSIVE_INCLUSIVE)
        // The INCLUSIVE_INCLUSIVE flag matters only if text is inserted at a range edge. The
        // builder is not edited after these calls.
        spBuilder.setSpan(
            clickPrivacySpan1,
            start + 9,
            start + 15,
            Spanned.SPAN_INCLUSIVE_INCLUSIVE
        )

        spBuilder.setSpan(
            clickChildSpan1,
            start + 16,
            start + 34,
            Spanned.SPAN_INCLUSIVE_INCLUSIVE
        )

        spBuilder.setSpan(
            clickInfoSpan1,
            start + 35,
            start + 45,
            Spanned.SPAN_INCLUSIVE_INCLUSIVE
        )

        spBuilder.setSpan(
            clickThirdPartSpan1,
            start + 46,
            start + 54,
            Spanned.SPAN_INCLUSIVE_INCLUSIVE
        )

        // Without LinkMovementMethod, the ClickableSpans would show but not react to taps.
        dialog.findViewById<TextView>(R.id.txt_agreement).text = spBuilder
        // The text is set before the movement method, and both lookups hit the same view by id.
        dialog.findViewById<TextView>(R.id.txt_agreement).movementMethod =
            LinkMovementMethod.getInstance()
    }
}
