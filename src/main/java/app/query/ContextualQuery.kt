/*
 * Sealed base for queries that build a contextual result from a trim listener and errors.
 */
package app.query

import U5.TrimListener

sealed class ContextualQuery {
    abstract fun getContextual(trimListener: TrimListener, errors: List<Throwable> = emptyList()): q7.ContextualResult
}
