/*
 * Shows a bottom sheet of share targets for one piece of share content that arrives as a JSON
 * string. The string is kept in the fragment arguments and is parsed into shareInfo in onCreate,
 * before onCreateView wires the buttons. Each button passes a type constant to clickConfirm.
 * clickConfirm copies shareInfo into a reused ShareParams, then either hands those params to
 * ShareManager for the chosen platform or copies the link to the clipboard. After that it closes
 * the dialog.
 */
package com.talbera.basic.dialog

import android.annotation.SuppressLint
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import cn.sharesdk.framework.Platform
import cn.sharesdk.tencent.qq.QQ
import cn.sharesdk.tencent.qzone.QZone
import cn.sharesdk.wechat.friends.Wechat
import cn.sharesdk.wechat.moments.WechatMoments
import com.talbera.basic.bean.ShareInfoBean
import com.talbera.basic.databinding.BasicDialogShareBinding
import com.talbera.basic.utils.ShareManager
import com.talbera.bizlibrary.dialog.BaseBottomDialog
import com.talbera.bizlibrary.widget.setOnFilterFastClickListener
import com.talbera.libutil.sys.ApkUtil
import com.talbera.libutil.uiutil.widget.ToastHelper
import com.google.gson.Gson

private const val KEY_SHARE_CONTENT = "shareContent"

/**
 * 分享给第三方 的 popDialog
 * ClassName: ShareThirdPartyDialog
 */
class ShareThirdPartyDialog() : BaseBottomDialog() {

    /**
     * 分享内容放在 arguments 里：系统回收进程后用无参构造重建弹窗时，内容随之恢复
     */
    constructor(shareContent: String) : this() {
        arguments = Bundle().apply { putString(KEY_SHARE_CONTENT, shareContent) }
    }

    /**
     * Reads the arguments again on each access. It is null when the no-argument constructor was
     * used and no arguments were set.
     */
    private val shareContent: String?
        get() = arguments?.getString(KEY_SHARE_CONTENT)

    /**
     * Stays null when parsing fails or there is no content, and clickConfirm then refuses to
     * share.
     */
    private var shareInfo: ShareInfoBean? = null

    companion object {
        const val WECHAT_TYPE = "wechat" // 微信
        const val FRIENDS_TYPE = "friends" // 朋友圈
        const val QQ_TYPE = "qq" // qq
        const val QQ_SPACE_TYPE = "qq_space" // qq空间
        const val LINK_TYPE = "link" // 分享链接
    }

    /**
     * Created on the first click and reused after that. Every click overwrites all of its fields,
     * so nothing from an earlier share carries over.
     */
    private var shareParams: Platform.ShareParams? = null

    private lateinit var viewBinding: BasicDialogShareBinding

    @SuppressLint("CheckResult")
    private fun initView() {
        //微信分享
        viewBinding.tvShareWechat.setOnFilterFastClickListener { clickConfirm(WECHAT_TYPE) }

        //朋友圈分享
        viewBinding.tvShareCircleFriends.setOnFilterFastClickListener { clickConfirm(FRIENDS_TYPE) }

        //qq分享
        viewBinding.tvShareQq.setOnFilterFastClickListener { clickConfirm(QQ_TYPE) }

        //qq空间分享
        viewBinding.tvShareQqSpace.setOnFilterFastClickListener { clickConfirm(QQ_SPACE_TYPE) }

        //复制链接
        viewBinding.tvShareLink.setOnFilterFastClickListener { clickConfirm(LINK_TYPE) }
    }

    /**
     * 点击确认按钮
     */
    private fun clickConfirm(type: String) {
        // Returns without dismissing, so the user can still close the sheet by hand after the
        // toast.
        if (shareInfo == null) {
            ToastHelper.show("分享信息异常，请联系客服")
            return
        }
        if (shareParams == null) {
            shareParams = Platform.ShareParams()
        }
        // The title and the link fill several fields because different platforms read different
        // ones. For example, QZone uses site and siteUrl, while the WeChat targets use url.
        shareParams?.shareType = Platform.SHARE_WEBPAGE
        shareParams?.title = shareInfo?.title
        shareParams?.titleUrl = shareInfo?.linkUrl
        shareParams?.text = shareInfo?.copyWriting
        shareParams?.imageUrl = shareInfo?.imgPath
        shareParams?.url = shareInfo?.linkUrl
        shareParams?.site = shareInfo?.title
        shareParams?.comment = shareInfo?.copyWriting
        shareParams?.siteUrl = shareInfo?.linkUrl
        when (type) {
            WECHAT_TYPE -> {
                // The package check runs before the share call. If the client is missing, only a
                // toast is shown, but the dialog is still dismissed at the end.
                if (ApkUtil.isApkInstalled(context, "com.tencent.mm")) {
                    ShareManager.shareToPlatform(Wechat.NAME, shareParams)
                } else {
                    ToastHelper.show("目前您的微信客户端版本过低，或者未安装微信客户端，需要安装微信客户端才能分享")
                }
            }

            FRIENDS_TYPE -> {
                if (ApkUtil.isApkInstalled(context, "com.tencent.mm")) {
                    shareParams?.shareType = Platform.SHARE_WEBPAGE
                    ShareManager.shareToPlatform(WechatMoments.NAME, shareParams)
                } else {
                    ToastHelper.show("目前您的微信客户端版本过低，或者未安装微信客户端，需要安装微信客户端才能分享")
                }
            }

            QQ_TYPE -> {
                if (ApkUtil.isApkInstalled(context, "com.tencent.mobileqq")) {
                    ShareManager.shareToPlatform(QQ.NAME, shareParams)
                } else {
                    ToastHelper.show("目前您的QQ客户端版本过低，或者未安装QQ客户端，需要安装QQ客户端才能分享")
                }
            }

            QQ_SPACE_TYPE -> {
                if (ApkUtil.isApkInstalled(context, "com.tencent.mobileqq")) {
                    shareParams?.shareType = Platform.SHARE_WEBPAGE
                    ShareManager.shareToPlatform(QZone.NAME, shareParams)
                } else {
                    ToastHelper.show("目前您的QQ客户端版本过低，或者未安装QQ客户端，需要安装QQ客户端才能分享")
                }
            }

            LINK_TYPE -> {
                // A null link copies an empty string, and the success toast still appears.
                val copyText = shareInfo?.linkUrl ?: ""
                val cm =
                    context?.getSystemService(Context.CLIPBOARD_SERVICE) as? ClipboardManager
                val mClipData = ClipData.newPlainText("label", copyText)
                // 将ClipData内容放到系统剪贴板里。
                cm?.setPrimaryClip(mClipData)
                ToastHelper.show("链接已经复制成功")
            }

            else -> {}
        }
        // Runs for every type, including a failed install check and any unknown type that falls
        // into the empty else branch.
        dismiss()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The isAddContainer flag decides both whether container is passed and whether the view is
        // attached to it, so the two always match.
        viewBinding = BasicDialogShareBinding.inflate(
            layoutInflater,
            if (isAddContainer) container else null,
            isAddContainer
        )
        mRootView = viewBinding.root
        initData()
        initView()
        return mRootView
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        // Set before super.onCreate so the fragment instance, with its parsed shareInfo, survives
        // configuration changes.
        retainInstance = true
        super.onCreate(savedInstanceState)
        // Gson returns null for null input. Malformed JSON throws, the exception is caught and
        // only printed, and shareInfo stays null.
        try {
            shareInfo =
                Gson().fromJson(shareContent, ShareInfoBean::class.java)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun initData() {
    }


    /**
     * Dismisses only while attached to an activity, because dismissing a detached fragment would
     * fail.
     */
    override fun requestComplete() {
        if (activity != null) {
            dismiss()
        }
    }

}
