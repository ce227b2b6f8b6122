/*
 * Holds any ViewBinding so a generic adapter can keep and rebind it.
 */
package app.picker.adapter

import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBinding

class BindingViewHolder(val binding: ViewBinding) : RecyclerView.ViewHolder(binding.root)
