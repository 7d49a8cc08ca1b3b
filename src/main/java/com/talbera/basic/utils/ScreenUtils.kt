/*
 * Converts dp to pixels with rounding; for example, 10 dp at density 2.75 gives 27.5 + 0.5, which
 * is 28.
 */
package com.talbera.basic.utils

import android.content.Context

object ScreenUtils {
    @JvmStatic
    fun dp2px(context: Context, dp: Int): Int = (dp * context.resources.displayMetrics.density + 0.5f).toInt()
}
