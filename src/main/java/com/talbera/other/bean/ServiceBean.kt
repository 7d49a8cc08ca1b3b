package com.talbera.other.bean

/**
 * 客服条目：name 为客服号，copy 为按钮文字
 */
data class ServiceBean(val name: String, val copy: String)
