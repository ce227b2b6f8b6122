/*
 * Wraps the kotlinx.coroutines ThreadLocal context element and exposes the current thread's ID.
 */
package app.locks

import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.asContextElement as coroutineContextElement

fun <T> ThreadLocal<T>.asContextElement(value: T): CoroutineContext.Element =
    this.coroutineContextElement(value)

fun currentThreadId(): Long = Thread.currentThread().id
