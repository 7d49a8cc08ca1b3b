/*
 * Server and client identity settings. The URLs and the sign key are read from system properties
 * on every access, so they can be changed at run time without editing code.
 */
package com.talbera.basic.global

import com.talbera.libutil.commonutil.MMKVUtil
import java.util.UUID

/**
 * 接口配置
 */
object HttpConfig {
    const val CLIENT_ID = "cphone_android"

    /**
     * 本次安装的唯一标识，首次读取时生成
     */
    val CUID: String
        get() = MMKVUtil.decodeString("cuid").ifEmpty {
            // Stored right away, so later reads return the same id.
            UUID.randomUUID().toString().also { MMKVUtil.encode("cuid", it) }
        }

    /**
     * 服务器地址：系统属性 cphone.server，默认为本机 stubs/ 中的服务器
     */
    val BASE_URL: String
        get() = System.getProperty("cphone.server", "http://127.0.0.1:8090/")

    /**
     * 网页地址
     */
    val WEB_URL: String
        get() = BASE_URL + "h5/"

    /**
     * 网页签名密钥：系统属性 cphone.sign_key
     */
    val SIGN_KEY: String
        get() = System.getProperty("cphone.sign_key", "cphone-web-sign-key")
}
