package com.talbera.basic.bean

/**
 * 按 key 配置的网页地址
 */
data class WebLinkBean(val key: String?, val url: String?)
