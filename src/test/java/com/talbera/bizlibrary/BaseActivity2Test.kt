/*
 * Robolectric tests of base-activity behaviour on the settings page. They check that repeated
 * startLoad calls show a single LoadingDialog that endLoad removes, and that back first hides a
 * visible soft keyboard and closes the page only on the second press.
 */
package com.talbera.bizlibrary

import android.content.Context
import android.view.inputmethod.InputMethodManager
import com.talbera.bizlibrary.uibase.dialog.LoadingDialog
import com.talbera.idleMain
import com.talbera.openSettings
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDisplay

@RunWith(RobolectricTestRunner::class)
class BaseActivity2Test {

    @Test
    fun loadingDialogShowsOnceAndEndLoadDismissesIt() {
        val activity = openSettings()
        activity.startLoad()
        activity.startLoad("请稍候")
        activity.startLoad()
        // Fragment transactions run on the main looper, so it is drained before counting.
        idleMain()
        assertEquals(1, activity.supportFragmentManager.fragments.count { it is LoadingDialog })
        activity.endLoad()
        idleMain()
        assertEquals(0, activity.supportFragmentManager.fragments.count { it is LoadingDialog })
    }

    @Test
    fun backHidesKeyboardFirstThenCloses() {
        val activity = openSettings()
        val imm = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // Robolectric 不会随键盘改变窗口，这里按键盘的显隐改变可见区域的高度
        val display = shadowOf(ShadowDisplay.getDefaultDisplay())
        val height = activity.window.decorView.height
        // For example, a 1920-pixel-high decor view leaves a 960-pixel display while the keyboard
        // is shown.
        shadowOf(imm).setSoftInputVisibilityHandler { visible -> display.setHeight(if (visible) height / 2 else height) }
        imm.showSoftInput(activity.window.decorView, 0)
        activity.onBackPressed()
        assertFalse(shadowOf(imm).isSoftInputVisible)
        // The first press is used up hiding the keyboard, so the activity stays open.
        assertFalse(activity.isFinishing)
        activity.onBackPressed()
        assertTrue(activity.isFinishing)
    }
}
