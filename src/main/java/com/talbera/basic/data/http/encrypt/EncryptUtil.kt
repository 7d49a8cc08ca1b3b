/*
 * Singleton that signs web strings with HMAC-SHA256, keyed by HttpConfig.SIGN_KEY.
 */
package com.talbera.basic.data.http.encrypt

import com.talbera.basic.global.HttpConfig
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec

/**
 * 签名工具
 */
class EncryptUtil private constructor() {

    /**
     * 网页签名：用应用的签名密钥对字符串做 HMAC-SHA256，输出十六进制
     */
    fun webEncrypt(content: String): String {
        val mac = Mac.getInstance("HmacSHA256")
        // The key is read from the system property on every call.
        mac.init(SecretKeySpec(HttpConfig.SIGN_KEY.toByteArray(), "HmacSHA256"))
        // The 32 MAC bytes become 64 lowercase hex characters; %02x keeps leading zeros, so byte
        // 0x0a gives "0a".
        return mac.doFinal(content.toByteArray()).joinToString("") { "%02x".format(it) }
    }

    companion object {
        private val INSTANCE = EncryptUtil()

        @JvmStatic
        fun instance() = INSTANCE
    }
}
