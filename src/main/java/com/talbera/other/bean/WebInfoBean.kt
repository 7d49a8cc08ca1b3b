package com.talbera.other.bean

/**
 * 给网页的用户信息
 */
data class WebInfoBean(
    val clientId: String,
    val chnl: String,
    val cv: String,
    val cuid: String,
    val uid: String,
    val token: String
)
