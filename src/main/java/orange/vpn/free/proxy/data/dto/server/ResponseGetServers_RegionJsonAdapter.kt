/*
 * Reads and writes the region object of a server entry. It combines a string adapter for code and
 * name with a primitive double adapter for the lat and long coordinates. The reader tolerates any
 * key order and skips unknown keys. All four fields are required on read, and on write they come
 * out in declaration order.
 */
package orange.vpn.free.proxy.data.dto.server

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class ResponseGetServers_RegionJsonAdapter(
  moshi: Moshi
) : JsonAdapter<ResponseGetServers.Region>() {
  /**
   * Positions 0 to 3 here decide which branch of the when in fromJson handles a key, so reordering
   * this list would send values to the wrong field.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("code", "lat", "long", "name")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "code")

  /**
   * Obtained for the primitive double type. The same instance parses both lat and long.
   */
  private val doubleAdapter: JsonAdapter<Double> = moshi.adapter(Double::class.javaPrimitiveType,
      emptySet(), "lat")

  override fun toString(): String = buildString(47) {
      append("GeneratedJsonAdapter(").append("ResponseGetServers.Region").append(')')
    }

  /**
   * The coordinates are held as nullable Double until the end, so a missing value can be told
   * apart from a real 0.0.
   */
  override fun fromJson(reader: JsonReader): ResponseGetServers.Region {
    var code: String? = null
    var lat: Double? = null
    var long: Double? = null
    var name: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> code = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("code", "code",
            reader)
        // Given "lat":52.5, lat becomes 52.5. A JSON null here throws unexpectedNull at once.
        1 -> lat = doubleAdapter.fromJson(reader) ?: throw Util.unexpectedNull("lat", "lat", reader)
        2 -> long = doubleAdapter.fromJson(reader) ?: throw Util.unexpectedNull("long",
            "long", reader)
        3 -> name = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("name", "name",
            reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    // endObject must run before the presence checks so the reader ends up past the closing brace
    // even on success.
    reader.endObject()
    // For {"code":"c","lat":1.5,"name":"n"} the long check throws missingProperty("long"), and no
    // Region is built.
    return ResponseGetServers.Region(
        code = code ?: throw Util.missingProperty("code", "code", reader),
        lat = lat ?: throw Util.missingProperty("lat", "lat", reader),
        long = long ?: throw Util.missingProperty("long", "long", reader),
        name = name ?: throw Util.missingProperty("name", "name", reader)
    )
  }

  /**
   * Without nullSafe() a null Region throws here and writes nothing.
   */
  override fun toJson(writer: JsonWriter, value_: ResponseGetServers.Region?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("code")
    stringAdapter.toJson(writer, value_.code)
    writer.name("lat")
    doubleAdapter.toJson(writer, value_.lat)
    writer.name("long")
    // The key is written as "long" to match the JSON the reader expects, even though the Kotlin
    // property shares the name of a type.
    doubleAdapter.toJson(writer, value_.long)
    writer.name("name")
    stringAdapter.toJson(writer, value_.name)
    writer.endObject()
  }
}
