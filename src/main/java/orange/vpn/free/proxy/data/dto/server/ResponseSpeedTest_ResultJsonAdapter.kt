/*
 * Converts `{"message": ...}` to and from `ResponseSpeedTest.Result`. `fromJson` notes in a
 * bitmask whether the message key was read. If it was, it builds the result directly. If not, it
 * builds it through the cached default-arguments constructor, which supplies the declared empty
 * message.
 */
package orange.vpn.free.proxy.data.dto.server

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class ResponseSpeedTest_ResultJsonAdapter(
        moshi: Moshi
) : JsonAdapter<ResponseSpeedTest.Result>() {
    private val options: JsonReader.Options = JsonReader.Options.of("message")

    private val messageAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "message")

    @Volatile
    private var constructorRef: Constructor<ResponseSpeedTest.Result>? = null

    override fun fromJson(reader: JsonReader): ResponseSpeedTest.Result {
        var message: String? = null
        reader.beginObject()
        // Each property read clears its bit; remaining set bits select defaults.
        var mask = -1
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    message = messageAdapter.fromJson(reader) ?: throw Util.unexpectedNull("message", "message",
                            reader)
                    // Clearing bit 0 from -1 gives -2, the value checked below.
                    mask = mask and 1.inv()
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Mask -2 guarantees `message` was read and is non-null, so the cast holds.
        if (mask == -2) {
            return ResponseSpeedTest.Result(
                    message as String
            )
        } else {
            // Looks up the constructor taking the message, an Int mask and the marker type, the
            // form Kotlin adds for default parameters.
            @Suppress("UNCHECKED_CAST")
            val localConstructor: Constructor<ResponseSpeedTest.Result> = constructorRef ?:
            ResponseSpeedTest.Result::class.java.getDeclaredConstructor(String::class.java,
                    Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
                constructorRef = it
            }
            // For `{}` the mask stays -1, so the null message is replaced by the default empty
            // string.
            return localConstructor.newInstance(
                    message,
                    mask,
                    null
            )
        }
    }

    override fun toJson(writer: JsonWriter, value_: ResponseSpeedTest.Result?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("message")
        messageAdapter.toJson(writer, value_.message)
        writer.endObject()
    }

    override fun toString(): String {
        // 46 is the exact length: 21 for the prefix, 24 for the type name and 1 for the
        // parenthesis.
        return StringBuilder(46).append("GeneratedJsonAdapter(").append("ResponseSpeedTest.Result").append(')')
                .toString()
    }
}
