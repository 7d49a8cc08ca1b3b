package com.talbera.basic.global

import android.app.Activity
import com.talbera.other.activity.WebActivity

/**
 * 全局页面跳转
 */
object GlobalJumpUtil {
    /**
     * 购买页
     */
    @JvmStatic
    fun launchPurchase(activity: Activity, channel: String) {
        WebActivity.start(activity, HttpConfig.WEB_URL + "purchase?channel=" + channel)
    }

    /**
     * 登录页
     */
    @JvmStatic
    fun launchLogin2(activity: Activity, source: String, flag: Int) {
        WebActivity.start(activity, HttpConfig.WEB_URL + "login?source=$source&flag=$flag")
    }
}
