/*
 * Reads and writes ResultReward as a JSON object with the keys pingRequestIntervalTime and
 * rewardInventoryData, matching the property names. The int goes through Moshi's primitive int
 * adapter and the nested object through a RewardInventoryData adapter. fromJson requires both keys
 * and rejects an explicit null for either one; toJson always writes both keys in that order.
 */
package orange.vpn.free.proxy.data.dto.user

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class ResultRewardJsonAdapter(
    moshi: Moshi
) : JsonAdapter<ResultReward>() {
    /**
     * The position of each name selects the branch in fromJson: 0 for the interval, 1 for the
     * nested object.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("pingRequestIntervalTime",
        "rewardInventoryData")

    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaPrimitiveType,
        emptySet(), "pingRequestIntervalTime")

    private val rewardInventoryDataAdapter: JsonAdapter<RewardInventoryData> =
        moshi.adapter(RewardInventoryData::class.java, emptySet(), "rewardInventoryData")

    override
    fun fromJson(reader: JsonReader): ResultReward {
        // A local still null after the loop means its key never appeared; if a key repeats, the
        // later value replaces the earlier one.
        var pingRequestIntervalTime: Int? = null
        var rewardInventoryData: RewardInventoryData? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(this.options)) {
                -1 -> {
                    // Keys not listed in options are skipped together with their values.
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    pingRequestIntervalTime = this.intAdapter.fromJson(reader) ?:
                            throw Util.unexpectedNull("pingRequestIntervalTime",
                                "pingRequestIntervalTime", reader)
                }
                1 -> {
                    // A JSON null here throws rather than building a ResultReward without
                    // inventory data.
                    rewardInventoryData = this.rewardInventoryDataAdapter.fromJson(reader) ?:
                            throw Util.unexpectedNull("rewardInventoryData","rewardInventoryData", reader)
                }
            }
        }
        reader.endObject()
        // Absent keys throw the error from Util.missingProperty, checked in this order, so a
        // missing interval is reported even when the inventory data is also missing.
        if (pingRequestIntervalTime == null) {
            throw Util.missingProperty("pingRequestIntervalTime",
                "pingRequestIntervalTime", reader)
        } else {
            if (rewardInventoryData == null) {
                throw Util.missingProperty("rewardInventoryData", "rewardInventoryData", reader)
            } else {
                // The !! cannot fail, because both locals are known to be non-null at this point.
                return ResultReward(pingRequestIntervalTime!!, rewardInventoryData!!)
            }
        }
    }

    override
    fun toJson(writer: JsonWriter, value_: ResultReward?) {
        // A null ResultReward throws; the nullSafe() wrapper is what turns it into JSON null.
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("pingRequestIntervalTime")
        this.intAdapter.toJson(writer, value_.pingRequestIntervalTime)
        writer.name("rewardInventoryData")
        this.rewardInventoryDataAdapter.toJson(writer, value_.rewardInventoryData)
        writer.endObject()
    }

    override
    fun toString(): String {
        // 34 is the exact length: 21 for GeneratedJsonAdapter(, 12 for ResultReward and 1 for the
        // parenthesis.
        val sb = StringBuilder(34)
        sb.append("GeneratedJsonAdapter(").append("ResultReward").append(')')
        return sb.toString()
    }
}
