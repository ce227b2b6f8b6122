package util

import android.database.Cursor

/**
 * Column reads by name; null when the cursor has no such column or the value is null.
 */
fun Cursor.getInt(column: String): Int? {
    val index = getColumnIndex(column)
    return if (index < 0 || isNull(index)) null else getInt(index)
}

fun Cursor.getLong(column: String): Long? {
    val index = getColumnIndex(column)
    return if (index < 0 || isNull(index)) null else getLong(index)
}

fun Cursor.getString(column: String): String? {
    val index = getColumnIndex(column)
    return if (index < 0 || isNull(index)) null else getString(index)
}
