/*
 * Converts JSON objects with a single free_servers array to ServerConfig and back. fromJson scans
 * the keys, decodes the array through a delegate for an ArrayList of String and skips any other
 * key with its value. It throws if free_servers is null or never appears.
 */
package orange.vpn.free.proxy.data.dto.server

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.util.ArrayList

class ServerConfigJsonAdapter(
    moshi: Moshi
) : JsonAdapter<ServerConfig>() {
    private val options: JsonReader.Options = JsonReader.Options.of("free_servers")

    /**
     * Uses a parameterized type so Moshi builds a list adapter whose elements go through its
     * String adapter.
     */
    private val freeServersAdapter: JsonAdapter<ArrayList<String>> =
        moshi.adapter(
            Types.newParameterizedType(
                ArrayList::class.java,
                String::class.java
            ), emptySet(), "freeServers")

    override fun fromJson(reader: JsonReader): ServerConfig {
        var freeServers: ArrayList<String>? = null
        reader.beginObject()
        while (reader.hasNext()) {
            // Index 0 is the only possible match because options holds one name; -1 marks unknown
            // keys.
            when (reader.selectName(this.options)) {
                0 -> freeServers = this.freeServersAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                    "freeServers", "free_servers", reader
                )
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                else -> { /* no-op */
                }
            }
        }
        reader.endObject()
        return ServerConfig(
            freeServers ?: throw Util.missingProperty(
                "freeServers", "free_servers", reader
            )
        )
    }

    override fun toJson(
        writer: JsonWriter,
        value_: ServerConfig?
    ) {
        // A null ServerConfig is rejected; use nullSafe() for nullable output.
        value_ ?: throw NullPointerException(
            "value_ was null! Wrap in .nullSafe() to write nullable values."
        )
        writer.beginObject()
        writer.name("free_servers")
        freeServersAdapter.toJson(writer, value_.freeServers)
        writer.endObject()
    }

    override fun toString(): String =
        "GeneratedJsonAdapter(" + "ServerConfig" + ')'
}
