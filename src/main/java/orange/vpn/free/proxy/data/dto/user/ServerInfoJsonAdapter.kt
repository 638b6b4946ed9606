/*
 * Converts ServerInfo to and from a JSON object with the keys "country", "ip", "region" and
 * "serverName". The nested "country" value goes to the Country adapter that Moshi resolves, while
 * the three strings share one String adapter. fromJson fills nullable locals as keys arrive in any
 * order and checks for missing ones only after endObject. toJson writes the four keys in a fixed
 * order.
 */
package orange.vpn.free.proxy.data.dto.user

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class ServerInfoJsonAdapter(
    moshi: Moshi
) : JsonAdapter<ServerInfo>() {
    private val options: JsonReader.Options = JsonReader.Options.of("country", "ip", "region", "serverName")

    private val countryAdapter: JsonAdapter<Country> = moshi.adapter(Country::class.java, emptySet(), "country")

    /**
     * This adapter is looked up once with "ip" as its label, but it is also reused for region and
     * serverName, since all three are plain strings.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "ip")

    override fun toString(): String = "GeneratedJsonAdapter(ServerInfo)"

    override fun fromJson(reader: JsonReader): ServerInfo {
        var country: Country? = null
        var ip: String? = null
        var region: String? = null
        var serverName: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // If a key repeats, the later value overwrites the earlier one, so
                // {"ip":"a","ip":"b"} ends with ip "b".
                0 -> country = countryAdapter.fromJson(reader) ?: throw Util.unexpectedNull("country", "country", reader)
                1 -> ip = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("ip", "ip", reader)
                2 -> region = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("region", "region", reader)
                3 -> serverName = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("serverName", "serverName", reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Missing keys are checked in declaration order, so when both ip and region are absent the
        // error names ip.
        return ServerInfo(
            country = country ?: throw Util.missingProperty("country", "country", reader),
            ip = ip ?: throw Util.missingProperty("ip", "ip", reader),
            region = region ?: throw Util.missingProperty("region", "region", reader),
            serverName = serverName ?: throw Util.missingProperty("serverName", "serverName", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value: ServerInfo?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("country")
        countryAdapter.toJson(writer, value.country)
        writer.name("ip")
        stringAdapter.toJson(writer, value.ip)
        writer.name("region")
        stringAdapter.toJson(writer, value.region)
        writer.name("serverName")
        stringAdapter.toJson(writer, value.serverName)
        writer.endObject()
    }
}
