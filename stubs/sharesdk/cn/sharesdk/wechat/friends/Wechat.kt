/* Stand-in for the share SDK's platform name (see cn.sharesdk.framework.ShareSDK). */
package cn.sharesdk.wechat.friends

object Wechat {
    const val NAME = "Wechat"
}
