/*
 * Builds the JSON user context handed to a support chat session.
 */
package com.talbera.basic

import com.google.gson.Gson
import com.talbera.basic.global.HttpConfig
import com.talbera.libutil.commonutil.MMKVUtil

/**
 * 进入客服会话时带给客服的用户信息
 */
object CsSetCustomInfo {
    /**
     * Rebuilt on each read, with every value as a string; reading it may create and store the
     * CUID.
     */
    val willSetCustomInfo: String
        get() = Gson().toJson(
            mapOf(
                "uid" to MMKVUtil.decodeLong("userId").toString(),
                "cuid" to HttpConfig.CUID,
                "chnl" to AppBuildConfig.CHANNEL_CODE,
                "cv" to AppBuildConfig.VERSION_CODE.toString()
            )
        )
}
