/*
 * A line handler that sets the ping on its server result from a line starting with "rtt " and
 * ignores every other line.
 */
package orange.vpn.free.proxy.ui.component.home

import orange.vpn.free.proxy.data.dto.server.ResponseGetServers

import utils.toPing

internal class PingLineParser(
    private val result: ResponseGetServers.Result
) : Function1<String, Unit> {
    override fun invoke(line: String) {
        if (line.startsWith("rtt ")) {
            // For "rtt min/avg/max/mdev = 10.5/20.25/30.0/1.1 ms", 20.25 is passed to toPing; a
            // line with fewer than two matches throws on the index.
            val regex = Regex("\\d+\\.\\d+")
            // takes the second decimal number on the rtt line
            val value = regex.findAll(line).toList()[1].value
            result.ping = toPing(value.toFloat())
        }
    }
}
