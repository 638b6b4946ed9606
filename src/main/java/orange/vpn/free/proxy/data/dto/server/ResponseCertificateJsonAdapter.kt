/*
 * Reads and writes ResponseCertificate as a JSON object with "result" and "statusCode". fromJson
 * walks the object once, hands the nested "result" object to the adapter Moshi supplies for
 * Result, skips unknown names and constructs only after endObject. A missing or null field throws.
 * toJson writes result first and then statusCode.
 */
package orange.vpn.free.proxy.data.dto.server

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class ResponseCertificateJsonAdapter(moshi: Moshi) : JsonAdapter<ResponseCertificate>() {
    private val options: JsonReader.Options = JsonReader.Options.of("result", "statusCode")
    /**
     * The nested object is parsed by Moshi's adapter for Result, so that adapter's own
     * required-field checks run inside this call.
     */
    private val resultAdapter: JsonAdapter<ResponseCertificate.Result> = moshi.adapter(ResponseCertificate.Result::class.java, emptySet(), "result")
    private val statusCodeAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaPrimitiveType!!, emptySet(), "statusCode")
    override fun fromJson(reader: JsonReader): ResponseCertificate {
        var result: ResponseCertificate.Result? = null
        var statusCode: Int? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> result = resultAdapter.fromJson(reader) ?: throw Util.unexpectedNull("result", "result", reader)
                // A JSON null here throws unexpectedNull, even though the local is nullable while
                // reading.
                1 -> statusCode = statusCodeAdapter.fromJson(reader) ?: throw Util.unexpectedNull("statusCode", "statusCode", reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Both fields are required, so {"statusCode":200} on its own throws missingProperty for
        // "result".
        return ResponseCertificate(
            result = result ?: throw Util.missingProperty("result", "result", reader),
            statusCode = statusCode ?: throw Util.missingProperty("statusCode", "statusCode", reader)
        )
    }

    /**
     * A null value throws. Use nullSafe() to write null.
     */
    override fun toJson(writer: JsonWriter, value: ResponseCertificate?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("result")
        resultAdapter.toJson(writer, value.result)
        writer.name("statusCode")
        statusCodeAdapter.toJson(writer, value.statusCode)
        writer.endObject()
    }

    /**
     * 41 is the length of "GeneratedJsonAdapter(ResponseCertificate)": 21 + 19 + 1.
     */
    override fun toString(): String = buildString(41) {
        append("GeneratedJsonAdapter(").append("ResponseCertificate").append(')')
    }
}
