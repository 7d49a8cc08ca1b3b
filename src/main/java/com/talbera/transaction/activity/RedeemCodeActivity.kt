/*
 * Hub screen for redeem codes: it sets the title texts from string resources and opens one of two
 * follow-up screens, RedeemCodeAddActivity for a purchase code or RedeemCodeRenewalActivity for a
 * renewal code.
 */
package com.talbera.transaction.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import com.talbera.bizlibrary.uibase.activity.BaseTitleActivity
import com.talbera.bizlibrary.widget.setOnFilterFastClickListener
import com.talbera.transaction.R
import com.talbera.transaction.databinding.TransactionActivityRedeemCodeBinding

class RedeemCodeActivity : BaseTitleActivity(){

    private lateinit var binding: TransactionActivityRedeemCodeBinding

    override fun getContentLayout(): View = binding.root
    override fun onCreate(savedInstanceState: Bundle?) {
        // Inflated before super.onCreate because getContentLayout reads the lateinit binding,
        // which would throw if the base class called it first.
        binding = TransactionActivityRedeemCodeBinding.inflate(layoutInflater)
        super.onCreate(savedInstanceState)
        setTitleBar("使用${resources.getString(R.string.var_function_redeem)}码")
        binding.tvTitlePurchase.text = resources.getString(R.string.var_function_purchase)+ "云手机"
        binding.tvTitleRenew.text = "云手机"+resources.getString(R.string.var_function_renew)
        // Starts the target from the clicked view's context, so this screen stays on the back
        // stack.
        binding.rlExchangeAdd.setOnFilterFastClickListener(action = {
            it.context.startActivity(Intent(it.context, RedeemCodeAddActivity::class.java))
        })
        binding.rlExchangeRenewal.setOnFilterFastClickListener(action = {
            it.context.startActivity(Intent(it.context, RedeemCodeRenewalActivity::class.java))
        })

    }

}
