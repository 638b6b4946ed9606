package utils

import androidx.lifecycle.MutableLiveData

/** The country of the server in use. */
object SelectedServer {
    private val country = MutableLiveData<String?>()

    fun instance(): MutableLiveData<String?> = country
}
