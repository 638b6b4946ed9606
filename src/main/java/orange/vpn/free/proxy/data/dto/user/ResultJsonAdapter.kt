/*
 * Converts Result objects to and from JSON objects with Moshi, sending each value through one
 * shared adapter per type. fromJson matches each key by its position in options and records in a
 * bitmask which keys arrived. When all thirteen keys arrived, it calls the primary constructor.
 * Otherwise it calls Result's default-argument constructor, found by reflection once and then
 * cached in a volatile field. toJson writes every property in a fixed order and rejects a null
 * Result.
 */
package orange.vpn.free.proxy.data.dto.user

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class ResultJsonAdapter(
    moshi: Moshi
) : JsonAdapter<Result>() {
    /**
     * The index of each name here selects the matching when branch in fromJson, so reordering or
     * inserting a name shifts every branch; for example, index 5 is isPremium and index 11 is
     * isUserEverLoggedIn.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("uid",
        "email", "appVersion", "userName", "packageId", "isPremium", "sessionId",
        "durationToBeConsumed", "dataToBeConsumed", "totalDurationToBeConsumed",
        "totalDataToBeConsumed", "isUserEverLoggedIn", "hasRated")

    /**
     * One string adapter serves all six String properties: uid, email, appVersion, userName,
     * packageId and sessionId.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
        "uid")

    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.javaPrimitiveType,
        emptySet(), "isPremium")

    /**
     * The int adapter serves both duration counts, and the double adapter below serves both data
     * amounts.
     */
    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaPrimitiveType,
        emptySet(), "durationToBeConsumed")

    private val doubleAdapter: JsonAdapter<Double> = moshi.adapter(Double::class.javaPrimitiveType,
        emptySet(), "dataToBeConsumed")

    @Volatile
    private var constructorRef: Constructor<Result>? = null
    override
    fun fromJson(reader: JsonReader): Result {
        var uid: String?
        var email: String?
        var appVersion: String?
        var userName: String?
        var packageId: String?
        var premium: Boolean
        var sessionId: String?
        var durationToBeConsumed: Int
        var dataToBeConsumed: Double
        var totalDurationToBeConsumed: Int
        var totalDataToBeConsumed: Double
        var isUserEverLoggedIn: Boolean
        var hasRated: Boolean
        reader.beginObject()
        // mask0 starts with every bit set, and each key read clears its own bit (uid is bit 0 with
        // value 1, hasRated is bit 12 with value 4096), so any bit still set marks a property that
        // must take its default.
        var mask0 = -1
        // Placeholders for absent keys: the default-argument constructor ignores the value in any
        // slot whose mask bit stays set.
        premium = false
        durationToBeConsumed = 0
        dataToBeConsumed = 0.0
        totalDurationToBeConsumed = 0
        totalDataToBeConsumed = 0.0
        isUserEverLoggedIn = false
        hasRated = false
        uid = null
        email = null
        appVersion = null
        userName = null
        packageId = null
        sessionId = null
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    // Unknown names yield -1 and are discarded along with their values, so extra
                    // server fields do no harm.
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    // An explicit JSON null throws the error from Util.unexpectedNull, which names
                    // both the property and the JSON key; every branch below does the same.
                    uid = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("uid", "uid",
                        reader)
                    // A repeated key overwrites the earlier value and clears the same bit again.
                    mask0 = mask0 and 1.inv()
                }
                1 -> {
                    email = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("email",
                        "email", reader)
                    mask0 = mask0 and 2.inv()
                }
                2 -> {
                    appVersion = stringAdapter.fromJson(reader) ?:
                            throw Util.unexpectedNull("appVersion", "appVersion", reader)
                    mask0 = mask0 and 4.inv()
                }
                3 -> {
                    userName = stringAdapter.fromJson(reader) ?:
                            throw Util.unexpectedNull("userName", "userName", reader)
                    mask0 = mask0 and 8.inv()
                }
                4 -> {
                    packageId = stringAdapter.fromJson(reader) ?:
                            throw Util.unexpectedNull("packageId", "packageId", reader)
                    mask0 = mask0 and 16.inv()
                }
                5 -> {
                    premium = booleanAdapter.fromJson(reader) ?:
                            throw Util.unexpectedNull("isPremium", "isPremium", reader)
                    mask0 = mask0 and 32.inv()
                }
                6 -> {
                    sessionId = stringAdapter.fromJson(reader) ?:
                            throw Util.unexpectedNull("sessionId", "sessionId", reader)
                    mask0 = mask0 and 64.inv()
                }
                7 -> {
                    durationToBeConsumed = intAdapter.fromJson(reader) ?:
                            throw Util.unexpectedNull("durationToBeConsumed", "durationToBeConsumed",
                                reader)
                    mask0 = mask0 and 128.inv()
                }
                8 -> {
                    dataToBeConsumed = doubleAdapter.fromJson(reader) ?:
                            throw Util.unexpectedNull("dataToBeConsumed", "dataToBeConsumed", reader)
                    mask0 = mask0 and 256.inv()
                }
                9 -> {
                    totalDurationToBeConsumed = intAdapter.fromJson(reader) ?:
                            throw Util.unexpectedNull("totalDurationToBeConsumed", "totalDurationToBeConsumed", reader)
                    mask0 = mask0 and 512.inv()
                }
                10 -> {
                    totalDataToBeConsumed = doubleAdapter.fromJson(reader) ?:
                            throw Util.unexpectedNull("totalDataToBeConsumed", "totalDataToBeConsumed", reader)
                    mask0 = mask0 and 1024.inv()
                }
                11 -> {
                    // The error names the property hasUserEverLoggedIn for the JSON key
                    // isUserEverLoggedIn, the same property that toJson reads.
                    isUserEverLoggedIn = booleanAdapter.fromJson(reader) ?:
                            throw Util.unexpectedNull("hasUserEverLoggedIn", "isUserEverLoggedIn", reader)
                    mask0 = mask0 and 2048.inv()
                }
                12 -> {
                    hasRated = booleanAdapter.fromJson(reader) ?:
                            throw Util.unexpectedNull("hasRated", "hasRated", reader)
                    mask0 = mask0 and 4096.inv()
                }
            }
        }
        reader.endObject()
        // All 13 fields were present: no defaults needed, use the primary constructor.
        if (mask0 == -8192) {
            // Here -8192 is -1 with bits 0 to 12 cleared, and the casts cannot fail, because each
            // String key was read and a null read would already have thrown.
            return Result(uid as String, email as String, appVersion as String, userName as String,
                packageId as String, premium,
                sessionId as String, durationToBeConsumed, dataToBeConsumed, totalDurationToBeConsumed,
                totalDataToBeConsumed, isUserEverLoggedIn, hasRated)
        }
        else {
            // Example: if only hasRated is missing, mask0 is -8192 + 4096 = -4096, so this path
            // runs with bit 12 set and hasRated takes its default.
            val localConstructor = this.constructorRef
            val constructor = if (localConstructor == null) {
                // The thirteen property types, then the Int mask, then the marker type: this is
                // the shape Kotlin gives a constructor with default arguments, and any mismatch
                // makes getDeclaredConstructor throw NoSuchMethodException.
                val constructorLocal = Result::class.java.getDeclaredConstructor(
                    String::class.java,
                    String::class.java,
                    String::class.java,
                    String::class.java,
                    String::class.java,
                    Boolean::class.javaPrimitiveType,
                    String::class.java,
                    Int::class.javaPrimitiveType,
                    Double::class.javaPrimitiveType,
                    Int::class.javaPrimitiveType,
                    Double::class.javaPrimitiveType,
                    Boolean::class.javaPrimitiveType,
                    Boolean::class.javaPrimitiveType,
                    Int::class.javaPrimitiveType,
                    Util.DEFAULT_CONSTRUCTOR_MARKER)

                // The cache means the reflective lookup runs once; two threads racing here may
                // each look it up, and whichever writes last is kept.
                this.constructorRef = constructorLocal
                constructorLocal
            } else {
                localConstructor
            }

            // mask0 tells the constructor which slots take defaults, and the final null fills the
            // marker parameter.
            return constructor.newInstance(uid, email, appVersion, userName, packageId, premium,
                sessionId, durationToBeConsumed, dataToBeConsumed, totalDurationToBeConsumed,
                totalDataToBeConsumed, isUserEverLoggedIn, hasRated, mask0, null)
        }
    }

    override
    /**
     * A null Result throws instead of producing JSON null; callers that need null must wrap this
     * adapter with nullSafe().
     */
    fun toJson(writer: JsonWriter, value_: Result?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        // Every key is always written, even when its value came from a default, in the same order
        // as options.
        writer.name("uid")
        stringAdapter.toJson(writer, value_.uid)
        writer.name("email")
        stringAdapter.toJson(writer, value_.email)
        writer.name("appVersion")
        stringAdapter.toJson(writer, value_.appVersion)
        writer.name("userName")
        stringAdapter.toJson(writer, value_.userName)
        writer.name("packageId")
        stringAdapter.toJson(writer, value_.packageId)
        writer.name("isPremium")
        booleanAdapter.toJson(writer, value_.isPremium)
        writer.name("sessionId")
        stringAdapter.toJson(writer, value_.sessionId)
        writer.name("durationToBeConsumed")
        intAdapter.toJson(writer, value_.durationToBeConsumed)
        writer.name("dataToBeConsumed")
        doubleAdapter.toJson(writer, value_.dataToBeConsumed)
        writer.name("totalDurationToBeConsumed")
        intAdapter.toJson(writer, value_.totalDurationToBeConsumed)
        writer.name("totalDataToBeConsumed")
        doubleAdapter.toJson(writer, value_.totalDataToBeConsumed)
        // The JSON key isUserEverLoggedIn is filled from the property hasUserEverLoggedIn, and
        // fromJson reads this key at index 11.
        writer.name("isUserEverLoggedIn")
        booleanAdapter.toJson(writer, value_.hasUserEverLoggedIn)
        writer.name("hasRated")
        booleanAdapter.toJson(writer, value_.hasRated)
        writer.endObject()
    }

    override fun toString(): String {
        // 28 is the exact length of the result: 21 characters for GeneratedJsonAdapter(, 6 for
        // Result and 1 for the closing parenthesis.
        val sb = StringBuilder(28)
        sb.append("GeneratedJsonAdapter(").append("Result").append(')')
        return sb.toString()
    }

}
