/*
 * Shows rating choices in a RecyclerView and reports the tapped one's position and title to a
 * RatingSelectListener. setItems replaces the list and redraws all rows; each row's title gets a
 * freshly built rounded background in the option's fill and stroke colours, and getItems hands the
 * current list back.
 */
package adapters

import android.graphics.drawable.GradientDrawable
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import callbacks.RatingSelectListener
import models.RatingOption
import orange.vpn.free.proxy.databinding.ItemRatingBinding

/** The rating card's choices: each title on its colour with its stroke; a tap reports the choice. */
class RatingAdapter : RecyclerView.Adapter<RatingAdapter.ViewHolder>() {

    class ViewHolder(val binding: ItemRatingBinding) : RecyclerView.ViewHolder(binding.root)

    private var listener: RatingSelectListener? = null
    private var items: List<RatingOption> = emptyList()

    fun setListener(listener: RatingSelectListener) {
        this.listener = listener
    }

    fun setItems(items: ArrayList<RatingOption>) {
        this.items = items
        notifyDataSetChanged()
    }

    fun getItems(): List<RatingOption> = items

    override fun getItemCount(): Int = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ViewHolder(ItemRatingBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val option = items[position]
        // Sizes are in dp scaled by density: at a density of 3.0 the corner radius is 48 px and
        // the stroke 6 px.
        val density = holder.itemView.resources.displayMetrics.density
        holder.binding.ratingTitle.text = option.title
        holder.binding.ratingTitle.background = GradientDrawable().apply {
            cornerRadius = 16 * density
            setColor(option.color)
            setStroke((2 * density).toInt(), option.strokeColor)
        }
        holder.itemView.setOnClickListener {
            val at = holder.bindingAdapterPosition
            // Ignores taps on a row no longer in the adapter, and takes the title from the current
            // list at the tapped position.
            if (at != RecyclerView.NO_POSITION) listener?.onRatingSelected(at, items[at].title)
        }
    }
}
