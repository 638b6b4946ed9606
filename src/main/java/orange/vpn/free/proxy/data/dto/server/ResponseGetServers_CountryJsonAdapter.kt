/*
 * Reads and writes the country object of a server entry. The three string fields (code, flag and
 * name) each go through one shared string adapter. Keys may arrive in any order and unknown keys
 * are skipped. Each of the three must be present and non-null.
 */
package orange.vpn.free.proxy.data.dto.server

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class ResponseGetServers_CountryJsonAdapter(
  moshi: Moshi
) : JsonAdapter<ResponseGetServers.Country>() {
  /**
   * The index order here (code 0, flag 1, name 2) must match the branch numbers in fromJson.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("code", "flag", "name")

  /**
   * One adapter serves all three fields because they share the String type.
   */
  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "code")

  override fun toString(): String = buildString(48) {
      append("GeneratedJsonAdapter(").append("ResponseGetServers.Country").append(')')
    }

  /**
   * For {"name":"n","code":"c"} the loop sets name and code. The flag check in the constructor
   * call then throws, and this happens only after endObject has consumed the whole object.
   */
  override fun fromJson(reader: JsonReader): ResponseGetServers.Country {
    var code: String? = null
    var flag: String? = null
    var name: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> code = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("code", "code",
            reader)
        1 -> flag = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("flag", "flag",
            reader)
        2 -> name = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("name", "name",
            reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Each elvis turns a key that never appeared into a missingProperty error naming that key.
    return ResponseGetServers.Country(
        code = code ?: throw Util.missingProperty("code", "code", reader),
        flag = flag ?: throw Util.missingProperty("flag", "flag", reader),
        name = name ?: throw Util.missingProperty("name", "name", reader)
    )
  }

  /**
   * Writing follows a fixed order: code, flag, name. A null value throws instead of writing JSON
   * null.
   */
  override fun toJson(writer: JsonWriter, value_: ResponseGetServers.Country?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("code")
    stringAdapter.toJson(writer, value_.code)
    writer.name("flag")
    stringAdapter.toJson(writer, value_.flag)
    writer.name("name")
    stringAdapter.toJson(writer, value_.name)
    writer.endObject()
  }
}
