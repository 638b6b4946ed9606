/*
 * Converts JSON objects to Country and back. A single String delegate handles code, flag and name.
 * fromJson stores each value in a local as its key is matched, ignores keys it does not know, and
 * builds Country after the object ends, throwing if any of the three is null or absent. toJson
 * always emits the three keys in the order code, flag, name.
 */
package orange.vpn.free.proxy.data.dto.user

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class CountryJsonAdapter(
    moshi: Moshi
) : JsonAdapter<Country>() {
    private val options: JsonReader.Options = JsonReader.Options.of("code", "flag", "name")

    /**
     * Declared as a non-null String adapter, yet each read is still checked, so a JSON null fails
     * with an error naming the field.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(
        String::class.java, emptySet(), "code")

    override fun fromJson(reader: JsonReader): Country {
        var code: String? = null
        var flag: String? = null
        var name: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            // Branch index follows options order; unmatched names return -1 and are skipped
            // together with their value.
            when (reader.selectName(this.options)) {
                0 -> code = this.stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                    "code", "code", reader
                )
                1 -> flag = this.stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                    "flag", "flag", reader
                )
                2 -> name = this.stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                    "name", "name", reader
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
        return Country(
            code ?: throw Util.missingProperty(
                "code", "code", reader),
            flag ?: throw Util.missingProperty(
                "flag", "flag", reader),
            name ?: throw Util.missingProperty("name", "name", reader)
        )
    }

    override fun toJson(
        writer: JsonWriter,
        value_: Country?
    ) {
        // A null Country is rejected; nullSafe() wraps the adapter for nullable values.
        value_ ?: throw NullPointerException(
            "value_ was null! Wrap in .nullSafe() to write nullable values."
        )
        writer.beginObject()
        writer.name("code")
        stringAdapter.toJson(writer, value_.code)
        writer.name("flag")
        stringAdapter.toJson(writer, value_.flag)
        writer.name("name")
        stringAdapter.toJson(writer, value_.name)
        writer.endObject()
    }

    override fun toString(): String =
        "GeneratedJsonAdapter(" + "Country" + ')'
}
