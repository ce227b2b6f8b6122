package app.sqlite

/**
 * An open database connection; prepare compiles one SQL statement.
 */
internal interface SqlConnection {
    fun prepare(sql: String): SqlStatement
}

/**
 * A compiled statement: step runs it one step (true while it yields a row), close releases it.
 */
internal interface SqlStatement : AutoCloseable {
    fun step(): Boolean
}
