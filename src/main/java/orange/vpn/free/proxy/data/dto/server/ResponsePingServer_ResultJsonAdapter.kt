/*
 * Converts the JSON object for a ping-server result to and from `ResponsePingServer.Result`, with
 * all six properties required. The adapter builds one delegate adapter per property from the
 * supplied `Moshi` at construction and reuses them on every call. `fromJson` reads keys in any
 * order and records which ones appeared. It throws `JsonDataException` on an explicit null or a
 * missing key. `toJson` writes the same six keys back in a fixed order.
 */
package orange.vpn.free.proxy.data.dto.server

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import orange.vpn.free.proxy.data.dto.user.ServerInfo
import orange.vpn.free.proxy.data.dto.user.Usage
import orange.vpn.free.proxy.data.dto.user.UserUsage

class ResponsePingServer_ResultJsonAdapter(moshi: Moshi) : JsonAdapter<ResponsePingServer.Result>() {
    /**
     * The index of each name here is the branch number in `fromJson`'s `when`, so reordering or
     * inserting a name means renumbering those branches.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("changeServer", "id", "requestDisconnect",
            "serverInfo", "usage", "userUsage")

    /**
     * Each delegate adapter is resolved once per instance; the last argument names the property in
     * Moshi's error messages.
     */
    private val changeServerAdapter: JsonAdapter<ResponsePingServer.ChangeServer> = moshi.adapter(ResponsePingServer.ChangeServer::class.java,
            emptySet(), "changeServer")

    private val idAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "id")

    /**
     * Uses the primitive boolean type, so the decoded value is a plain Boolean and a JSON null is
     * rejected below.
     */
    private val requestDisconnectAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.javaPrimitiveType,
            emptySet(), "requestDisconnect")

    private val serverInfoAdapter: JsonAdapter<ServerInfo> = moshi.adapter(ServerInfo::class.java, emptySet(),
            "serverInfo")

    private val usageAdapter: JsonAdapter<Usage> = moshi.adapter(Usage::class.java, emptySet(), "usage")

    private val userUsageAdapter: JsonAdapter<UserUsage> = moshi.adapter(UserUsage::class.java, emptySet(),
            "userUsage")

    override fun fromJson(reader: JsonReader): ResponsePingServer.Result {
        reader.beginObject()
        // An IsSet flag turns true only after a non-null value was stored, so the `!!` in the
        // constructor call cannot fail once its flag is set.
        var changeServer: ResponsePingServer.ChangeServer? = null
        var changeServerIsSet = false
        var id: String? = null
        var idIsSet = false
        var requestDisconnect: Boolean? = null
        var requestDisconnectIsSet = false
        var serverInfo: ServerInfo? = null
        var serverInfoIsSet = false
        var usage: Usage? = null
        var usageIsSet = false
        var userUsage: UserUsage? = null
        var userUsageIsSet = false
        // Keys may arrive in any order; if a key repeats, the later value overwrites the earlier
        // one.
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    // An explicit JSON null for a property throws `JsonDataException` naming the
                    // property and the reader's current path, rather than storing null.
                    changeServer = changeServerAdapter.fromJson(reader) ?: throw Util.unexpectedNull("changeServer",
                            "changeServer", reader)
                    changeServerIsSet = true
                }
                1 -> {
                    id = idAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id", reader)
                    idIsSet = true
                }
                2 -> {
                    requestDisconnect = requestDisconnectAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                            "requestDisconnect", "requestDisconnect", reader)
                    requestDisconnectIsSet = true
                }
                3 -> {
                    serverInfo = serverInfoAdapter.fromJson(reader) ?: throw Util.unexpectedNull("serverInfo",
                            "serverInfo", reader)
                    serverInfoIsSet = true
                }
                4 -> {
                    usage = usageAdapter.fromJson(reader) ?: throw Util.unexpectedNull("usage", "usage", reader)
                    usageIsSet = true
                }
                5 -> {
                    userUsage = userUsageAdapter.fromJson(reader) ?: throw Util.unexpectedNull("userUsage",
                            "userUsage", reader)
                    userUsageIsSet = true
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        // Consumes the closing brace; it must follow the loop, which stops only once no names
        // remain in the object.
        reader.endObject()
        // There are no defaults, so one absent key fails the whole read; for example, an object
        // with five keys but no "usage" throws `missingProperty` for usage.
        return ResponsePingServer.Result(
                changeServer = if (changeServerIsSet) changeServer!! else throw Util.missingProperty("changeServer",
                        "changeServer", reader),
                id = if (idIsSet) id!! else throw Util.missingProperty("id", "id", reader),
                requestDisconnect = if (requestDisconnectIsSet) requestDisconnect!! else throw Util.missingProperty(
                        "requestDisconnect", "requestDisconnect", reader),
                serverInfo = if (serverInfoIsSet) serverInfo!! else throw Util.missingProperty("serverInfo",
                        "serverInfo", reader),
                usage = if (usageIsSet) usage!! else throw Util.missingProperty("usage", "usage", reader),
                userUsage = if (userUsageIsSet) userUsage!! else throw Util.missingProperty("userUsage", "userUsage",
                        reader)
        )
    }

    /**
     * A null value is refused here; callers that need nulls must use the adapter's `nullSafe()`
     * wrapper.
     */
    override fun toJson(writer: JsonWriter, value_: ResponsePingServer.Result?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        // Every key is always written, in this order, whatever order the input had.
        writer.beginObject()
        writer.name("changeServer")
        changeServerAdapter.toJson(writer, value_.changeServer)
        writer.name("id")
        idAdapter.toJson(writer, value_.id)
        writer.name("requestDisconnect")
        requestDisconnectAdapter.toJson(writer, value_.requestDisconnect)
        writer.name("serverInfo")
        serverInfoAdapter.toJson(writer, value_.serverInfo)
        writer.name("usage")
        usageAdapter.toJson(writer, value_.usage)
        writer.name("userUsage")
        userUsageAdapter.toJson(writer, value_.userUsage)
        writer.endObject()
    }

    override fun toString(): String {
        // The capacity hint 47 is the exact length: 21 for the prefix, 25 for the type name and 1
        // for the parenthesis.
        return StringBuilder(47).append("GeneratedJsonAdapter(").append("ResponsePingServer.Result").append(')').toString()
    }
}
