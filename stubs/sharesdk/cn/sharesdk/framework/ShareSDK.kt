/*
 * Stand-in for the third-party share SDK (cn.sharesdk, served by no registry here): only the members
 * the app calls. A share is handed to the platform's app by an ACTION_SEND intent, and the listener
 * hears whether that app could be started.
 */
package cn.sharesdk.framework

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent

object ShareSDK {
    private lateinit var context: Context

    @JvmStatic
    fun init(context: Context) {
        this.context = context.applicationContext
    }

    @JvmStatic
    fun getPlatform(name: String): Platform = Platform(context, name)
}

interface PlatformActionListener {
    fun onComplete(platform: Platform, action: Int, result: HashMap<String, Any>)

    fun onError(platform: Platform, action: Int, throwable: Throwable)

    fun onCancel(platform: Platform, action: Int)
}

class Platform(private val context: Context, val name: String) {
    var platformActionListener: PlatformActionListener? = null

    class ShareParams {
        var shareType = 0
        var title: String? = null
        var titleUrl: String? = null
        var text: String? = null
        var imageUrl: String? = null
        var url: String? = null
        var site: String? = null
        var comment: String? = null
        var siteUrl: String? = null
    }

    fun share(params: ShareParams?) {
        val intent = Intent(Intent.ACTION_SEND)
            .setType("text/plain")
            .setPackage(if (name.startsWith("Wechat")) "com.tencent.mm" else "com.tencent.mobileqq")
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            .putExtra(Intent.EXTRA_SUBJECT, params?.title)
            .putExtra(Intent.EXTRA_TEXT, listOfNotNull(params?.text, params?.url).joinToString("\n"))
        try {
            context.startActivity(intent)
            platformActionListener?.onComplete(this, ACTION_SHARE, HashMap())
        } catch (e: ActivityNotFoundException) {
            platformActionListener?.onError(this, ACTION_SHARE, e)
        }
    }

    companion object {
        const val SHARE_WEBPAGE = 4
        const val ACTION_SHARE = 9
    }
}
