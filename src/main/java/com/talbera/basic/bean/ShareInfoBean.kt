package com.talbera.basic.bean

/**
 * 分享内容
 */
data class ShareInfoBean(
    val title: String? = null,
    val linkUrl: String? = null,
    val copyWriting: String? = null,
    val imgPath: String? = null
)
