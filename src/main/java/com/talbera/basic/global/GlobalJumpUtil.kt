/*
 * Central navigation helper. Purchase, login, renewal and upgrade pages open in WebActivity at
 * paths under HttpConfig.WEB_URL with query parameters. Key-based pages first fetch their address
 * from the server. The main page is brought forward with an instance id.
 */
package com.talbera.basic.global

import android.app.Activity
import android.content.Intent
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.lifecycleScope
import com.talbera.basic.api.BasicApiManager
import com.talbera.basic.bean.InstanceBean
import com.talbera.basic.datasource.AdDataSource
import com.talbera.device.activity.MainActivity
import com.talbera.libutil.uiutil.widget.ToastHelper
import com.talbera.other.activity.WebActivity
import kotlinx.coroutines.launch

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

    /**
     * 续费页，带上要续费的实例
     */
    @JvmStatic
    fun launchRenew(activity: Activity, list: List<InstanceBean>, source: String) {
        WebActivity.start(activity, HttpConfig.WEB_URL + "renew?instanceIds=${instanceIds(list)}&source=$source")
    }

    /**
     * 升级页，带上要升级的实例
     */
    @JvmStatic
    fun launchUpgrade(activity: Activity, list: List<InstanceBean>, source: String) {
        WebActivity.start(activity, HttpConfig.WEB_URL + "upgrade?instanceIds=${instanceIds(list)}&source=$source")
    }

    /**
     * Joins ids with commas; for example, ids 12 and 34 give "12,34".
     */
    private fun instanceIds(list: List<InstanceBean>) = list.joinToString(",") { it.instanceId.toString() }

    /**
     * 新手指引页：地址由服务器按 key 配置
     */
    @JvmStatic
    fun launchGuidePage(activity: FragmentActivity) {
        launchWebLink(activity, "guide")
    }

    /**
     * 打开服务器按 key 配置的网页
     */
    @JvmStatic
    fun launchWebLink(activity: FragmentActivity, key: String) {
        // Runs in the activity's lifecycleScope, so if the activity is destroyed before the reply
        // arrives, the request is cancelled and WebActivity is not started.
        activity.lifecycleScope.launch {
            val url = BasicApiManager.request { AdDataSource().getWebLink(key) }.data?.url
            // A failed request gives null data, so network errors and a missing or empty url all
            // end in the toast.
            if (url.isNullOrEmpty()) {
                ToastHelper.show("页面暂时无法打开")
            } else {
                WebActivity.start(activity, url)
            }
        }
    }

    /**
     * 主页面，选中该实例
     */
    @JvmStatic
    fun launchMainInstancePage(activity: Activity, instanceId: Long) {
        activity.startActivity(
            Intent(activity, MainActivity::class.java)
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP)
                .putExtra(MainActivity.EXTRA_INSTANCE_ID, instanceId)
        )
    }
}
