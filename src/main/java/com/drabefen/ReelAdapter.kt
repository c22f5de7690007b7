/*
 * Feeds one reel endlessly: the item count is Int.MAX_VALUE and each position maps by modulo onto
 * a shuffled copy of the slots keys, so rows and ids repeat every items.size positions. Each row
 * is a third of the reel height. Its icon is loaded with Glide and wobbles when it equals this
 * reel's entry in the shared winLine, so setting winLine and rebinding shows a win.
 */
package com.drabefen

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import java.lang.ref.WeakReference
import kotlin.math.roundToInt

/**
 * Indexed by reel index, one symbol per reel; it is read only when a row binds.
 */
val winLine = IntArray(5)

class ReelAdapter(private val index: Int, listener: Listener, private val height: Float)
    : RecyclerView.Adapter<ReelAdapter.ViewHolder>() {

    interface Listener

    // Held weakly, so the adapter does not keep the listener alive.
    private val reference = WeakReference(listener)
    // Shuffled once, so each reel has its own order that stays fixed for the adapter's life.
    val items = slots.keys.shuffled()

    init {
        setHasStableIds(true)
    }

    class ViewHolder(private val index: Int, view: View, height: Int) : RecyclerView.ViewHolder(view) {

        private val icon = view.findViewById<SlotView>(R.id.iv_icon)

        init {
            itemView.layoutParams = itemView.layoutParams.apply {
                this.height = height
            }
            // The icon is square, sized as the row height scaled by the icon_percent dimension.
            val size = (height * itemView.context.getDimension(R.dimen.icon_percent)).roundToInt()
            icon.layoutParams = icon.layoutParams.apply {
                this.width = size
                this.height = size
            }
        }

        fun bindView(item: Int) {
            GlideApp.with(itemView.context.applicationContext)
                    .load(item)
                    .into(icon)
            if (item == winLine[index]) {
                icon.rotate()
            } else {
                icon.clear()
            }
        }
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): ViewHolder {
        val inflater = viewGroup.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val view = inflater.inflate(R.layout.item_slot, viewGroup, false)
        val h = (height / 3).roundToInt()
        return ViewHolder(index, view, h)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bindView(items[position % items.size])
    }

    // Stable ids repeat with the cycle: with 8 items, positions 3 and 11 both get id 3.
    override fun getItemId(position: Int) = (position % items.size).toLong()

    override fun getItemCount() = Integer.MAX_VALUE
}
