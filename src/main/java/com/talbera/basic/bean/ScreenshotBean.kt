package com.talbera.basic.bean

/**
 * 实例截图地址
 */
data class ScreenshotBean(val instanceId: Long, val url: String?)
