/*
 * Holder that keeps a row's ViewBinding and uses its root as the item view.
 */
package com.talbera.basic.adapter

import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBinding

class ViewBindingViewHolder(val viewDataBinding: ViewBinding) : RecyclerView.ViewHolder(viewDataBinding.root)
