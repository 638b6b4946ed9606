/*
 * Serializes RequestPingServer with a mix of optional and required fields. Four adapters, one per
 * value type, are looked up once at construction and reused; the string adapter serves sessionId,
 * packageId and appVersion. fromJson accepts absence or JSON null for frontendLogs and
 * hasReconnected and passes them through unchanged, but throws for the other four when they are
 * null or absent. toJson writes all six keys in a fixed order.
 */
package orange.vpn.free.proxy.data.dto.server

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

class RequestPingServerJsonAdapter(
    moshi: Moshi
) : JsonAdapter<RequestPingServer>() {
    private val options: JsonReader.Options = JsonReader.Options.of("frontendLogs", "hasReconnected",
            "sessionId", "dataConsumed", "packageId", "appVersion")

    /**
     * MutableList maps to java.util.List, so this is an adapter for a list of strings.
     */
    private val listOfStringAdapter: JsonAdapter<List<String>> = moshi.adapter(Types.newParameterizedType(MutableList::class.java, String::class.java),
			emptySet(), "frontendLogs")

    /**
     * The boxed Boolean type is used because hasReconnected is nullable, unlike the primitive
     * boolean adapter used for the required flags.
     */
    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.javaObjectType,
            emptySet(), "hasReconnected")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
            "sessionId")

    /**
     * Primitive long, since dataConsumed is required and non-null.
     */
    private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.java, emptySet(),
            "dataConsumed")

    override fun fromJson(reader: JsonReader): RequestPingServer {
        var frontendLogs: List<String>? = null
        var hasReconnected: Boolean? = null
        var sessionId: String? = null
        var dataConsumed: Long? = null
        var packageId: String? = null
        var appVersion: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    // No null check: "frontendLogs": null and a missing key both leave null.
                    frontendLogs = listOfStringAdapter.fromJson(reader)
                }
				1 -> {
                    hasReconnected = booleanAdapter.fromJson(reader)
                }
				2 -> {
                    // Unlike the two fields above, a JSON null here throws.
                    sessionId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("sessionId", "sessionId", reader)
                }
				3 -> {
                    // The value must be an integer JSON number or string that fits in a long.
                    dataConsumed = longAdapter.fromJson(reader) ?: throw
                            Util.unexpectedNull("dataConsumed", "dataConsumed", reader)
                }
				4 -> {
                    packageId = stringAdapter.fromJson(reader) ?: throw
                            Util.unexpectedNull("packageId", "packageId", reader)
                }
				5 -> {
                    appVersion = stringAdapter.fromJson(reader) ?: throw
                            Util.unexpectedNull("appVersion", "appVersion", reader)
                }
				-1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
			}
        }
        reader.endObject()
        // The optional fields go in as read; only the four required ones are checked.
        return RequestPingServer(
            frontendLogs = frontendLogs,
            hasReconnected = hasReconnected,
            sessionId = sessionId ?: throw Util.missingProperty("sessionId", "sessionId", reader),
            dataConsumed = dataConsumed ?: throw Util.missingProperty("dataConsumed",
                    "dataConsumed", reader),
            packageId = packageId ?: throw Util.missingProperty("packageId", "packageId", reader),
            appVersion = appVersion ?: throw Util.missingProperty("appVersion", "appVersion",
                    reader)
        )
    }

    override fun toJson(writer: JsonWriter, value: RequestPingServer?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("frontendLogs")
        // The list and flag may be null here and are passed to their adapters as is.
        listOfStringAdapter.toJson(writer, value.frontendLogs)
        writer.name("hasReconnected")
        booleanAdapter.toJson(writer, value.hasReconnected)
        writer.name("sessionId")
        stringAdapter.toJson(writer, value.sessionId)
        writer.name("dataConsumed")
        longAdapter.toJson(writer, value.dataConsumed)
        writer.name("packageId")
        stringAdapter.toJson(writer, value.packageId)
        writer.name("appVersion")
        stringAdapter.toJson(writer, value.appVersion)
        writer.endObject()
    }

    /**
     * 39 is only the builder's starting capacity.
     */
    override fun toString(): String = StringBuilder(39).append("GeneratedJsonAdapter(")
		.append("RequestPingServer").append(')').toString()
}
