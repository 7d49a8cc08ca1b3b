/*
 * Keeps one shared MutableLiveData per string key, so code that posts and code that observes the
 * same key meet on one object.
 */
package com.talbera.bizlibrary.utils

import androidx.lifecycle.MutableLiveData

/**
 * 按 key 分发的事件总线
 */
class LiveDataBus private constructor() {
    private val bus = HashMap<String, MutableLiveData<Any?>>()

    /**
     * Created on first use by either side. Synchronized, so two threads asking for a new key still
     * get the same object.
     */
    @Synchronized
    fun with(key: String): MutableLiveData<Any?> = bus.getOrPut(key) { MutableLiveData() }

    @Synchronized
    fun removeKey(vararg keys: String) {
        keys.forEach { bus.remove(it) }
    }

    companion object {
        private val INSTANCE = LiveDataBus()

        fun get() = INSTANCE
    }
}
