package orange.vpn.free.proxy.data.dto.user

import java.io.IOException

import jb.f_2
import jb.i_2
import jb.n_2
import jb.q_2

import kb.b_2

import vd.t0_2

class RequestCreateUserJsonAdapter(
    moshi: q_2
) : f_2<RequestCreateUser>() {
    private val options: i_2.a_2 = i_2.a_2.a("deviceDetails", "fcmToken")

    private val deviceDetailsAdapter: f_2<DeviceDetails> = moshi.f(DeviceDetails::class.java,
        t0_2.b(), "deviceDetails")

    private val stringAdapter: f_2<String> = moshi.f(String::class.java,
        t0_2.b(), "fcmToken")

    override fun toString(): String = buildString(39) {
        append("GeneratedJsonAdapter(").append("RequestCreateUser").append(')')
    }

    override fun b(reader: i_2): RequestCreateUser {
        reader.g()

        var deviceDetails: DeviceDetails? = null
        var fcmToken: String? = null
        while (reader.r()) {
            when (reader.l0(options)) {
                0 -> deviceDetails = deviceDetailsAdapter.b(reader) ?:
                        throw b_2.v("deviceDetails", "deviceDetails", reader)
                1 -> fcmToken = stringAdapter.b(reader) ?:
                        throw b_2.v("fcmToken", "fcmToken", reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.v0()
                    reader.B0()
                }
            }
        }
        reader.j()
        return RequestCreateUser(
            deviceDetails = deviceDetails ?: throw b_2.n("deviceDetails", "deviceDetails", reader),
            fcmToken = fcmToken ?: throw b_2.n("fcmToken", "fcmToken", reader)
        )
    }

    @Throws(IOException::class)
    override fun f(writer: n_2, value: RequestCreateUser?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.g()
        writer.y("deviceDetails")
        deviceDetailsAdapter.f(writer, value.deviceDetails)
        writer.y("fcmToken")
        stringAdapter.f(writer, value.fcmToken)
        writer.l()
    }
}
