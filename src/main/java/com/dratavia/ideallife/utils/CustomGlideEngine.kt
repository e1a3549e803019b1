/*
 * Implements Matisse's ImageEngine on Glide. Thumbnails are decoded as bitmaps, sized square and
 * center-cropped, while full images are fitted inside the requested box, with GIFs played through
 * asGif.
 */
package com.dratavia.ideallife.utils

import android.content.Context
import android.graphics.drawable.Drawable
import android.net.Uri
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.zhihu.matisse.engine.ImageEngine

/** Matisse's image loading through Glide 4. */
class CustomGlideEngine : ImageEngine {

    /**
     * asBitmap makes an animated GIF thumbnail show a still frame.
     */
    override fun loadThumbnail(context: Context, resize: Int, placeholder: Drawable?, imageView: ImageView, uri: Uri) {
        Glide.with(context).asBitmap().load(uri)
                .apply(RequestOptions().override(resize, resize).placeholder(placeholder).centerCrop())
                .into(imageView)
    }

    /**
     * Reuses the bitmap thumbnail path, so GIF thumbnails stay still.
     */
    override fun loadGifThumbnail(context: Context, resize: Int, placeholder: Drawable?, imageView: ImageView, uri: Uri) =
            loadThumbnail(context, resize, placeholder, imageView, uri)

    override fun loadImage(context: Context, resizeX: Int, resizeY: Int, imageView: ImageView, uri: Uri) {
        Glide.with(context).load(uri).apply(RequestOptions().override(resizeX, resizeY).fitCenter()).into(imageView)
    }

    override fun loadGifImage(context: Context, resizeX: Int, resizeY: Int, imageView: ImageView, uri: Uri) {
        Glide.with(context).asGif().load(uri).apply(RequestOptions().override(resizeX, resizeY)).into(imageView)
    }

    /**
     * Declares that GIFs can be animated, which loadGifImage does through asGif.
     */
    override fun supportAnimatedGif(): Boolean = true
}
