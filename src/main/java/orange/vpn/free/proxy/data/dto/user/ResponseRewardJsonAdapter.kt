/*
 * Reads and writes ResponseReward as a JSON object with "result" and "statusCode" keys, using
 * Moshi. A ResultReward adapter and an Int adapter are taken from the Moshi instance when the
 * adapter is built, and every call shares them. Parsing matches keys through a prebuilt options
 * table, so order does not matter. Each field is checked twice: once for an explicit null and
 * once, after the object closes, for being absent.
 */
package orange.vpn.free.proxy.data.dto.user

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class ResponseRewardJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<ResponseReward>() {
    /**
     * selectName maps "result" to 0, "statusCode" to 1 and anything else to -1, which drives the
     * branches in fromJson.
     */
    private val options: JsonReader.Options =
        JsonReader.Options.of(
            "result",
            "statusCode",
        )

    private val rewardAdapter: JsonAdapter<ResultReward> =
        moshi.adapter(
            ResultReward::class.java,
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
        // 36 characters fit exactly: the 21-character prefix, the 14-character name and one
        // parenthesis.
        return (36).let { capacity ->
            java.lang.StringBuilder(capacity).apply {
                append("GeneratedJsonAdapter(")
                append("ResponseReward")
                append(')')
            }.toString()
        }
    }

    override fun fromJson(reader: JsonReader): ResponseReward {
        var reward: ResultReward? = null
        var statusCode: Int? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // The local is called reward, but it holds the JSON "result" field and fills the
                // result property.
                0 -> reward = rewardAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("result", "result", reader)

                1 -> statusCode = statusCodeAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("statusCode", "statusCode", reader)

                -1 -> {
                    // Extra keys and their whole values, nested objects included, are skipped, so
                    // they never cause a failure.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Reaching here with either local still null means the key never appeared, and
        // missingProperty reports which one.
        return ResponseReward(
            result = reward ?: throw Util.missingProperty("result", "result", reader),
            statusCode = statusCode ?: throw Util.missingProperty("statusCode", "statusCode", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value: ResponseReward?) {
        // A null value is refused instead of being written as JSON null; wrapping with nullSafe()
        // is the way to allow it.
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("result")
        rewardAdapter.toJson(writer, value.result)
        writer.name("statusCode")
        statusCodeAdapter.toJson(writer, value.statusCode)
        writer.endObject()
    }
}
