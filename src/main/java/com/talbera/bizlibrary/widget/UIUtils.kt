/*
 * Keyboard helpers for an activity. One guesses from the visible window frame whether the soft
 * keyboard is open; the other asks the input method service to close it.
 */
package com.talbera.bizlibrary.widget

import android.app.Activity
import android.content.Context
import android.graphics.Rect
import android.view.inputmethod.InputMethodManager

object UIUtils {
    /**
     * 软键盘是否弹出：可见区域的底部比窗口高度少了四分之一以上
     */
    @JvmStatic
    fun isSoftShowing(activity: Activity): Boolean {
        val decorView = activity.window.decorView
        val screenHeight = decorView.height
        val rect = Rect()
        decorView.getWindowVisibleDisplayFrame(rect)
        // Example: window height 2000 and visible bottom 1400 give a gap of 600, which is above
        // 2000 / 4 = 500, so the keyboard counts as showing.
        return screenHeight - rect.bottom > screenHeight / 4
    }

    @JvmStatic
    fun hideActivitySoftInput(activity: Activity) {
        val imm = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(activity.window.decorView.windowToken, 0)
    }
}
