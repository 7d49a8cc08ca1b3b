/*
 * Robolectric tests for WebActivity and the WebJsBridge it registers on its WebView under the name
 * android. openWeb builds the activity with a fixed URL and captures the bridge from the WebView
 * shadow; tests then call bridge methods directly, as page script would, and check toasts, started
 * intents, the clipboard, the title bar, back handling and the vibrator. A Wechat client is
 * simulated by installing a package named com.tencent.mm in the shadow package manager, since
 * several handlers take a different path when it is present.
 */
package com.talbera.other

import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageInfo
import android.os.Bundle
import android.os.Vibrator
import android.view.View
import com.google.gson.JsonParser
import com.talbera.TestServer
import com.talbera.basic.AppBuildConfig
import com.talbera.basic.dialog.ShareThirdPartyDialog
import com.talbera.basic.global.HttpConfig
import com.talbera.idleMain
import com.talbera.libutil.commonutil.MMKVUtil
import com.talbera.other.activity.WebActivity
import com.talbera.other.dialog.WechatServiceDialog
import com.talbera.other.jsbridge.WebJsBridge
import com.talbera.tap
import com.talbera.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class WebActivityTest {
    private val app = RuntimeEnvironment.getApplication()
    private lateinit var activity: WebActivity
    private lateinit var bridge: WebJsBridge

    /**
     * Returns the controller so a test can save instance state and rebuild; the activity and
     * bridge fields are replaced on every call.
     */
    private fun openWeb(): ActivityController<WebActivity> {
        val intent = Intent(app, WebActivity::class.java).putExtra("url", "http://127.0.0.1/h5/page")
        val controller = Robolectric.buildActivity(WebActivity::class.java, intent).setup()
        activity = controller.get()
        // The cast pins the object registered under the name android to WebJsBridge.
        bridge = shadowOf(activity.webView).getJavascriptInterface("android") as WebJsBridge
        return controller
    }

    private fun installWechat() =
        shadowOf(app.packageManager).installPackage(PackageInfo().apply { packageName = "com.tencent.mm" })

    /**
     * Text of the first item of the primary clip; fails on !! if nothing was copied.
     */
    private fun clipText() = (app.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).primaryClip!!.getItemAt(0).text

    /**
     * Removes the start from the application's queue, so consecutive calls read consecutive
     * starts.
     */
    private fun startedUrl() = shadowOf(app).nextStartedActivity.getStringExtra(WebActivity.EXTRA_URL)

    @Test
    fun userInfoSignatureAndClose() {
        // These stored values are what getUserInfo reports as uid and token.
        MMKVUtil.encode("userId", 10001L)
        MMKVUtil.encode("token", "t-1")
        openWeb()
        assertEquals("http://127.0.0.1/h5/page", shadowOf(activity.webView).lastLoadedUrl)
        val info = JsonParser.parseString(bridge.getUserInfo()).asJsonObject
        assertEquals(HttpConfig.CLIENT_ID, info["clientId"].asString)
        assertEquals(AppBuildConfig.CHANNEL_CODE, info["chnl"].asString)
        assertEquals(AppBuildConfig.VERSION_CODE.toString(), info["cv"].asString)
        assertEquals(HttpConfig.CUID, info["cuid"].asString)
        assertEquals("10001", info["uid"].asString)
        assertEquals("t-1", info["token"].asString)
        // Only two properties of signatureStr are checked: equal input gives an equal result and
        // different input a different one.
        assertEquals(bridge.signatureStr("a=1"), bridge.signatureStr("a=1"))
        assertNotEquals(bridge.signatureStr("a=1"), bridge.signatureStr("a=2"))
        bridge.closeWebView()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun linkServiceShowsWechatServiceDialog() {
        openWeb()
        bridge.linkService()
        // Idling lets the dialog's fragment transaction run before the fragments are inspected.
        idleMain()
        assertTrue(activity.supportFragmentManager.fragments.any { it is WechatServiceDialog })
    }

    /**
     * Each call opens another share dialog; last picks the newest, since earlier ones may still be
     * attached.
     */
    private fun shareRow(json: String, id: Int): View {
        bridge.handleShare(json)
        idleMain()
        val dialog = activity.supportFragmentManager.fragments.last { it is ShareThirdPartyDialog } as ShareThirdPartyDialog
        return dialog.mRootView.findViewById(id)
    }

    @Test
    fun shareDialogSharesCopiesAndRejectsBadJson() {
        openWeb()
        val json = """{"title":"云手机","linkUrl":"http://127.0.0.1/h5/invite","copyWriting":"来试试"}"""
        tap(shareRow(json, com.talbera.basic.R.id.tv_share_wechat))
        // Without the com.tencent.mm package the share is refused with a toast and nothing is
        // sent.
        assertEquals("目前您的微信客户端版本过低，或者未安装微信客户端，需要安装微信客户端才能分享", ShadowToast.getTextOfLatestToast())

        installWechat()
        tap(shareRow(json, com.talbera.basic.R.id.tv_share_wechat))
        assertEquals("分享成功", ShadowToast.getTextOfLatestToast())
        // The share goes out as an intent to the com.tencent.mm package with the link inside
        // EXTRA_TEXT.
        val sent = shadowOf(app).nextStartedActivity
        assertEquals("com.tencent.mm", sent.`package`)
        assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT)!!.contains("http://127.0.0.1/h5/invite"))

        tap(shareRow(json, com.talbera.basic.R.id.tv_share_link))
        assertEquals("http://127.0.0.1/h5/invite", clipText())

        // Malformed JSON ends in the share-error toast when its row is tapped.
        tap(shareRow("{not json", com.talbera.basic.R.id.tv_share_wechat))
        assertEquals("分享信息异常，请联系客服", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun shareDialogComesBackWhenTheKilledAppIsRestored() {
        val controller = openWeb()
        bridge.handleShare("""{"title":"云手机","linkUrl":"http://127.0.0.1/h5/back"}""")
        idleMain()
        // Saving state and calling setup(state) on a new controller with the same intent rebuilds
        // the activity as after the process was killed; the restored dialog still copies the
        // linkUrl, so its share data has to survive in saved state.
        val state = Bundle().also { controller.saveInstanceState(it) }
        activity = Robolectric.buildActivity(WebActivity::class.java, controller.intent).setup(state).get()
        val dialog = activity.supportFragmentManager.fragments.last { it is ShareThirdPartyDialog } as ShareThirdPartyDialog
        tap(dialog.mRootView.findViewById(com.talbera.basic.R.id.tv_share_link))
        assertEquals("http://127.0.0.1/h5/back", clipText())
    }

    @Test
    fun momentsShareAndOfficialAccount() {
        openWeb()
        installWechat()
        bridge.wechatMoments("""{"title":"云手机","linkUrl":"http://127.0.0.1/h5/m"}""")
        assertEquals("分享成功", ShadowToast.getTextOfLatestToast())
        assertEquals("com.tencent.mm", shadowOf(app).nextStartedActivity.`package`)

        bridge.wxGzh("云手机服务号")
        assertEquals("云手机服务号", clipText())
        // The launch follows the copy after a delay, so 600 ms of looper time is advanced; it is
        // started from the activity, hence shadowOf(activity).
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(600))
        assertEquals("com.tencent.mm.ui.LauncherUI", shadowOf(activity).nextStartedActivity.component!!.className)
    }

    @Test
    fun shopLoginAndLogoutOpenTheirPages() {
        openWeb()
        bridge.toShop()
        assertEquals(HttpConfig.WEB_URL + "purchase?channel=webVIew", startedUrl())
        bridge.login()
        assertEquals(HttpConfig.WEB_URL + "login?source=web_login&flag=0", startedUrl())
        // login opens the login page but keeps this activity, while loginOut also finishes it.
        assertFalse(activity.isFinishing)
        bridge.loginOut()
        assertEquals(HttpConfig.WEB_URL + "login?source=web_login_out&flag=0", startedUrl())
        assertTrue(activity.isFinishing)
    }

    @Test
    fun filledHandlers() {
        // checkVersion below talks to the server, so a fresh one is set up even though the test
        // keeps no reference.
        TestServer.fresh()
        openWeb()
        bridge.callToast("你好")
        assertEquals("你好", ShadowToast.getTextOfLatestToast())

        assertFalse(bridge.isInstalledWeiXin())
        installWechat()
        assertTrue(bridge.isInstalledWeiXin())

        val titleBar = activity.findViewById<View>(com.talbera.bizlibrary.R.id.rl_title_bar)
        bridge.hideTitleToolBar()
        assertEquals(View.GONE, titleBar.visibility)
        bridge.showTitleToolBar()
        assertEquals(View.VISIBLE, titleBar.visibility)

        // While going back is prohibited, onBackPressed leaves the activity running; permitting it
        // lets the next back finish it.
        bridge.prohibitOnGoBack()
        activity.onBackPressed()
        assertFalse(activity.isFinishing)
        bridge.permitOnGoBack()
        activity.onBackPressed()
        assertTrue(activity.isFinishing)

        val vibrator = shadowOf(app.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator)
        bridge.startVibrate(300)
        assertTrue(vibrator.isVibrating)
        assertEquals(300, vibrator.milliseconds)
        // Duration 100, gap 50 and 2 repeats become the pattern 0, 100, 50, 100: a zero start
        // delay, then the pulse and gap with no gap after the last pulse.
        bridge.startVibrate(100, 50, 2)
        assertTrue(vibrator.pattern.contentEquals(longArrayOf(0, 100, 50, 100)))
        bridge.stopVibrate()
        assertFalse(vibrator.isVibrating)

        bridge.checkVersion()
        // The version reply arrives asynchronously, so the test waits for a toast other than the
        // earlier one; the server only marks the version as newest when the client's versionCode
        // is at or above its own, and here the toast names the newer version.
        waitUntil { ShadowToast.getTextOfLatestToast() != "你好" }
        assertEquals("发现新版本 1.1.0", ShadowToast.getTextOfLatestToast())
    }
}
