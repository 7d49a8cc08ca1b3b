package com.talbera.bizlibrary.utils

/**
 * 全局标记
 */
object GlobalUtil {
    /** 设备列表需要重新加载 */
    @JvmField
    var needRefreshDevice = false

    /** 实例页需要重新加载 */
    @JvmField
    var needRefreshPad = false
}
