/*
 * Reports a page_show event carrying the activity's simple class name, such as MainActivity.
 */
package com.talbera.bizlibrary.utils

import android.app.Activity
import com.talbera.basic.helper.report.EventTrackingHelper

object BaseActivityReflectUtil {
    /**
     * 上报当前展示的页面
     */
    @JvmStatic
    fun reflectBuried(activity: Activity) {
        EventTrackingHelper.reportInfo("page_show", activity.javaClass.simpleName)
    }
}
