/*
 * Envelope for every server reply; data may be null even when code is 0.
 */
package com.talbera.basic.bean

/**
 * 接口返回：code 为 0 表示成功
 */
data class ApiBaseResult<T>(val code: Int, val message: String?, val data: T?) {
    fun isSuccess() = code == 0
}
