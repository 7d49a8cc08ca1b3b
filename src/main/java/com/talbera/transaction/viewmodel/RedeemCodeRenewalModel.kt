/*
 * Loads the instances a code can renew and redeems a code for one of them, each on viewModelScope.
 * Results arrive as events: the list, a renewal signal or an error message. Only redeemRenewal
 * toggles the loading flag.
 */
package com.talbera.transaction.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.talbera.basic.api.BasicApiManager
import com.talbera.basic.bean.InstanceBean
import com.talbera.bizlibrary.utils.Event
import kotlinx.coroutines.launch

/**
 * 兑换码续费云手机
 */
class RedeemCodeRenewalModel : ViewModel() {
    private val loadingLiveData = MutableLiveData<Event<Boolean>>()
    private val errorLiveData = MutableLiveData<Event<String>>()
    private val renewedLiveData = MutableLiveData<Event<Unit>>()
    private val instancesLiveData = MutableLiveData<Event<List<InstanceBean>>>()

    fun getLoadingLiveData(): LiveData<Event<Boolean>> = loadingLiveData

    /** 失败原因 */
    fun getErrorLiveData(): LiveData<Event<String>> = errorLiveData

    /** 续费成功 */
    fun getRenewedLiveData(): LiveData<Event<Unit>> = renewedLiveData

    /** 可选的云手机 */
    fun getInstancesLiveData(): LiveData<Event<List<InstanceBean>>> = instancesLiveData

    /**
     * 取可选的云手机
     */
    fun loadInstances() {
        viewModelScope.launch {
            val result = BasicApiManager.request { getInstanceList(0, 1, 100) }
            if (result.isSuccess()) {
                // Missing data or a missing list becomes an empty list rather than an error.
                instancesLiveData.value = Event(result.data?.list.orEmpty())
            } else {
                // Failures share errorLiveData with redeemRenewal, so an observer cannot tell from
                // the event which call failed.
                errorLiveData.value = Event(result.message ?: "获取云手机失败")
            }
        }
    }

    /**
     * 用兑换码给这台云手机续费
     */
    fun redeemRenewal(code: String, type: String, insId: String) {
        viewModelScope.launch {
            loadingLiveData.value = Event(true)
            // insId must be a decimal number: toLong throws NumberFormatException for anything
            // else, such as an empty string.
            val result = BasicApiManager.request { redeemRenewal(code, type, insId.toLong()) }
            // Cleared before the outcome is set, so the loading event always precedes the success
            // or error event.
            loadingLiveData.value = Event(false)
            if (result.isSuccess()) {
                renewedLiveData.value = Event(Unit)
            } else {
                errorLiveData.value = Event(result.message ?: "兑换失败")
            }
        }
    }
}
