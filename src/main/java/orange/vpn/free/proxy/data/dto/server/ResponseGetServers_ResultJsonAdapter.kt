/*
 * Converts the JSON object for ResponseGetServers.Result to and from the Kotlin class with Moshi.
 * Each nested value is handed to an adapter obtained from the supplied Moshi instance at
 * construction. Reading matches keys against a fixed option table and fills local variables. It
 * then builds the object with either the plain constructor or a cached reflective defaults
 * constructor, depending on whether ping and isActive appeared. Writing emits all eight keys in a
 * fixed order, and the only mutable state is the cached constructor, filled on first use.
 */
package orange.vpn.free.proxy.data.dto.server

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import com.squareup.moshi.internal.Util.missingProperty
import com.squareup.moshi.internal.Util.unexpectedNull
import java.lang.reflect.Constructor
import orange.vpn.free.proxy.data.dto.server.ResponseGetServers.Country
import orange.vpn.free.proxy.data.dto.server.ResponseGetServers.Region
import orange.vpn.free.proxy.data.dto.server.ResponseGetServers.Result
import orange.vpn.free.proxy.data.dto.server.ResponseGetServers.Users

class ResponseGetServers_ResultJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<Result>() {
  /**
   * The index of each name here is what selectName returns, and it must stay in step with the when
   * branches in fromJson: 0 is country, 6 is ping and 7 is isActive.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("country", "id",
      "onlyForPremium", "region", "serverIp", "users", "ping", "isActive")

  private val countryAdapter: JsonAdapter<Country> = moshi.adapter(Country::class.java,
      emptySet(), "country")

  /**
   * Reused for both id and serverIp.
   */
  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "id")

  /**
   * Reused for both onlyForPremium and isActive.
   */
  private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.javaPrimitiveType,
      emptySet(), "onlyForPremium")

  private val regionAdapter: JsonAdapter<Region> = moshi.adapter(Region::class.java, emptySet(),
      "region")

  private val usersAdapter: JsonAdapter<Users> = moshi.adapter(Users::class.java, emptySet(),
      "users")

  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaPrimitiveType, emptySet(),
      "ping")

  @Volatile
  private var constructorRef: Constructor<Result>? = null

  public override fun fromJson(reader: JsonReader): Result {
    // These start with placeholder values because the defaults constructor needs something in
    // their slots. When a parameter's mask bit stays set, that constructor substitutes the
    // declared default instead of the placeholder.
    var ping: Int? = 0
    var isActive: Boolean? = false
    reader.beginObject()
    // Each cleared bit marks a defaulted parameter that was read from the JSON.
    var mask0 = -1
    // The six required fields start null, so a key that never appears can be detected after the
    // loop.
    var onlyForPremium: Boolean? = null
    var country: Country? = null
    var id: String? = null
    var region: Region? = null
    var serverIp: String? = null
    var users: Users? = null
    while (reader.hasNext()) {
      // A repeated key overwrites the earlier value, and a JSON null for any known key throws at
      // once through unexpectedNull.
      when (reader.selectName(options)) {
        0 -> country = countryAdapter.fromJson(reader) ?: throw unexpectedNull("country", "country",
            reader)
        1 -> id = stringAdapter.fromJson(reader) ?: throw unexpectedNull("id", "id", reader)
        2 -> onlyForPremium =
          booleanAdapter.fromJson(reader) ?: throw unexpectedNull("onlyForPremium",
              "onlyForPremium", reader)
        3 -> region = regionAdapter.fromJson(reader) ?: throw unexpectedNull("region", "region",
            reader)
        4 -> serverIp = stringAdapter.fromJson(reader) ?: throw unexpectedNull("serverIp",
            "serverIp", reader)
        5 -> users = usersAdapter.fromJson(reader) ?: throw unexpectedNull("users", "users", reader)
        6 -> {
          ping = intAdapter.fromJson(reader) ?: throw unexpectedNull("ping", "ping", reader)
          // Bit 6 matches ping's position as the seventh constructor parameter, so a mask of -1
          // becomes -65 here.
          mask0 = mask0 and 0x40.inv()
        }
        7 -> {
          isActive = booleanAdapter.fromJson(reader) ?: throw unexpectedNull("isActive",
              "isActive", reader)
          // Bit 7 matches isActive's position; with ping also read, the mask ends at -1 & ~0xC0 =
          // -193.
          mask0 = mask0 and 0x80.inv()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Any other value means ping or isActive (or both) was absent. For example, with only ping
    // present the mask is -65, so the reflective path runs with bit 7 still set.
    if (mask0 == -193) {
      // Both defaulted parameters were present, so the constructor is called directly.
      return Result(
        country = country ?: throw missingProperty("country", "country", reader),
        id = id ?: throw missingProperty("id", "id", reader),
        onlyForPremium = onlyForPremium ?: throw missingProperty("onlyForPremium", "onlyForPremium",
            reader),
        region = region ?: throw missingProperty("region", "region", reader),
        serverIp = serverIp ?: throw missingProperty("serverIp", "serverIp", reader),
        users = users ?: throw missingProperty("users", "users", reader),
        ping = ping as Int,
        isActive = isActive as Boolean
      )
    }
    // Otherwise the synthetic defaults constructor fills in the missing values.
    val localConstructor: Constructor<Result> = this.constructorRef
        ?: Result::class.java.getDeclaredConstructor(Country::class.java, String::class.java,
            Boolean::class.javaPrimitiveType, Region::class.java, String::class.java,
            Users::class.java, Int::class.javaPrimitiveType, Boolean::class.javaPrimitiveType,
            Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
          this.constructorRef = it }
    // Arguments follow the declared parameter order, then the mask, then null for the marker
    // parameter. Required fields still throw missingProperty before the call.
    return localConstructor.newInstance(
      country ?: throw missingProperty("country", "country", reader),
      id ?: throw missingProperty("id", "id", reader),
      onlyForPremium ?: throw missingProperty("onlyForPremium", "onlyForPremium", reader),
      region ?: throw missingProperty("region", "region", reader),
      serverIp ?: throw missingProperty("serverIp", "serverIp", reader),
      users ?: throw missingProperty("users", "users", reader),
      ping,
      isActive,
      mask0,
      null
    )
  }

  /**
   * Every property is written, including ping and isActive, so the output always carries all eight
   * keys even where reading would have defaulted them.
   */
  public override fun toJson(writer: JsonWriter, value_: Result?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("country")
    countryAdapter.toJson(writer, value_.country)
    writer.name("id")
    stringAdapter.toJson(writer, value_.id)
    writer.name("onlyForPremium")
    booleanAdapter.toJson(writer, value_.onlyForPremium)
    writer.name("region")
    regionAdapter.toJson(writer, value_.region)
    writer.name("serverIp")
    stringAdapter.toJson(writer, value_.serverIp)
    writer.name("users")
    usersAdapter.toJson(writer, value_.users)
    writer.name("ping")
    intAdapter.toJson(writer, value_.ping)
    writer.name("isActive")
    booleanAdapter.toJson(writer, value_.isActive)
    writer.endObject()
  }

  /**
   * 47 is the exact length of the resulting string and is used as the builder's initial capacity.
   */
  public override fun toString(): String = buildString(47) {
      append("GeneratedJsonAdapter(").append("ResponseGetServers.Result").append(')') }
}
