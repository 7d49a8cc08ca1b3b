/*
 * Reads display settings stored in MMKV and works out which screen adapter options this device
 * offers.
 */
package com.talbera.basic.helper

import com.talbera.basic.SingletonHolder
import com.talbera.libutil.commonutil.MMKVUtil

/**
 * 设置项
 */
object SettingUtil {
    /**
     * 预览截图清晰度（选项序号）
     */
    @JvmStatic
    fun getPreviewQualityGrade(): Int = MMKVUtil.decodeInt("screenshot_definition_config", 0)

    /**
     * 设备支持的画面适配方式：屏幕长于 16:9 时才有补充画面可选
     */
    @JvmStatic
    fun getSupportScreenAdapter(): List<String> {
        val metrics = SingletonHolder.APPLICATION.resources.displayMetrics
        val longSide = maxOf(metrics.widthPixels, metrics.heightPixels)
        val shortSide = minOf(metrics.widthPixels, metrics.heightPixels)
        // Compares aspect ratios without division. 2400x1080 gives 21600 > 17280 and three
        // options, while exactly 16:9, such as 1920x1080, gives 17280 = 17280 and two options.
        return if (longSide * 9 > shortSide * 16) {
            listOf("screen_adapter_fully", "screen_adapter_function", "screen_adapter_none")
        } else {
            listOf("screen_adapter_fully", "screen_adapter_none")
        }
    }

    @JvmStatic
    fun isSupportScreenAdapter(): Boolean = getSupportScreenAdapter().size > 2

    /**
     * Returns -1 when the saved option is not offered here; for example, screen_adapter_function
     * saved on a 16:9 screen.
     */
    @JvmStatic
    fun getScreenAdapterIndex(): Int = getSupportScreenAdapter()
        .indexOf(MMKVUtil.decodeString("dev_screen_adapter", "screen_adapter_fully"))
}
