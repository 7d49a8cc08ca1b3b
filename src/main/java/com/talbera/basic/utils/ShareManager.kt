/*
 * Parses a JSON share payload into ShareInfoBean, copies its fields into ShareSDK webpage share
 * parameters, and sends them to WeChat Moments when the WeChat client is installed.
 * openWechatMoments builds the parameters and hands them to shareToPlatform. shareToPlatform
 * attaches a listener that reports completion, error or cancel with a toast and a debug log, then
 * starts the share. Any exception thrown while the parameters are parsed or built is caught and
 * shown as a generic error toast.
 */
package com.talbera.basic.utils

import android.content.Context
import cn.sharesdk.framework.Platform
import cn.sharesdk.framework.PlatformActionListener
import cn.sharesdk.framework.ShareSDK
import cn.sharesdk.wechat.moments.WechatMoments
import com.talbera.basic.bean.ShareInfoBean
import com.talbera.libutil.commonutil.Clog
import com.talbera.libutil.sys.ApkUtil
import com.talbera.libutil.uiutil.widget.ToastHelper
import com.google.gson.Gson
import java.util.HashMap

object ShareManager {
    fun openWechatMoments(context: Context, shareContentJson: String) {
        try {
            val gson = Gson()
            val shareInfoBean = gson.fromJson(shareContentJson, ShareInfoBean::class.java)
            val sp = Platform.ShareParams()
            sp.shareType = Platform.SHARE_WEBPAGE

            // The safe calls leave each parameter null when the parsed bean is null. linkUrl fills
            // titleUrl, url and siteUrl, title also fills site, and copyWriting fills both text
            // and comment, so one source field feeds several platform slots.
            sp.title = shareInfoBean?.title
            sp.titleUrl = shareInfoBean?.linkUrl
            sp.text = shareInfoBean?.copyWriting
            sp.imageUrl = shareInfoBean?.imgPath
            sp.url = shareInfoBean?.linkUrl
            sp.site = shareInfoBean?.title
            sp.comment = shareInfoBean?.copyWriting
            sp.siteUrl = shareInfoBean?.linkUrl
            sp.shareType = Platform.SHARE_WEBPAGE
            // Sharing starts only if the WeChat package is installed; otherwise a toast asks the
            // user to install or update WeChat.
            if (ApkUtil.isApkInstalled(context, "com.tencent.mm")) {
                shareToPlatform(WechatMoments.NAME, sp)
            } else {
                ToastHelper.show("目前您的微信客户端版本过低，或者未安装微信客户端，需要安装微信客户端才能分享")
            }
        } catch (e: Exception) {
            // Malformed JSON, or any failure while building or dispatching the share, ends here
            // with a toast asking the user to contact support.
            e.printStackTrace()
            ToastHelper.show("分享信息异常，请联系客服")
        }
    }

    /**
     * 分享到分享平台
     *
     * @param platformName 平台名称
     * @param sp           分享参数
     */
    fun shareToPlatform(platformName: String, sp: Platform.ShareParams?){
        // Looks up the platform by name, attaches a listener that toasts and logs the outcome,
        // then starts the share with sp.
        val sharePlatform = ShareSDK.getPlatform(platformName)
        sharePlatform.platformActionListener = object : PlatformActionListener {
            override fun onComplete(
                platform: Platform,
                i: Int,
                hashMap: HashMap<String, Any>
            ) {
                ToastHelper.show("分享成功")
                Clog.d("share","分享成功")
            }

            override fun onError(platform: Platform, i: Int, throwable: Throwable) {
                ToastHelper.show("分享失败")
                Clog.d("share","分享失败")
            }

            override fun onCancel(platform: Platform, i: Int) {
                ToastHelper.show("分享取消")
                Clog.d("share","分享取消")
            }

        }
        // Runs after the listener is attached, so the completion, error and cancel callbacks for
        // this share reach it.
        sharePlatform.share(sp)
    }
}
