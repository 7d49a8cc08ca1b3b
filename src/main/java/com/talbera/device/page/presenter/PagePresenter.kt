/*
 * Manages the child fragment in fl_pad_list that lists the host's instances. On first view
 * creation it builds a PadLargeFragment from the saved display mode. changePage swaps in a new one
 * with one or two columns and refills it. onPadListLoaded merges each loaded page into the host's
 * list, refreshes the current instance from it, then notifies the host and its main callback.
 */
package com.talbera.device.page.presenter

import androidx.fragment.app.Fragment
import com.talbera.basic.bean.InstanceBean
import com.talbera.basic.bean.PageBean
import com.talbera.basic.data.DataManager
import com.talbera.bizlibrary.uibase.mvp.biz.BaseFragBizPresenter
import com.talbera.device.DeviceManager
import com.talbera.device.R
import com.talbera.device.fragment.DeviceFragment
import com.talbera.device.fragment.PadLargeFragment
import com.talbera.libutil.commonutil.MMKVUtil

/**
 * 实例页：在 flPadList 中显示实例列表
 */
class PagePresenter : BaseFragBizPresenter<DeviceFragment>() {
    private var currentFragment: Fragment? = null

    override fun onViewCreated() {
        // After recreation the fragment manager has already restored the child, so it is reused
        // instead of a second one being added.
        currentFragment = mHostFragment.childFragmentManager.findFragmentById(R.id.fl_pad_list)
        if (currentFragment == null) {
            changePage(MMKVUtil.decodeString(KEY_DISPLAY_MODE, PATH_LARGE), false)
        }
    }

    /**
     * 切换显示方式：大图一行一个，宫格一行两个
     */
    fun changePage(path: String, filtered: Boolean) {
        // Only PATH_GRID gives two columns. Any other path, including an unknown saved value,
        // gives one.
        val fragment = PadLargeFragment.newInstance(if (path == PATH_GRID) 2 else 1)
        // commitNow attaches the fragment before refreshPages runs; showList keeps the data even
        // before the fragment's view exists.
        mHostFragment.childFragmentManager.beginTransaction().replace(R.id.fl_pad_list, fragment).commitNow()
        currentFragment = fragment
        refreshPages(filtered)
    }

    fun refreshPages(filtered: Boolean) {
        // Order matters: a logged-out user sees the login text even while a group filter is on.
        val emptyText = when {
            DataManager.instance().getSpFetcher().isUserNotLogin() -> "登录后查看云手机"
            filtered -> "该分组暂无云手机"
            else -> "暂无云手机"
        }
        (currentFragment as? PadLargeFragment)?.showList(mHostFragment.mInstanceList, emptyText)
    }

    fun getCurrentFragment() = currentFragment

    fun scrollToTop() {
        (currentFragment as? PadLargeFragment)?.scrollToPosition(0)
    }

    fun onPadListLoaded(success: Boolean, list: List<InstanceBean>, page: PageBean?) {
        val host = mHostFragment
        host.loadSuccess()
        if (success) {
            // A missing page or page 1 replaces the list; later pages append to it.
            if ((page?.page ?: 1) <= 1) {
                host.mInstanceList.clear()
            }
            host.mInstanceList.addAll(list)
            // 当前实例换成新数据，已不在列表中的不再是当前实例
            val manager = DeviceManager.getInstance()
            // Example: a current instance with id 7 is swapped for the newly loaded object with id
            // 7, or becomes null if no loaded instance has id 7.
            manager.currentInstance = host.mInstanceList.firstOrNull { it.instanceId == manager.currentInstance?.instanceId }
            host.panelFunctionSwitch()
        }
        // Runs on failure too, so the host and the main callback learn that every load finished.
        host.onPagerDataUpdated()
        host.mainCallBack?.onDeviceListLoaded()
    }

    companion object {
        const val PATH_LARGE = "/device/pad_large"
        const val PATH_GRID = "/device/pad_grid"

        /** 保存的显示方式 */
        const val KEY_DISPLAY_MODE = "device_display_mode"
    }
}
