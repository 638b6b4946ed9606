/*
 * Reads and writes ResponseCreateUser.Result as a JSON object for Moshi, using one sub-adapter per
 * value type taken from the Moshi instance at construction. fromJson collects each known key into
 * a nullable local and records in a bit mask which of the three defaulted strings (email, name,
 * picture) appeared. If all three appeared, it calls the normal constructor. Otherwise it uses a
 * cached reflective constructor that fills in the defaults. toJson writes all eleven keys in
 * declaration order.
 */
package orange.vpn.free.proxy.data.dto.user

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class ResponseCreateUser_ResultJsonAdapter(
    moshi: Moshi
) : JsonAdapter<ResponseCreateUser.Result>() {

    /**
     * Order matters: selectName returns the position in this list, from 0 for devicesCount to 10
     * for userLoginMode, and the when branches below depend on those indices.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("devicesCount", "email",
            "firebaseUID", "hasUserEverLoggedIn", "name", "ongoingSessionsCount", "picture",
            "rating", "subscription", "usage", "userLoginMode")

    /**
     * Shared by devicesCount and ongoingSessionsCount; the last argument only names the property
     * in Moshi's error messages.
     */
    private val intAdapter: JsonAdapter<Int> = moshi.adapter<Int>(Int::class.javaPrimitiveType,
            emptySet(), "devicesCount")

    /**
     * Serves email, name and picture, the properties whose type allows null; its results are
     * stored without a null check.
     */
    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter<String?>(String::class.java,
            emptySet(), "email")

    /**
     * Used for firebaseUID and userLoginMode, whose null results the callers below reject.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter<String>(String::class.java,
            emptySet(), "firebaseUID")

    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter<Boolean>(Boolean::class.javaPrimitiveType,
            emptySet(), "hasUserEverLoggedIn")

    private val ratingAdapter: JsonAdapter<Rating> = moshi.adapter<Rating>(Rating::class.java,
            emptySet(), "rating")

    private val subscriptionAdapter: JsonAdapter<Subscription> = moshi.adapter<Subscription>(Subscription::class.java,
            emptySet(), "subscription")

    private val userUsageAdapter: JsonAdapter<UserUsage> = moshi.adapter<UserUsage>(UserUsage::class.java,
            emptySet(), "usage")

    /**
     * Holds the defaults constructor after its first reflective lookup, so later reads skip
     * getDeclaredConstructor. Volatile makes a value stored by one thread visible to others.
     */
    @Volatile
    private var constructorRef: Constructor<ResponseCreateUser.Result>? = null

    override fun fromJson(reader: JsonReader): ResponseCreateUser.Result {
        var devicesCount: Int? = null
        var email: String? = null
        var firebaseUID: String? = null
        var hasUserEverLoggedIn: Boolean? = null
        var name: String? = null
        var ongoingSessionsCount: Int? = null
        var picture: String? = null
        var rating: Rating? = null
        var subscription: Subscription? = null
        var usage: UserUsage? = null
        var userLoginMode: String? = null
        // Each set bit marks a constructor parameter that should take its default. Starting at -1
        // sets every bit. Reading email, name or picture clears bit 1, 4 or 6 (0x2, 0x10, 0x40),
        // matching that parameter's position.
        var mask0 = -1
        reader.beginObject()
        // Keys may arrive in any order, and a repeated key overwrites the value read earlier.
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    // An explicit JSON null for a required value throws unexpectedNull at once; an
                    // absent key is caught later by missingProperty.
                    devicesCount = intAdapter.fromJson(reader) ?: throw
                            Util.unexpectedNull("devicesCount", "devicesCount", reader)
                }
                1 -> {
                    // Note: This has a nullable result type
                    email = nullableStringAdapter.fromJson(reader)
                    // The bit is cleared even when the value read is null, so an explicit null
                    // email stays null instead of becoming the default "".
                    mask0 = mask0 and (-1 - 0x2)
                }
                2 -> {
                    firebaseUID = stringAdapter.fromJson(reader) ?: throw
                            Util.unexpectedNull("firebaseUID", "firebaseUID", reader)
                }
                3 -> {
                    hasUserEverLoggedIn = booleanAdapter.fromJson(reader) ?: throw
                            Util.unexpectedNull("hasUserEverLoggedIn", "hasUserEverLoggedIn",
                                    reader)
                }
                4 -> {
                    // Note: This has a nullable result type
                    name = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and (-1 - 0x10)
                }
                5 -> {
                    ongoingSessionsCount = intAdapter.fromJson(reader) ?: throw
                            Util.unexpectedNull("ongoingSessionsCount", "ongoingSessionsCount",
                                    reader)
                }
                6 -> {
                    // Note: This has a nullable result type
                    picture = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and (-1 - 0x40)
                }
                7 -> {
                    rating = ratingAdapter.fromJson(reader) ?: throw Util.unexpectedNull("rating",
                            "rating", reader)
                }
                8 -> {
                    subscription = subscriptionAdapter.fromJson(reader) ?: throw
                            Util.unexpectedNull("subscription", "subscription", reader)
                }
                9 -> {
                    usage = userUsageAdapter.fromJson(reader) ?: throw
                            Util.unexpectedNull("usage", "usage", reader)
                }
                10 -> {
                    userLoginMode = stringAdapter.fromJson(reader) ?: throw
                            Util.unexpectedNull("userLoginMode", "userLoginMode", reader)
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // -83 is -1 with 0x2, 0x10 and 0x40 cleared (-1 - 0x52, where 0x52 = 82). It means all
        // three defaulted keys were read, so no default is needed and the plain constructor can be
        // called.
        if (mask0 == -83) {
            // All parameters with defaults are set, invoke the constructor directly
            return ResponseCreateUser.Result(
                devicesCount = devicesCount ?: throw Util.missingProperty("devicesCount",
                        "devicesCount", reader),
                email = email,
                firebaseUID = firebaseUID ?: throw Util.missingProperty("firebaseUID",
                        "firebaseUID", reader),
                hasUserEverLoggedIn = hasUserEverLoggedIn ?: throw
                        Util.missingProperty("hasUserEverLoggedIn", "hasUserEverLoggedIn", reader),
                name = name,
                ongoingSessionsCount = ongoingSessionsCount ?: throw
                        Util.missingProperty("ongoingSessionsCount", "ongoingSessionsCount", reader),
                picture = picture,
                rating = rating ?: throw Util.missingProperty("rating", "rating", reader),
                subscription = subscription ?: throw Util.missingProperty("subscription",
                        "subscription", reader),
                usage = usage ?: throw Util.missingProperty("usage", "usage", reader),
                userLoginMode = userLoginMode ?: throw Util.missingProperty("userLoginMode",
                        "userLoginMode", reader)
            )
        } else {
            // Reflectively invoke the synthetic defaults constructor
            @Suppress("UNCHECKED_CAST")
            val localConstructor: Constructor<ResponseCreateUser.Result> =
                this.constructorRef ?:
                ResponseCreateUser.Result::class.java.getDeclaredConstructor(Int::class.javaPrimitiveType,
                        String::class.java, String::class.java, Boolean::class.javaPrimitiveType,
                        String::class.java, Int::class.javaPrimitiveType, String::class.java,
                        Rating::class.java, Subscription::class.java, UserUsage::class.java,
                        String::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
            // Arguments follow the declared parameter order, then mask0, then a null marker,
            // matching the thirteen types looked up above. For example, if only email was read,
            // mask0 is -3, so bits 0x10 and 0x40 stay set and name and picture receive "".
            // Required values are still checked for null before the call.
            return localConstructor.newInstance(
                devicesCount ?: throw Util.missingProperty("devicesCount", "devicesCount", reader),
                email,
                firebaseUID ?: throw Util.missingProperty("firebaseUID", "firebaseUID", reader),
                hasUserEverLoggedIn ?: throw Util.missingProperty("hasUserEverLoggedIn",
                        "hasUserEverLoggedIn", reader),
                name,
                ongoingSessionsCount ?: throw Util.missingProperty("ongoingSessionsCount",
                        "ongoingSessionsCount", reader),
                picture,
                rating ?: throw Util.missingProperty("rating", "rating", reader),
                subscription ?: throw Util.missingProperty("subscription", "subscription", reader),
                usage ?: throw Util.missingProperty("usage", "usage", reader),
                userLoginMode ?: throw Util.missingProperty("userLoginMode", "userLoginMode",
                        reader),
                mask0,
                /* DefaultConstructorMarker */ null
            )
        }
    }

    override fun toJson(writer: JsonWriter, value_: ResponseCreateUser.Result?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        // All eleven keys are emitted in the same order as the options list, whatever order they
        // were read in.
        writer.beginObject()
        writer.name("devicesCount")
        intAdapter.toJson(writer, value_.devicesCount)
        writer.name("email")
        // A null email, name or picture goes to the writer as null; Moshi then writes it or drops
        // the key according to the writer's serializeNulls setting.
        nullableStringAdapter.toJson(writer, value_.email)
        writer.name("firebaseUID")
        stringAdapter.toJson(writer, value_.firebaseUID)
        writer.name("hasUserEverLoggedIn")
        booleanAdapter.toJson(writer, value_.hasUserEverLoggedIn)
        writer.name("name")
        nullableStringAdapter.toJson(writer, value_.name)
        writer.name("ongoingSessionsCount")
        intAdapter.toJson(writer, value_.ongoingSessionsCount)
        writer.name("picture")
        nullableStringAdapter.toJson(writer, value_.picture)
        writer.name("rating")
        ratingAdapter.toJson(writer, value_.rating)
        writer.name("subscription")
        subscriptionAdapter.toJson(writer, value_.subscription)
        writer.name("usage")
        userUsageAdapter.toJson(writer, value_.usage)
        writer.name("userLoginMode")
        stringAdapter.toJson(writer, value_.userLoginMode)
        writer.endObject()
    }

    /**
     * Capacity 47 matches the built text: 21 + 25 + 1 characters.
     */
    override fun toString(): String = buildString(47) {
        append("GeneratedJsonAdapter(").append("ResponseCreateUser.Result").append(')')
    }}
