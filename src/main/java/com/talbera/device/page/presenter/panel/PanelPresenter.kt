/*
 * Drives the side manage panel. It opens the drawer for a chosen instance and enables the instance
 * actions only while DeviceManager has a current instance. showManagePanel sets that instance
 * first, so switchPanelFunction sees it before the drawer opens.
 */
package com.talbera.device.page.presenter.panel

import android.view.View
import com.talbera.basic.bean.InstanceBean
import com.talbera.bizlibrary.uibase.mvp.biz.BaseFragBizPresenter
import com.talbera.device.DeviceManager
import com.talbera.device.R
import com.talbera.device.fragment.DeviceFragment

/**
 * 实例的管理面板（侧边菜单）
 */
class PanelPresenter : BaseFragBizPresenter<DeviceFragment>() {

    override fun onViewCreated() {
        switchPanelFunction()
    }

    fun showManagePanel(instance: InstanceBean) {
        DeviceManager.getInstance().currentInstance = instance
        switchPanelFunction()
        mHostFragment.dlLayout.openDrawer(mHostFragment.layoutMenuSide)
    }

    /**
     * 有当前实例时才能使用侧边菜单中针对实例的功能
     */
    fun switchPanelFunction() {
        val enabled = DeviceManager.getInstance().currentInstance != null
        mHostFragment.run {
            // The rename item is not a host field, so it is found by id inside the side menu
            // layout.
            listOf<View>(
                rlItemSideRenew, rlItemSideRestart, rlItemSideUpload, rlItemSideNewInfo, rlItemSideFactoryReset,
                rlItemSideGroup, layoutMenuSide.findViewById(R.id.rl_item_side_rename_mode)
            ).forEach {
                it.isEnabled = enabled
                // Disabled items stay visible but are faded to 40% opacity.
                it.alpha = if (enabled) 1f else 0.4f
            }
        }
    }
}
