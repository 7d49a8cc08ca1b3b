package com.talbera.other.jsbridge

import android.content.ClipData
import android.content.ClipboardManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.os.Handler
import android.webkit.JavascriptInterface

import androidx.lifecycle.lifecycleScope

import com.talbera.basic.AppBuildConfig
import com.talbera.basic.CsSetCustomInfo
import com.talbera.basic.data.http.encrypt.EncryptUtil
import com.talbera.basic.dialog.ShareThirdPartyDialog
import com.talbera.basic.global.GlobalJumpUtil
import com.talbera.basic.global.HttpConfig
import com.talbera.basic.utils.ShareManager
import com.talbera.libcs.utils.CustomerServiceHelper
import com.talbera.libutil.commonutil.Clog
import com.talbera.libutil.commonutil.MMKVUtil
import com.talbera.libutil.sys.ApkUtil
import com.talbera.libutil.uiutil.widget.ToastHelper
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

    }

    @JavascriptInterface
    fun CallShare(url: String?) {

    }

    @JavascriptInterface
    fun showImage(url: String?) {

    }

    @JavascriptInterface
    fun callToast(message: String?) {
    }

    @JavascriptInterface
    fun finishActivity() {
    }

    @JavascriptInterface
    fun getStatusBarHeight(): Int {
        return 0
    }

    @JavascriptInterface
    fun isInstalledWeiXin(): Boolean {
        return false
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
    }

    @JavascriptInterface
    fun rfCallNativePicture(url: String?) {

    }

    @JavascriptInterface
    fun payReport(json: String?) {

    }

    @JavascriptInterface
    fun hideTitleToolBar() {
    }

    @JavascriptInterface
    fun showTitleToolBar() {
    }

    @JavascriptInterface
    fun launchFunction(functionName: String?) {

    }

    @JavascriptInterface
    fun checkVersion() {

    }

    @JavascriptInterface
    fun prohibitOnGoBack() {

    }

    @JavascriptInterface
    fun permitOnGoBack() {

    }

    @JavascriptInterface
    fun startVibrate(duration: Long) {

    }

    @JavascriptInterface
    fun startVibrate(milliSecond: Long, duration: Long, count: Int) {

    }

    @JavascriptInterface
    fun stopVibrate() {

    }

    @JavascriptInterface
    fun closeWebView() {
        hostActivity.finish()
    }

    @JavascriptInterface
    fun wxGzh(microBlog: String) {
        try {
            if (ApkUtil.isApkInstalled(hostActivity, "com.tencent.mm")) {
                val manager = hostActivity.getSystemService(Context.CLIPBOARD_SERVICE) as? ClipboardManager
                val myClip = ClipData.newPlainText("label", microBlog)
                manager?.setPrimaryClip(myClip)
                ToastHelper.show("微信公众号已经复制")
                val intent = Intent()
                val cmp = ComponentName("com.tencent.mm", "com.tencent.mm.ui.LauncherUI")
                intent.component = cmp
                intent.action = Intent.ACTION_VIEW
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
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
        return Gson().toJson(webInfoBean)
    }

    @JavascriptInterface
    fun handleShare(shareContentJson: String) {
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
        GlobalJumpUtil.launchLogin2(hostActivity, "web_login_out", 0)
        hostActivity.finish()
    }
}
