package orange.vpn.free.proxy.data.dto.user

import java.io.IOException

import jb.f_2
import jb.i_2
import jb.n_2
import jb.q_2

import kb.b_2

import vd.t0_2

class DeviceDetailsJsonAdapter(
    moshi: q_2
) : f_2<DeviceDetails>() {
    private val options: i_2.a_2 = i_2.a_2.a("brand", "device", "model", "osVersion", "product", "sdk")

    private val stringAdapter: f_2<String> = moshi.f(String::class.java,
        t0_2.b(), "brand")

    override fun toString(): String = buildString(35) {
        append("GeneratedJsonAdapter(").append("DeviceDetails").append(')')
    }

    override fun b(reader: i_2): DeviceDetails {
        reader.g()

        var brand: String? = null
        var device: String? = null
        var model: String? = null
        var osVersion: String? = null
        var product: String? = null
        var sdk: String? = null
        while (reader.r()) {
            when (reader.l0(options)) {
                0 -> brand = stringAdapter.b(reader) ?: throw b_2.v("brand", "brand", reader)
                1 -> device = stringAdapter.b(reader) ?: throw
                        b_2.v("device", "device", reader)

                2 -> model = stringAdapter.b(reader) ?: throw b_2.v("model", "model",
                    reader)

                3 -> osVersion = stringAdapter.b(reader) ?: throw
                        b_2.v("osVersion", "osVersion", reader)

                4 -> product = stringAdapter.b(reader) ?: throw
                        b_2.v("product", "product", reader)

                5 -> sdk = stringAdapter.b(reader) ?: throw b_2.v("sdk", "sdk",
                    reader)

                -1 -> {
                    // Unknown name, skip it.
                    reader.v0()
                    reader.B0()
                }
            }
        }
        reader.j()
        return DeviceDetails(
            brand = brand ?: throw b_2.n("brand", "brand", reader),
            device = device ?: throw b_2.n("device", "device", reader),
            model = model ?: throw b_2.n("model", "model", reader),
            osVersion = osVersion ?: throw b_2.n("osVersion", "osVersion", reader),
            product = product ?: throw b_2.n("product", "product", reader),
            sdk = sdk ?: throw b_2.n("sdk", "sdk", reader)
        )
    }

    @Throws(IOException::class)
    override fun f(writer: n_2, value: DeviceDetails?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.g()
        writer.y("brand")
        stringAdapter.f(writer, value.brand)
        writer.y("device")
        stringAdapter.f(writer, value.device)
        writer.y("model")
        stringAdapter.f(writer, value.model)
        writer.y("osVersion")
        stringAdapter.f(writer, value.osVersion)
        writer.y("product")
        stringAdapter.f(writer, value.product)
        writer.y("sdk")
        stringAdapter.f(writer, value.sdk)
        writer.l()
    }
}
