/*
 * Static wrappers over android.util.Log; a null message is logged as the text "null", since
 * toString on a null reference yields that string.
 */
package com.talbera.libutil.commonutil

import android.util.Log

/**
 * 日志工具
 */
object Clog {
    @JvmStatic
    fun d(tag: String?, msg: String?) {
        Log.d(tag, msg.toString())
    }

    @JvmStatic
    fun e(tag: String?, msg: String?) {
        Log.e(tag, msg.toString())
    }

    @JvmStatic
    fun e(tag: String?, msg: String?, tr: Throwable?) {
        Log.e(tag, msg.toString(), tr)
    }
}
