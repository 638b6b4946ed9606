package utils

import androidx.lifecycle.MutableLiveData
import models.UpdateEvent

/** Tells home that the account changed (signed in, rewarded) on another screen. */
object AppEventBus {
    private val updateEvent = MutableLiveData<UpdateEvent>()

    fun getUpdateEvent(): MutableLiveData<UpdateEvent> = updateEvent
}
