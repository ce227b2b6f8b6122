package app.picker.extensions

import android.view.View
import android.widget.ImageView
import com.bumptech.glide.Glide
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

fun View.setVisible(visible: Boolean) {
    visibility = if (visible) View.VISIBLE else View.GONE
}

fun View.show() {
    visibility = View.VISIBLE
}

fun View.hide() {
    visibility = View.GONE
}

/**
 * Loads the image at path (a content URI or file path) with Glide, showing placeholder until it
 * arrives.
 */
fun ImageView.loadThumbnail(path: String, placeholder: Int) {
    Glide.with(this).load(path).placeholder(placeholder).into(this)
}

/**
 * seconds: seconds since 1970, as the media store gives them. Example: "16 Dec 2026".
 */
fun formatDate(seconds: Long): String =
    SimpleDateFormat("dd MMM yyyy", Locale.getDefault()).format(Date(seconds * 1000))

/**
 * Bytes in the largest unit that keeps the number at or above 1, with one decimal: "3.4 MB".
 */
fun formatSize(bytes: Long): String {
    val units = arrayOf("B", "KB", "MB", "GB", "TB")
    var value = bytes.toDouble()
    var unit = 0
    while (value >= 1024 && unit < units.size - 1) {
        value /= 1024
        unit++
    }
    return if (unit == 0) "$bytes B" else String.format(Locale.getDefault(), "%.1f %s", value, units[unit])
}
