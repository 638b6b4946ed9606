/*
 * Converts JSON objects to and from Rating, where hasRated is required and the other two fields
 * have defaults. Reading records in a bit mask which defaulted keys actually appeared. When both
 * appeared, the normal constructor runs. Otherwise a reflected constructor that also takes the
 * mask fills in the defaults for the missing keys. Writing always emits all three keys.
 */
package orange.vpn.free.proxy.data.dto.user

import java.io.IOException
import java.lang.reflect.Constructor

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

import com.squareup.moshi.internal.Util


class RatingJsonAdapter(
    moshi: Moshi
) : JsonAdapter<Rating>() {
    private val options: JsonReader.Options = JsonReader.Options.of("hasRated", "ratedAppVersion", "rating")

    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.javaPrimitiveType,
        emptySet(), "hasRated")

    private val stringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
        emptySet(), "ratedAppVersion")

    /**
     * Nullable adapters for the defaulted fields let an explicit JSON null through instead of
     * throwing.
     */
    private val doubleAdapter: JsonAdapter<Double?> = moshi.adapter(Double::class.javaObjectType,
        emptySet(), "rating")

    /**
     * Cached reflected constructor; concurrent first reads may each look it up, but all find the
     * same one.
     */
    @Volatile
    private var constructorRef: Constructor<Rating>? = null

    override fun toString(): String = buildString(28) {
        append("GeneratedJsonAdapter(").append("Rating").append(')')
    }

    override fun fromJson(reader: JsonReader): Rating {
        reader.beginObject()

        var hasRated: Boolean? = null
        var ratedAppVersion: String? = null
        var rating: Double? = null
        // Starts with every bit set; bit 1 (value 2) is cleared once ratedAppVersion is read, and
        // bit 2 (value 4) once rating is read.
        var mask0 = -1
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    hasRated = booleanAdapter.fromJson(reader) ?:
                            throw Util.unexpectedNull("hasRated", "hasRated", reader)
                }

                1 -> {
                    // An explicit null still clears the bit, so the result keeps null rather than
                    // the default empty string.
                    ratedAppVersion = stringAdapter.fromJson(reader)
                    mask0 = mask0 and 2.inv()
                }

                2 -> {
                    rating = doubleAdapter.fromJson(reader)
                    mask0 = mask0 and 4.inv()
                }

                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()

        // 0xFFFFFFF9 is -1 with bits 1 and 2 cleared, meaning both defaulted keys were present.
        // For example, with only hasRated in the JSON, mask0 stays -1 and the reflected path gives
        // ratedAppVersion "" and rating 0.0.
        @Suppress("UNCHECKED_CAST") return if (mask0 == 0xFFFFFFF9.toInt()) {
            // All parameters with defaults are set, invoke the constructor directly
            Rating(
                hasRated = hasRated ?: throw Util.missingProperty("hasRated", "hasRated", reader),
                ratedAppVersion = ratedAppVersion,
                rating = rating
            )
        } else {
            // Reflectively invoke the synthetic defaults constructor
            val localConstructor: Constructor<Rating> = this.constructorRef ?:
            Rating::class.java.getDeclaredConstructor(
                Boolean::class.javaPrimitiveType, String::class.java, Double::class.javaObjectType,
                Int::class.javaPrimitiveType,
                Util.DEFAULT_CONSTRUCTOR_MARKER
            ).also {
                constructorRef = it
            }
            // Set bits in mask0 tell the constructor which arguments to replace with their
            // defaults; the trailing null fills the marker parameter.
            localConstructor.newInstance(
                hasRated
                    ?: throw Util.missingProperty("hasRated", "hasRated", reader),
                ratedAppVersion,
                rating,
                mask0, null
            )
        }
    }

    @Throws(IOException::class)
    override fun toJson(writer: JsonWriter, value: Rating?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("hasRated")
        booleanAdapter.toJson(writer, value.hasRated)
        writer.name("ratedAppVersion")
        stringAdapter.toJson(writer, value.ratedAppVersion)
        writer.name("rating")
        doubleAdapter.toJson(writer, value.rating)
        writer.endObject()
    }
}
