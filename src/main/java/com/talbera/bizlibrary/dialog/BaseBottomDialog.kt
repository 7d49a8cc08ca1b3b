/*
 * DialogFragment base for bottom dialogs. Once the dialog starts, its window is pinned to the
 * bottom at full width, with a transparent background and the bottom animation style.
 */
package com.talbera.bizlibrary.dialog

import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.WindowManager
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import com.talbera.basic.R

/**
 * 从屏幕底部弹出的弹窗
 */
open class BaseBottomDialog : DialogFragment() {
    /**
     * 布局是否直接加到容器中
     */
    var isAddContainer = false
    lateinit var mRootView: android.view.View
    var cancelListener: () -> Unit = {}

    override fun onStart() {
        super.onStart()
        // Done in onStart because the dialog window exists by then; when there is no dialog, the
        // safe call skips the block.
        dialog?.window?.apply {
            setGravity(Gravity.BOTTOM)
            setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT)
            setBackgroundDrawable(ColorDrawable(0))
            setWindowAnimations(R.style.base_style_anim_dialog_bottom)
        }
    }

    fun show(manager: FragmentManager) {
        // The subclass's simple name becomes the fragment tag, so each subclass gets its own tag.
        show(manager, javaClass.simpleName)
    }

    /**
     * 请求完成后的处理，子类按需关闭
     */
    open fun requestComplete() {
    }
}
