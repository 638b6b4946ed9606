/*
 * Converts JSON objects to RewardConfig instances and back with Moshi. The constructor gets one
 * delegate adapter per value kind from the given Moshi. fromJson walks the object's keys, matches
 * each against options and stores the decoded value in a local, then builds RewardConfig once the
 * object closes. Only data and duration are required: if either is null or missing, fromJson
 * throws, while the other six fields may be absent and stay null. toJson writes all eight names in
 * a fixed order.
 */
package orange.vpn.free.proxy.data.dto.server

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class RewardConfigJsonAdapter(
    moshi: Moshi
) : JsonAdapter<RewardConfig>() {
    /**
     * Key order here fixes the index selectName returns, so it must match the when branches in
     * fromJson; for example "validity" is at position 5 and is read by intAdapter.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "type",
        "data", "duration", "message",
        "showReward", "validity",
        "isPremium", "rewardNormalLogIn"
    )
    private val stringAdapter: JsonAdapter<String?> = moshi.adapter(
        String::class.java, emptySet(), "type"
    )
    /**
     * Bound to primitive long and shared by data and duration, while the other delegates use
     * object types so their fields can hold null.
     */
    private val longAdapter: JsonAdapter<Long> = moshi.adapter(
        Long::class.javaPrimitiveType!!, emptySet(), "data"
    )
    private val booleanAdapter: JsonAdapter<Boolean?> = moshi.adapter(
        Boolean::class.javaObjectType, emptySet(), "showReward"
    )
    private val intAdapter: JsonAdapter<Int?> = moshi.adapter(
        Int::class.javaObjectType, emptySet(), "validity"
    )

    override fun fromJson(reader: JsonReader): RewardConfig {
        var type: String? = null
        var data: Long? = null
        var duration: Long? = null
        var message: String? = null
        var showReward: Boolean? = null
        var validity: Int? = null
        var isPremium: Boolean? = null
        var rewardNormalLogIn: Boolean? = null
        reader.beginObject()
        while (reader.hasNext()) {
            // selectName returns -1 for any key not in options, and that name and its whole value,
            // nested or not, are skipped, so unknown fields are ignored; a key seen twice keeps
            // its last value.
            when (reader.selectName(options)) {
                0 -> type = stringAdapter.fromJson(reader)
                1 -> data = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                    "data_", "data",
                    reader
                )
                2 -> duration = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                    "duration",
                    "duration", reader
                )
                3 -> message = stringAdapter.fromJson(reader)
                4 -> showReward = booleanAdapter.fromJson(reader)
                5 -> validity = intAdapter.fromJson(reader)
                6 -> isPremium = booleanAdapter.fromJson(reader)
                7 -> rewardNormalLogIn = booleanAdapter.fromJson(reader)
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                else -> { /* no-op */
                }
            }
        }
        reader.endObject()
        // Checked only after the object is closed, so missingProperty fires when data or duration
        // never appeared, as opposed to unexpectedNull when the key appeared with a null value.
        return RewardConfig(
            type = type,
            data = data ?: throw Util.missingProperty("data_",
                "data", reader),
            duration = duration ?: throw Util.missingProperty("duration",
                "duration", reader),
            message = message,
            showReward = showReward,
            validity = validity,
            isPremium = isPremium,
            rewardNormalLogIn = rewardNormalLogIn,
        )
    }

    override fun toJson(writer: JsonWriter, value_: RewardConfig?) {
        // A null RewardConfig is rejected here; callers that need null output must use the
        // nullSafe wrapper the message names.
        if (value_ == null) { throw NullPointerException(
            "value_ was null! Wrap in .nullSafe() to write nullable values."
        ) }
        writer.beginObject()
        writer.name("type")
        stringAdapter.toJson(writer, value_.type)
        writer.name("data")
        longAdapter.toJson(writer, value_.data)
        writer.name("duration")
        longAdapter.toJson(writer, value_.duration)
        writer.name("message")
        stringAdapter.toJson(writer, value_.message)
        writer.name("showReward")
        booleanAdapter.toJson(writer, value_.showReward)
        writer.name("validity")
        intAdapter.toJson(writer, value_.validity)
        writer.name("isPremium")
        booleanAdapter.toJson(writer, value_.isPremium)
        writer.name("rewardNormalLogIn")
        booleanAdapter.toJson(writer, value_.rewardNormalLogIn)
        writer.endObject()
    }

    override fun toString(): String = "GeneratedJsonAdapter(" + "RewardConfig" + ')'
}
