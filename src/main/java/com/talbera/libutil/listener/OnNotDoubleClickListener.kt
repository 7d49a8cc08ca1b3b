/*
 * Passes a click to onNotDoubleClick only when ClickUtil does not flag it as a repeat; the
 * timestamp is shared, so one click also blocks other listeners for 500 ms.
 */
package com.talbera.libutil.listener

import android.view.View
import com.talbera.libutil.commonutil.ClickUtil

/**
 * 过滤快速重复点击的点击监听
 */
abstract class OnNotDoubleClickListener : View.OnClickListener {
    override fun onClick(v: View?) {
        if (!ClickUtil.isFastDoubleClick()) {
            onNotDoubleClick(v)
        }
    }

    abstract fun onNotDoubleClick(v: View?)
}
