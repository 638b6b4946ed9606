package utils

import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import kotlin.math.ceil

fun View.hide() {
    visibility = View.GONE
}

fun View.show() {
    visibility = View.VISIBLE
}

/** Calls [action] with the text after each change. */
fun EditText.onTextChanged(action: (String) -> Unit) {
    addTextChangedListener(object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        override fun afterTextChanged(s: Editable?) = action(s?.toString().orEmpty())
    })
}

/** A ping time in whole ms, rounded up (a host that answered never shows 0 ms). */
fun toPing(ms: Float): Int = ceil(ms).toInt()
