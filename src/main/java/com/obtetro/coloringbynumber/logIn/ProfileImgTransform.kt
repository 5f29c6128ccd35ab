/*
 * A Glide transformation that crops an avatar to a circle and strokes a ring on it. equals,
 * hashCode and the disk cache key all include borderWidth, so avatars with different ring widths
 * are cached separately.
 */
package com.obtetro.coloringbynumber.logIn

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation
import com.bumptech.glide.load.resource.bitmap.TransformationUtils

import java.security.MessageDigest

/**
 * Round avatar with a white ring of borderWidth px.
 */
class ProfileImgTransform(private val borderWidth: Float) : BitmapTransformation() {

    override fun transform(pool: BitmapPool, toTransform: Bitmap, outWidth: Int, outHeight: Int): Bitmap {
        val circle = TransformationUtils.circleCrop(pool, toTransform, outWidth, outHeight)
        val paint = Paint(Paint.ANTI_ALIAS_FLAG)
        paint.style = Paint.Style.STROKE
        paint.color = Color.WHITE
        paint.strokeWidth = borderWidth
        // The stroke is centred on the circle's path, so drawing at the radius minus half the
        // width keeps the ring inside: 100 px across with a width of 4 draws at 48, with the ring
        // spanning 46 to 50.
        val radius = circle.width.coerceAtMost(circle.height) / 2f
        Canvas(circle).drawCircle(circle.width / 2f, circle.height / 2f, radius - borderWidth / 2, paint)
        return circle
    }

    override fun equals(other: Any?): Boolean = other is ProfileImgTransform && other.borderWidth == borderWidth

    override fun hashCode(): Int = ID.hashCode() + borderWidth.hashCode()

    override fun updateDiskCacheKey(messageDigest: MessageDigest) {
        messageDigest.update((ID + borderWidth).toByteArray())
    }

    companion object {
        private const val ID = "com.obtetro.coloringbynumber.logIn.ProfileImgTransform"
    }
}
