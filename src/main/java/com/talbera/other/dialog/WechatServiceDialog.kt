/*
 * Shows a bottom dialog with a one-item WeChat service list. onCreateView inflates the binding and
 * stores its root before initView wires the back button and list adapter. The back button runs
 * cancelListener before dismissing, and requestComplete dismisses only while an activity is
 * attached.
 */
package com.talbera.other.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.talbera.bizlibrary.dialog.BaseBottomDialog
import com.talbera.bizlibrary.uibase.adapter.AdapterItem
import com.talbera.bizlibrary.uibase.adapter.BaseRvAdapter
import com.talbera.other.R
import com.talbera.other.adapter.ServiceItem
import com.talbera.other.bean.ServiceBean
import com.talbera.other.databinding.OtherDialogWechatServiceBinding

/**
 * 微信客服弹窗
 */
class WechatServiceDialog : BaseBottomDialog() {

    /**
     * Set in onCreateView; it is lateinit, so reading it earlier throws.
     */
    private lateinit var mBinding: OtherDialogWechatServiceBinding

    // 构建服务列表数据（用于RecyclerView）
    private fun buildServiceList(): List<ServiceBean> {
        // One entry: the resource title paired with the copy label.
        return mutableListOf<ServiceBean>().apply {
            add(
                ServiceBean(
                    resources.getString(R.string.var_service_1),
                    "复制微信号",
                )
            )
        }
    }

    private fun initView() {
        mBinding.apply {
            ivBack.setOnClickListener {
                cancelListener.invoke()
                // Skips dismiss when the dialog is not showing, though cancelListener has already
                // run.
                if (dialog?.isShowing == true) {
                    dismiss()
                }
            }

            rvList.adapter = object : BaseRvAdapter<ServiceBean>(buildServiceList()) {
                override fun onCreateItem(viewType: Int): AdapterItem<ServiceBean> {
                    return ServiceItem()
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Set before super.onCreate so the instance is kept across configuration changes.
        retainInstance = true
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // When isAddContainer is false, container is passed as null and nothing is attached.
        mBinding = OtherDialogWechatServiceBinding.inflate(
            layoutInflater,
            if (isAddContainer) container else null,
            isAddContainer
        )
        mRootView = mBinding.root
        initView()
        return mRootView
    }

    override fun requestComplete() {
        if (activity == null) {
            return
        }
        // 关闭弹窗
        dismiss()
    }
}
