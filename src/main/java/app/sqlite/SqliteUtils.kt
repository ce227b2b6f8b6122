/*
 * Two SQL helpers: one prepares a statement and steps it once, closing it via use; the other
 * raises SQLException carrying the code and any message.
 */
package app.sqlite

import android.database.SQLException

internal fun SqlConnection.execSql(sql: String) {
    prepare(sql).use { statement ->
        statement.step()
    }
}

internal fun throwSqlError(code: Int, message: String?): Nothing {
    val errMsg = buildString {
        append("Error code: $code")
        if (message != null) {
            append(", message: $message")
        }
    }
    throw SQLException(errMsg)
}
