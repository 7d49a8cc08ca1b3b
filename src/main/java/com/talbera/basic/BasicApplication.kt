package com.talbera.basic

import android.app.Application

/**
 * 应用入口
 */
class BasicApplication : Application() {
    override fun onCreate() {
        super.onCreate()
        SingletonHolder.APPLICATION = this
    }
}
