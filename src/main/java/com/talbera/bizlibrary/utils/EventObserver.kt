/*
 * One-shot wrapper for LiveData values. The first read returns the content and later reads return
 * null, so a value redelivered to a new observer is not handled twice.
 */
package com.talbera.bizlibrary.utils

import androidx.lifecycle.Observer

/**
 * 只处理一次的事件
 */
open class Event<out T>(private val content: T) {
    private var handled = false

    fun getContentIfNotHandled(): T? {
        if (handled) {
            return null
        }
        handled = true
        return content
    }
}

/**
 * 观察 Event：每个事件只执行一次 block
 */
class EventObserver<T>(private val block: (T) -> Unit) : Observer<Event<T>> {
    override fun onChanged(event: Event<T>?) {
        event?.getContentIfNotHandled()?.let(block)
    }
}
