/*
 * Renews a selected instance using a redeem code. onCreate inflates the binding and builds the
 * instance popup, then wires the views and observers and asks the view model for instances. The
 * instances observer copies them into instanceList, which the popup adapter reads directly.
 * Tapping a popup row sets selectedInstance and selectedInstanceId and updates the header. The
 * confirm button checks both fields before calling redeemRenewal, and the success observer
 * finishes the screen and opens the chosen instance's page.
 */
package com.talbera.transaction.activity

import android.graphics.Rect
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import android.widget.RelativeLayout
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBinding
import com.talbera.basic.adapter.BaseViewBindingAdapter
import com.talbera.basic.adapter.ViewBindingViewHolder
import com.talbera.basic.bean.InstanceBean
import com.talbera.basic.global.GlobalJumpUtil
import com.talbera.basic.helper.InsHelper
import com.talbera.basic.utils.ScreenUtils
import com.talbera.bizlibrary.uibase.activity.BaseTitleActivity
import com.talbera.bizlibrary.utils.EventObserver
import com.talbera.bizlibrary.widget.setOnFilterFastClickListener
import com.talbera.libutil.uiutil.widget.ToastHelper
import com.talbera.transaction.R
import com.talbera.transaction.databinding.TransactionActivityRedeemCodeRenewalBinding
import com.talbera.transaction.databinding.TransactionPopuItemInstanceBinding
import com.talbera.transaction.viewmodel.RedeemCodeRenewalModel
import com.talbera.transaction.viewmodel.TransactionViewModelFactory

/**
 * 兑换码续费
 */
class RedeemCodeRenewalActivity : BaseTitleActivity() {

    /**
     * Assigned first in onCreate, ahead of super.onCreate; reading it before then, including
     * through getContentLayout, throws UninitializedPropertyAccessException.
     */
    private lateinit var binding: TransactionActivityRedeemCodeRenewalBinding

    /**
     * Built on first access, in observeViewModel. ViewModelProvider hands back the instance
     * already held in this activity's ViewModelStore, if there is one.
     */
    private val viewModel: RedeemCodeRenewalModel by lazy {
        ViewModelProvider(this, TransactionViewModelFactory(this)).get(
            RedeemCodeRenewalModel::class.java
        )
    }

    /**
     * Backs the popup adapter, which reads it by position and size. Every change must be followed
     * by notifyDataSetChanged, or the RecyclerView sees a stale count.
     */
    private val instanceList = ArrayList<InstanceBean>()
    private var adapter: BaseViewBindingAdapter<InstanceBean>? = null

    /**
     * Empty until a popup row is tapped. It is set in the same click handler as selectedInstance,
     * but the confirm check tests selectedInstance, not this string.
     */
    private var selectedInstanceId: String = ""
    private val serviceCode = "S02"
    private var selectedInstance: InstanceBean? = null

    override fun getContentLayout(): View {
        return binding.root
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        binding = TransactionActivityRedeemCodeRenewalBinding.inflate(layoutInflater)
        // The binding is inflated before this call, so it already exists when the base class runs
        // its setup.
        super.onCreate(savedInstanceState)
        val title = "云手机" + resources.getString(R.string.var_function_renew)
        setTitleBar(title)
        // Built once per onCreate and captured by the click listener, so each tap reopens the same
        // window, anchored just below cphoneList with no offset.
        val popupWindow = createPopupWindow()
        binding.cphoneList.setOnFilterFastClickListener {
            popupWindow.showAsDropDown(binding.cphoneList, 0, 0)
        }
        initViews()
        observeViewModel()
        loadData()
    }

    private fun createPopupWindow(): PopupWindow {
        val contentView: View = LayoutInflater.from(this)
            .inflate(R.layout.basic_layout_popu_recycler_view, null)
        // The width is a fixed 220 dp converted to pixels; the height wraps the list.
        val popupWindow = PopupWindow(contentView, ScreenUtils.dp2px(this, 220), ViewGroup.LayoutParams.WRAP_CONTENT)
        popupWindow.isOutsideTouchable = true
        popupWindow.isTouchable = true
        popupWindow.isFocusable = true
        // 初始化 RecyclerView
        val recyclerView: RecyclerView = contentView.findViewById(R.id.recycler_view)
        // 设置数据适配器
        if (adapter == null) {
            // Created only while the field is null. It shows whatever the instances observer last
            // copied into instanceList.
            adapter = object : BaseViewBindingAdapter<InstanceBean>() {

                /**
                 * 绑定数据（子类实现该方法）
                 *
                 * @param data 数据实体对象
                 */
                override fun bindData2View(holder: ViewBindingViewHolder, data: InstanceBean) {
                    (holder.viewDataBinding as? TransactionPopuItemInstanceBinding)?.apply {
                        tvInsName.text = data.tagName
                        ivInsIcon.setImageResource(
                            InsHelper.getGroupInsIcon(data)
                        )
                        // Matching is by instanceId rather than by object, so the check survives a
                        // reload that brings new objects for the same instance.
                        if (selectedInstance?.instanceId == data.instanceId) {
                            ivCheck.visibility = View.VISIBLE
                        } else {
                            ivCheck.visibility = View.GONE
                        }
                        // A row tap updates the header's name and icon, stores the selection,
                        // closes the popup and redraws every row, so the check mark moves to the
                        // new row.
                        root.setOnClickListener {
                            binding.tvInsName.text = data.tagName
                            selectedInstance = data
                            binding.ivInsIcon.visibility = View.VISIBLE
                            binding.ivInsIcon.setImageResource(
                                InsHelper.getGroupInsIcon(
                                    selectedInstance
                                )
                            )
                            popupWindow.dismiss()
                            adapter?.notifyDataSetChanged()
                            selectedInstanceId = data.instanceId.toString()
                        }
                    }
                }

                override fun getItemByPosition(position: Int): InstanceBean {
                    return instanceList[position]
                }

                override fun getItemCount(): Int {
                    return instanceList.size
                }

                /**
                 * 获取 ViewBinding
                 *
                 * @param parent   父容器
                 * @param viewType ViewType
                 * @return ViewBinding
                 */
                override fun getLayoutViewBinding(parent: ViewGroup, viewType: Int): ViewBinding {
                    return TransactionPopuItemInstanceBinding.inflate(layoutInflater)
                }
            }
        }
        recyclerView.adapter = adapter
        // 设置布局管理器
        recyclerView.layoutManager = LinearLayoutManager(this)
        return popupWindow
    }

    private fun initViews() {
        // The layout text is used as a format string with six arguments, filled in order. More
        // than six specifiers in that text makes format throw MissingFormatArgumentException.
        binding.tvInstructionRule.text = binding.tvInstructionRule.text.toString().format(
            resources.getString(R.string.var_function_redeem),
            resources.getString(R.string.var_function_redeem),
            resources.getString(R.string.var_function_redeem),
            resources.getString(R.string.var_function_redeem),
            resources.getString(R.string.var_app_tag),
            resources.getString(R.string.var_function_redeem)
        )
        // The hint is treated as a format string with one argument.
        binding.editCode.hint = binding.editCode.hint.toString().format(resources.getString(R.string.var_function_redeem))
        val renewText = resources.getString(R.string.var_function_renew)
        binding.tvTitleRenew.text = "${renewText}云手机"

        binding.confirmed.setOnFilterFastClickListener {
            // Validation runs in order: code first, then the instance. Each failure shows a toast
            // and returns without a request.
            if (binding.editCode.text.toString().isEmpty()) {
                ToastHelper.show("${resources.getString(R.string.var_function_redeem)}码不能为空")
                return@setOnFilterFastClickListener
            }
            if (selectedInstance == null) {
                ToastHelper.show("请选择云手机")
                return@setOnFilterFastClickListener
            }
            // The code is trimmed before sending. serviceCode and selectedInstanceId go along
            // unchanged.
            viewModel.redeemRenewal(
                binding.editCode.text.toString().trim(),
                serviceCode,
                selectedInstanceId
            )
        }
        // Runs on every global layout pass. The keyboard height is the screen height minus the
        // bottom of the visible frame. Example: on a 2400 px screen, a visible bottom of 1600
        // gives 800, above the 360 px threshold (15%), so the keyboard counts as open.
        binding.rlContent.viewTreeObserver.addOnGlobalLayoutListener {
            val r = Rect()
            binding.rlContent.getWindowVisibleDisplayFrame(r)
            val screenHeight = resources.displayMetrics.heightPixels
            val bottomHeight = binding.llBottomBar.height
            val keyboardHeight = screenHeight - r.bottom
            // 可以根据需要调整键盘高度的判断阈值
            if (keyboardHeight > screenHeight * 0.15) { // 键盘弹出
                // 更新margin-bottom
                val layoutParams =
                    binding.llBottomBar.layoutParams as RelativeLayout.LayoutParams
                // Lifts the bottom bar above the keyboard plus half its own height. With an 800 px
                // keyboard and a 120 px bar, the margin is 860. Set only on a change: setting the
                // params lays out again, which calls back here.
                if (layoutParams.bottomMargin != keyboardHeight + (bottomHeight / 2)) {
                    layoutParams.setMargins(0, 0, 0, keyboardHeight + (bottomHeight / 2))
                    binding.llBottomBar.layoutParams = layoutParams
                }
            } else { // 键盘关闭
                // 恢复margin-bottom到0
                val layoutParams =
                    binding.llBottomBar.layoutParams as RelativeLayout.LayoutParams
                // Reset only when a margin is set, so a closed keyboard doesn't trigger a layout
                // on every pass.
                if (layoutParams.bottomMargin != 0) {
                    layoutParams.setMargins(0, 0, 0, 0)
                    binding.llBottomBar.layoutParams = layoutParams
                }
            }
        }

    }

    private fun observeViewModel() {
        // On success the screen toasts and finishes, then opens the main page for the selected
        // instance. With no selection, no page is opened.
        viewModel.getRenewedLiveData().observe(this, EventObserver {
            val renewText = resources.getString(R.string.var_function_renew)
            ToastHelper.show("${renewText}成功")
            finish()
            selectedInstance?.let { instance ->
                GlobalJumpUtil.launchMainInstancePage(
                    this,
                    instance.instanceId!!
                )
            }
        })
        viewModel.getInstancesLiveData().observe(this, EventObserver {
            // Replaces the whole list, then redraws the popup. If the adapter hasn't been built
            // yet, nothing is redrawn.
            instanceList.clear()
            instanceList.addAll(it)
            adapter?.notifyDataSetChanged()
        })
        viewModel.getErrorLiveData().observe(this, EventObserver {
            ToastHelper.show(it)
        })
        // Maps the loading flag onto the base screen's startLoad and endLoad.
        viewModel.getLoadingLiveData().observe(this, EventObserver { isLoading ->
            if (isLoading) {
                startLoad()
            } else {
                endLoad()
            }
        })

    }

    private fun loadData() {
        // Results arrive through the getInstancesLiveData() observer, which fills the popup list.
        viewModel.loadInstances()
    }

}
