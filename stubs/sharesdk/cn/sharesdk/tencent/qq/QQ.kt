/* Stand-in for the share SDK's platform name (see cn.sharesdk.framework.ShareSDK). */
package cn.sharesdk.tencent.qq

object QQ {
    const val NAME = "QQ"
}
