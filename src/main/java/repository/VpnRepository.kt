/*
 * Wraps a Retrofit client for the backend at baseUrl, and each public method sends one request
 * through call. call turns the reply into Resource.Success carrying the part of the body that
 * method picks, or into Resource.Error carrying the HTTP status, or -1 when the request fails with
 * an I/O or JSON error. An OkHttp interceptor reads the stored auth token before every request and
 * adds it as a bearer header unless the request already has one. The certificate and speed-test
 * requests also send the app id and version name.
 */
package repository

import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import okhttp3.OkHttpClient
import orange.vpn.free.proxy.BuildConfig
import orange.vpn.free.proxy.data.dto.server.RequestGetCertificate
import orange.vpn.free.proxy.data.dto.server.RequestRandomCertificate
import orange.vpn.free.proxy.data.dto.server.RequestSpeedTest
import orange.vpn.free.proxy.data.dto.server.ResponseCertificate
import orange.vpn.free.proxy.data.dto.server.ResponseGetServers
import orange.vpn.free.proxy.data.dto.server.ResponseInitiateConnection
import orange.vpn.free.proxy.data.dto.server.ResponseSpeedTest
import orange.vpn.free.proxy.data.dto.user.RequestCreateUser
import orange.vpn.free.proxy.data.dto.user.RequestReward
import orange.vpn.free.proxy.data.dto.user.RequestUserRating
import orange.vpn.free.proxy.data.dto.user.ResponseCreateUser
import orange.vpn.free.proxy.data.dto.user.ResponseReward
import orange.vpn.free.proxy.data.dto.user.ResponseUserData
import resource.Resource
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.moshi.MoshiConverterFactory
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Path
import storage.DataStore

/** The VPN service's REST backend. Requests carry the signed-in user's token ("auth_token"). */
class VpnRepository(private val dataStore: DataStore, val baseUrl: String) {

    /**
     * Paths are relative to baseUrl, which Retrofit requires to end with "/".
     */
    private interface Api {
        @POST("users") suspend fun createUser(@Body request: RequestCreateUser): Response<ResponseCreateUser>
        @GET("servers") suspend fun getServers(): Response<ResponseGetServers>
        @POST("certificates/random") suspend fun getRandomCertificate(@Body request: RequestRandomCertificate): Response<ResponseCertificate>
        @POST("certificates") suspend fun getCertificate(@Body request: RequestGetCertificate): Response<ResponseCertificate>
        @POST("sessions/{id}/connect") suspend fun connect(@Path("id") sessionId: String): Response<ResponseInitiateConnection>
        @POST("users/rating") suspend fun updateUserRating(@Body request: RequestUserRating): Response<ResponseUserData>
        /**
         * The explicit header here is left as it is, because the interceptor only adds a token
         * when none is present.
         */
        @POST("users/rewards") suspend fun addReward(@Header("Authorization") auth: String?, @Body request: RequestReward): Response<ResponseReward>
        @POST("speedtests") suspend fun submitSpeedTest(@Body request: RequestSpeedTest): Response<ResponseSpeedTest>
    }

    /**
     * Built once, when the repository is constructed.
     */
    private val api = Retrofit.Builder()
        .baseUrl(baseUrl)
        .client(OkHttpClient.Builder().addInterceptor { chain ->
            val request = chain.request()
            // Blocks the network thread until the token is read; it is read on each request, so a
            // token saved later is used at once.
            val token = runBlocking { dataStore.getFlow("auth_token").first() }
            // For example token "abc" on a request without a header adds "Authorization: Bearer
            // abc"; no token sends the request as it is.
            chain.proceed(
                if (request.header("Authorization") != null || token.isNullOrEmpty()) request
                else request.newBuilder().header("Authorization", "Bearer $token").build()
            )
        }.build())
        .addConverterFactory(MoshiConverterFactory.create(Moshi.Builder().addLast(KotlinJsonAdapterFactory()).build()))
        .build()
        .create(Api::class.java)

    /**
     * The lambda picks what Success carries: here the whole body, elsewhere only its result.
     */
    suspend fun createUser(request: RequestCreateUser): Resource<ResponseCreateUser> = call({ api.createUser(request) }) { it }

    /**
     * Only the body's result list is returned.
     */
    suspend fun getServers(): Resource<List<ResponseGetServers.Result>> = call({ api.getServers() }) { it.result }

    /**
     * The random certificate request sends the app id and version, not a region.
     */
    suspend fun getRandomCertificate(): Resource<ResponseCertificate.Result> =
        call({ api.getRandomCertificate(RequestRandomCertificate(BuildConfig.APPLICATION_ID, BuildConfig.VERSION_NAME)) }) { it.result }

    /**
     * Asks for the certificate of the given region code.
     */
    suspend fun saveServer(regionCode: String): Resource<ResponseCertificate.Result> =
        call({ api.getCertificate(RequestGetCertificate(regionCode, BuildConfig.APPLICATION_ID, BuildConfig.VERSION_NAME)) }) { it.result }

    suspend fun connect(sessionId: String?): Resource<ResponseInitiateConnection.Result> =
        call({ api.connect(sessionId ?: "") }) { it.result }

    suspend fun updateUserRating(requestBody: RequestUserRating): Resource<ResponseUserData> =
        call({ api.updateUserRating(requestBody) }) { it }

    /**
     * A null token sends no header, since Retrofit skips null header values, and the interceptor
     * then adds the stored token.
     */
    suspend fun addReward(token: String?, requestBody: RequestReward): Resource<ResponseReward> =
        call({ api.addReward(token?.let { "Bearer $it" }, requestBody) }) { it }

    /** Sends a speed test's result; a leg that measured nothing marks it as failed. */
    suspend fun submitSpeedTest(
        sessionId: String?,
        sessionStatus: String?,
        isConnected: Boolean,
        uploadRate: Double,
        downloadRate: Double,
    ): Resource<ResponseSpeedTest> = call({
        // errorStatus is true when either leg measured nothing; for example upload 0.0 with
        // download 12.5 sends errorStatus true, download "12.5", upload "0.0".
        api.submitSpeedTest(
            RequestSpeedTest(
                download = downloadRate.toString(),
                errorStatus = uploadRate <= 0.0 || downloadRate <= 0.0,
                sessionId = sessionId ?: "",
                upload = uploadRate.toString(),
                appVersion = BuildConfig.VERSION_NAME,
            )
        )
    }) { it }

    /**
     * Any exception other than the two caught below reaches the caller.
     */
    private suspend fun <T, R> call(request: suspend () -> Response<T>, result: (T) -> R): Resource<R> = try {
        val response = request()
        val body = response.body()
        // A successful reply with no body, such as 204, is still an Error with that status.
        if (response.isSuccessful && body != null) Resource.Success(result(body)) else Resource.Error(response.code())
    } catch (e: java.io.IOException) {
        // Network failures and timeouts arrive as IOException, so no status exists.
        Resource.Error(-1)
    } catch (e: com.squareup.moshi.JsonDataException) {
        // Thrown when the body does not fit the response types.
        Resource.Error(-1)
    }
}
