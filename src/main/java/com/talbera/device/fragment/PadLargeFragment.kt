/*
 * Shows instances in a grid with name, kind icon, remaining time and screenshot, and highlights
 * the instance DeviceManager marks as current. The column count comes from the span argument set
 * by newInstance. showList copies data into a local list that the adapter reads; rendering waits
 * until the view exists, and initView renders whatever showList stored earlier. Tapping an item
 * asks the parent DeviceFragment to open its manage panel, and setDefaultSubInsId selects an
 * instance by id and scrolls to it.
 */
package com.talbera.device.fragment

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.GridLayoutManager
import com.talbera.basic.adapter.BaseViewBindingAdapter
import com.talbera.basic.adapter.ViewBindingViewHolder
import com.talbera.basic.bean.InstanceBean
import com.talbera.basic.helper.InsHelper
import com.talbera.bizlibrary.uibase.fragment.BaseViewBindingFragment
import com.talbera.bizlibrary.widget.setOnFilterFastClickListener
import com.talbera.device.DeviceManager
import com.talbera.device.databinding.DeviceFragmentPadLargeBinding
import com.talbera.device.databinding.DeviceItemPadBinding

/**
 * 实例列表页：名称、种类图标、剩余时间和截图，标出当前实例
 */
class PadLargeFragment : BaseViewBindingFragment<DeviceFragmentPadLargeBinding>() {
    /**
     * Own copy of the last list passed to showList. The adapter reads positions and the count from
     * here.
     */
    private val instances = ArrayList<InstanceBean>()
    private var emptyText = ""

    private val adapter = object : BaseViewBindingAdapter<InstanceBean>() {
        override fun bindData2View(holder: ViewBindingViewHolder, data: InstanceBean) {
            (holder.viewDataBinding as DeviceItemPadBinding).apply {
                // The tag name wins; the instance name is shown only when the tag name is null.
                tvInsName.text = data.tagName ?: data.instanceName
                ivInsIcon.setImageResource(InsHelper.getGroupInsIcon(data))
                // leftTime is in milliseconds. For example, 90,000,000 gives 90,000,000 /
                // 86,400,000 = 1 day, and the remainder 3,600,000 / 3,600,000 = 1 hour.
                tvLeftTime.text = "剩余${data.leftTime / DAY}天${data.leftTime % DAY / HOUR}小时"
                sdvScreenshot.setImageURI(data.screenshotUrl)
                // Matched by id, so the highlight survives the current instance being replaced by
                // a fresh object with the same id.
                root.isSelected = data.instanceId == DeviceManager.getInstance().currentInstance?.instanceId
                root.setOnFilterFastClickListener {
                    (parentFragment as? DeviceFragment)?.clickShowFManagePanel(data)
                    // Redraws every item, so the highlight reflects whatever current instance the
                    // parent call left set.
                    notifyDataSetChanged()
                }
            }
        }

        override fun getItemByPosition(position: Int) = instances[position]

        override fun getItemCount() = instances.size

        override fun getLayoutViewBinding(parent: ViewGroup, viewType: Int) =
            DeviceItemPadBinding.inflate(layoutInflater, parent, false)
    }

    override fun getViewBinding() = DeviceFragmentPadLargeBinding.inflate(layoutInflater)

    override fun initView() {
        // A missing span argument gives one column.
        mBinding.rvPadList.layoutManager = GridLayoutManager(requireContext(), requireArguments().getInt(ARG_SPAN, 1))
        mBinding.rvPadList.adapter = adapter
        render()
    }

    override fun initData() {
    }

    override fun initObserver() {
    }

    fun showList(list: List<InstanceBean>, empty: String) {
        instances.clear()
        instances.addAll(list)
        emptyText = empty
        // Before initView the binding is not ready, so the data is only stored, and initView
        // renders it.
        if (isViewInit) {
            render()
        }
    }

    private fun render() {
        adapter.notifyDataSetChanged()
        mBinding.tvPadEmpty.text = emptyText
        // The empty text shows only when the list is empty, so it can be updated while hidden.
        mBinding.tvPadEmpty.visibility = if (instances.isEmpty()) View.VISIBLE else View.GONE
    }

    /**
     * 选中该实例并滚动到它
     */
    fun setDefaultSubInsId(id: Long) {
        val index = instances.indexOfFirst { it.instanceId == id }
        // An id not in the current list is ignored, leaving selection and scroll unchanged.
        if (index < 0) {
            return
        }
        // Set before asking the parent to switch panel functions, so the panel sees the new
        // selection.
        DeviceManager.getInstance().currentInstance = instances[index]
        (parentFragment as? DeviceFragment)?.panelFunctionSwitch()
        adapter.notifyDataSetChanged()
        scrollToPosition(index)
    }

    fun scrollToPosition(position: Int) {
        mBinding.rvPadList.scrollToPosition(position)
    }

    companion object {
        private const val ARG_SPAN = "span"
        private const val HOUR = 3_600_000L
        /**
         * One hour and one day in milliseconds, used to split leftTime.
         */
        private const val DAY = 24 * HOUR

        fun newInstance(spanCount: Int) = PadLargeFragment().apply {
            arguments = Bundle().apply { putInt(ARG_SPAN, spanCount) }
        }
    }
}
