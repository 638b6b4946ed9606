/*
 * Converts Usage to and from a JSON object with the keys "bytes" and "seconds", both parsed
 * through one shared Double adapter. fromJson accepts the keys in any order and ignores extra
 * keys, but both named keys must appear with non-null values. toJson emits "bytes" and then
 * "seconds".
 */
package orange.vpn.free.proxy.data.dto.user

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class UsageJsonAdapter(
    moshi: Moshi
) : JsonAdapter<Usage>() {
    private val options: JsonReader.Options = JsonReader.Options.of("bytes", "seconds")

    private val doubleAdapter: JsonAdapter<Double> = moshi.adapter(Double::class.java, emptySet(), "bytes")

    override fun toString(): String = "GeneratedJsonAdapter(Usage)"

    override fun fromJson(reader: JsonReader): Usage {
        var bytes: Double? = null
        var seconds: Double? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> bytes = doubleAdapter.fromJson(reader) ?: throw Util.unexpectedNull("bytes", "bytes", reader)
                1 -> seconds = doubleAdapter.fromJson(reader) ?: throw Util.unexpectedNull("seconds", "seconds", reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // The value is skipped along with the name so the loop resumes at the next
                    // name. A nested object or array under an unknown key is skipped whole.
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Both checks run after endObject, so {"bytes": 10} is read completely before it fails on
        // the absent "seconds".
        return Usage(
            bytes = bytes ?: throw Util.missingProperty("bytes", "bytes", reader),
            seconds = seconds ?: throw Util.missingProperty("seconds", "seconds", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value: Usage?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("bytes")
        doubleAdapter.toJson(writer, value.bytes)
        writer.name("seconds")
        doubleAdapter.toJson(writer, value.seconds)
        writer.endObject()
    }
}
