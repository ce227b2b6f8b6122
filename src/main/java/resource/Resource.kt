package resource

/**
 * T sits on each subclass, not on Resource, so a plain Resource reference loses the data type.
 */
sealed class Resource {
    data class Idle<out T>(val data: T?) : Resource()
    data class Progress<out T>(val data: T?) : Resource()
    data class Success<out T>(val data: T?, val message: String? = null) : Resource()
    /**
     * Every field defaults to null, so Error() with no arguments is valid.
     */
    data class Error<out T>(
        val throwable: Throwable? = null,
        val message: String? = null,
        val data: T? = null
    ) : Resource()
}
