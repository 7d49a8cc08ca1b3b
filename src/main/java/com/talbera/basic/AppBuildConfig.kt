/*
 * Fixed build constants, reported to support chat by CsSetCustomInfo.
 */
package com.talbera.basic

/**
 * 构建信息
 */
object AppBuildConfig {
    const val CHANNEL_CODE = "official"
    const val VERSION_CODE = 1
    const val VERSION_NAME = "1.0.0"
}
