/*
 * Hilt module that builds the app-wide singletons: the preferences file "orange_vpn", a DataStore
 * wrapper over a preferences file of the same name, the backend repository and the connectivity
 * checker. The repository is handed the same DataStore instance, so it reads the auth token from
 * the store the rest of the app writes to.
 */
package orange.vpn.free.proxy

import android.content.Context
import android.content.SharedPreferences
import androidx.datastore.preferences.core.PreferenceDataStoreFactory
import androidx.datastore.preferences.preferencesDataStoreFile
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.android.qualifiers.ApplicationContext
import dagger.hilt.components.SingletonComponent
import javax.inject.Singleton
import repository.VpnRepository
import storage.DataStore
import utils.NetworkConnectivity

@Module
@InstallIn(SingletonComponent::class)
object AppModule {

    /**
     * ThemePrefs opens this same file by name, so both see the same values.
     */
    @Provides
    @Singleton
    fun provideSharedPreferences(@ApplicationContext context: Context): SharedPreferences =
        context.getSharedPreferences("orange_vpn", Context.MODE_PRIVATE)

    @Provides
    @Singleton
    fun provideDataStore(@ApplicationContext context: Context): DataStore =
        DataStore(PreferenceDataStoreFactory.create { context.preferencesDataStoreFile("orange_vpn") })

    /** The backend's address is a setting: the system property "orange.backend.url", else BuildConfig.BASE_URL. */
    @Provides
    @Singleton
    fun provideVpnRepository(dataStore: DataStore): VpnRepository =
        VpnRepository(dataStore, System.getProperty("orange.backend.url") ?: BuildConfig.BASE_URL)

    /**
     * Built with the application context, so it holds no activity.
     */
    @Provides
    @Singleton
    fun provideNetworkConnectivity(@ApplicationContext context: Context): NetworkConnectivity =
        NetworkConnectivity(context)
}
