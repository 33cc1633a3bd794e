/*
 * Glide helpers that load a URL into an ImageView.
 */
package com.lorrarex.common.imageloader

import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.lorrarex.common.utils.dp

fun ImageView.loadNormal(url: String?) {
    Glide.with(this).load(url).into(this)
}

/**
 * [radius] in dp.
 */
fun ImageView.loadCorner(url: String?, radius: Int) {
    // Crops first so the corners round the cropped image; radius 8 at density 3 gives 24 px.
    Glide.with(this).load(url).transform(CenterCrop(), RoundedCorners(radius.dp)).into(this)
}

@JvmName("loadCornerInto")
fun loadCorner(iv: ImageView, url: String?, radius: Int) = iv.loadCorner(url, radius)
