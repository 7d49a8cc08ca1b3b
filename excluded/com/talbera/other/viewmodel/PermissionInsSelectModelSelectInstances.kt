package com.talbera.other.viewmodel

import com.talbera.basic.bean.GroupBean
import com.talbera.basic.bean.InstanceReqBean
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

// Starts one child coroutine per group, passing the group's position in the list
suspend fun CoroutineScope.launchSelectInstances(
    groupList: List<GroupBean>,
    model: PermissionInsSelectModel,
    insReqBean: InstanceReqBean
) {
    // Each launch returns at once, so groups load concurrently in the caller's scope. An empty
    // list starts nothing.
    groupList.forEachIndexed { index, groupBean ->
        launch { model.selectInstanceGroup(groupBean, index, insReqBean) }
    }
}
