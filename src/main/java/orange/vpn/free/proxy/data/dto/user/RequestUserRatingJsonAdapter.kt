/*
 * Reads and writes RequestUserRating as a JSON object holding a single "rating" number through one
 * double adapter from Moshi. Reading ignores other keys and fails when rating is absent or null.
 * Writing always emits exactly that one key.
 */
package orange.vpn.free.proxy.data.dto.user

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class RequestUserRatingJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<RequestUserRating>() {
    /**
     * Index 0 of this table is the only matched branch in fromJson.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("rating")
    private val doubleAdapter: JsonAdapter<Double> = moshi.adapter(Double::class.javaPrimitiveType, emptySet(), "rating")

    override fun fromJson(reader: JsonReader): RequestUserRating? {
        var rating: Double? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // A later duplicate "rating" key overwrites the earlier value.
                0 -> rating = doubleAdapter.fromJson(reader) ?: throw Util.unexpectedNull("rating",
                        "rating", reader)
                -1 -> {
                    // Unrecognized keys and their values are skipped, not rejected.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // An object without "rating", such as {}, throws missingProperty here.
        return RequestUserRating(
                rating = rating ?: throw Util.missingProperty("rating", "rating", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value_: RequestUserRating?) {
        // Null values must be handled by a nullSafe() wrapper.
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("rating")
        doubleAdapter.toJson(writer, value_.rating)
        writer.endObject()
    }

    override fun toString(): String {
        return buildString(39) {
            append("GeneratedJsonAdapter(").append("RequestUserRating").append(')')
        }
    }
}
