/*
 * Base for a RecyclerView adapter whose rows are ViewBindings. Subclasses create the binding for
 * each view type, map positions to items and fill the views, and they must also supply
 * getItemCount.
 */
package com.talbera.basic.adapter

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBinding

/**
 * 以 ViewBinding 为条目的适配器
 */
abstract class BaseViewBindingAdapter<T> : RecyclerView.Adapter<ViewBindingViewHolder>() {

    abstract fun bindData2View(holder: ViewBindingViewHolder, data: T)

    abstract fun getItemByPosition(position: Int): T

    /**
     * Called once for each new holder; the returned binding's root becomes the item view.
     */
    abstract fun getLayoutViewBinding(parent: ViewGroup, viewType: Int): ViewBinding

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ViewBindingViewHolder(getLayoutViewBinding(parent, viewType))

    override fun onBindViewHolder(holder: ViewBindingViewHolder, position: Int) {
        bindData2View(holder, getItemByPosition(position))
    }
}
