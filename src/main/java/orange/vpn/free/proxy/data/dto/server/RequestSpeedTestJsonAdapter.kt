/*
 * Converts RequestSpeedTest to and from a JSON object with five required fields: four strings and
 * one boolean. fromJson reads the names in any order, matching each one by its index in options
 * and holding the values in nullable locals. It builds the object only after the closing brace,
 * and throws if any field was absent or null. toJson writes the same five names in a fixed order,
 * using one adapter for all string fields.
 */
package orange.vpn.free.proxy.data.dto.server

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class RequestSpeedTestJsonAdapter(moshi: Moshi) : JsonAdapter<RequestSpeedTest>() {
    /**
     * The order here must match the branches in fromJson: selectName returns 0 for "download"
     * through 4 for "appVersion", and -1 for any name not listed.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "download",
        "errorStatus",
        "sessionId",
        "upload",
        "appVersion"
    )
    /**
     * This one adapter serves all four string fields: download, sessionId, upload and appVersion.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "download")
    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.javaPrimitiveType!!, emptySet(), "errorStatus")
    override fun fromJson(reader: JsonReader): RequestSpeedTest {
        // Each local starts as null, so a null after the loop means the name never appeared. A
        // repeated name overwrites the earlier value, so the last one wins.
        var download: String? = null
        var errorStatus: Boolean? = null
        var sessionId: String? = null
        var upload: String? = null
        var appVersion: String? = null

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // A JSON null for a field that is present throws unexpectedNull instead of being
                // stored, so a null field and a missing field report different errors.
                0 -> download = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("download", "download", reader)
                1 -> errorStatus = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("errorStatus", "errorStatus", reader)
                2 -> sessionId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("sessionId", "sessionId", reader)
                3 -> upload = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("upload", "upload", reader)
                4 -> appVersion = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("appVersion", "appVersion", reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // Skipping both the name and its whole value leaves the reader at the next
                    // name, so {"download":"5","extra":{"a":1}} ignores extra entirely.
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Arguments are checked in order, so the error names the first missing field: with
        // download and upload both absent, only "download" is reported.
        return RequestSpeedTest(
            download = download ?: throw Util.missingProperty("download", "download", reader),
            errorStatus = errorStatus ?: throw Util.missingProperty("errorStatus", "errorStatus", reader),
            sessionId = sessionId ?: throw Util.missingProperty("sessionId", "sessionId", reader),
            upload = upload ?: throw Util.missingProperty("upload", "upload", reader),
            appVersion = appVersion ?: throw Util.missingProperty("appVersion", "appVersion", reader)
        )
    }

    /**
     * A null value throws instead of writing JSON null. Callers that need null output must wrap
     * this adapter with nullSafe().
     */
    override fun toJson(writer: JsonWriter, test: RequestSpeedTest?) {
        if (test == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("download")
        stringAdapter.toJson(writer, test.download)
        writer.name("errorStatus")
        booleanAdapter.toJson(writer, test.errorStatus)
        writer.name("sessionId")
        stringAdapter.toJson(writer, test.sessionId)
        writer.name("upload")
        stringAdapter.toJson(writer, test.upload)
        writer.name("appVersion")
        stringAdapter.toJson(writer, test.appVersion)
        writer.endObject()
    }

    /**
     * 38 is exactly the length of "GeneratedJsonAdapter(RequestSpeedTest)": 21 + 16 + 1.
     */
    override fun toString(): String = buildString(38) {
        append("GeneratedJsonAdapter(").append("RequestSpeedTest").append(')')
    }
}
