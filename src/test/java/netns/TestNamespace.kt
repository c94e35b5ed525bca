package netns

import java.net.Inet4Address
import java.net.NetworkInterface
import org.junit.Assert.assertTrue

/**
 * Fails (never skips) unless the device's own address, the first IPv4 address on an interface that is up and not
 * loopback, lies in the test namespace of netns.sh, so that no test probes a real subnet; returns that address.
 */
fun assertInsideTestNamespace(): String {
    val own = NetworkInterface.getNetworkInterfaces().toList().filter { it.isUp && !it.isLoopback }
        .flatMap { it.inetAddresses.toList() }.firstOrNull { it is Inet4Address }?.hostAddress
    assertTrue("not inside the test namespace (own address $own, not in 10.77.0.0/24): run the README's test command",
        own != null && own.startsWith("10.77.0."))
    return own!!
}
