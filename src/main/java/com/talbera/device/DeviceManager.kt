/*
 * Singleton device page state: the instance the side menu acts on, and a set of listeners told
 * about every state change. On updateState(0) the saved token and the current instance are cleared
 * before the listeners run, so they already see the cleared state.
 */
package com.talbera.device

import com.talbera.basic.bean.InstanceBean
import com.talbera.libutil.commonutil.MMKVUtil
import java.util.concurrent.CopyOnWriteArraySet

/**
 * 设备页的状态：登录状态与当前操作的实例
 */
class DeviceManager private constructor() {
    private val stateListeners = CopyOnWriteArraySet<(Int) -> Unit>()

    /** 侧边菜单当前操作的实例 */
    var currentInstance: InstanceBean? = null

    /**
     * 0：已退出登录
     */
    fun updateState(state: Int) {
        if (state == 0) {
            MMKVUtil.encode("token", "")
            currentInstance = null
        }
        // Every state is passed on, not only 0. The copy-on-write set iterates a snapshot, so a
        // listener may remove itself while being notified.
        stateListeners.forEach { it(state) }
    }

    fun addStateListener(listener: (Int) -> Unit) = stateListeners.add(listener)

    fun removeStateListener(listener: (Int) -> Unit) = stateListeners.remove(listener)

    companion object {
        private val INSTANCE = DeviceManager()

        @JvmStatic
        fun getInstance() = INSTANCE
    }
}
