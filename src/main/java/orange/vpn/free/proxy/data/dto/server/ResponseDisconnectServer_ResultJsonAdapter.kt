/*
 * Converts a JSON object with a string "message" to ResponseDisconnectServer.Result and back. It
 * uses the same one-bit mask scheme as the outer adapter. If "message" is read, the class is built
 * directly. If "message" is absent, a cached reflective constructor receives the mask so that its
 * default applies.
 */
package orange.vpn.free.proxy.data.dto.server

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class ResponseDisconnectServer_ResultJsonAdapter(moshi: Moshi) :
    JsonAdapter<ResponseDisconnectServer.Result>() {
    /**
     * selectName returns 0 for "message" and -1 for every other name, and those other names are
     * skipped.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("message")

    private val stringAdapter: JsonAdapter<String> =
        moshi.adapter(String::class.java, emptySet(), "message")

    /**
     * Cached after the first read without "message" and read by later calls.
     */
    @Volatile
    private var constructorRef: Constructor<ResponseDisconnectServer.Result>? = null

    override fun fromJson(reader: JsonReader): ResponseDisconnectServer.Result {
        var message: String? = null
        // The bit is cleared when the property is read; if still set the constructor uses the default value.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    // A JSON null for "message" throws instead of using the default.
                    message = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("message", "message", reader)
                    mask0 = mask0 and 1.inv()
                }
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Reading "message" turns -1 into -1 with ~1 applied, which is -2. Any other value means
        // the key never appeared.
        if (mask0 == -2) {
            return ResponseDisconnectServer.Result(
                message = message as String
            )
        }
        val localConstructor: Constructor<ResponseDisconnectServer.Result> = this.constructorRef
            ?: ResponseDisconnectServer.Result::class.java.getDeclaredConstructor(
                String::class.java,
                Int::class.javaPrimitiveType,
                Util.DEFAULT_CONSTRUCTOR_MARKER
            ).also { this.constructorRef = it }
        // message is still null here and its bit is set, so the constructor ignores the null and
        // applies its own default. The final null fills the marker slot.
        return localConstructor.newInstance(message, mask0, null)
    }

    override fun toJson(writer: JsonWriter, value: ResponseDisconnectServer.Result?) {
        // Null input throws. Callers wanting JSON null must wrap the adapter with nullSafe().
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("message")
        stringAdapter.toJson(writer, value.message)
        writer.endObject()
    }

    override fun toString(): String = buildString(53) {
        append("GeneratedJsonAdapter(").append("ResponseDisconnectServer.Result").append(')')
    }
}
