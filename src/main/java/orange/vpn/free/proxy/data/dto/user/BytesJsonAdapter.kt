/*
 * Converts JSON objects to Bytes and back. One double delegate from Moshi reads and writes all
 * three fields. fromJson collects them into nullable locals while scanning keys and builds Bytes
 * only after endObject, so a field that is null or never present throws instead of defaulting to
 * zero.
 */
package orange.vpn.free.proxy.data.dto.user

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class BytesJsonAdapter(
    moshi: Moshi
) : JsonAdapter<Bytes>() {
    private val options: JsonReader.Options = JsonReader.Options.of(
        "alloted",
        "left",
        "percentUsed"
    )

    /**
     * Primitive double adapter shared by alloted, left and percentUsed.
     */
    private val doubleAdapter: JsonAdapter<Double> = moshi.adapter(
        Double::class.javaPrimitiveType!!, emptySet(), "alloted")

    override fun fromJson(reader: JsonReader): Bytes {
        var alloted: Double? = null
        var left: Double? = null
        var percentUsed: Double? = null
        reader.beginObject()
        while (reader.hasNext()) {
            // Options order maps alloted to 0, left to 1 and percentUsed to 2; unknown keys (-1)
            // are skipped with their values, and a repeated key keeps its last value.
            when (reader.selectName(this.options)) {
                0 -> alloted = this.doubleAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                    "alloted", "alloted", reader
                )
                1 -> left = this.doubleAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                    "left", "left", reader
                )
                2 -> percentUsed = this.doubleAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                    "percentUsed", "percentUsed", reader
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
        // Arguments are positional and follow the constructor order alloted, left, percentUsed.
        return Bytes(
            alloted ?: throw Util.missingProperty("alloted", "alloted", reader),
            left ?: throw Util.missingProperty("left", "left", reader),
            percentUsed ?: throw Util.missingProperty(
                "percentUsed", "percentUsed", reader
            )
        )
    }

    override fun toJson(
        writer: JsonWriter,
        value_: Bytes?
    ) {
        // Input must not be null; wrap with nullSafe() to accept null.
        value_ ?: throw NullPointerException(
            "value_ was null! Wrap in .nullSafe() to write nullable values."
        )
        // Output always lists the three names in the same order, whatever the key order of the
        // input.
        writer.beginObject()
        writer.name("alloted")
        this.doubleAdapter.toJson(writer, value_.alloted)
        writer.name("left")
        this.doubleAdapter.toJson(writer, value_.left)
        writer.name("percentUsed")
        this.doubleAdapter.toJson(writer, value_.percentUsed)
        writer.endObject()
    }

    override fun toString(): String =
        "GeneratedJsonAdapter(" + "Bytes" + ')'
}
