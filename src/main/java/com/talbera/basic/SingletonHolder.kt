/*
 * Process-wide Application reference; reading it before BasicApplication.onCreate assigns it
 * throws UninitializedPropertyAccessException.
 */
package com.talbera.basic

import android.app.Application

/**
 * 全局单例
 */
object SingletonHolder {
    lateinit var APPLICATION: Application
}
