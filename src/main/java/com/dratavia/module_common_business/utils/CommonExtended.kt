/*
 * Extension helpers for UI code: marquee setup for TextViews, Glide image loading with rounded,
 * blurred or placeholder options, a click listener that drops rapid repeats, bitmap compositing,
 * drawable-to-bitmap conversion, and a router hand-off that opens a URL as a web page. Image
 * loaders send URLs ending in ".svg" through a PictureDrawable request with SvgSoftwareLayerSetter
 * attached, and send all other URLs through Glide's default request. The functions share no state,
 * and each call builds its own request or bitmap.
 */
package com.dratavia.module_common_business.utils

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.PictureDrawable
import android.net.Uri
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.Glide
import com.bumptech.glide.RequestBuilder
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.dratavia.basiclib.utils.DisplayUtil
import com.dratavia.module_common_business.R
import com.dratavia.module_common_business.utils.svg.SvgSoftwareLayerSetter
import com.dratavia.platform.router.NavRouter
import com.sollenia.base.view.MrWebView

import jp.wasabeef.glide.transformations.BlurTransformation

/**
 * Marquee scrolling needs a single-line, selected view, so these settings are applied together; on
 * a null receiver every step is skipped.
 */
fun TextView?.setContentMarquee() {
    this?.ellipsize = TextUtils.TruncateAt.MARQUEE;
    this?.setSingleLine(true);
    this?.setSelected(true);//获取焦点
    this?.setFocusable(true);//设置可获取焦点
    this?.setFocusableInTouchMode(true);//设置不需要手动点击
}


fun ImageView.loadRoundTransForm(context: Context, url: String?,corners:Int) {
    val randomTransformation = RoundedCorners(corners)
    // Here corners is used as given, with no dp conversion, unlike loadRoundImage.
    val options = RequestOptions.bitmapTransform(randomTransformation).apply {
        transform(GlideRoundTransform(context,corners))
    }
    Glide.with(context).load(url).apply(options.placeholder(R.drawable.__picker_camera).error(R.drawable.__picker_camera)).into(this)
}

fun ImageView.loadRoundImage(context: Context, url: String?,corners:Int) {
    val randomTransformation = RoundedCorners(DisplayUtil.dip2px(context,corners))
    // CenterCrop comes before RoundedCorners, so the corners are cut on the already-cropped image;
    // corners is first passed through DisplayUtil.dip2px.
    val options = RequestOptions().transforms(CenterCrop(),randomTransformation)
    Glide.with(context).load(url).apply(options.placeholder(R.drawable.default_background).error(R.drawable.default_background)).into(this)
    // For a null or empty URL, the default background is also set directly on the view right after
    // the load is issued.
    if(url.isNullOrEmpty()){
        setImageResource(R.drawable.default_background)
    }
}

fun ImageView.loadNetUrl(context: Context, url: String?, options:RequestOptions) {
    // Only the suffix is checked, so a URL with a query string after ".svg" takes the non-SVG
    // route.
    if (!url.isNullOrEmpty() && url.endsWith(".svg")) {
        val requestBuilder = Glide.with(context)
            .`as`(PictureDrawable::class.java)
            .listener(SvgSoftwareLayerSetter())
        requestBuilder.load(url).apply (
           options
        ).into(this)
        return
    }
    Glide.with(context).load(url).apply(options).into(this)
}

fun ImageView.loadWithBlur(context: Context, url:String?) {
    // The SVG branch passes the same blur settings as optional, so a PictureDrawable loads without them.
    if (!url.isNullOrEmpty() && url.endsWith(".svg")) {
        val requestBuilder: RequestBuilder<PictureDrawable> = Glide.with(context)
            .`as`(PictureDrawable::class.java)
            .listener(SvgSoftwareLayerSetter())
        requestBuilder.load(url).apply (
            RequestOptions().optionalTransform(
                BlurTransformation(
                    8,
                    10
                )
            )
        ).into(this)
        return
    }
    // Non-SVG images get the same BlurTransformation arguments as the SVG branch, but here it is a
    // required bitmap transform.
    Glide.with(context).load(url).apply(
        RequestOptions.bitmapTransform(
            BlurTransformation(
                8,
                10
            )
        )
    ).into(this)
}

fun View.setOnVoidFastClickListener(doClick: () -> Unit) {
    // doClick runs only when CommonBusinessUtils.isFastClick() returns false; a rejected tap is
    // dropped, not queued.
    this.setOnClickListener {
        if (!CommonBusinessUtils.isFastClick()) {
            doClick.invoke()
        }
    }
}

/**
 * 展示普通图片的默认option
 * */
fun RequestOptions.defaultImageOption(): RequestOptions{
    // The same drawable is shown while loading and on failure.
    return this.placeholder(R.drawable.bg_normal_pic_placeholder).error(
            R.drawable.bg_normal_pic_placeholder
        )
}

/**
 * Only the length is checked, so any 11 characters after the trim pass, such as "abcdefghijk".
 */
fun String.isPhone(): Boolean {//验证手机号：去除首尾空白后长度为11
    val mobile = this.trim()
    return mobile.length == 11
}
/**
 * 展示普通竖直图片的默认option
 * */
fun RequestOptions.defaultPotraitOption(): RequestOptions{
    return this.placeholder(R.drawable.bg_normal_potrait_placeholder).error(
        R.drawable.bg_normal_potrait_placeholder
    )
}

//叠加图片
fun createImage(view: View, backgroundBitmap: Bitmap, mBitmap: Bitmap): Bitmap {
    // The result is sized to the view's measured size, so the view must be measured first; a zero
    // width or height makes createBitmap throw. Both bitmaps are drawn at the origin with no
    // scaling.
    val paint = Paint()
    //抗锯齿
    paint.isAntiAlias = true
    //创建bitmap
    val finalBmp: Bitmap = Bitmap.createBitmap(
        view.measuredWidth,
        view.measuredHeight, Bitmap.Config.ARGB_8888
    )
    //创建画布，为创建出来的bitmap加上画布
    val canvas = Canvas(finalBmp)
    //背景bitmap相关操作
    canvas.drawBitmap(backgroundBitmap, 0f, 0f, paint)
    //前景相关操作
    paint.setXfermode(PorterDuffXfermode(PorterDuff.Mode.SRC_IN))
    // With SRC_IN, the foreground shows only where the background already has pixels, using the
    // background's alpha as its mask.
    canvas.drawBitmap(mBitmap, 0f, 0f, paint)

    return finalBmp
}

fun getBitmapFromDrawable(drawable: Drawable?): Bitmap? {
    if (drawable == null) {
        return null
    }
    if (drawable is BitmapDrawable) {
        // A BitmapDrawable hands back its backing bitmap directly, without drawing a new one.
        return drawable.bitmap
    }
    try {
        // Drawables with no intrinsic size (-1, as with colour drawables) make createBitmap throw
        // IllegalArgumentException, for which null is returned.
        val bitmap = Bitmap.createBitmap(
            drawable.intrinsicWidth, drawable.intrinsicHeight,
            Bitmap.Config.ARGB_8888
        )
        val canvas = Canvas(bitmap)
        // The bounds cover the whole canvas, so the drawable is drawn at its intrinsic size.
        drawable.setBounds(0, 0, canvas.width, canvas.height)
        drawable.draw(canvas)
        return bitmap
    } catch (e: OutOfMemoryError) {
        return null
    } catch (e: IllegalArgumentException) {
        return null
    }
}


fun NavRouter.toAppletUri(
    context: Context,
    url: String?,
    webInfo: String?,
    webView: MrWebView?,
    doNotFound: () -> Unit,
    doFound: () -> Unit
) {

    // The work goes to ArouterEngine's shared INSTANCE; a null url is parsed as an empty string,
    // and webInfo is passed last, after the named callbacks.
    ArouterEngine.ArouterEngineHolder.INSTANCE.openWebPageWithFound(
        context,
        Uri.parse(url ?: ""),
        webView,
        doNotfound = doNotFound,
        doFound = doFound,
        webInfo
    )
}
