/*
 * Turns JSON objects holding "result" and "statusCode" into ResponseUserData values and back, via
 * Moshi. The constructor asks Moshi for a Result adapter and a primitive Int adapter, and both
 * methods delegate field work to them. fromJson fills nullable locals while looping over keys,
 * then throws if either local is still unset. toJson writes both fields in a fixed order and
 * refuses a null input.
 */
package orange.vpn.free.proxy.data.dto.user

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class ResponseUserDataJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<ResponseUserData>() {
    /**
     * Options are matched by index, so reordering these names would require swapping the 0 and 1
     * branches below.
     */
    private val options: JsonReader.Options =
        JsonReader.Options.of(
            "result",
            "statusCode",
        )

    private val resultAdapter: JsonAdapter<Result> =
        moshi.adapter(
            Result::class.java,
            emptySet(),
            "result",
        )

    private val statusCodeAdapter: JsonAdapter<Int> =
        moshi.adapter(
            Int::class.javaPrimitiveType,
            emptySet(),
            "statusCode",
        )

    override fun toString(): String {
        // The capacity is 38: 21 for "GeneratedJsonAdapter(", 16 for "ResponseUserData" and 1 for
        // ")".
        return (38).let { capacity ->
            java.lang.StringBuilder(capacity).apply {
                append("GeneratedJsonAdapter(")
                append("ResponseUserData")
                append(')')
            }.toString()
        }
    }

    override fun fromJson(reader: JsonReader): ResponseUserData {
        var result: Result? = null
        var statusCode: Int? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // A null "result" fails at once, even though Result itself has defaults for every
                // field.
                0 -> result = resultAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("result", "result", reader)

                1 -> statusCode = statusCodeAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("statusCode", "statusCode", reader)

                -1 -> {
                    // Any key not in options is skipped together with its value.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Both fields are required: an absent key throws here instead of falling back to a
        // default.
        return ResponseUserData(
            result = result ?: throw Util.missingProperty("result", "result", reader),
            statusCode = statusCode ?: throw Util.missingProperty("statusCode", "statusCode", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value: ResponseUserData?) {
        // Writing null is not supported directly; callers must wrap the adapter with nullSafe().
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
}
