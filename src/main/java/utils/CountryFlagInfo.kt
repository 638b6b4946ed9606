package utils

/** The server whose certificate is saved: what home shows once connected. */
object CountryFlagInfo {
    private var countryName: String? = null
    private var ip: String? = null
    private var flag: String? = null

    fun setCountryName(name: String) { countryName = name }
    fun getCountryName(): String? = countryName

    fun setServerIp(address: String) { ip = address }
    fun getIp(): String? = ip

    fun setFlagCode(code: String) { flag = code }
    fun getFlag(): String? = flag
}
