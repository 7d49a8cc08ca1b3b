/*
 * Activity base that places subclass content under a title bar with a back button and a settable
 * title.
 */
package com.talbera.bizlibrary.uibase.activity

import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import com.talbera.bizlibrary.R

/**
 * 带标题栏（返回键 + 标题）的页面
 */
abstract class BaseTitleActivity : BaseActivity2() {
    protected lateinit var titleBar: View
    private lateinit var tvTitle: TextView

    /**
     * 标题栏下方的内容
     */
    abstract fun getContentLayout(): View

    /**
     * getContentLayout is called here, so subclasses must be able to build their view at this
     * point. Calling setTitleBar before this runs would hit an uninitialized tvTitle.
     */
    override fun initMainLayout(): View {
        val root = layoutInflater.inflate(R.layout.base_activity_title, null)
        titleBar = root.findViewById(R.id.rl_title_bar)
        tvTitle = root.findViewById(R.id.tv_title_bar)
        root.findViewById<View>(R.id.iv_title_back).setOnClickListener { onBackPressed() }
        root.findViewById<FrameLayout>(R.id.fl_title_content).addView(getContentLayout())
        return root
    }

    fun setTitleBar(title: String) {
        tvTitle.text = title
    }
}
