/*
 * Converts Subscription to and from a JSON object holding one boolean under "isPremium". fromJson
 * skips every other key and requires "isPremium" to appear with a non-null value. toJson writes
 * that single entry back.
 */
package orange.vpn.free.proxy.data.dto.user

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class SubscriptionJsonAdapter(
    moshi: Moshi
) : JsonAdapter<Subscription>() {
    private val options: JsonReader.Options = JsonReader.Options.of("isPremium")

    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java, emptySet(), "isPremium")

    override fun toString(): String = "GeneratedJsonAdapter(Subscription)"

    override fun fromJson(reader: JsonReader): Subscription {
        var isPremium: Boolean? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // A JSON null here throws unexpectedNull, so {"isPremium": null} fails rather than
                // defaulting to false.
                0 -> isPremium = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("isPremium", "isPremium", reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return Subscription(
            isPremium = isPremium ?: throw Util.missingProperty("isPremium", "isPremium", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value: Subscription?) {
        // Null input is rejected here, so callers that may pass null must wrap this adapter with
        // nullSafe().
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("isPremium")
        booleanAdapter.toJson(writer, value.isPremium)
        writer.endObject()
    }
}
