/*
 * Glide bitmap transformation that resizes a decoded bitmap to a fixed wanted width and height
 * according to an ImgFit mode. The ID, size and mode feed the disk cache key, equals and hashCode
 * alike, so instances configured the same way share cached results and differently configured ones
 * do not. transform hands back the input bitmap itself when no resize is needed, and otherwise
 * returns a scaled or cropped bitmap.
 */
package com.talrivan.metalove.util

import android.graphics.Bitmap
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation
import com.bumptech.glide.load.resource.bitmap.TransformationUtils
import java.nio.charset.Charset
import java.security.MessageDigest
import kotlin.math.roundToInt

/**
 * When no mode is passed, the bitmap is stretched with FILL_XY.
 */
class FitTransformations(
    private val wantWidth: Int,
    private val wantHeight: Int,
    private val fit: ImgFit = ImgFit.FILL_XY
) : BitmapTransformation() {
    /**
     * Every instance has the same ID; it is encoded to bytes once per instance for the cache key.
     */
    private val ID = "com.bumptech.glide.transformations.FitTransformations"
    private val ID_BYTES = ID.toByteArray(Charset.forName("UTF-8"))

    /**
     * The ID, the wanted size and the mode go into the disk cache key, as they do into equals.
     */
    override fun updateDiskCacheKey(messageDigest: MessageDigest) {
        messageDigest.update(ID_BYTES)
        messageDigest.update("$wantWidth,$wantHeight,$fit".toByteArray(Charset.forName("UTF-8")))
    }

    override fun transform(
        pool: BitmapPool,
        inBitmap: Bitmap,
        inWidth: Int,
        inHeight: Int
    ): Bitmap {
        // The size Glide passes is only checked for being positive; the resize itself always uses
        // wantWidth and wantHeight.
        if (inWidth <= 0 || inHeight <= 0) {
            return inBitmap
        } else if (inBitmap.width == wantWidth && inBitmap.height == wantHeight) {
            return inBitmap
        } else {
            when (fit) {
                ImgFit.FILL_XY -> {
                    // Stretched to exactly the wanted size, whatever its aspect ratio.
                    return Bitmap.createScaledBitmap(inBitmap, wantWidth, wantHeight, true)
                }
                ImgFit.FIT_CENTER -> {
                    // Scales to fit inside the wanted box, keeping the aspect ratio.
                    return TransformationUtils.fitCenter(pool, inBitmap, wantWidth, wantHeight)
                }
                ImgFit.FIT_WIDTH -> {
                    // Example: 400×300 with wantWidth 200 gives ratio 0.5 and output 200×150;
                    // wantHeight is ignored.
                    val ratio: Float = wantWidth.toFloat() / inBitmap.width
                    val outW: Int = (inBitmap.width * ratio).roundToInt()
                    val outH: Int = (inBitmap.height * ratio).roundToInt()
                    // If rounding lands back on the input size, no new bitmap is made.
                    if (inBitmap.width == outW && inBitmap.height == outH) {
                        return inBitmap
                    } else {
                        return Bitmap.createScaledBitmap(inBitmap,outW,outH,true)
                    }
                }
                ImgFit.FIT_HEIGHT -> {
                    // Example: 400×300 with wantHeight 600 gives ratio 2.0 and output 800×600;
                    // wantWidth is ignored.
                    val ratio: Float = wantHeight.toFloat() / inBitmap.height
                    val outW: Int = (inBitmap.width * ratio).roundToInt()
                    val outH: Int = (inBitmap.height * ratio).roundToInt()
                    if (inBitmap.width == outW && inBitmap.height == outH) {
                        return inBitmap
                    } else {
                        return Bitmap.createScaledBitmap(inBitmap,outW,outH,true)
                    }
                }
                ImgFit.FIT_CROP -> {
                    // Scales to cover the wanted box and crops whatever overflows, keeping the
                    // aspect ratio.
                    return TransformationUtils.centerCrop(pool, inBitmap, wantWidth, wantHeight)
                }
            }
        }
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as FitTransformations

        if (wantWidth != other.wantWidth) return false
        if (wantHeight != other.wantHeight) return false
        if (fit != other.fit) return false
        // ID is the same for every instance, so this check only guards the pattern.
        if (ID != other.ID) return false

        return true
    }

    /**
     * Built from the same fields as equals, so equal instances hash the same.
     */
    override fun hashCode(): Int {
        var result = wantWidth
        result = 31 * result + wantHeight
        result = 31 * result + fit.hashCode()
        result = 31 * result + ID.hashCode()
        return result
    }


}
