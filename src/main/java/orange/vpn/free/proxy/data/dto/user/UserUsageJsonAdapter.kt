/*
 * Converts UserUsage to and from JSON objects, handing each field to the Moshi adapters for Bytes
 * and Seconds. Reading skips unknown keys and throws when either field is null or absent. Writing
 * refuses a null value and writes both fields.
 */
package orange.vpn.free.proxy.data.dto.user

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class UserUsageJsonAdapter(
  moshi: Moshi
) : JsonAdapter<UserUsage>() {
  /**
   * The order here decides what selectName returns: 0 is bytes and 1 is seconds.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("bytes", "seconds")

  private val bytesAdapter: JsonAdapter<Bytes> = moshi.adapter(Bytes::class.java, emptySet(),
      "bytes")

  private val secondsAdapter: JsonAdapter<Seconds> = moshi.adapter(Seconds::class.java, emptySet(),
      "seconds")

  override fun toString(): String = buildString(31) {
      append("GeneratedJsonAdapter(").append("UserUsage").append(')')
  }

  override fun fromJson(reader: JsonReader): UserUsage {
    var bytes: Bytes? = null
    var seconds: Seconds? = null
    reader.beginObject()
    while (reader.hasNext()) {
      // Keys that are not in options return -1 and are skipped along with their values.
      when (reader.selectName(options)) {
        0 -> bytes = bytesAdapter.fromJson(reader) ?: throw Util.unexpectedNull("bytes", "bytes", reader)
        1 -> seconds = secondsAdapter.fromJson(reader) ?: throw Util.unexpectedNull("seconds", "seconds", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // A key that never appeared leaves its variable null, so building the object throws a
    // missing-property error.
    return UserUsage(
        bytes = bytes ?: throw Util.missingProperty("bytes", "bytes", reader),
        seconds = seconds ?: throw Util.missingProperty("seconds", "seconds", reader)
    )
  }

  override fun toJson(writer: JsonWriter, value: UserUsage?) {
    // Nulls are refused here, so callers must wrap the adapter with nullSafe to handle nullable
    // values.
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("bytes")
    bytesAdapter.toJson(writer, value.bytes)
    writer.name("seconds")
    secondsAdapter.toJson(writer, value.seconds)
    writer.endObject()
  }
}
