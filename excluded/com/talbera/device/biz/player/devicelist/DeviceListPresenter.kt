/*
 * Keeps PlayerActivity's device groups and each group's instances in memory, and asks
 * DeviceListModel for data only when nothing is cached. A request starts the host's loading
 * indicator and calls the model. Results come back through the on* methods, which fill the caches,
 * push the lists to the activity and end loading.
 */
package com.talbera.device.biz.player.devicelist

import com.talbera.basic.bean.GroupBean
import com.talbera.basic.bean.InstanceBean
import com.talbera.bizlibrary.uibase.mvp.biz.BaseActBizPresenter
import com.talbera.device.activity.PlayerActivity
import com.talbera.libutil.uiutil.widget.ToastHelper

class DeviceListPresenter : BaseActBizPresenter<PlayerActivity, DeviceListModel>() {

    /**
     * An empty list is read as not loaded, so an empty successful reply makes the next refresh
     * request the groups again.
     */
    private val groups: ArrayList<GroupBean> = ArrayList()

    /**
     * Keyed by group id, and entries are never removed. After one successful load, a group's
     * instances are served from here without another request.
     */
    private val instanceCache: LinkedHashMap<Long, ArrayList<InstanceBean>> = LinkedHashMap()

    private fun loadGroups() {
        mHostActivity.startLoad()
        mModel.requestGroupList()
    }

    /**
     * 刷新设备组列表
     */
    fun refreshGroupList() {
        if (groups.size == 0) {
            loadGroups()
        } else {
            hostActivity.updateDeviceGroupList(groups)
        }
    }

    override fun getBizModel() = DeviceListModel()

    /**
     * 分组列表请求失败
     */
    fun onGroupsFailed(errorMsg: String) {
        hostActivity.endLoad()
    }

    /**
     * 分组列表请求返回
     *
     * @param groupBeans 分组列表
     */
    fun onGroupsLoaded(groupBeans: List<GroupBean>) {
        groups.clear()
        groups.addAll(groupBeans)
        hostActivity.updateDeviceGroupList(groupBeans)
        hostActivity.endLoad()
    }

    fun loadInstances(groupId: Long) {
        if (instanceCache.get(groupId) != null) {
            // toList hands the activity a new list rather than the cached ArrayList.
            hostActivity.updateDeviceInstanceList(instanceCache.get(groupId)?.toList() ?: ArrayList(), groupId)
        } else {
            hostActivity.startLoad()
            mModel.requestInstanceList(groupId)
        }
    }

    /**
     * 实例列表请求失败
     */
    fun onInstancesFailed(errorMsg: String) {
        ToastHelper.show(errorMsg)
        hostActivity.endLoad()
    }

    /**
     * 实例列表请求返回成功
     */
    fun onInstancesLoaded(responseList: List<InstanceBean>, groupId: Long) {
        hostActivity.endLoad()
        hostActivity.updateDeviceInstanceList(responseList, groupId)
        val list = ArrayList<InstanceBean>().apply {
            addAll(responseList)
        }
        instanceCache[groupId] = list
    }
}
