/*
 * Publishes the Application through SingletonHolder when the process starts, then initializes
 * ShareSDK.
 */
package com.talbera.basic

import android.app.Application
import cn.sharesdk.framework.ShareSDK

/**
 * 应用入口
 */
class BasicApplication : Application() {
    override fun onCreate() {
        super.onCreate()
        SingletonHolder.APPLICATION = this
        ShareSDK.init(this)
    }
}
