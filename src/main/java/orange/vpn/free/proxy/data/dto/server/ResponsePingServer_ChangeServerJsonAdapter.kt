/*
 * Converts ResponsePingServer.ChangeServer to and from JSON with Moshi. isFastServerAvailable is
 * required and must be non-null. newCertificateBase64 is optional: it is stored as read, so a JSON
 * null and a missing key both give a null certificate. Unknown keys are skipped. Writing emits
 * both keys in fixed order, passing a null certificate straight to the string adapter.
 */
package orange.vpn.free.proxy.data.dto.server

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

public class ResponsePingServer_ChangeServerJsonAdapter(moshi: Moshi) : JsonAdapter<ResponsePingServer.ChangeServer>() {
  private val options: JsonReader.Options = JsonReader.Options.of("isFastServerAvailable",
      "newCertificateBase64")

  private val booleanAdapter: JsonAdapter<Boolean> =
      moshi.adapter(Boolean::class.java, emptySet(), "isFastServerAvailable")

  /**
   * This adapter is typed String? so that a null certificate can be both read and written through
   * it.
   */
  private val stringAdapter: JsonAdapter<String?> =
      moshi.adapter(String::class.java, emptySet(), "newCertificateBase64")

  override fun fromJson(reader: JsonReader): ResponsePingServer.ChangeServer {
    var isFastServerAvailable: Boolean? = null
    var newCertificateBase64: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // A JSON null for the boolean throws immediately. It does not fall through to
        // missingProperty.
        0 -> isFastServerAvailable = booleanAdapter.fromJson(reader) ?: throw
            Util.unexpectedNull("isFastServerAvailable", "isFastServerAvailable", reader)
        // Unlike the other keys, this one has no null check, so "newCertificateBase64": null is
        // accepted and leaves the local null.
        1 -> newCertificateBase64 = stringAdapter.fromJson(reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Only the flag is checked for absence. For example, {"newCertificateBase64":"x"} fails on
    // isFastServerAvailable, while {"isFastServerAvailable":true} gives a null certificate.
    return ResponsePingServer.ChangeServer(
        isFastServerAvailable = isFastServerAvailable ?: throw
            Util.missingProperty("isFastServerAvailable", "isFastServerAvailable", reader),
        newCertificateBase64 = newCertificateBase64
    )
  }

  override fun toJson(writer: JsonWriter, value_: ResponsePingServer.ChangeServer?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("isFastServerAvailable")
    booleanAdapter.toJson(writer, value_.isFastServerAvailable)
    writer.name("newCertificateBase64")
    // The name is written even when the certificate is null. The outcome of a null is then left to
    // stringAdapter and the writer.
    stringAdapter.toJson(writer, value_.newCertificateBase64)
    writer.endObject()
  }

  override fun toString(): String = buildString(53) {
      append("GeneratedJsonAdapter(").append("ResponsePingServer.ChangeServer").append(')') }
}
