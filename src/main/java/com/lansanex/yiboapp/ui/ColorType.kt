/*
 * Maps each control kind to the colour resource that setViewState tints it with while enabled.
 */
package com.lansanex.yiboapp.ui

import com.lansanex.yiboapp.R

/** The colour of an enabled control of each kind. */
enum class ColorType(val color: Int) {
    QUICK_BET(R.color.colorBGGradientStart)
}
