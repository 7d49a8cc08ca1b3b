/*
 * Opens WebActivity on the kf page under HttpConfig.WEB_URL. The user info is URL-encoded into the
 * info query parameter, so characters such as & or = cannot split it.
 */
package com.talbera.libcs.utils

import android.app.Activity
import android.net.Uri
import com.talbera.basic.global.HttpConfig
import com.talbera.other.activity.WebActivity

object CustomerServiceHelper {
    /**
     * 在网页中打开客服会话，带上用户信息
     */
    @JvmStatic
    fun loginService2WebView(activity: Activity, customInfo: String) {
        WebActivity.start(activity, HttpConfig.WEB_URL + "kf?info=" + Uri.encode(customInfo))
    }
}
