/*
 * Converts RequestPayment objects to and from JSON objects through Moshi, with one reusable
 * adapter per value type (boolean, int, string, list of strings) taken from the Moshi instance
 * once, at construction. Reading walks the object's keys and matches each one by index against a
 * fixed name table. Each value goes into a nullable local, and the object is built only after the
 * whole JSON object is consumed and all 22 keys were present. Writing emits all 22 keys in one
 * fixed order. The Kotlin property userId is read from and written to the key "user_id".
 */
package orange.vpn.free.proxy.data.dto.user

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

class RequestPaymentJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<RequestPayment>() {
    /**
     * The position of each name is the index selectName returns, so the branches 0 to 21 in
     * fromJson must follow exactly this order. Inserting a name in the middle shifts every later
     * branch; for example "currency" is index 5 and must stay paired with branch 5.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "active", "amount", "appIdentifier", "appVersion", "applicationId", "currency", "data",
        "discountInPercent", "duration", "flavorName", "isOneTimeProduct", "isRevenueCat", "noOfWeeks",
        "packageId", "platform", "productId", "productType", "purchaseError", "purchaseToken", "signature",
        "status", "user_id"
    )

    /**
     * Shared by all four boolean properties (active, isOneTimeProduct, isRevenueCat,
     * purchaseError); the trailing name is only a label Moshi uses when reporting problems with
     * this adapter.
     */
    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.javaPrimitiveType, emptySet(), "active")

    /**
     * Shared by amount, discountInPercent and noOfWeeks.
     */
    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaPrimitiveType, emptySet(), "amount")
    /**
     * Shared by every String property, including user_id.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "appIdentifier")
    /**
     * Built for ArrayList<String> rather than List so the decoded value matches the type the data
     * property is constructed with.
     */
    private val stringListAdapter: JsonAdapter<ArrayList<String>> = moshi.adapter(Types.newParameterizedType(ArrayList::class.java, String::class.java),
            emptySet(), "data")

    override fun fromJson(reader: JsonReader): RequestPayment? {
        // Every local starts as null, meaning "key not seen yet"; this is how the final
        // constructor call detects missing keys.
        var active: Boolean? = null
        var amount: Int? = null
        var appIdentifier: String? = null
        var appVersion: String? = null
        var applicationId: String? = null
        var currency: String? = null
        var data_: ArrayList<String>? = null
        var discountInPercent: Int? = null
        var duration: String? = null
        var flavorName: String? = null
        var isOneTimeProduct: Boolean? = null
        var isRevenueCat: Boolean? = null
        var noOfWeeks: Int? = null
        var packageId: String? = null
        var platform: String? = null
        var productId: String? = null
        var productType: String? = null
        var purchaseError: Boolean? = null
        var purchaseToken: String? = null
        var signature: String? = null
        var status: String? = null
        var userId: String? = null
        // beginObject fails if the next token is not a JSON object, so arrays or bare values are
        // rejected here.
        reader.beginObject()
        while (reader.hasNext()) {
            // selectName consumes the key when it matches and returns its index in options. It
            // returns -1 without consuming the key for names not in the table.
            when (reader.selectName(options)) {
                // An explicit JSON null for a required key throws here, as opposed to the
                // missingProperty error raised later for an absent key. If a key appears twice,
                // the later value overwrites the earlier one.
                0 -> active = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("active",
                        "active", reader)
                1 -> amount = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("amount",
                        "amount", reader)
                2 -> appIdentifier = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("appIdentifier",
                        "appIdentifier", reader)
                3 -> appVersion = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("appVersion",
                        "appVersion", reader)
                4 -> applicationId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("applicationId",
                        "applicationId", reader)
                5 -> currency = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("currency",
                        "currency", reader)
                // The Kotlin-side name reported in errors is "data_" while the JSON key is "data".
                6 -> data_ = stringListAdapter.fromJson(reader) ?: throw Util.unexpectedNull("data_",
                        "data", reader)
                7 -> discountInPercent = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("discountInPercent",
                        "discountInPercent", reader)
                8 -> duration = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("duration",
                        "duration", reader)
                9 -> flavorName = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("flavorName",
                        "flavorName", reader)
                10 -> isOneTimeProduct = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("isOneTimeProduct",
                        "isOneTimeProduct", reader)
                11 -> isRevenueCat = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("isRevenueCat",
                        "isRevenueCat", reader)
                12 -> noOfWeeks = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("noOfWeeks",
                        "noOfWeeks", reader)
                13 -> packageId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("packageId",
                        "packageId", reader)
                14 -> platform = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("platform",
                        "platform", reader)
                15 -> productId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("productId",
                        "productId", reader)
                16 -> productType = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("productType",
                        "productType", reader)
                17 -> purchaseError = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("purchaseError",
                        "purchaseError", reader)
                18 -> purchaseToken = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("purchaseToken",
                        "purchaseToken", reader)
                19 -> signature = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("signature",
                        "signature", reader)
                20 -> status = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("status",
                        "status", reader)
                // The JSON key "user_id" fills the userId local, so error messages name both
                // forms.
                21 -> userId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("userId",
                        "user_id", reader)
                -1 -> {
                    // Unknown keys are dropped together with their whole value, nested objects
                    // included, so extra server fields never fail the parse.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        // Must run after the loop so the reader sits past the closing brace before the object is
        // returned.
        reader.endObject()
        // No property has a fallback. An object missing any one of the 22 keys, for example one
        // without "signature", throws missingProperty naming that key instead of producing a
        // partial RequestPayment.
        return RequestPayment(
                active = active ?: throw Util.missingProperty("active", "active", reader),
                amount = amount ?: throw Util.missingProperty("amount", "amount", reader),
                appIdentifier = appIdentifier ?: throw Util.missingProperty("appIdentifier",
                        "appIdentifier", reader),
                appVersion = appVersion ?: throw Util.missingProperty("appVersion", "appVersion",
                        reader),
                applicationId = applicationId ?: throw Util.missingProperty("applicationId",
                        "applicationId", reader),
                currency = currency ?: throw Util.missingProperty("currency", "currency", reader),
                data = data_ ?: throw Util.missingProperty("data_", "data", reader),
                discountInPercent = discountInPercent ?: throw Util.missingProperty("discountInPercent",
                        "discountInPercent", reader),
                duration = duration ?: throw Util.missingProperty("duration", "duration", reader),
                flavorName = flavorName ?: throw Util.missingProperty("flavorName", "flavorName",
                        reader),
                isOneTimeProduct = isOneTimeProduct ?: throw Util.missingProperty("isOneTimeProduct",
                        "isOneTimeProduct", reader),
                isRevenueCat = isRevenueCat ?: throw Util.missingProperty("isRevenueCat",
                        "isRevenueCat", reader),
                noOfWeeks = noOfWeeks ?: throw Util.missingProperty("noOfWeeks", "noOfWeeks", reader),
                packageId = packageId ?: throw Util.missingProperty("packageId", "packageId", reader),
                platform = platform ?: throw Util.missingProperty("platform", "platform", reader),
                productId = productId ?: throw Util.missingProperty("productId", "productId", reader),
                productType = productType ?: throw Util.missingProperty("productType", "productType",
                        reader),
                purchaseError = purchaseError ?: throw Util.missingProperty("purchaseError",
                        "purchaseError", reader),
                purchaseToken = purchaseToken ?: throw Util.missingProperty("purchaseToken",
                        "purchaseToken", reader),
                signature = signature ?: throw Util.missingProperty("signature", "signature", reader),
                status = status ?: throw Util.missingProperty("status", "status", reader),
                userId = userId ?: throw Util.missingProperty("userId", "user_id", reader)
        )
    }

    /**
     * Writes a single JSON object; the key order below is the order consumers will see,
     * independent of the option table.
     */
    override fun toJson(writer: JsonWriter, value_: RequestPayment?) {
        if (value_ == null) {
            // This adapter does not accept a null value itself; callers that need JSON null must
            // use the nullSafe() wrapper.
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("active")
        booleanAdapter.toJson(writer, value_.active)
        writer.name("amount")
        intAdapter.toJson(writer, value_.amount)
        writer.name("appIdentifier")
        stringAdapter.toJson(writer, value_.appIdentifier)
        writer.name("appVersion")
        stringAdapter.toJson(writer, value_.appVersion)
        writer.name("applicationId")
        stringAdapter.toJson(writer, value_.applicationId)
        writer.name("currency")
        stringAdapter.toJson(writer, value_.currency)
        writer.name("data")
        // The list is written as a JSON array of strings under "data".
        stringListAdapter.toJson(writer, value_.data)
        writer.name("discountInPercent")
        intAdapter.toJson(writer, value_.discountInPercent)
        writer.name("duration")
        stringAdapter.toJson(writer, value_.duration)
        writer.name("flavorName")
        stringAdapter.toJson(writer, value_.flavorName)
        writer.name("isOneTimeProduct")
        booleanAdapter.toJson(writer, value_.isOneTimeProduct)
        writer.name("isRevenueCat")
        booleanAdapter.toJson(writer, value_.isRevenueCat)
        writer.name("noOfWeeks")
        intAdapter.toJson(writer, value_.noOfWeeks)
        writer.name("packageId")
        stringAdapter.toJson(writer, value_.packageId)
        writer.name("platform")
        stringAdapter.toJson(writer, value_.platform)
        writer.name("productId")
        stringAdapter.toJson(writer, value_.productId)
        writer.name("productType")
        stringAdapter.toJson(writer, value_.productType)
        writer.name("purchaseError")
        booleanAdapter.toJson(writer, value_.purchaseError)
        writer.name("purchaseToken")
        stringAdapter.toJson(writer, value_.purchaseToken)
        writer.name("signature")
        stringAdapter.toJson(writer, value_.signature)
        writer.name("status")
        stringAdapter.toJson(writer, value_.status)
        writer.name("user_id")
        // Written under "user_id" so the output mirrors the key fromJson expects.
        stringAdapter.toJson(writer, value_.userId)
        writer.endObject()
    }

    /**
     * The capacity 36 is only an initial StringBuilder size; the result is
     * "GeneratedJsonAdapter(RequestPayment)".
     */
    override fun toString(): String {
        return buildString(36) {
            append("GeneratedJsonAdapter(").append("RequestPayment").append(')')
        }
    }
}
