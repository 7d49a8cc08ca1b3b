/*
 * Shows a short toast with the application context. A call from another thread reposts itself to
 * the main looper, where the check passes and the toast is shown.
 */
package com.talbera.libutil.uiutil.widget

import android.os.Handler
import android.os.Looper
import android.widget.Toast
import com.talbera.basic.SingletonHolder

object ToastHelper {
    /**
     * 在主线程显示短提示，其它线程的调用转到主线程
     */
    @JvmStatic
    fun show(message: String?) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(SingletonHolder.APPLICATION, message, Toast.LENGTH_SHORT).show()
        } else {
            Handler(Looper.getMainLooper()).post { show(message) }
        }
    }
}
