/*
 * Loads a drawable resource through the given context, either decoded as a Bitmap or as a
 * Drawable. @JvmStatic lets Java callers call these as static methods.
 */
package com.raltevex.support.util

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.drawable.Drawable
import androidx.annotation.DrawableRes

object ImageUtils {

    @JvmStatic
    fun getBitmap(context: Context, @DrawableRes imageResId: Int): Bitmap =
        BitmapFactory.decodeResource(context.resources, imageResId)

    @JvmStatic
    fun getDrawable(context: Context, @DrawableRes imageResId: Int): Drawable =
        context.getDrawable(imageResId)!!

}
