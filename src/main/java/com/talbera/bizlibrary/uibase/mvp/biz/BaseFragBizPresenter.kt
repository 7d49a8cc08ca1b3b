/*
 * Lifecycle observer base for one part of a fragment page. attach stores the host and registers
 * the observer, and matching lifecycle events are then routed to the open hooks.
 */
package com.talbera.bizlibrary.uibase.mvp.biz

import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

/**
 * 页面的一块业务：持有所在的 Fragment，跟随它的生命周期
 */
abstract class BaseFragBizPresenter<F : Fragment> : LifecycleEventObserver {
    lateinit var mHostFragment: F

    fun attach(fragment: F) {
        mHostFragment = fragment
        fragment.lifecycle.addObserver(this)
    }

    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        // ON_START, ON_STOP and ON_ANY are ignored. onViewCreated is not a lifecycle event; the
        // host fragment calls it.
        when (event) {
            Lifecycle.Event.ON_CREATE -> onCreate()
            Lifecycle.Event.ON_RESUME -> onResume()
            Lifecycle.Event.ON_PAUSE -> onPause()
            Lifecycle.Event.ON_DESTROY -> onDestroy()
            else -> {}
        }
    }

    open fun onCreate() {}

    /** 页面视图创建完成 */
    open fun onViewCreated() {}

    open fun onResume() {}

    open fun onPause() {}

    open fun onDestroy() {}
}
