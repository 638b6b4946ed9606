/*
 * Converts the ResponseInitiateConnection envelope to and from JSON with Moshi. The nested result
 * object goes to the Result adapter looked up from Moshi, and statusCode uses the Int adapter.
 * Both properties are required and have no defaults, so the plain constructor is called once the
 * whole object has been read.
 */
package orange.vpn.free.proxy.data.dto.server

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util.missingProperty
import com.squareup.moshi.internal.Util.unexpectedNull
import orange.vpn.free.proxy.data.dto.server.ResponseInitiateConnection.Result

class ResponseInitiateConnectionJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<ResponseInitiateConnection>() {
  /**
   * Index 0 is result and index 1 is statusCode, as returned by selectName.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("result", "statusCode")

  private val resultAdapter: JsonAdapter<Result> = moshi.adapter(Result::class.java, emptySet(),
      "result")

  private val statusCodeAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaPrimitiveType,
      emptySet(), "statusCode")

  /**
   * Only one level is parsed here. The whole result object, including serverInfo, usage and
   * userUsage, is consumed by resultAdapter before the loop moves to the next key.
   */
  public override fun fromJson(reader: JsonReader): ResponseInitiateConnection {
    reader.beginObject()
    var result: Result? = null
    var statusCode: Int? = null
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> result = resultAdapter.fromJson(reader) ?: throw unexpectedNull("result", "result",
            reader)
        1 -> statusCode = statusCodeAdapter.fromJson(reader) ?: throw unexpectedNull("statusCode",
            "statusCode", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // A body containing only statusCode, for example, reaches this point with result still null
    // and throws missingProperty for result.
    return ResponseInitiateConnection(
      result = result ?: throw missingProperty("result", "result", reader),
      statusCode = statusCode ?: throw missingProperty("statusCode", "statusCode", reader)
    )
  }

  /**
   * result is written first and statusCode second, whatever order the keys were read in.
   */
  public override fun toJson(writer: JsonWriter, value_: ResponseInitiateConnection?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("result")
    resultAdapter.toJson(writer, value_.result)
    writer.name("statusCode")
    statusCodeAdapter.toJson(writer, value_.statusCode)
    writer.endObject()
  }

  /**
   * 48 is the exact length of the built string.
   */
  public override fun toString(): String = buildString(48) {
      append("GeneratedJsonAdapter(").append("ResponseInitiateConnection").append(')') }
}
