package resource

/** The state of a backend call: its data on success, the HTTP status (or -1 with no reply) on error. */
sealed class Resource<T>(val data: T? = null, val code: Int? = null) {
    class Success<T>(data: T) : Resource<T>(data)
    class Loading<T>(data: T? = null) : Resource<T>(data)
    class Error<T>(code: Int, data: T? = null) : Resource<T>(data, code)
}
