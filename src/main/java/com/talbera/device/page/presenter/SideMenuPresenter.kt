package com.talbera.device.page.presenter

import com.talbera.bizlibrary.uibase.mvp.biz.BaseFragBizPresenter
import com.talbera.device.fragment.DeviceFragment

/**
 * 侧边菜单的功能
 */
class SideMenuPresenter : BaseFragBizPresenter<DeviceFragment>() {
    fun clickPay() {}

    fun clickIntegral() {}

    fun clickRenew() {}

    fun clickRestart() {}

    fun clickUpload() {}

    fun clickNewInfo() {}

    fun clickFactoryReset() {}

    fun clickGroup() {}

    fun clickDisplayMode() {}

    fun clickRenameMode() {}
}
