/*
 * Converts JSON objects holding a "result" object and an integer "statusCode" to
 * ResponseDisconnectServer and back. Each field is handed to an adapter from the given Moshi.
 * While reading, a bit mask records which keys appeared. When both keys appear, the object is
 * built directly. Otherwise a constructor that takes the mask is looked up by reflection once,
 * cached in constructorRef and reused.
 */
package orange.vpn.free.proxy.data.dto.server

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class ResponseDisconnectServerJsonAdapter(moshi: Moshi) :
    JsonAdapter<ResponseDisconnectServer>() {
    /**
     * The order of the keys fixes what selectName returns: 0 for "result", 1 for "statusCode" and
     * -1 for any other name.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("result", "statusCode")

    private val resultAdapter: JsonAdapter<ResponseDisconnectServer.Result> =
        moshi.adapter(ResponseDisconnectServer.Result::class.java, emptySet(), "result")

    private val statusCodeAdapter: JsonAdapter<Int> =
        moshi.adapter(Int::class.javaPrimitiveType!!, emptySet(), "statusCode")

    /**
     * Filled in on the first read that lacks a key. If two threads race, each may look it up and
     * the last store wins.
     */
    @Volatile
    private var constructorRef: Constructor<ResponseDisconnectServer>? = null

    override fun fromJson(reader: JsonReader): ResponseDisconnectServer {
        var result: ResponseDisconnectServer.Result? = null
        var statusCode: Int? = 0
        // Each property read clears its bit; bits still set make the constructor use the default value.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    // An explicit JSON null fails here and does not fall back to a default. A
                    // repeated key overwrites the earlier value.
                    result = resultAdapter.fromJson(reader) ?: throw Util.unexpectedNull("result", "result", reader)
                    mask0 = mask0 and 1.inv()
                }
                1 -> {
                    statusCode = statusCodeAdapter.fromJson(reader) ?: throw Util.unexpectedNull("statusCode", "statusCode", reader)
                    mask0 = mask0 and 2.inv()
                }
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // -4 means bits 0 and 1 are both cleared, since -1 with ~1 and ~2 applied gives
        // ...11111100. If only statusCode is present, the mask is -3 and the reflective path runs.
        if (mask0 == -4) {
            return ResponseDisconnectServer(
                result = result as ResponseDisconnectServer.Result,
                statusCode = statusCode as Int
            )
        }
        val localConstructor: Constructor<ResponseDisconnectServer> = this.constructorRef
            ?: ResponseDisconnectServer::class.java.getDeclaredConstructor(
                ResponseDisconnectServer.Result::class.java,
                Int::class.javaPrimitiveType,
                Int::class.javaPrimitiveType,
                Util.DEFAULT_CONSTRUCTOR_MARKER
            ).also { this.constructorRef = it }
        // Unread fields go in as null or 0 with their bits still set. The trailing null fills the
        // marker parameter.
        return localConstructor.newInstance(result, statusCode, mask0, null)
    }

    override fun toJson(writer: JsonWriter, value: ResponseDisconnectServer?) {
        // Writing a null value throws instead of emitting JSON null, so nullable values need
        // nullSafe().
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("result")
        resultAdapter.toJson(writer, value.result)
        writer.name("statusCode")
        statusCodeAdapter.toJson(writer, value.statusCode)
        writer.endObject()
    }

    override fun toString(): String = buildString(46) {
        append("GeneratedJsonAdapter(").append("ResponseDisconnectServer").append(')')
    }
}
