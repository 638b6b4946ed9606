/*
 * Converts ResponseGetServers.Users JSON to and from the Kotlin class with Moshi, using one Int
 * adapter for allowed and total and a Double adapter for percentUsed. Reading collects the three
 * fields in any key order and requires all of them, since there are no defaulted parameters and no
 * mask. Writing emits them in a fixed order.
 */
package orange.vpn.free.proxy.data.dto.server

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util.missingProperty
import com.squareup.moshi.internal.Util.unexpectedNull
import orange.vpn.free.proxy.data.dto.server.ResponseGetServers.Users

class ResponseGetServers_UsersJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<Users>() {
  /**
   * selectName returns the index into this list, matching the when branches: 0 is allowed, 1 is
   * percentUsed and 2 is total.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("allowed", "percentUsed", "total")

  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaPrimitiveType,
      emptySet(), "allowed")

  private val doubleAdapter: JsonAdapter<Double> = moshi.adapter(Double::class.javaPrimitiveType,
      emptySet(), "percentUsed")

  /**
   * Keys outside the option list are skipped along with their values, and a repeated key keeps its
   * last value. A null for a known key throws unexpectedNull, and a key never seen throws
   * missingProperty when the object is built.
   */
  public override fun fromJson(reader: JsonReader): Users {
    reader.beginObject()
    var allowed: Int? = null
    var percentUsed: Double? = null
    var total: Int? = null
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> allowed = intAdapter.fromJson(reader) ?: throw unexpectedNull("allowed", "allowed",
            reader)
        1 -> percentUsed = doubleAdapter.fromJson(reader) ?: throw unexpectedNull("percentUsed",
            "percentUsed", reader)
        2 -> total = intAdapter.fromJson(reader) ?: throw unexpectedNull("total", "total", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    return Users(
      allowed = allowed ?: throw missingProperty("allowed", "allowed", reader),
      percentUsed = percentUsed ?: throw missingProperty("percentUsed", "percentUsed", reader),
      total = total ?: throw missingProperty("total", "total", reader)
    )
  }

  /**
   * Null input throws instead of writing null, so callers that need nullable output wrap the
   * adapter with nullSafe.
   */
  public override fun toJson(writer: JsonWriter, value_: Users?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("allowed")
    intAdapter.toJson(writer, value_.allowed)
    writer.name("percentUsed")
    doubleAdapter.toJson(writer, value_.percentUsed)
    writer.name("total")
    intAdapter.toJson(writer, value_.total)
    writer.endObject()
  }

  /**
   * 46 is the exact length of the built string.
   */
  public override fun toString(): String = buildString(46) {
      append("GeneratedJsonAdapter(").append("ResponseGetServers.Users").append(')') }
}
