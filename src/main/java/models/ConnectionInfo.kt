/*
 * The connected server's IP, flag code and country name, each nullable.
 */
package models

data class ConnectionInfo(
    val serverIpAddress: String?,
    val flagCode: String?,
    val countryName: String?,
)
