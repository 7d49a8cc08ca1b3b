/*
 * Redeems a code for a new instance on viewModelScope and brackets the request with loading true
 * and false. It then emits either the new id on addedLiveData or a message on errorLiveData.
 */
package com.talbera.transaction.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.talbera.basic.api.BasicApiManager
import com.talbera.bizlibrary.utils.Event
import kotlinx.coroutines.launch

/**
 * 兑换码新增云手机
 */
class RedeemCodeAddModel : ViewModel() {
    val loadingLiveData = MutableLiveData<Event<Boolean>>()
    private val errorLiveData = MutableLiveData<Event<String>>()
    private val addedLiveData = MutableLiveData<Event<Long>>()

    /** 失败原因 */
    fun getErrorLiveData(): LiveData<Event<String>> = errorLiveData

    /** 新云手机的 id */
    fun getAddedLiveData(): LiveData<Event<Long>> = addedLiveData

    /**
     * 用兑换码新增一台云手机
     */
    fun redeemNewInstance(code: String, type: String) {
        // viewModelScope runs on the main dispatcher, so the value assignments below happen on the
        // main thread, and the job is cancelled when the model is cleared.
        viewModelScope.launch {
            loadingLiveData.value = Event(true)
            val result = BasicApiManager.request { redeemNewInstance(code, type) }
            loadingLiveData.value = Event(false)
            val instanceId = result.data
            // A success without data counts as failure and reports the server message or the
            // default text.
            if (result.isSuccess() && instanceId != null) {
                addedLiveData.value = Event(instanceId)
            } else {
                errorLiveData.value = Event(result.message ?: "兑换失败")
            }
        }
    }
}
