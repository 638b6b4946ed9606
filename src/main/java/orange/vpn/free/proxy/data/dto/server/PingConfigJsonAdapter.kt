/*
 * Converts PingConfig to and from a JSON object with three required boolean fields, using Moshi's
 * streaming reader and writer. Reading matches each key against a prebuilt options table, hands
 * the value to one shared boolean adapter, and builds the object only after the closing brace. A
 * key repeated in the input overwrites its earlier value, and unknown keys are skipped. Writing
 * always emits all three keys in a fixed order.
 */
package orange.vpn.free.proxy.data.dto.server

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class PingConfigJsonAdapter(
    moshi: Moshi
) : JsonAdapter<PingConfig>() {
    /**
     * The order of names here fixes the index selectName returns, so cases 0, 1 and 2 in fromJson
     * depend on it and must change together with it.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("isDataConsumedRequired",
            "isLogsRequired", "isPingRequired")

    /**
     * One adapter for the primitive boolean type serves all three fields.
     */
    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java,
            emptySet(), "isDataConsumedRequired")

    override fun fromJson(reader: JsonReader): PingConfig {
        // Null here means the key has not been seen yet; the constructor call checks this.
        var isDataConsumedRequired: Boolean? = null
        var isLogsRequired: Boolean? = null
        var isPingRequired: Boolean? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    // An explicit JSON null throws instead of being stored, which keeps it apart
                    // from a key that is absent.
                    isDataConsumedRequired = booleanAdapter.fromJson(reader) ?: throw
                            Util.unexpectedNull("isDataConsumedRequired",
                            "isDataConsumedRequired", reader)
                }
				1 -> {
                    isLogsRequired = booleanAdapter.fromJson(reader) ?: throw
                            Util.unexpectedNull("isLogsRequired", "isLogsRequired", reader)
                }
				2 -> {
                    isPingRequired = booleanAdapter.fromJson(reader) ?: throw
                            Util.unexpectedNull("isPingRequired", "isPingRequired", reader)
                }
				-1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // Skipping the value after the name leaves the reader at the next key; for
                    // {"isPingRequired":true,"extra":[1,2]} the whole "extra" array is passed
                    // over.
                    reader.skipValue()
                }
			}
        }
        reader.endObject()
        // Any field never seen throws missingProperty; for {"isLogsRequired":true} the check fails
        // first on isDataConsumedRequired, the first argument checked.
        return PingConfig(
			isDataConsumedRequired = isDataConsumedRequired ?: throw
                    Util.missingProperty("isDataConsumedRequired", "isDataConsumedRequired",
                    reader),
            isLogsRequired = isLogsRequired ?: throw Util.missingProperty("isLogsRequired",
                    "isLogsRequired", reader),
            isPingRequired = isPingRequired ?: throw Util.missingProperty("isPingRequired",
                    "isPingRequired", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value: PingConfig?) {
        // A null PingConfig is rejected here; wrapping the adapter with nullSafe() writes JSON
        // null instead.
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("isDataConsumedRequired")
        booleanAdapter.toJson(writer, value.isDataConsumedRequired)
        writer.name("isLogsRequired")
        booleanAdapter.toJson(writer, value.isLogsRequired)
        writer.name("isPingRequired")
        booleanAdapter.toJson(writer, value.isPingRequired)
        writer.endObject()
    }

    override fun toString(): String = StringBuilder(32).append("GeneratedJsonAdapter(")
		.append("PingConfig").append(')').toString()
}
