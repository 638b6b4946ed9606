/*
 * Reads and writes RequestGetCertificate as a JSON object whose three string fields are all
 * required and non-null. fromJson walks the keys once, collecting values into locals, then throws
 * if any key was missing. toJson writes the keys in the same order that the options table lists
 * them.
 */
package orange.vpn.free.proxy.data.dto.server

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class RequestGetCertificateJsonAdapter(
    moshi: Moshi
) : JsonAdapter<RequestGetCertificate>() {
    /**
     * Index positions 0 to 2 in fromJson follow this order.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("region", "packageId",
            "appVersion")

    /**
     * A single string adapter handles region, packageId and appVersion.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
            "region")

    override fun fromJson(reader: JsonReader): RequestGetCertificate {
        var region: String? = null
        var packageId: String? = null
        var appVersion: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    // "region": null fails here with unexpectedNull rather than later as missing.
                    region = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("region",
                            "region", reader)
                }
				1 -> {
                    packageId = stringAdapter.fromJson(reader) ?: throw
                            Util.unexpectedNull("packageId", "packageId", reader)
                }
				2 -> {
                    appVersion = stringAdapter.fromJson(reader) ?: throw
                            Util.unexpectedNull("appVersion", "appVersion", reader)
                }
				-1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // Keeps unknown keys from failing the read; their values, nested or not, are
                    // discarded.
                    reader.skipValue()
                }
			}
        }
        reader.endObject()
        // For {"region":"x","packageId":"y"} the read fails at appVersion with missingProperty
        // after the object has been fully consumed.
        return RequestGetCertificate(
			region = region ?: throw Util.missingProperty("region", "region", reader),
            packageId = packageId ?: throw Util.missingProperty("packageId", "packageId", reader),
            appVersion = appVersion ?: throw Util.missingProperty("appVersion", "appVersion",
                    reader)
        )
    }

    override fun toJson(writer: JsonWriter, value: RequestGetCertificate?) {
        // Callers that may pass null must use nullSafe().
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("region")
        stringAdapter.toJson(writer, value.region)
        writer.name("packageId")
        stringAdapter.toJson(writer, value.packageId)
        writer.name("appVersion")
        stringAdapter.toJson(writer, value.appVersion)
        writer.endObject()
    }

    /**
     * 43 is only the builder's starting capacity.
     */
    override fun toString(): String = StringBuilder(43).append("GeneratedJsonAdapter(")
		.append("RequestGetCertificate").append(')').toString()
}
