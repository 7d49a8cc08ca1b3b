/*
 * Screen for entering a redeem code that adds a new cloud phone instance. The confirm click sends
 * the trimmed code with the fixed codeType to RedeemCodeAddModel. observerData turns that model's
 * events into UI: a loading indicator, an error toast, or, on success, a toast, closing this
 * screen and opening the main instance page with the returned Long. A global layout listener keeps
 * the bottom bar above the soft keyboard. onCreate must inflate the binding before super.onCreate,
 * and initViews runs before observerData.
 */
package com.talbera.transaction.activity

import android.graphics.Rect
import android.os.Bundle
import android.view.View
import android.widget.RelativeLayout
import androidx.lifecycle.ViewModelProvider
import com.talbera.basic.global.GlobalJumpUtil
import com.talbera.bizlibrary.uibase.activity.BaseTitleActivity
import com.talbera.bizlibrary.utils.EventObserver
import com.talbera.bizlibrary.widget.setOnFilterFastClickListener
import com.talbera.libutil.uiutil.widget.ToastHelper
import com.talbera.transaction.R
import com.talbera.transaction.databinding.TransactionActivityRedeemCodeAddBinding
import com.talbera.transaction.viewmodel.RedeemCodeAddModel
import com.talbera.transaction.viewmodel.TransactionViewModelFactory

class RedeemCodeAddActivity : BaseTitleActivity(){

    /**
     * Created on first use, in observerData during onCreate, with a factory that receives this
     * activity.
     */
    private val viewModel: RedeemCodeAddModel by lazy{
        ViewModelProvider(this, TransactionViewModelFactory(this)).get(RedeemCodeAddModel::class.java)
    }
    /**
     * Sent unchanged with every code this screen submits.
     */
    private val codeType = "S01"
    private lateinit var binding: TransactionActivityRedeemCodeAddBinding

    private fun initViews() {
        // The layout text of tvInstructionRule is the format template; its placeholders take five
        // redeem labels and the app tag as the fifth argument.
        val instructionRule = String.format(
            binding.tvInstructionRule.text.toString(),
           resources.getString(R.string.var_function_redeem),
            resources.getString(R.string.var_function_redeem),
            resources.getString(R.string.var_function_redeem),
            resources.getString(R.string.var_function_redeem),
            resources.getString(R.string.var_app_tag),
            resources.getString(R.string.var_function_redeem)

        )
        binding.tvInstructionRule.text = instructionRule
        binding.editCode.hint =  String.format(
            binding.editCode.hint.toString(),
            resources.getString(R.string.var_function_redeem)
        )
        binding.tvTitlePurchase.text = resources.getString(R.string.var_function_purchase)+ "云手机"
        binding.confirmed.setOnFilterFastClickListener( action = {
            if (binding.editCode.text.toString().isEmpty()) {
                ToastHelper.show(resources.getString(R.string.var_function_redeem)+"码不能为空")
            } else {
                viewModel.redeemNewInstance(binding.editCode.text.toString().trim(), codeType)
            }
        })
        // Runs on every global layout pass, including ones caused by the keyboard opening or
        // closing.
        binding.rlContent.viewTreeObserver.addOnGlobalLayoutListener {
            adjustBottomBar(binding,this)
        }
    }

    private fun adjustBottomBar(binding: TransactionActivityRedeemCodeAddBinding, activity: RedeemCodeAddActivity) {
        val r = Rect()
        binding.rlContent.getWindowVisibleDisplayFrame(r)
        val screenHeight: Int = activity.resources.displayMetrics.heightPixels
        val viewHeight: Int = binding.llBottomBar.height
        // Height hidden below the visible frame, taken as the keyboard. Example: a 2000 screen
        // with r.bottom 1200 gives 800, above 300 (15%), so with a bar 120 high the bottom margin
        // becomes 800 + 60 = 860.
        val keypadHeight: Int = screenHeight - r.bottom
        if (keypadHeight > screenHeight * 0.15) { // 软键盘打开了
            val localParams = binding.llBottomBar.layoutParams as RelativeLayout.LayoutParams
            // Set only on a change: setting the params lays out again, which calls back here.
            if (localParams.bottomMargin != keypadHeight + viewHeight / 2) {
                localParams.setMargins(0, 0, 0, keypadHeight + viewHeight / 2)
                binding.llBottomBar.layoutParams = localParams
            }
        } else { // 软键盘没打开
            val localParams = binding.llBottomBar.layoutParams as RelativeLayout.LayoutParams
            // Resets the margin only when it is not already zero, for the same reason as the guard
            // above.
            if (localParams.bottomMargin != 0) {
                localParams.setMargins(0, 0, 0, 0)
                binding.llBottomBar.layoutParams = localParams
            }
        }
    }

    private fun observerData(){

        // After this screen finishes, the Long payload from getAddedLiveData() is passed to the
        // main instance page.
        viewModel.getAddedLiveData().observe(this, EventObserver<Long>{
            ToastHelper.show("添加成功")
            finish()
            GlobalJumpUtil.launchMainInstancePage(this@RedeemCodeAddActivity, it)
        })
        // Shows the error text as received.
        viewModel.getErrorLiveData().observe(this, EventObserver<String> {
            ToastHelper.show(it)
        })
        viewModel.loadingLiveData.observe(this, EventObserver{
            // true shows the base class's loading state, and false ends it.
            if(it){
                this@RedeemCodeAddActivity.startLoad()
            }else{
                this@RedeemCodeAddActivity.endLoad()
            }
        })
    }

    override fun getContentLayout(): View = binding.root
    override fun onCreate(savedInstanceState: Bundle?) {
        binding = TransactionActivityRedeemCodeAddBinding.inflate(layoutInflater)
        super.onCreate(savedInstanceState)
        setTitleBar(resources.getString(R.string.var_function_purchase)+ "云手机")
        initViews()
        observerData()
    }
}
