/*
 * Converts a JSON object with string keys "certificate" and "sessionId" to
 * ResponseGetCertificate.Result and back. One string adapter serves both fields. Unknown keys are
 * skipped. A key that is null or absent throws, so both strings are always non-null in the result.
 */
package orange.vpn.free.proxy.data.dto.server

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class ResponseGetCertificate_ResultJsonAdapter(moshi: Moshi) :
    JsonAdapter<ResponseGetCertificate.Result>() {
    private val options: JsonReader.Options = JsonReader.Options.of("certificate", "sessionId")

    /**
     * One adapter is shared by both fields because both are non-null Strings. The "certificate"
     * label appears only in this lookup.
     */
    private val stringAdapter: JsonAdapter<String> =
        moshi.adapter(String::class.java, emptySet(), "certificate")

    override fun fromJson(reader: JsonReader): ResponseGetCertificate.Result {
        var certificate: String? = null
        var sessionId: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // An explicit JSON null is rejected at once, and a missing key is caught only
                // after the loop.
                0 -> certificate = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("certificate", "certificate", reader)
                1 -> sessionId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("sessionId", "sessionId", reader)
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // If "certificate" is missing, that error is thrown first, even when "sessionId" is also
        // absent.
        return ResponseGetCertificate.Result(
            certificate = certificate ?: throw Util.missingProperty("certificate", "certificate", reader),
            sessionId = sessionId ?: throw Util.missingProperty("sessionId", "sessionId", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value: ResponseGetCertificate.Result?) {
        // Null input throws, so wrap the adapter with nullSafe() to write null.
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("certificate")
        stringAdapter.toJson(writer, value.certificate)
        writer.name("sessionId")
        stringAdapter.toJson(writer, value.sessionId)
        writer.endObject()
    }

    override fun toString(): String = buildString(51) {
        append("GeneratedJsonAdapter(").append("ResponseGetCertificate.Result").append(')')
    }
}
