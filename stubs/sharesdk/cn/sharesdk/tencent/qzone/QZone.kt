/* Stand-in for the share SDK's platform name (see cn.sharesdk.framework.ShareSDK). */
package cn.sharesdk.tencent.qzone

object QZone {
    const val NAME = "QZone"
}
