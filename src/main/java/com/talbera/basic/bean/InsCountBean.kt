package com.talbera.basic.bean

/**
 * 实例数量
 */
data class InsCountBean(val count: Int)
