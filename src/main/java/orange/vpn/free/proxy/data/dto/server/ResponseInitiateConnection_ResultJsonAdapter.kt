/*
 * Converts the Result part of an initiate-connection response to and from JSON with Moshi. Reading
 * walks the object once and stores each of the four known keys (id, serverInfo, usage, userUsage)
 * in a local. It builds the Result only after the whole object has been read. Each value is parsed
 * by a sub-adapter that is looked up once on the Moshi instance when the adapter is built, so
 * nested types use whatever adapters that Moshi has registered. Reading fails if any key is null
 * or absent, and unknown keys are ignored. Writing always emits all four keys in the same order.
 */
package orange.vpn.free.proxy.data.dto.server

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import orange.vpn.free.proxy.data.dto.user.ServerInfo
import orange.vpn.free.proxy.data.dto.user.Usage
import orange.vpn.free.proxy.data.dto.user.UserUsage

public class ResponseInitiateConnection_ResultJsonAdapter(moshi: Moshi) : JsonAdapter<ResponseInitiateConnection.Result>() {
  /**
   * selectName returns a name's position in this list, so indexes 0 to 3 must stay aligned with
   * the when branches in fromJson. Reordering the names without reordering the branches would
   * store values in the wrong fields.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("id", "serverInfo", "usage",
      "userUsage")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "id")

  private val serverInfoAdapter: JsonAdapter<ServerInfo> =
      moshi.adapter(ServerInfo::class.java, emptySet(), "serverInfo")

  private val usageAdapter: JsonAdapter<Usage> = moshi.adapter(Usage::class.java, emptySet(),
      "usage")

  private val userUsageAdapter: JsonAdapter<UserUsage> =
      moshi.adapter(UserUsage::class.java, emptySet(), "userUsage")

  override fun fromJson(reader: JsonReader): ResponseInitiateConnection.Result {
    var id: String? = null
    var serverInfo: ServerInfo? = null
    var usage: Usage? = null
    var userUsage: UserUsage? = null
    reader.beginObject()
    while (reader.hasNext()) {
      // A result of -1 means the name is not in options, and Moshi leaves that name unread. This
      // is why skipName must run before skipValue.
      when (reader.selectName(options)) {
        // An explicit "id": null fails here with unexpectedNull. An id that is simply absent is
        // caught later by missingProperty, so the two cases give different errors.
        0 -> id = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id", reader)
        1 -> serverInfo = serverInfoAdapter.fromJson(reader) ?: throw
            Util.unexpectedNull("serverInfo", "serverInfo", reader)
        2 -> usage = usageAdapter.fromJson(reader) ?: throw Util.unexpectedNull("usage", "usage",
            reader)
        3 -> userUsage = userUsageAdapter.fromJson(reader) ?: throw
            Util.unexpectedNull("userUsage", "userUsage", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // The required-field checks run in argument order. For example, an object holding only id and
    // usage fails on serverInfo, the first absent key.
    return ResponseInitiateConnection.Result(
        id = id ?: throw Util.missingProperty("id", "id", reader),
        serverInfo = serverInfo ?: throw Util.missingProperty("serverInfo", "serverInfo", reader),
        usage = usage ?: throw Util.missingProperty("usage", "usage", reader),
        userUsage = userUsage ?: throw Util.missingProperty("userUsage", "userUsage", reader)
    )
  }

  /**
   * A null value is rejected, so callers that need to write null must wrap this adapter with
   * nullSafe().
   */
  override fun toJson(writer: JsonWriter, value_: ResponseInitiateConnection.Result?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("id")
    stringAdapter.toJson(writer, value_.id)
    writer.name("serverInfo")
    serverInfoAdapter.toJson(writer, value_.serverInfo)
    writer.name("usage")
    usageAdapter.toJson(writer, value_.usage)
    writer.name("userUsage")
    userUsageAdapter.toJson(writer, value_.userUsage)
    writer.endObject()
  }

  /**
   * The 55 only presizes the builder, and the returned text is constant.
   */
  override fun toString(): String = buildString(55) {
      append("GeneratedJsonAdapter(").append("ResponseInitiateConnection.Result").append(')') }
}
