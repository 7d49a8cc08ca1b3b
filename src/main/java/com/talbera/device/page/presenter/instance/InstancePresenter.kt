/*
 * Loads groups and the instance list for the host fragment. requestGroupInstanceData fetches
 * groups and then instances, while refreshInstances fetches instances only. Both use the filter
 * stored by setFiltrate and report to the host through onRequestPadListDone. The host is also
 * refreshed on the first resume, whenever GlobalUtil.needRefreshDevice is set, and when
 * DeviceManager reports a logout.
 */
package com.talbera.device.page.presenter.instance

import androidx.lifecycle.lifecycleScope
import com.talbera.basic.api.BasicApiManager
import com.talbera.basic.bean.GroupBean
import com.talbera.bizlibrary.uibase.mvp.biz.BaseFragBizPresenter
import com.talbera.bizlibrary.utils.GlobalUtil
import com.talbera.device.DeviceManager
import com.talbera.device.fragment.DeviceFragment
import com.talbera.libutil.uiutil.widget.ToastHelper
import kotlinx.coroutines.launch

/**
 * 分组与实例列表的请求
 */
class InstancePresenter : BaseFragBizPresenter<DeviceFragment>() {
    private val groupList = ArrayList<GroupBean>()
    private var selectType = TYPE_ALL
    private var mainGroupId = 0L
    private var firstResume = true

    /** 退出登录后页面清空实例 */
    private val stateListener: (Int) -> Unit = {
        if (it == 0) {
            // State 0 means logged out; other states are ignored here.
            mHostFragment.deviceDataRefresh()
        }
    }

    override fun onViewCreated() {
        // The same lambda object is added here and removed in onDestroy, which lets the removal
        // find it.
        DeviceManager.getInstance().addStateListener(stateListener)
    }

    override fun onDestroy() {
        DeviceManager.getInstance().removeStateListener(stateListener)
    }

    override fun onResume() {
        // MainActivity sets GlobalUtil.needRefreshDevice when it is opened with an instance id to
        // select.
        if (firstResume || GlobalUtil.needRefreshDevice) {
            firstResume = false
            mHostFragment.deviceDataRefresh()
        }
    }

    /**
     * 先取分组，再取当前筛选下的实例
     */
    fun requestGroupInstanceData() {
        mHostFragment.lifecycleScope.launch {
            val groups = BasicApiManager.request { getGroupList() }
            // A failed group request keeps the previous groups but still loads instances.
            if (groups.isSuccess()) {
                groupList.clear()
                groupList.addAll(groups.data.orEmpty())
            }
            loadInstances()
        }
    }

    fun refreshInstances() {
        mHostFragment.lifecycleScope.launch { loadInstances() }
    }

    private suspend fun loadInstances() {
        // The group id is used only under TYPE_GROUP; TYPE_ALL sends 0.
        val groupId = if (selectType == TYPE_GROUP) mainGroupId else 0L
        // Always requests the first page of up to 100 instances.
        val result = BasicApiManager.request { getInstanceList(groupId, 1, PAGE_SIZE) }
        if (!result.isSuccess()) {
            ToastHelper.show(result.message)
        }
        // Reported on failure too, with an empty list, so the host hears about every load.
        mHostFragment.onRequestPadListDone(result.isSuccess(), result.data?.list.orEmpty(), result.data)
    }

    fun setFiltrate(type: Int, group: Long) {
        selectType = type
        mainGroupId = group
    }

    fun getSelectType() = selectType

    fun getMainGroupId() = mainGroupId

    fun getGroupList(): List<GroupBean> = groupList

    companion object {
        const val TYPE_ALL = 0
        const val TYPE_GROUP = 1
        private const val PAGE_SIZE = 100
    }
}
