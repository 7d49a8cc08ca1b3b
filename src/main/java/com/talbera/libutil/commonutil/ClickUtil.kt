/*
 * One timestamp, shared by all callers, debounces clicks: a call within 500 ms of the last
 * accepted one returns true and leaves the timestamp as it is.
 */
package com.talbera.libutil.commonutil

import android.os.SystemClock

/**
 * 防止快速重复点击
 */
object ClickUtil {
    private const val MIN_CLICK_INTERVAL = 500L
    /**
     * Starts 500 ms back, so the first call is accepted even at elapsed time 0.
     */
    private var lastClickTime = -MIN_CLICK_INTERVAL

    @JvmStatic
    fun isFastDoubleClick(): Boolean {
        val now = SystemClock.elapsedRealtime()
        if (now - lastClickTime in 0 until MIN_CLICK_INTERVAL) {
            return true
        }
        lastClickTime = now
        return false
    }
}
