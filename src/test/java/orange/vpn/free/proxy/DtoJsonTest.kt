/*
 * Parses server-list JSON with a Moshi built without any reflective Kotlin factory, so these tests
 * pass only if generated adapters exist for the DTOs. They check that fields are mapped, that a
 * DTO default fills a missing optional field, and that a missing required field is rejected.
 */
package orange.vpn.free.proxy

import com.squareup.moshi.JsonDataException
import com.squareup.moshi.Moshi
import orange.vpn.free.proxy.data.dto.server.ResponseGetServers
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test

class DtoJsonTest {
    private val adapter = Moshi.Builder().build().adapter(ResponseGetServers::class.java)
    private val server = """{"country":{"code":"DE","flag":"https://flags/de.png","name":"Germany"},"id":"s1",
        "onlyForPremium":false,"region":{"code":"fra","lat":50.1,"long":8.6,"name":"Frankfurt"},
        "serverIp":"127.0.0.2","users":{"allowed":100,"percentUsed":12.5,"total":12}}"""

    @Test
    fun parsesServerListThroughGeneratedAdapters() {
        val reply = adapter.fromJson("""{"result":[$server],"statusCode":200}""")!!
        val result = reply.result.single()
        assertEquals("Germany", result.country.name)
        assertEquals("Frankfurt", result.region.name)
        // The JSON has no ping, so this 0 comes from the DTO's default value.
        assertEquals(0, result.ping)
        assertEquals(12.5, result.users.percentUsed, 0.0)
    }

    @Test
    fun missingFieldIsRejected() {
        // Deleting serverIp, a required field, makes fromJson throw JsonDataException, and its
        // message names the field.
        val noIp = server.replace(""""serverIp":"127.0.0.2",""", "")
        val e = assertThrows(JsonDataException::class.java) { adapter.fromJson("""{"result":[$noIp],"statusCode":200}""") }
        assertEquals(true, e.message!!.contains("serverIp"))
    }
}
