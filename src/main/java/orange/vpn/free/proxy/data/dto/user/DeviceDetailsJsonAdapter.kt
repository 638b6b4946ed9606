/*
 * Converts JSON objects to and from DeviceDetails, whose six fields are all non-null strings.
 * Reading matches each key against a fixed option list and holds each value in a local. It builds
 * the object only after the closing brace, so every key must have appeared with a non-null value.
 * Writing emits the six keys in a fixed order, and both directions go through one shared string
 * adapter.
 */
package orange.vpn.free.proxy.data.dto.user

import java.io.IOException

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

import com.squareup.moshi.internal.Util


class DeviceDetailsJsonAdapter(
    moshi: Moshi
) : JsonAdapter<DeviceDetails>() {
    /**
     * Key order here fixes the indexes selectName returns: brand is 0, sdk is 5, and any key not
     * listed gives -1.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("brand", "device", "model", "osVersion", "product", "sdk")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java,
        emptySet(), "brand")

    /**
     * Capacity 35 is the exact result length: 21 characters of prefix, 13 of class name and the
     * closing parenthesis.
     */
    override fun toString(): String = buildString(35) {
        append("GeneratedJsonAdapter(").append("DeviceDetails").append(')')
    }

    override fun fromJson(reader: JsonReader): DeviceDetails {
        reader.beginObject()

        // Locals stay null until their key is read, so the constructor step below can tell an
        // absent key from a present one.
        var brand: String? = null
        var device: String? = null
        var model: String? = null
        var osVersion: String? = null
        var product: String? = null
        var sdk: String? = null
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // A JSON null throws at once as an unexpected null, while a repeated key simply
                // overwrites the earlier value.
                0 -> brand = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("brand", "brand", reader)
                1 -> device = stringAdapter.fromJson(reader) ?: throw
                        Util.unexpectedNull("device", "device", reader)

                2 -> model = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("model", "model",
                    reader)

                3 -> osVersion = stringAdapter.fromJson(reader) ?: throw
                        Util.unexpectedNull("osVersion", "osVersion", reader)

                4 -> product = stringAdapter.fromJson(reader) ?: throw
                        Util.unexpectedNull("product", "product", reader)

                5 -> sdk = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("sdk", "sdk",
                    reader)

                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // Skipping the whole value, even a nested object or array, keeps the reader
                    // positioned on the next key.
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // A missing key throws a missing-property error only here, after the whole object has been
        // consumed.
        return DeviceDetails(
            brand = brand ?: throw Util.missingProperty("brand", "brand", reader),
            device = device ?: throw Util.missingProperty("device", "device", reader),
            model = model ?: throw Util.missingProperty("model", "model", reader),
            osVersion = osVersion ?: throw Util.missingProperty("osVersion", "osVersion", reader),
            product = product ?: throw Util.missingProperty("product", "product", reader),
            sdk = sdk ?: throw Util.missingProperty("sdk", "sdk", reader)
        )
    }

    @Throws(IOException::class)
    override fun toJson(writer: JsonWriter, value: DeviceDetails?) {
        if (value == null) {
            // A null DeviceDetails is rejected rather than written as JSON null; wrapping with
            // nullSafe handles null before this method runs.
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("brand")
        stringAdapter.toJson(writer, value.brand)
        writer.name("device")
        stringAdapter.toJson(writer, value.device)
        writer.name("model")
        stringAdapter.toJson(writer, value.model)
        writer.name("osVersion")
        stringAdapter.toJson(writer, value.osVersion)
        writer.name("product")
        stringAdapter.toJson(writer, value.product)
        writer.name("sdk")
        stringAdapter.toJson(writer, value.sdk)
        writer.endObject()
    }
}
