/*
 * Exposes native actions to the page shown in a WebActivity as JavaScript interface methods:
 * reloading, sharing, opening images, toggling the title bar, vibration, version checks, login
 * flows and handing back user and signing data. The WebView calls these on a thread other than the
 * main one, so methods that touch views hop over with runOnUiThread or a Main-dispatcher coroutine
 * on the activity's lifecycleScope. The bridge keeps no state of its own beyond the hostActivity
 * reference.
 */
package com.talbera.other.jsbridge

import android.content.ClipData
import android.content.ClipboardManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.Vibrator
import android.webkit.JavascriptInterface

import androidx.lifecycle.lifecycleScope

import com.talbera.basic.AppBuildConfig
import com.talbera.basic.CsSetCustomInfo
import com.talbera.basic.api.BasicApiManager
import com.talbera.basic.bean.ShareInfoBean
import com.talbera.basic.data.http.encrypt.EncryptUtil
import com.talbera.basic.dialog.ShareThirdPartyDialog
import com.talbera.basic.global.GlobalJumpUtil
import com.talbera.basic.global.HttpConfig
import com.talbera.basic.helper.report.EventTrackingHelper
import com.talbera.basic.utils.ShareManager
import com.talbera.libcs.utils.CustomerServiceHelper
import com.talbera.libutil.commonutil.Clog
import com.talbera.libutil.commonutil.MMKVUtil
import com.talbera.libutil.sys.ApkUtil
import com.talbera.libutil.uiutil.widget.ToastHelper
import com.talbera.libversion.bean.UpdateInfo
import com.talbera.other.R
import com.talbera.other.activity.WebActivity
import com.talbera.other.bean.WebInfoBean
import com.talbera.other.dialog.WechatServiceDialog
import com.google.gson.Gson

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class WebJsBridge(private val hostActivity: WebActivity) {

    @JavascriptInterface
    fun CallReload() {
        hostActivity.runOnUiThread { hostActivity.webView.reload() }
    }

    @JavascriptInterface
    fun CallShare(url: String?) {
        hostActivity.runOnUiThread {
            // Wraps the current page title and the given url into share JSON and goes through
            // handleShare, the same path the page can call directly.
            handleShare(Gson().toJson(ShareInfoBean(title = hostActivity.webView.title, linkUrl = url)))
        }
    }

    @JavascriptInterface
    fun showImage(url: String?) {
        // A null url is ignored; otherwise the url opens in a new WebActivity, which callPhoto and
        // rfCallNativePicture also reach.
        url ?: return
        hostActivity.runOnUiThread { WebActivity.start(hostActivity, url) }
    }

    @JavascriptInterface
    fun callToast(message: String?) {
        ToastHelper.show(message)
    }

    @JavascriptInterface
    fun finishActivity() {
        hostActivity.finish()
    }

    @JavascriptInterface
    fun getStatusBarHeight(): Int {
        val resources = hostActivity.resources
        // getIdentifier returns 0 when the platform dimen is absent, so the height falls back to 0
        // pixels.
        val id = resources.getIdentifier("status_bar_height", "dimen", "android")
        return if (id > 0) resources.getDimensionPixelSize(id) else 0
    }

    @JavascriptInterface
    fun isInstalledWeiXin(): Boolean {
        return ApkUtil.isApkInstalled(hostActivity, "com.tencent.mm")
    }

    /**
     * H5调取原生分享
     */
    @JavascriptInterface
    fun wechatMoments(shareContentJson: String) {
        ShareManager.openWechatMoments(hostActivity, shareContentJson)
    }


    @JavascriptInterface
    fun callPhoto(url: String?) {
        showImage(url)
    }

    @JavascriptInterface
    fun rfCallNativePicture(url: String?) {
        showImage(url)
    }

    @JavascriptInterface
    fun payReport(json: String?) {
        EventTrackingHelper.reportInfo("pay_report", json)
    }

    @JavascriptInterface
    fun hideTitleToolBar() {
        hostActivity.runOnUiThread { hostActivity.setTitleBarVisible(false) }
    }

    @JavascriptInterface
    fun showTitleToolBar() {
        hostActivity.runOnUiThread { hostActivity.setTitleBarVisible(true) }
    }

    @JavascriptInterface
    fun launchFunction(functionName: String?) {
        hostActivity.runOnUiThread {
            // Unknown or null names only show an unsupported-feature toast.
            when (functionName) {
                "purchase" -> GlobalJumpUtil.launchPurchase(hostActivity, "webView")
                "login" -> GlobalJumpUtil.launchLogin2(hostActivity, "web_login", 0)
                "guide" -> GlobalJumpUtil.launchGuidePage(hostActivity)
                "integral" -> GlobalJumpUtil.launchWebLink(hostActivity, "integral")
                else -> ToastHelper.show("功能暂不支持")
            }
        }
    }

    @JavascriptInterface
    fun checkVersion() {
        hostActivity.lifecycleScope.launch(Dispatchers.Main) {
            // Sends the installed version and channel codes; the coroutine runs on Main so the
            // toasts below can be shown directly.
            val result = BasicApiManager.request { checkVersion(AppBuildConfig.VERSION_CODE, AppBuildConfig.CHANNEL_CODE) }
            val info = result.data
            when {
                // A failed request or missing data shows the server message; otherwise the update
                // level picks one of three toasts.
                !result.isSuccess() || info == null -> ToastHelper.show(result.message)
                info.updateLevel == UpdateInfo.LEVEL_FIND_NEW_VERSION -> ToastHelper.show("发现新版本 ${info.versionName}")
                info.updateLevel == UpdateInfo.LEVEL_FORCE_UPDATE -> ToastHelper.show("请更新到新版本 ${info.versionName}")
                else -> ToastHelper.show("已是最新版本")
            }
        }
    }

    @JavascriptInterface
    fun prohibitOnGoBack() {
        // Only sets the activity's goBackProhibited flag, which permitOnGoBack clears again.
        hostActivity.goBackProhibited = true
    }

    @JavascriptInterface
    fun permitOnGoBack() {
        hostActivity.goBackProhibited = false
    }

    @JavascriptInterface
    fun startVibrate(duration: Long) {
        vibrator().vibrate(duration)
    }

    @JavascriptInterface
    fun startVibrate(milliSecond: Long, duration: Long, count: Int) {
        // 每次振动 milliSecond 毫秒，间隔 duration 毫秒，共 count 次
        val pattern = LongArray(count * 2) { if (it % 2 == 0) (if (it == 0) 0 else duration) else milliSecond }
        // The pattern alternates wait and vibrate times starting with a 0 ms wait; e.g.
        // milliSecond 200, duration 100, count 3 gives [0, 200, 100, 200, 100, 200], and -1 plays
        // it once. A count of 0 gives an empty pattern and a negative count throws when the array
        // is created.
        vibrator().vibrate(pattern, -1)
    }

    @JavascriptInterface
    fun stopVibrate() {
        vibrator().cancel()
    }

    /**
     * Looked up from the activity on each call rather than stored.
     */
    private fun vibrator() = hostActivity.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator

    @JavascriptInterface
    fun closeWebView() {
        hostActivity.finish()
    }

    @JavascriptInterface
    fun wxGzh(microBlog: String) {
        try {
            if (ApkUtil.isApkInstalled(hostActivity, "com.tencent.mm")) {
                // A null clipboard service skips the copy but the toast and the launch still
                // happen.
                val manager = hostActivity.getSystemService(Context.CLIPBOARD_SERVICE) as? ClipboardManager
                val myClip = ClipData.newPlainText("label", microBlog)
                manager?.setPrimaryClip(myClip)
                ToastHelper.show("微信公众号已经复制")
                val intent = Intent()
                val cmp = ComponentName("com.tencent.mm", "com.tencent.mm.ui.LauncherUI")
                intent.component = cmp
                intent.action = Intent.ACTION_VIEW
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
                // The launch waits 500 ms after the toast; any exception thrown in this block is
                // caught and only printed.
                Handler().postDelayed({ launchIntent(intent) }, 500)
            } else {
                ToastHelper.show("目前您的微信客户端版本过低，或者未安装微信客户端，需要安装微信客户端才能分享")
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun launchIntent(intent: Intent) {
        hostActivity.startActivity(intent)
    }

    @JavascriptInterface
    fun linkService() {
        Clog.d("web_js", "linkService")
        val customerService = hostActivity.resources.getString(R.string.var_customer_service)
        // The string resource var_customer_service picks the channel: "kf53" opens customer
        // service in a web view with CsSetCustomInfo.willSetCustomInfo, "wechat" shows a dialog,
        // anything else a toast.
        if ("kf53" == customerService) {
            CustomerServiceHelper.loginService2WebView(
                hostActivity,
                CsSetCustomInfo.willSetCustomInfo
            )
        } else if ("wechat" == customerService) {
            val dialog = WechatServiceDialog()
            dialog.show(hostActivity.supportFragmentManager, "WechatServiceDialog")
        } else {
            ToastHelper.show("功能暂不支持")
        }
    }

    @JavascriptInterface
    fun toShop() {
        val channelId = "webVIew"
        GlobalJumpUtil.launchPurchase(hostActivity, channelId)
    }

    @JavascriptInterface
    fun getUserInfo(): String {
        val clientId = HttpConfig.CLIENT_ID
        val chnl = AppBuildConfig.CHANNEL_CODE
        val cv = AppBuildConfig.VERSION_CODE.toString()
        val cuid = HttpConfig.CUID
        // Missing entries fall back to uid "0" and an empty token.
        val uid = MMKVUtil.decodeLong("userId", 0).toString()
        val token: String = MMKVUtil.decodeString("token", "")
        val webInfoBean = WebInfoBean(
            clientId,
            chnl,
            cv,
            cuid,
            uid,
            token
        )
        // The payload carries the login token, so it is not logged
        Clog.d("web_js", "getUserInfo")
        // Returned synchronously to the page as a JSON string.
        return Gson().toJson(webInfoBean)
    }

    @JavascriptInterface
    fun handleShare(shareContentJson: String) {
        // Dialog work is moved to Main because bridge calls arrive off the main thread; exceptions
        // from building or showing the dialog are caught and printed.
        hostActivity.lifecycleScope.launch(Dispatchers.Main) {
            try {
                val shareDialog = ShareThirdPartyDialog(shareContentJson)
                shareDialog.show(hostActivity.supportFragmentManager)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    @JavascriptInterface
    fun signatureStr(string: String): String {
        Clog.d("web_js", "signatureStr:$string")
        // The page receives EncryptUtil's webEncrypt result synchronously as the return value.
        val encryptStr = EncryptUtil.instance().webEncrypt(string)

        Clog.d("web_js", "return encryptStr:$encryptStr")
        return encryptStr
    }

    @JavascriptInterface
    fun login() {
        Clog.d("web_js", "login")
        GlobalJumpUtil.launchLogin2(hostActivity, "web_login", 0)
    }

    @JavascriptInterface
    fun loginOut() {
        Clog.d("web_js", "loginOut")
        // Opens login with the web_login_out source, then closes this page.
        GlobalJumpUtil.launchLogin2(hostActivity, "web_login_out", 0)
        hostActivity.finish()
    }
}
