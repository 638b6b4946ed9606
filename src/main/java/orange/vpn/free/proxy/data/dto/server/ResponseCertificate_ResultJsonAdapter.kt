/*
 * Converts ResponseCertificate.Result to and from a JSON object with three required strings and
 * one nested ServerInfo. fromJson matches each name by its index in options, stores values in
 * nullable locals and skips unknown names. It constructs the result only after endObject, throwing
 * for any field that is missing or null. toJson writes the four names in a fixed order, handing
 * serverInfo to the adapter Moshi supplies for ServerInfo.
 */
package orange.vpn.free.proxy.data.dto.server

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import orange.vpn.free.proxy.data.dto.user.ServerInfo

class ResponseCertificate_ResultJsonAdapter(moshi: Moshi) : JsonAdapter<ResponseCertificate.Result>() {
    /**
     * Indices 0 to 3 here must line up with the when branches below. An unlisted name gives -1.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("certificateBase64", "id", "protocol", "serverInfo")
    /**
     * Shared by certificateBase64, id and protocol. The certificate text is stored exactly as
     * read.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "certificateBase64")
    private val serverInfoAdapter: JsonAdapter<ServerInfo> = moshi.adapter(ServerInfo::class.java, emptySet(), "serverInfo")
    override fun fromJson(reader: JsonReader): ResponseCertificate.Result {
        // Locals stay null until their name is seen. A repeated name overwrites the earlier value,
        // so the last one wins.
        var certificateBase64: String? = null
        var id: String? = null
        var protocol: String? = null
        var serverInfo: ServerInfo? = null

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> certificateBase64 = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("certificateBase64", "certificateBase64", reader)
                1 -> id = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id", reader)
                2 -> protocol = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("protocol", "protocol", reader)
                // A JSON null for serverInfo throws here instead of reaching the constructor
                // check.
                3 -> serverInfo = serverInfoAdapter.fromJson(reader) ?: throw Util.unexpectedNull("serverInfo", "serverInfo", reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // Skipping the name and its value keeps the reader aligned on the next name,
                    // even when the unknown value is a nested object or array.
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Fields are checked in argument order, so if both id and protocol are missing, the error
        // names only "id".
        return ResponseCertificate.Result(
            certificateBase64 = certificateBase64 ?: throw Util.missingProperty("certificateBase64", "certificateBase64", reader),
            id = id ?: throw Util.missingProperty("id", "id", reader),
            protocol = protocol ?: throw Util.missingProperty("protocol", "protocol", reader),
            serverInfo = serverInfo ?: throw Util.missingProperty("serverInfo", "serverInfo", reader)
        )
    }

    /**
     * A null result throws instead of producing JSON null. Wrap the adapter with nullSafe() for
     * nullable output.
     */
    override fun toJson(writer: JsonWriter, result: ResponseCertificate.Result?) {
        if (result == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("certificateBase64")
        stringAdapter.toJson(writer, result.certificateBase64)
        writer.name("id")
        stringAdapter.toJson(writer, result.id)
        writer.name("protocol")
        stringAdapter.toJson(writer, result.protocol)
        writer.name("serverInfo")
        serverInfoAdapter.toJson(writer, result.serverInfo)
        writer.endObject()
    }

    /**
     * 48 matches "GeneratedJsonAdapter(ResponseCertificate.Result)": 21 + 26 + 1.
     */
    override fun toString(): String = buildString(48) {
        append("GeneratedJsonAdapter(").append("ResponseCertificate.Result").append(')')
    }
}
