/*
 * Converts CustomRewardData to and from JSON with Moshi. fromJson matches each key against a fixed
 * options table, keeps the values in nullable locals, and records in a bit mask whether type was
 * seen. When type was present it calls the primary constructor; otherwise it calls Kotlin's
 * default-argument constructor, found by a cached reflective lookup. toJson always writes all four
 * keys in a fixed order.
 */
package orange.vpn.free.proxy.data.dto.server

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class CustomRewardDataJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<CustomRewardData>() {
    /**
     * selectName returns indexes in this order, so the order must match branches 0 to 3 in
     * fromJson.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "data_balance",
        "packageId",
        "time_balance",
        "type",
    )

    /**
     * Primitive long adapter, shared by data_balance and time_balance.
     */
    private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.javaPrimitiveType, emptySet(), "data_balance")

    /**
     * Shared by packageId and type.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "packageId")

    @Volatile
    private var constructorRef: Constructor<CustomRewardData>? = null

    override fun fromJson(reader: JsonReader): CustomRewardData {
        // A null here means the key has not been seen yet; if a key appears twice, the later value
        // replaces the earlier one.
        var dataBalance: Long? = null
        var packageId: String? = null
        var timeBalance: Long? = null
        var type: String? = null
        // Bit 3 is cleared once "type" has been read; otherwise the default-value constructor is used
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            // selectName gives the key's index in options, or -1 for any other key.
            when (reader.selectName(options)) {
                -1 -> {
                    // Unknown keys and their values are skipped, so extra fields do not make
                    // parsing fail.
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    // A JSON null for a required field throws immediately, while a missing key
                    // only throws after the whole object has been read.
                    dataBalance = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("data_balance",
                            "data_balance", reader)
                }
                1 -> {
                    packageId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("packageId",
                            "packageId", reader)
                }
                2 -> {
                    timeBalance = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("time_balance",
                            "time_balance", reader)
                }
                3 -> {
                    type = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("type", "type", reader)
                    // 0xfffffff7 clears only bit 3 (value 8), which is the slot of type, the
                    // fourth constructor parameter; for example, -1 becomes -9.
                    mask0 = mask0 and 0xfffffff7.toInt()
                }

            }
        }
        reader.endObject()
        // Example: an object with all four keys leaves the mask at -9 and takes this branch, while
        // the same object without type keeps the mask at -1 and goes to the else branch. Bit 3 is
        // cleared only after type has received a non-null value.
        return if (mask0 == 0xfffffff7.toInt()) {
            CustomRewardData(   
                data_balance = dataBalance ?: throw Util.missingProperty("data_balance", "data_balance", reader),
                packageId = packageId ?: throw Util.missingProperty("packageId", "packageId", reader),
                time_balance = timeBalance ?: throw Util.missingProperty("time_balance", "time_balance",
                        reader),
                type = type as String
            )
        } else {
            // The signature is the four properties plus an Int mask and the marker type, which is
            // how Kotlin compiles a constructor with default arguments; concurrent first calls may
            // each do the lookup before one result is stored.
            val localConstructor: Constructor<CustomRewardData> = this.constructorRef ?:
                    CustomRewardData::class.java.getDeclaredConstructor(
                    Long::class.javaPrimitiveType,
                    String::class.java,
                    Long::class.javaPrimitiveType,
                    String::class.java,
                    Int::class.javaPrimitiveType,
                    Util.DEFAULT_CONSTRUCTOR_MARKER).also {
                this.constructorRef = it
            }
            // type is null here and bit 3 of the mask is still set, so the constructor substitutes
            // the declared default; the trailing null fills the marker slot.
            localConstructor.newInstance( 
                dataBalance ?: throw Util.missingProperty("data_balance", "data_balance", reader),
                packageId ?: throw Util.missingProperty("packageId", "packageId", reader),
                timeBalance ?: throw Util.missingProperty("time_balance", "time_balance", reader),
                type,
                mask0,
                null
            )
        }
    }

    override fun toJson(writer: JsonWriter, value: CustomRewardData?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("data_balance")
        longAdapter.toJson(writer, value.data_balance)
        writer.name("packageId")
        stringAdapter.toJson(writer, value.packageId)
        writer.name("time_balance")
        longAdapter.toJson(writer, value.time_balance)
        writer.name("type")
        stringAdapter.toJson(writer, value.type)
        writer.endObject()
    }

    /**
     * The capacity of 38 is exactly the length of the result: 21 + 16 + 1 characters.
     */
    override fun toString(): String = buildString(38) {
            append("GeneratedJsonAdapter(").append("CustomRewardData").append(')')
        }
}
