package models

import android.graphics.Color

/** One choice on the rating card: unselected ones are grey. */
data class RatingOption(
    val title: String,
    var color: Int = Color.parseColor("#E5C1C1C1"),
    var strokeColor: Int = Color.parseColor("#E5C1C1C1"),
    var isSelected: Boolean = false,
)
