/*
 * Holds a group's instance count along with the dialog-refresh and loading flags.
 */
package com.talbera.basic.bean

data class RequestInstanceCountSuccessResult(
        val groupId: Long,
        val data: InsCountBean?,
        val refreshDialog: Boolean,
        val isShowLoading: Boolean
)
