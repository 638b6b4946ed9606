// Stand-in for Firebase Remote Config (a Google service, not reachable here). The server's template is a local JSON
// file of key -> value (a value that is not a string is served as its JSON text): the file named by the system
// property "orange.remoteconfig.file", else remote_config_template.json next to this class. Keys the template lacks
// read as "" / false, as the real SDK's static defaults.
package com.google.firebase.remoteconfig

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import java.io.File
import org.json.JSONObject

class FirebaseRemoteConfig private constructor() {

    @Volatile
    private var active: Map<String, String> = emptyMap()

    /** Fetches the template and activates it; the result is true when the active values changed. */
    fun fetchAndActivate(): Task<Boolean> {
        val fetched = try {
            val json = JSONObject(template())
            json.keys().asSequence().associateWith { json.get(it).let { v -> v as? String ?: v.toString() } }
        } catch (e: Exception) {
            return Tasks.forException(e)
        }
        val changed = fetched != active
        active = fetched
        return Tasks.forResult(changed)
    }

    /**
     * getBoolean below takes only the listed words; Remote Config also reads "t" as true.
     */
    fun getString(key: String): String = active[key].orEmpty()

    /** "true", "1", "yes", "y", "on" (any case) read as true; anything else as false. */
    fun getBoolean(key: String): Boolean = active[key].orEmpty().lowercase() in setOf("true", "1", "yes", "y", "on")

    private fun template(): String =
        System.getProperty("orange.remoteconfig.file")?.let { File(it).readText() }
            ?: javaClass.getResource("remote_config_template.json")!!.readText()

    companion object {
        private val instance = FirebaseRemoteConfig()

        @JvmStatic
        fun getInstance(): FirebaseRemoteConfig = instance
    }
}
