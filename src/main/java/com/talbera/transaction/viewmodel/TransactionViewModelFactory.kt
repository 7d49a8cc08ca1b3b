/*
 * Creates each requested ViewModel through its no-argument constructor by reflection, so any model
 * class used with it needs an accessible one, as the two redeem-code models have.
 */
package com.talbera.transaction.viewmodel

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

/**
 * 兑换码页面的 ViewModel
 */
class TransactionViewModelFactory(activity: FragmentActivity) : ViewModelProvider.Factory {
    override fun <T : ViewModel> create(modelClass: Class<T>): T = modelClass.getDeclaredConstructor().newInstance()
}
