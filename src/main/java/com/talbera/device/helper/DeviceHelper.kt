/*
 * Singleton that sets up Fresco image loading for the device page, using the application object
 * from SingletonHolder.
 */
package com.talbera.device.helper

import com.facebook.drawee.backends.pipeline.Fresco
import com.talbera.basic.SingletonHolder

/**
 * 设备页初始化
 */
class DeviceHelper private constructor() {
    /**
     * 准备设备页的图片加载（截图、头像、活动图）
     */
    fun init() {
        // The guard makes repeated init calls harmless, because Fresco is initialized only when it
        // has not been yet.
        if (!Fresco.hasBeenInitialized()) {
            Fresco.initialize(SingletonHolder.APPLICATION)
        }
    }

    companion object {
        private val INSTANCE = DeviceHelper()

        @JvmStatic
        fun getInstance() = INSTANCE
    }
}
