/*
 * Typed key-value store in the application's private SharedPreferences file named mmkv. Writes use
 * apply, which updates memory at once and disk in the background; reads return the given default
 * when the key is absent.
 */
package com.talbera.libutil.commonutil

import android.content.Context
import android.content.SharedPreferences
import com.talbera.basic.SingletonHolder

/**
 * 键值存储。MMKV 的本地库只在设备上加载，这里的值保存在系统的 SharedPreferences 中。
 */
object MMKVUtil {
    /**
     * Fetched from the application on each access; the framework returns one shared instance per
     * file name.
     */
    private val sp: SharedPreferences
        get() = SingletonHolder.APPLICATION.getSharedPreferences("mmkv", Context.MODE_PRIVATE)

    @JvmStatic
    fun encode(key: String, value: Int) = sp.edit().putInt(key, value).apply()

    @JvmStatic
    fun encode(key: String, value: Long) = sp.edit().putLong(key, value).apply()

    /**
     * A null value removes the key, so decodeString then returns its default.
     */
    @JvmStatic
    fun encode(key: String, value: String?) = sp.edit().putString(key, value).apply()

    @JvmStatic
    fun encode(key: String, value: Boolean) = sp.edit().putBoolean(key, value).apply()

    /**
     * Throws ClassCastException if the key holds another type, such as a Long stored by
     * encode(key, Long).
     */
    @JvmStatic
    fun decodeInt(key: String, defaultValue: Int = 0): Int = sp.getInt(key, defaultValue)

    @JvmStatic
    fun decodeLong(key: String, defaultValue: Long = 0): Long = sp.getLong(key, defaultValue)

    @JvmStatic
    fun decodeString(key: String, defaultValue: String = ""): String =
        sp.getString(key, defaultValue) ?: defaultValue

    @JvmStatic
    fun decodeBoolean(key: String, defaultValue: Boolean = false): Boolean =
        sp.getBoolean(key, defaultValue)
}
