/*
 * Filters instances by group. showFiltrateDialog offers All followed by the host's groups, stores
 * the choice and passes it to the host, then asks the host for a new count. requestInstanceCount
 * fetches that count, updates the filter label and markers, and then has the host reload groups
 * and instances.
 */
package com.talbera.device.page.presenter.filtrate

import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.lifecycleScope
import com.talbera.basic.api.BasicApiManager
import com.talbera.basic.bean.RequestInstanceCountSuccessResult
import com.talbera.bizlibrary.uibase.mvp.biz.BaseFragBizPresenter
import com.talbera.device.fragment.DeviceFragment
import com.talbera.device.page.presenter.instance.InstancePresenter
import com.talbera.libutil.uiutil.widget.ToastHelper
import kotlinx.coroutines.launch

/**
 * 按分组筛选实例
 */
class FiltratePresenter : BaseFragBizPresenter<DeviceFragment>() {
    /** 选中的分组，0 为全部 */
    private var groupId = 0L

    /**
     * Only group id 0 means no filter.
     */
    fun isFiltered() = groupId != 0L

    fun showFiltrateDialog(type: Int, group: Long) {
        val groups = mHostFragment.getGroupList()
        // Row 0 is All, so group i sits at row i + 1. A null group name shows as empty.
        val names = arrayOf("全部") + groups.map { it.groupName.orEmpty() }
        // Example: with groups A and B and group equal to B's id, row 2 is checked. An id not in
        // the list gives -1 + 1 = 0, which checks All.
        val checked = if (type == InstancePresenter.TYPE_GROUP) groups.indexOfFirst { it.groupId == group } + 1 else 0
        AlertDialog.Builder(mHostFragment.requireContext())
            .setTitle("筛选")
            .setSingleChoiceItems(names, checked) { dialog, which ->
                dialog.dismiss()
                // which - 1 maps the row back to its place in the group list.
                groupId = if (which == 0) 0L else groups[which - 1].groupId
                mHostFragment.setFiltrate(if (which == 0) InstancePresenter.TYPE_ALL else InstancePresenter.TYPE_GROUP, groupId)
                mHostFragment.getInstanceCount()
            }
            .show()
    }

    /**
     * 取当前分组的实例数，显示后再取实例
     */
    fun requestInstanceCount() {
        // Copies the filter at request time, so the result is labelled with the group that was
        // asked for even if the selection changes meanwhile.
        val groupId = groupId
        mHostFragment.lifecycleScope.launch {
            val result = BasicApiManager.request { getInstanceCount(groupId) }
            if (!result.isSuccess()) {
                ToastHelper.show(result.message)
            }
            // Runs on failure too, with null data counted as 0, so the label still updates and
            // instances still load.
            onInstanceCount(RequestInstanceCountSuccessResult(groupId, result.data, false, true))
        }
    }

    private fun onInstanceCount(result: RequestInstanceCountSuccessResult) {
        val host = mHostFragment
        val count = result.data?.count ?: 0
        // The label joins the group name and count; a group named Work with 3 instances shows
        // Work(3).
        val name = if (result.groupId == 0L) "全部" else host.getGroupList().firstOrNull { it.groupId == result.groupId }?.groupName
        host.tvDevFiltrate.text = "$name($count)"
        // These markers use the filter in force now, not the group of this result.
        host.ivFiltrateStatusTip.visibility = if (isFiltered()) View.VISIBLE else View.GONE
        // The no-pad layout may be absent. It shows only for a filtered group with zero instances.
        host.layoutFilterNoPad?.visibility = if (isFiltered() && count == 0) View.VISIBLE else View.GONE
        // Instances are requested only after the count is shown.
        host.requestGroupInstanceData()
    }
}
