/*
 * Holds a View extension that switches a control between its enabled and disabled looks.
 */
package com.lansanex.yiboapp.utils

import android.content.Context
import android.content.res.ColorStateList
import android.view.View
import androidx.core.content.ContextCompat
import com.lansanex.yiboapp.R
import com.lansanex.yiboapp.ui.ColorType

object UtilsKt {
    /** Enables or disables the view, coloured as [colorType] while enabled and grey while not. */
    fun View.setViewState(enabled: Boolean, context: Context, colorType: ColorType) {
        isEnabled = enabled
        // color is a resource id resolved here, so ColorType values must be colour resources; the
        // tint replaces any earlier one.
        backgroundTintList = ColorStateList.valueOf(
            ContextCompat.getColor(context, if (enabled) colorType.color else R.color.colorDisabled))
    }
}
