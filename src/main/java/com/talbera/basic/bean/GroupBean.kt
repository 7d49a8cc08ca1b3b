package com.talbera.basic.bean

/**
 * 云手机分组
 */
data class GroupBean(val groupId: Long, val groupName: String?)
