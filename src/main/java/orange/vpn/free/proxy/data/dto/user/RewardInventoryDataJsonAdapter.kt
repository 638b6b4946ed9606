/*
 * Maps RewardInventoryData to and from a JSON object whose only recognized key is "_id", which
 * becomes the id property. fromJson walks the object's entries, keeps the last "_id" string it
 * sees and discards every other entry. toJson writes back a one-entry object under the same key.
 */
package orange.vpn.free.proxy.data.dto.user

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class RewardInventoryDataJsonAdapter(
    moshi: Moshi
) : JsonAdapter<RewardInventoryData>() {
    /**
     * selectName returns index 0 for "_id" and -1 for any other name.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("_id")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "id")

    override fun toString(): String = "GeneratedJsonAdapter(RewardInventoryData)"

    override fun fromJson(reader: JsonReader): RewardInventoryData {
        var id: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> id = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "_id", reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        // Absence is checked only after the object is closed, so an object with no "_id", such as
        // {}, fails here with a missing-property error.
        reader.endObject()
        return RewardInventoryData(
            id = id ?: throw Util.missingProperty("id", "_id", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value: RewardInventoryData?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("_id")
        stringAdapter.toJson(writer, value.id)
        writer.endObject()
    }
}
