/*
 * Row contract used by BaseRvAdapter: it supplies a layout, does one-time view setup, then handles
 * updates for each position.
 */
package com.talbera.bizlibrary.uibase.adapter

import android.view.View

/**
 * 列表的一种条目
 */
interface AdapterItem<T> {
    fun getLayoutResId(): Int

    fun initItemViews(itemView: View?)

    fun onSetViews()

    fun onUpdateViews(model: T?, position: Int)
}
