/*
 * Wraps an inflated ad layout as a holder with no bind logic.
 */
package app.picker.adapter

import app.ui.binding.ItemAdViewBinding

class AdViewHolder(
    itemAdViewBinding: ItemAdViewBinding
) : BaseItemHolder(itemAdViewBinding.root)
