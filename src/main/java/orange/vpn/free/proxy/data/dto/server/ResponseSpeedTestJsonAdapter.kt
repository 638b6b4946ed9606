/*
 * Converts the JSON for a speed-test reply to and from `ResponseSpeedTest`, letting either
 * property be absent. `fromJson` tracks which keys it read in a bitmask. When both were read, it
 * calls the normal constructor directly. Otherwise it calls Kotlin's default-arguments constructor
 * through reflection and caches that constructor so the lookup happens once per adapter.
 */
package orange.vpn.free.proxy.data.dto.server

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class ResponseSpeedTestJsonAdapter(
        moshi: Moshi
) : JsonAdapter<ResponseSpeedTest>() {
    private val options: JsonReader.Options = JsonReader.Options.of("result", "statusCode")

    private val resultAdapter: JsonAdapter<ResponseSpeedTest.Result> = moshi.adapter(ResponseSpeedTest.Result::class.java,
            emptySet(), "result")

    private val statusCodeAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaPrimitiveType, emptySet(),
            "statusCode")

    @Volatile
    private var constructorRef: Constructor<ResponseSpeedTest>? = null

    override fun fromJson(reader: JsonReader): ResponseSpeedTest {
        var result: ResponseSpeedTest.Result? = null
        // The zero is only a placeholder; if the key is absent, the set mask bit makes the
        // constructor apply the declared default.
        var statusCode = 0
        reader.beginObject()
        // Each property read clears its bit; remaining set bits select defaults.
        var mask = -1
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    result = resultAdapter.fromJson(reader) ?: throw Util.unexpectedNull("result", "result", reader)
                    // Bit 0 stands for "result"; clearing it from -1 leaves -2.
                    mask = mask and 1.inv()
                }
                1 -> {
                    statusCode = statusCodeAdapter.fromJson(reader) ?: throw Util.unexpectedNull("statusCode",
                            "statusCode", reader)
                    // Bit 1 stands for "statusCode"; clearing both bits gives -4.
                    mask = mask and 2.inv()
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // -4 means both keys were read, so `result` is non-null here and the direct constructor is
        // enough.
        if (mask == -4) {
            return ResponseSpeedTest(
                    result as ResponseSpeedTest.Result,
                    statusCode
            )
        } else {
            // The extra Int is the mask and the marker type distinguishes this constructor from
            // the normal one; set bits tell it which parameters to replace with defaults.
            @Suppress("UNCHECKED_CAST")
            val localConstructor: Constructor<ResponseSpeedTest> = constructorRef ?:
            ResponseSpeedTest::class.java.getDeclaredConstructor(
                    ResponseSpeedTest.Result::class.java, Int::class.javaPrimitiveType,
                    Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
                constructorRef = it
            }
            // For example, `{"statusCode":5}` leaves mask -3; bit 0 is still set, so the null
            // result is replaced by an empty `Result()` and `statusCode` stays 5.
            return localConstructor.newInstance(
                    result,
                    statusCode,
                    mask,
                    null
            )
        }
    }

    override fun toJson(writer: JsonWriter, value_: ResponseSpeedTest?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        // Both keys are always written, including default values.
        writer.beginObject()
        writer.name("result")
        resultAdapter.toJson(writer, value_.result)
        writer.name("statusCode")
        statusCodeAdapter.toJson(writer, value_.statusCode)
        writer.endObject()
    }

    override fun toString(): String {
        // 39 is the exact length: 21 for the prefix, 17 for the type name and 1 for the
        // parenthesis.
        return StringBuilder(39).append("GeneratedJsonAdapter(").append("ResponseSpeedTest").append(')').toString()
    }
}
