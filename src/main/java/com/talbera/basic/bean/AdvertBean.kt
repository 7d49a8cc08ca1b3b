package com.talbera.basic.bean

/**
 * 活动广告
 */
data class AdvertBean(val id: Long, val title: String?, val imgUrl: String?, val linkUrl: String?)
