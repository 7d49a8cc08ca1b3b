/*
 * Fills one list row from an InstanceBean with its name, product, icon, sharing badge and
 * remaining time. If an ItemCallback is given, the row also shows a checkbox. The checkbox's
 * starting state comes from isCheckItem, and each row click toggles it and reports the result
 * through selectInstanceId. With no callback the checkbox stays hidden.
 */
package com.talbera.basic.adapter

import android.view.View
import android.widget.RelativeLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import butterknife.BindView
import com.talbera.basic.R
import com.talbera.basic.bean.InstanceBean
import com.talbera.basic.helper.InsDisplayHelper
import com.talbera.basic.helper.InsHelper
import com.talbera.bizlibrary.uibase.adapter.AdapterItem
import com.talbera.bizlibrary.widget.setOnFilterFastClickListener
import com.talbera.bizlibrary.widget.androidx.CheckBoxX

class InstanceItem(private val itemCallback: ItemCallback?) : AdapterItem<InstanceBean> {

    @BindView
    lateinit var llItem: RelativeLayout

    @BindView
    lateinit var ivInsIcon: AppCompatImageView

    @BindView
    lateinit var tvInsName: AppCompatTextView

    @BindView
    lateinit var tvInsLeftTime: AppCompatTextView

    @BindView
    lateinit var tvProductName: AppCompatTextView

    @BindView
    lateinit var ivSharingStatus: AppCompatImageView

    @BindView
    lateinit var cbSelect: CheckBoxX

    override fun getLayoutResId(): Int {
        return R.layout.basic_item_instance
    }

    override fun initItemViews(view: View?) {

    }

    override fun onSetViews() {

    }

    override fun onUpdateViews(bean: InstanceBean?, position: Int) {
        // A null bean leaves every view with whatever it last showed.
        if (bean == null) {
            return
        }
        tvInsName.text = bean.instanceName
        tvProductName.text = bean.productName
        ivInsIcon.setImageResource(InsHelper.getInsIcon(bean))
        // A grantStatus of 1 or 2 picks one of two sharing icons, and any other value hides the
        // badge. Every branch sets visibility, so a reused row never keeps an earlier badge.
        when (bean.grantStatus) {
            1 -> {
                ivSharingStatus.visibility = View.VISIBLE
                ivSharingStatus.setImageResource(R.mipmap.basic_ic_sharing)
            }
            2 -> {
                ivSharingStatus.visibility = View.VISIBLE
                ivSharingStatus.setImageResource(R.mipmap.basic_ic_sharing_be)
            }
            else -> {
                ivSharingStatus.visibility = View.GONE
            }
        }
        InsDisplayHelper.setLeftTime(tvInsLeftTime, bean)
        // The elvis branch runs when there is no callback, and then selection is hidden.
        itemCallback?.run {
            cbSelect.visibility = View.VISIBLE
            cbSelect.isChecked = isCheckItem(bean.instanceId)
            llItem.setOnFilterFastClickListener {
                // The checkbox is flipped first, so selectInstanceId gets the state after the
                // click.
                cbSelect.isChecked = !cbSelect.isChecked
                selectInstanceId(bean, cbSelect.isChecked)
            }
        } ?: run {
            cbSelect.visibility = View.GONE
        }
    }

    interface ItemCallback {
        /**
         *选择改变
         */
        fun selectInstanceId(bean: InstanceBean, isCheck: Boolean)

        /**
         * 是否选中，初始化的时候传值
         */
        fun isCheckItem(insId: Long): Boolean
    }
}
