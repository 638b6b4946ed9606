/*
 * Converts Seconds to and from a JSON object with the keys "alloted", "left" and "percentUsed".
 * fromJson collects each value into a nullable local and skips keys not in the list. It builds
 * Seconds only once the object has closed. toJson writes the three keys back in that same order.
 * One shared Double adapter serves all three fields.
 */
package orange.vpn.free.proxy.data.dto.user

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class SecondsJsonAdapter(
    moshi: Moshi
) : JsonAdapter<Seconds>() {
    /**
     * Each name's position in this list is its branch number in fromJson's when. Reordering the
     * list without renumbering the branches would put values into the wrong fields.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("alloted", "left", "percentUsed")

    private val doubleAdapter: JsonAdapter<Double> = moshi.adapter(Double::class.java, emptySet(), "alloted")

    override fun toString(): String = "GeneratedJsonAdapter(Seconds)"

    override fun fromJson(reader: JsonReader): Seconds {
        var alloted: Double? = null
        var left: Double? = null
        var percentUsed: Double? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // A key that is present with JSON null, as in {"alloted": null}, throws at once
                // instead of being treated as absent.
                0 -> alloted = doubleAdapter.fromJson(reader) ?: throw Util.unexpectedNull("alloted", "alloted", reader)
                1 -> left = doubleAdapter.fromJson(reader) ?: throw Util.unexpectedNull("left", "left", reader)
                2 -> percentUsed = doubleAdapter.fromJson(reader) ?: throw Util.unexpectedNull("percentUsed", "percentUsed", reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return Seconds(
            alloted = alloted ?: throw Util.missingProperty("alloted", "alloted", reader),
            left = left ?: throw Util.missingProperty("left", "left", reader),
            percentUsed = percentUsed ?: throw Util.missingProperty("percentUsed", "percentUsed", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value: Seconds?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("alloted")
        doubleAdapter.toJson(writer, value.alloted)
        writer.name("left")
        doubleAdapter.toJson(writer, value.left)
        writer.name("percentUsed")
        doubleAdapter.toJson(writer, value.percentUsed)
        writer.endObject()
    }
}
