// Stand-in for the Orange VPN REST backend (not reachable here): a small HTTP server on this machine, started
// in-process by the tests and the run command on a free port. It keeps users (keyed by the subject of their
// auth token), VPN sessions, ratings, rewards and speed-test results in memory; the server list is servers.json.
// It also serves the speed test's download and upload transfers.
package backend

import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.awt.Color
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.net.InetSocketAddress
import javax.imageio.ImageIO
import java.util.Base64
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.Executors
import orange.vpn.free.proxy.data.dto.server.RequestGetCertificate
import orange.vpn.free.proxy.data.dto.server.RequestSpeedTest
import orange.vpn.free.proxy.data.dto.server.ResponseCertificate
import orange.vpn.free.proxy.data.dto.server.ResponseGetServers
import orange.vpn.free.proxy.data.dto.server.ResponseInitiateConnection
import orange.vpn.free.proxy.data.dto.server.ResponseSpeedTest
import orange.vpn.free.proxy.data.dto.user.Bytes
import orange.vpn.free.proxy.data.dto.user.Country
import orange.vpn.free.proxy.data.dto.user.Rating
import orange.vpn.free.proxy.data.dto.user.RequestCreateUser
import orange.vpn.free.proxy.data.dto.user.RequestReward
import orange.vpn.free.proxy.data.dto.user.RequestUserRating
import orange.vpn.free.proxy.data.dto.user.ResponseCreateUser
import orange.vpn.free.proxy.data.dto.user.ResponseReward
import orange.vpn.free.proxy.data.dto.user.ResponseUserData
import orange.vpn.free.proxy.data.dto.user.Result
import orange.vpn.free.proxy.data.dto.user.ResultReward
import orange.vpn.free.proxy.data.dto.user.RewardInventoryData
import orange.vpn.free.proxy.data.dto.user.Seconds
import orange.vpn.free.proxy.data.dto.user.ServerInfo
import orange.vpn.free.proxy.data.dto.user.Subscription
import orange.vpn.free.proxy.data.dto.user.Usage
import orange.vpn.free.proxy.data.dto.user.UserUsage

class BackendServer private constructor(private val http: HttpServer) : AutoCloseable {

    class User(val uid: String) {
        var provider = "anonymous"
        var everLoggedIn = false
        var rating: Double? = null
        var dataAlloted = 1_000_000_000.0
        var secondsAlloted = 1800.0
        val rewards = CopyOnWriteArrayList<RequestReward>()
    }

    class Session(val id: String, val uid: String, val server: ResponseGetServers.Result) {
        var connected = false
    }

    val users = ConcurrentHashMap<String, User>()
    val sessions = ConcurrentHashMap<String, Session>()
    val speedTests = CopyOnWriteArrayList<RequestSpeedTest>()
    val url: String get() = "http://127.0.0.1:${http.address.port}/"

    private val moshi = Moshi.Builder().addLast(KotlinJsonAdapterFactory()).build()
    /** servers.json, with each flag's path made a URL of this server. */
    val servers: List<ResponseGetServers.Result> by lazy {
        moshi.adapter<List<ResponseGetServers.Result>>(Types.newParameterizedType(List::class.java, ResponseGetServers.Result::class.java))
            .fromJson(javaClass.getResource("servers.json")!!.readText())!!
            .map { it.copy(country = it.country.copy(flag = url + it.country.flag)) }
    }

    private class HttpError(val status: Int, message: String) : Exception(message)

    init {
        http.createContext("/") { exchange ->
            try {
                if (exchange.requestURI.path.endsWith(".png")) {
                    exchange.responseHeaders.add("Content-Type", "image/png")
                    return@createContext send(exchange, 200, image(exchange.requestURI.path))
                }
                val reply = route(exchange)
                exchange.responseHeaders.add("Content-Type", "application/json")
                send(exchange, 200, reply.toByteArray())
            } catch (e: HttpError) {
                send(exchange, e.status, """{"message":"${e.message}"}""".toByteArray())
            } catch (e: Exception) {
                send(exchange, 400, """{"message":"${e.javaClass.simpleName}"}""".toByteArray())
            }
        }
        http.createContext("/speedtest/") { exchange ->
            try { speedTest(exchange) } catch (e: java.io.IOException) { exchange.close() }
        }
        http.executor = Executors.newCachedThreadPool { Thread(it, "backend").apply { isDaemon = true } }
        http.start()
    }

    private fun route(exchange: HttpExchange): String {
        val path = exchange.requestURI.path.trimEnd('/')
        val post = exchange.requestMethod == "POST"
        val body = exchange.requestBody.readBytes().decodeToString()
        return when {
            post && path == "/users" -> createUser(user(exchange), body)
            !post && path == "/servers" -> json(ResponseGetServers(servers, 200))
            post && path == "/certificates/random" ->
                certificate(user(exchange), servers.filter { !it.onlyForPremium }.random())
            post && path == "/certificates" -> {
                val region = read<RequestGetCertificate>(body).region
                certificate(user(exchange), servers.find { it.region.code == region } ?: throw HttpError(404, "No server in $region"))
            }
            post && path.startsWith("/sessions/") && path.endsWith("/connect") -> connect(user(exchange), path.split("/")[2])
            post && path == "/users/rating" -> rate(user(exchange), read(body))
            post && path == "/users/rewards" -> reward(user(exchange), read(body))
            post && path == "/speedtests" -> {
                speedTests.add(read(body))
                json(ResponseSpeedTest(ResponseSpeedTest.Result("Speed test saved"), 200))
            }
            else -> throw HttpError(404, "No route for ${exchange.requestMethod} $path")
        }
    }

    /**
     * The speed test's transfers, answered with a fixed Content-Length (the speed-test client reads no chunked
     * replies): GET /speedtest/download/<n>[KiB|MiB] sends n bytes; POST /speedtest/upload reads the body and
     * answers with its byte count.
     */
    private fun speedTest(exchange: HttpExchange) {
        val path = exchange.requestURI.path
        val size = Regex("/speedtest/download/(\\d+)(KiB|MiB)?").matchEntire(path)?.destructured
        when {
            exchange.requestMethod == "GET" && size != null -> {
                val (count, unit) = size
                var left = count.toLong() * when (unit) { "KiB" -> 1024L; "MiB" -> 1024L * 1024; else -> 1L }
                exchange.sendResponseHeaders(200, left)
                val chunk = ByteArray(64 * 1024) { it.toByte() }
                exchange.responseBody.use { out ->
                    while (left > 0) {
                        val n = minOf(left, chunk.size.toLong()).toInt()
                        out.write(chunk, 0, n)
                        left -= n
                    }
                }
            }
            exchange.requestMethod == "POST" && path == "/speedtest/upload" -> {
                val buffer = ByteArray(64 * 1024)
                var received = 0L
                while (true) {
                    val n = exchange.requestBody.read(buffer)
                    if (n < 0) break
                    received += n
                }
                send(exchange, 200, received.toString().toByteArray())
            }
            else -> send(exchange, 404, """{"message":"No route for ${exchange.requestMethod} $path"}""".toByteArray())
        }
    }

    /** The caller's user: the token's subject (the "user_id" of a JWT-shaped token, else the token itself). */
    private fun user(exchange: HttpExchange): User {
        val token = exchange.requestHeaders.getFirst("Authorization")?.removePrefix("Bearer ")?.trim()
        if (token.isNullOrEmpty()) throw HttpError(401, "No token")
        val claims = token.split(".").getOrNull(1)?.let {
            runCatching { moshi.adapter(Map::class.java).fromJson(Base64.getUrlDecoder().decode(it).decodeToString()) }.getOrNull()
        }
        val uid = claims?.get("user_id") as? String ?: token
        return users.getOrPut(uid) { User(uid) }.apply {
            (claims?.get("provider") as? String)?.let { provider = it }
            if (provider != "anonymous") everLoggedIn = true
        }
    }

    private fun createUser(user: User, body: String): String {
        read<RequestCreateUser>(body) // a request missing a field is rejected
        val usage = user.usage()
        return json(ResponseCreateUser(ResponseCreateUser.Result(
            devicesCount = 1, firebaseUID = user.uid, hasUserEverLoggedIn = user.everLoggedIn,
            ongoingSessionsCount = sessions.values.count { it.uid == user.uid && it.connected },
            rating = Rating(user.rating != null, "", user.rating ?: 0.0), subscription = Subscription(false),
            usage = usage, userLoginMode = user.provider,
        ), 200))
    }

    private fun User.usage() = UserUsage(Bytes(dataAlloted, dataAlloted, 0.0), Seconds(secondsAlloted, secondsAlloted, 0.0))

    /** A new session on [server] for [user], with an OpenVPN config naming it, base64-encoded. */
    private fun certificate(user: User, server: ResponseGetServers.Result): String {
        val session = Session(UUID.randomUUID().toString(), user.uid, server).also { sessions[it.id] = it }
        val config = "client\ndev tun\nproto udp\nremote ${server.serverIp} 1194\n# session ${session.id}\n"
        return json(ResponseCertificate(ResponseCertificate.Result(
            Base64.getEncoder().encodeToString(config.toByteArray()), session.id, "udp", server.info(),
        ), 200))
    }

    private fun ResponseGetServers.Result.info() =
        ServerInfo(Country(country.code, country.flag, country.name), serverIp, region.name, id)

    private fun connect(user: User, sessionId: String): String {
        val session = sessions[sessionId]?.takeIf { it.uid == user.uid } ?: throw HttpError(404, "No session $sessionId")
        session.connected = true
        return json(ResponseInitiateConnection(
            ResponseInitiateConnection.Result(session.id, session.server.info(), Usage(0.0, 0.0), user.usage()), 200,
        ))
    }

    private fun rate(user: User, request: RequestUserRating): String {
        user.rating = request.rating
        return json(ResponseUserData(Result(uid = user.uid, hasRated = true, hasUserEverLoggedIn = user.everLoggedIn), 200))
    }

    private fun reward(user: User, request: RequestReward): String {
        if (request.userId != user.uid) throw HttpError(403, "Reward for another user")
        user.rewards.add(request)
        user.dataAlloted += request.dataBalance
        user.secondsAlloted += request.timeBalance
        return json(ResponseReward(ResultReward(60, RewardInventoryData(UUID.randomUUID().toString())), 200))
    }

    /** A small PNG (flags, notification pictures) coloured from its name. */
    private fun image(name: String): ByteArray {
        val picture = BufferedImage(96, 64, BufferedImage.TYPE_INT_RGB)
        picture.createGraphics().apply { color = Color(name.hashCode() or 0x404040); fillRect(0, 0, 96, 64) }.dispose()
        return ByteArrayOutputStream().also { ImageIO.write(picture, "png", it) }.toByteArray()
    }

    private inline fun <reified T> read(body: String): T = moshi.adapter(T::class.java).fromJson(body)!!

    private inline fun <reified T> json(value: T): String = moshi.adapter(T::class.java).toJson(value)

    private fun send(exchange: HttpExchange, status: Int, bytes: ByteArray) {
        exchange.sendResponseHeaders(status, if (bytes.isEmpty()) -1 else bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }

    override fun close() = http.stop(0)

    companion object {
        /** Starts a backend on a free port of this machine. */
        fun start(): BackendServer = BackendServer(HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0))
    }
}
