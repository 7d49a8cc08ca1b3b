/*
 * Mutable, Serializable cloud-phone record. Every field has a default, so an empty instance is
 * valid and the record can be stored in a Bundle.
 */
package com.talbera.basic.bean

import java.io.Serializable

/**
 * 云手机实例
 */
class InstanceBean : Serializable {
    var instanceId: Long? = null
    var instanceName: String? = null

    /** 用户起的名字 */
    var tagName: String? = null
    var groupId: Long = 0
    var productName: String? = null

    /** 种类：1 标准，2 高级 */
    var productType: Int = 1

    /** 剩余时长（毫秒） */
    var leftTime: Long = 0

    /** 最近一次截图的地址 */
    var screenshotUrl: String? = null
}
