package com.talbera.basic.bean

/**
 * 分页的实例列表
 */
data class PageBean(val page: Int, val pageSize: Int, val total: Int, val list: List<InstanceBean>?)
