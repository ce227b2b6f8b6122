/*
 * Throws IllegalStateException every time; its Nothing return type lets callers use it where any
 * type is expected.
 */
package errorhandling

import java.util.concurrent.ConcurrentHashMap

private val cache = ConcurrentHashMap<Any, Any>()

/**
 * Fail fast strategy
 */
fun fail(message: String = "should not be called"): Nothing {
    throw IllegalStateException(message)
}
