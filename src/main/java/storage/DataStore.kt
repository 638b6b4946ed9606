/*
 * Reads and writes single preference values by string key. Each value is typed by the key builder
 * its method uses. The read methods return Flows that emit again whenever the store changes, and
 * the writes are suspending edits. A value saved with one type's put must be read with that same
 * type's getter, and there is no getter for ints here.
 */
package storage

import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.intPreferencesKey
import androidx.datastore.preferences.core.longPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

/** The app's key-value store over Jetpack DataStore Preferences. */
class DataStore(private val store: androidx.datastore.core.DataStore<Preferences>) {

    /**
     * Emits null as long as the key has never been written.
     */
    fun getFlow(key: String): Flow<String?> = store.data.map { it[stringPreferencesKey(key)] }

    fun getLong(key: String): Flow<Long?> = store.data.map { it[longPreferencesKey(key)] }

    /**
     * Never emits null despite its type, because a missing key becomes default.
     */
    fun getBoolean(key: String, default: Boolean): Flow<Boolean?> =
        store.data.map { it[booleanPreferencesKey(key)] ?: default }

    suspend fun putString(key: String, value: String) {
        store.edit { it[stringPreferencesKey(key)] = value }
    }

    suspend fun putLong(key: String, value: Long) {
        store.edit { it[longPreferencesKey(key)] = value }
    }

    suspend fun saveBoolean(key: String, value: Boolean) {
        store.edit { it[booleanPreferencesKey(key)] = value }
    }

    suspend fun saveInt(key: String, value: Int) {
        store.edit { it[intPreferencesKey(key)] = value }
    }
}
