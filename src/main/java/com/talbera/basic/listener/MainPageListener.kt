package com.talbera.basic.listener

/**
 * 主页面回调
 */
interface MainPageListener {
    /**
     * 设备页拿到了实例列表
     */
    fun onDeviceListLoaded()
}
