/*
 * A Glide bitmap transformation that paints the source through a shader onto a pool bitmap of the
 * same size, clipped to a rectangle with rounded corners.
 */
package com.welvano.civilServantsTest.view

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapShader
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.Shader
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation
import com.welvano.civilServantsTest.utils.ScreenRuler

/**
 * Rounds the picture's corners with a 4 dp radius.
 */
class GlideRoundTransform(context: Context) : BitmapTransformation(context) {
    /**
     * Converted once, with the density of the context given at construction.
     */
    private val radius = ScreenRuler.dp2Px(context, 4f).toFloat()

    override fun transform(pool: BitmapPool, toTransform: Bitmap, outWidth: Int, outHeight: Int): Bitmap {
        // The result has the same width and height as the source; outWidth and outHeight are not
        // used.
        val result = pool.get(toTransform.width, toTransform.height, Bitmap.Config.ARGB_8888)
                ?: Bitmap.createBitmap(toTransform.width, toTransform.height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(result)
        val paint = Paint(Paint.ANTI_ALIAS_FLAG)
        paint.shader = BitmapShader(toTransform, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP)
        // The rectangle covers the whole bitmap, so only the corners change.
        val rect = RectF(0f, 0f, toTransform.width.toFloat(), toTransform.height.toFloat())
        canvas.drawRoundRect(rect, radius, radius, paint)
        return result
    }

    override fun getId(): String {
        return javaClass.name
    }
}
