/*
 * Converts JSON objects to and from RequestCreateUser, nesting the device object through whatever
 * adapter Moshi supplies for DeviceDetails. Reading accepts keys in any order and skips unknown
 * ones. It builds the object only after both required fields have been seen with non-null values.
 * Writing emits deviceDetails and then fcmToken.
 */
package orange.vpn.free.proxy.data.dto.user

import java.io.IOException

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

import com.squareup.moshi.internal.Util


class RequestCreateUserJsonAdapter(
    moshi: Moshi
) : JsonAdapter<RequestCreateUser>() {
    private val options: JsonReader.Options = JsonReader.Options.of("deviceDetails", "fcmToken")

    /**
     * Resolved once when this adapter is built and reused for every nested read and write.
     */
    private val deviceDetailsAdapter: JsonAdapter<DeviceDetails> = moshi.adapter(DeviceDetails::class.java,
        emptySet(), "deviceDetails")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java,
        emptySet(), "fcmToken")

    /**
     * Capacity 39 matches the result exactly: 21 characters of prefix, 17 of class name and one
     * parenthesis.
     */
    override fun toString(): String = buildString(39) {
        append("GeneratedJsonAdapter(").append("RequestCreateUser").append(')')
    }

    override fun fromJson(reader: JsonReader): RequestCreateUser {
        reader.beginObject()

        var deviceDetails: DeviceDetails? = null
        var fcmToken: String? = null
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // Null for either key throws at once; a missing key throws only after endObject,
                // when the constructor arguments are checked.
                0 -> deviceDetails = deviceDetailsAdapter.fromJson(reader) ?:
                        throw Util.unexpectedNull("deviceDetails", "deviceDetails", reader)
                1 -> fcmToken = stringAdapter.fromJson(reader) ?:
                        throw Util.unexpectedNull("fcmToken", "fcmToken", reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return RequestCreateUser(
            deviceDetails = deviceDetails ?: throw Util.missingProperty("deviceDetails", "deviceDetails", reader),
            fcmToken = fcmToken ?: throw Util.missingProperty("fcmToken", "fcmToken", reader)
        )
    }

    @Throws(IOException::class)
    override fun toJson(writer: JsonWriter, value: RequestCreateUser?) {
        if (value == null) {
            // Null values are refused here; callers that need JSON null must wrap this adapter
            // with nullSafe.
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("deviceDetails")
        deviceDetailsAdapter.toJson(writer, value.deviceDetails)
        writer.name("fcmToken")
        stringAdapter.toJson(writer, value.fcmToken)
        writer.endObject()
    }
}
