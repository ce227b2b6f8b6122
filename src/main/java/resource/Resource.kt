/*
 * Sealed load states Idle, Progress, Success and Error; a when over Resource must cover all four,
 * and out T makes it covariant.
 */
package resource

sealed class Resource<out T> {
    data class Idle<out T>(val data: Any?) : Resource<T>()
    data class Progress<out T>(val data: Any?) : Resource<T>()
    data class Success<out T>(val data: T, val message: String? = null) : Resource<T>()
    data class Error<out T>(
        val throwable: Throwable? = null,
        val message: String? = null,
        val data: T? = null
    ) : Resource<T>()
}
