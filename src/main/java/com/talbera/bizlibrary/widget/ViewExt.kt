/*
 * Adds a click setter that runs the action through OnNotDoubleClickListener instead of a plain
 * listener.
 */
package com.talbera.bizlibrary.widget

import android.view.View
import com.talbera.libutil.listener.OnNotDoubleClickListener

/**
 * 过滤快速重复点击
 */
fun View.setOnFilterFastClickListener(action: (View) -> Unit) {
    setOnClickListener(object : OnNotDoubleClickListener() {
        override fun onNotDoubleClick(v: View?) {
            // If the callback passes a null view, the receiver view is used instead.
            action(v ?: this@setOnFilterFastClickListener)
        }
    })
}
