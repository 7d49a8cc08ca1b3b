/*
 * Non-cancelable loading spinner. Its hint can be set before showing, and dismiss still works when
 * it is called before the show transaction has committed.
 */
package com.talbera.bizlibrary.uibase.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import com.talbera.bizlibrary.R

/**
 * 加载中弹窗：转圈和提示语
 */
class LoadingDialog : DialogFragment() {
    private var hint: String? = null
    private var dismissed = false

    fun setLoadingHint(hint: String) {
        this.hint = hint
    }

    fun show(manager: FragmentManager) {
        show(manager, "LoadingDialog")
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Set here so that back presses and outside taps cannot close the dialog.
        isCancelable = false
        val view = inflater.inflate(R.layout.base_dialog_loading, container, false)
        // Without a hint, the layout's own text stays.
        hint?.let { view.findViewById<TextView>(R.id.tv_loading_hint).text = it }
        return view
    }

    /**
     * 显示的事务还没执行时先记下，显示出来就关闭
     */
    override fun dismiss() {
        if (isAdded) {
            dismissAllowingStateLoss()
        } else {
            dismissed = true
        }
    }

    override fun onStart() {
        super.onStart()
        // Completes a dismiss that arrived while the dialog was not yet added.
        if (dismissed) {
            dismissAllowingStateLoss()
        }
    }
}
