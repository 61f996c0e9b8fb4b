/*
 * Thin static wrappers that hand a drawable resource id or an image file to Glide, which loads it
 * into the given ImageView with Glide's default options.
 */
package com.tencent.aisee.proguard;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import java.io.File;

/**
 * Loads the grid's images with Glide.
 */
public class ImageLoader {

    public static void loadImage(Context context, int resId, ImageView imageView) {
        Glide.with(context).load(resId).into(imageView);
    }

    public static void loadImage(Context context, File file, ImageView imageView) {
        Glide.with(context).load(file).into(imageView);
    }
}
