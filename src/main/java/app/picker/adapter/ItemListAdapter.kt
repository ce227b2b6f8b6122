/*
 * Generic RecyclerView adapter that shows an optional header row ahead of a list of items; every
 * row is inflated from one ViewBinding factory and filled by the subclass's bindItem. Each setter
 * replaces state and calls notifyDataSetChanged, which the observer registered in init turns into
 * an onItemsUpdated call with the header-first list.
 */
package app.picker.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBinding

abstract class ItemListAdapter<B : ViewBinding, T : Any>(
    private val binder: (LayoutInflater, ViewGroup, Boolean) -> B,
) : RecyclerView.Adapter<BindingViewHolder>() {

    private val items = mutableListOf<T>()
    private var header: T? = null
    private var headerVisible = true
    private var layoutInflater: LayoutInflater? = null

    init {
        registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
            override fun onChanged() {
                super.onChanged()
                onItemsUpdated(displayItems)
            }
        })
    }

    // The header, when set and visible, is shown before the items
    private val displayItems: List<T>
        get() {
            val h = header
            return if (headerVisible && h != null) {
                listOf(h) + items
            } else {
                items
            }
        }

    /**
     * Example: with a visible header and three items, position 0 is the header and position 3 is
     * items[2]; without a header, position 3 would be items[3].
     */
    private fun getItemAt(position: Int): T {
        val h = header
        if (headerVisible && h != null && position == 0) {
            return h
        }
        val index = if (headerVisible && h != null) {
            position - 1
        } else {
            position
        }
        return items[index]
    }

    abstract fun bindItem(binding: B, item: T)

    open fun onItemsUpdated(newItems: List<T>) {}

    fun setHeader(value: T?) {
        header = value
        notifyDataSetChanged()
    }

    fun setHeaderVisible(value: Boolean) {
        if (headerVisible != value) {
            headerVisible = value
            notifyDataSetChanged()
        }
    }

    fun setItems(value: List<T>?) {
        items.clear()
        // A null list leaves the adapter empty.
        value?.let { items.addAll(it) }
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return items.size + if (headerVisible && header != null) 1 else 0
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BindingViewHolder {
        // The inflater comes from the first parent's context and is reused for every later holder.
        if (layoutInflater == null) {
            layoutInflater = LayoutInflater.from(parent.context)
        }
        val binding = binder(layoutInflater!!, parent, false)
        return BindingViewHolder(binding)
    }

    override fun onBindViewHolder(holder: BindingViewHolder, position: Int) {
        // The cast holds because each holder from onCreateViewHolder wraps a binding built by
        // binder.
        @Suppress("UNCHECKED_CAST")
        bindItem(holder.binding as B, getItemAt(position))
    }
}
