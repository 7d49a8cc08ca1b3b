/*
 * Helpers for Robolectric tests that run the main looper by hand: draining it, tapping past the
 * click debounce, polling a condition and opening the settings page.
 */
package com.talbera

import android.content.Intent
import android.os.Looper
import android.view.View
import com.talbera.libutil.commonutil.ClickUtil
import com.talbera.other.activity.SettingsSwitchActivity
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.util.ReflectionHelpers
import java.time.Duration

/** 让主线程把排队的任务做完 */
fun idleMain() = shadowOf(Looper.getMainLooper()).idle()

/** 像用户一样点一下：与上一次点击隔开防抖间隔（每个测试的时钟都从头开始，上个测试的点击时间要清掉） */
fun tap(view: View) {
    // Halved so that now minus lastClickTime stays a huge positive value without overflowing, far
    // outside the 500 ms window.
    ReflectionHelpers.setStaticField(ClickUtil::class.java, "lastClickTime", Long.MIN_VALUE / 2)
    // Advances the looper clock by 600 ms, more than the 500 ms interval, running the tasks that
    // come due.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600))
    view.performClick()
    idleMain()
}

/** 等到条件成立（网络请求在后台线程完成后回到主线程） */
fun waitUntil(timeoutMs: Long = 5000, condition: () -> Boolean) {
    val end = System.nanoTime() + timeoutMs * 1_000_000
    while (!condition()) {
        // Fails with IllegalStateException once the deadline passes, e.g. after 5000 ms by
        // default.
        check(System.nanoTime() < end) { "condition not met in ${timeoutMs}ms" }
        Thread.sleep(10)
        idleMain()
    }
}

/** 打开设置页（任何基于 BaseTitleActivity 的页面都可以承载弹窗） */
fun openSettings(from: String = "screenshots_articulation"): SettingsSwitchActivity {
    val intent = Intent(RuntimeEnvironment.getApplication(), SettingsSwitchActivity::class.java).putExtra("from", from)
    return Robolectric.buildActivity(SettingsSwitchActivity::class.java, intent).setup().get()
}
