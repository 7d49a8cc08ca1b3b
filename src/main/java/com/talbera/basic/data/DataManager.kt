/*
 * Singleton entry point to local data; its SpFetcher reports login state from the token stored in
 * MMKV.
 */
package com.talbera.basic.data

import com.talbera.libutil.commonutil.MMKVUtil

/**
 * 本地数据入口
 */
class DataManager private constructor() {
    private val spFetcher = SpFetcher()

    fun getSpFetcher() = spFetcher

    class SpFetcher {
        /**
         * 没有保存登录 token 即未登录
         */
        fun isUserNotLogin(): Boolean = MMKVUtil.decodeString("token").isEmpty()
    }

    companion object {
        /**
         * Created eagerly when the companion object loads.
         */
        private val INSTANCE = DataManager()

        @JvmStatic
        fun instance() = INSTANCE
    }
}
