/*
 * Process-wide list of live activities, kept in registration order. unRegister removes one
 * matching entry, so an activity registered twice leaves a copy behind after a single unRegister.
 */
package com.talbera.bizlibrary.manager

import android.app.Activity

/**
 * 按打开顺序记录存活的页面
 */
class ActivityBackStackManager private constructor() {
    private val activities = ArrayList<Activity>()

    fun register(activity: Activity) {
        activities.add(activity)
    }

    fun unRegister(activity: Activity) {
        activities.remove(activity)
    }

    companion object {
        private val INSTANCE = ActivityBackStackManager()

        @JvmStatic
        fun getInstance() = INSTANCE
    }
}
