/*
 * Logs each tracking event as "key: data" under the EventTracking tag, writing null data as empty.
 */
package com.talbera.basic.helper.report

import com.talbera.libutil.commonutil.Clog

/**
 * 埋点上报：统计服务不在本应用内，事件记录到日志
 */
class EventTrackingHelper {
    companion object {
        fun reportInfo(key: String, data: Any?) {
            Clog.d("EventTracking", "$key: ${data ?: ""}")
        }
    }
}
