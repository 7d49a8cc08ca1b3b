/*
 * Tests the Wechat service dialog's copy button: it puts the first service id on the clipboard,
 * and it opens the com.tencent.mm package only when that package is installed, otherwise toasting
 * that it is missing.
 */
package com.talbera.other

import android.content.ClipboardManager
import android.content.Context
import android.content.pm.PackageInfo
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.talbera.idleMain
import com.talbera.openSettings
import com.talbera.other.dialog.WechatServiceDialog
import com.talbera.tap
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class WechatServiceDialogTest {

    /**
     * Shows a new dialog on a new settings activity on each call; the RecyclerView is measured and
     * laid out by hand in a 1000px square so its first row exists before it is read.
     */
    private fun copyButton(): android.widget.TextView {
        val activity: FragmentActivity = openSettings()
        val dialog = WechatServiceDialog()
        dialog.show(activity.supportFragmentManager, "WechatServiceDialog")
        idleMain()
        val list = dialog.dialog!!.findViewById<RecyclerView>(R.id.rv_list)
        list.measure(0, 0)
        list.layout(0, 0, 1000, 1000)
        val row = list.getChildAt(0)
        assertEquals(activity.getString(R.string.var_service_1), row.findViewById<android.widget.TextView>(R.id.tv_name).text)
        return row.findViewById(R.id.tv_copy)
    }

    @Test
    fun copyPutsIdOnClipboardAndOpensWechatOnlyWhenInstalled() {
        val app = RuntimeEnvironment.getApplication()
        val clipboard = app.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        val wechatId = app.getString(R.string.var_service_1)

        tap(copyButton())
        assertEquals(wechatId, clipboard.primaryClip!!.getItemAt(0).text)
        assertEquals("未安装微信客户端, 已经将微信号复制到剪贴板", ShadowToast.getTextOfLatestToast())
        // Without the package installed no activity is started.
        assertNull(shadowOf(app).nextStartedActivity)

        // Installing the package in the shadow package manager switches the same tap to the launch
        // branch.
        shadowOf(app.packageManager).installPackage(PackageInfo().apply { packageName = "com.tencent.mm" })
        tap(copyButton())
        assertEquals("已经将微信号复制到剪贴板", ShadowToast.getTextOfLatestToast())
        assertEquals("com.tencent.mm", shadowOf(app).nextStartedActivity.component!!.packageName)
    }
}
