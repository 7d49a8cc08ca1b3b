/* Stand-in for the share SDK's platform name (see cn.sharesdk.framework.ShareSDK). */
package cn.sharesdk.wechat.moments

object WechatMoments {
    const val NAME = "WechatMoments"
}
