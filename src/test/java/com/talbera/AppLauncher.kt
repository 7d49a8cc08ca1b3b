/*
 * A Robolectric test used as a launcher. It resets the stub server, seeds stored values and intent
 * extras from system properties, and builds the chosen activity through resume. After letting
 * queued work settle, it prints the visible texts depth-first and writes a PNG of the decor view.
 */
package com.talbera

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.talbera.libutil.commonutil.MMKVUtil
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * 在 Robolectric 中启动应用的一个页面（README 的启动命令），服务器替身在本机运行，打印页面上的文字并保存截图。
 * -Dactivity=类名（默认启动页），-Dextra.键=值（整数按 Long 传入），-Dmmkv.键=值（启动前存入），-Dpng=截图路径。
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppLauncher {

    @Test
    fun launch() {
        val app = RuntimeEnvironment.getApplication()
        // Runs first, so the server exists and cphone.server is set before the activity starts any
        // request.
        TestServer.fresh()
        for (key in System.getProperties().stringPropertyNames().filter { it.startsWith("mmkv.") }) {
            val value = System.getProperty(key)
            // Numeric values are stored as Long, e.g. -Dmmkv.uid=42 stores 42L while
            // -Dmmkv.token=abc stores a String; reading such a Long key with decodeInt throws.
            value.toLongOrNull()?.let { MMKVUtil.encode(key.removePrefix("mmkv."), it) } ?: MMKVUtil.encode(key.removePrefix("mmkv."), value)
        }
        val name = System.getProperty("activity", "com.talbera.device.activity.MainActivity")
        val intent = Intent().setClassName(app, name)
        for (key in System.getProperties().stringPropertyNames().filter { it.startsWith("extra.") }) {
            val value = System.getProperty(key)
            val extra = key.removePrefix("extra.")
            // For example, -Dextra.id=7 puts 7L, so the activity must read it with getLongExtra;
            // getIntExtra would return its default.
            value.toLongOrNull()?.let { intent.putExtra(extra, it) } ?: intent.putExtra(extra, value)
        }
        @Suppress("UNCHECKED_CAST")
        val activity = Robolectric.buildActivity(Class.forName(name) as Class<Activity>, intent).setup().get()
        // 100 rounds of a 10 ms sleep and a looper drain, about one second in all, give background
        // requests time to post their results back.
        repeat(100) { Thread.sleep(10); idleMain() }
        val root = activity.window.decorView
        println("== ${activity.javaClass.simpleName}")
        printTexts(root)
        // Needs the decor view laid out with a nonzero size, or createBitmap throws
        // IllegalArgumentException.
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        val png = File(System.getProperty("png", "target/screen.png")).absoluteFile
        png.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("== screenshot: $png")
    }

    private fun printTexts(view: View) {
        // isShown is false if this view or any ancestor is not visible, so hidden subtrees are
        // skipped entirely.
        if (!view.isShown) return
        if (view is TextView && view.text.isNotBlank()) println(view.text)
        if (view is ViewGroup) for (i in 0 until view.childCount) printTexts(view.getChildAt(i))
    }
}
