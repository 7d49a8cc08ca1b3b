/*
 * Adapter that hands each row to an AdapterItem, which supplies the layout and fills the views.
 * The adapter keeps the list by reference and reads its size live.
 */
package com.talbera.bizlibrary.uibase.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import butterknife.ButterKnife

/**
 * 以 AdapterItem 为条目的 RecyclerView 适配器
 */
abstract class BaseRvAdapter<T>(private val list: List<T>) :
    RecyclerView.Adapter<BaseRvAdapter.ItemHolder<T>>() {

    abstract fun onCreateItem(viewType: Int): AdapterItem<T>

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemHolder<T> {
        val item = onCreateItem(viewType)
        val view = LayoutInflater.from(parent.context).inflate(item.getLayoutResId(), parent, false)
        // Binds ButterKnife fields on the item before initItemViews and onSetViews. Those two run
        // once per holder, while onUpdateViews runs on every bind.
        ButterKnife.bind(item, view)
        item.initItemViews(view)
        item.onSetViews()
        return ItemHolder(view, item)
    }

    override fun onBindViewHolder(holder: ItemHolder<T>, position: Int) {
        holder.item.onUpdateViews(list[position], position)
    }

    override fun getItemCount(): Int = list.size

    class ItemHolder<T>(view: View, val item: AdapterItem<T>) : RecyclerView.ViewHolder(view)
}
