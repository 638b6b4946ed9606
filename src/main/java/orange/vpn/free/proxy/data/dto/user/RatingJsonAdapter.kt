package orange.vpn.free.proxy.data.dto.user

import java.io.IOException
import java.lang.reflect.Constructor

import jb.f_2
import jb.i_2
import jb.n_2
import jb.q_2

import kb.b_2

import vd.t0_2

class RatingJsonAdapter(
    moshi: q_2
) : f_2<Rating>() {
    private val options: i_2.a_2 = i_2.a_2.a("hasRated", "ratedAppVersion", "rating")

    private val booleanAdapter: f_2<Boolean> = moshi.f(Boolean::class.javaPrimitiveType,
        t0_2.b(), "hasRated")

    private val stringAdapter: f_2<String?> = moshi.f(String::class.java,
        t0_2.b(), "ratedAppVersion")

    private val doubleAdapter: f_2<Double?> = moshi.f(Double::class.javaObjectType,
        t0_2.b(), "rating")

    @Volatile
    private var constructorRef: Constructor<Rating>? = null

    override fun toString(): String = buildString(28) {
        append("GeneratedJsonAdapter(").append("Rating").append(')')
    }

    override fun b(reader: i_2): Rating {
        reader.g()

        var hasRated: Boolean? = null
        var ratedAppVersion: String? = null
        var rating: Double? = null
        var mask0 = -1
        while (reader.r()) {
            when (reader.l0(options)) {
                0 -> {
                    hasRated = booleanAdapter.b(reader) ?:
                            throw b_2.v("hasRated", "hasRated", reader)
                }

                1 -> {
                    ratedAppVersion = stringAdapter.b(reader)
                    mask0 = mask0 and 2.inv()
                }

                2 -> {
                    rating = doubleAdapter.b(reader)
                    mask0 = mask0 and 4.inv()
                }

                -1 -> {
                    // Unknown name, skip it.
                    reader.v0()
                    reader.B0()
                }
            }
        }
        reader.j()

        @Suppress("UNCHECKED_CAST") return if (mask0 == 0xFFFFFFF9.toInt()) {
            // All parameters with defaults are set, invoke the constructor directly
            Rating(
                hasRated = hasRated ?: throw b_2.n("hasRated", "hasRated", reader),
                ratedAppVersion = ratedAppVersion,
                rating = rating
            )
        } else {
            // Reflectively invoke the synthetic defaults constructor
            val localConstructor: Constructor<Rating> = this.constructorRef ?:
            Rating::class.java.getDeclaredConstructor(
                Boolean::class.javaPrimitiveType, String::class.java, Double::class.javaObjectType,
                Int::class.javaPrimitiveType,
                b_2.c
            ).also {
                constructorRef = it
            }
            localConstructor.newInstance(
                hasRated
                    ?: throw b_2.n("hasRated", "hasRated", reader),
                ratedAppVersion,
                rating,
                mask0, null
            )
        }
    }

    @Throws(IOException::class)
    override fun f(writer: n_2, value: Rating?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.g()
        writer.y("hasRated")
        booleanAdapter.f(writer, value.hasRated)
        writer.y("ratedAppVersion")
        stringAdapter.f(writer, value.ratedAppVersion)
        writer.y("rating")
        doubleAdapter.f(writer, value.rating)
        writer.l()
    }
}
