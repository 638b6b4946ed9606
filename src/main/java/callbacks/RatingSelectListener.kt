package callbacks

/** A choice tapped on the rating card. */
interface RatingSelectListener {
    fun onRatingSelected(position: Int, title: String)
}
