/*
 * Resize modes that FitTransformations chooses between when scaling bitmaps.
 */
package com.talrivan.metalove.util

enum class ImgFit {
    FIT_WIDTH,
    FIT_HEIGHT,
    FILL_XY,
    FIT_CENTER,
    FIT_CROP,
}
