package v3.venus;

import static org.junit.Assert.assertEquals;

import java.util.HashMap;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Assume;
import org.junit.Test;

import v3.venus.mod.TaskMap;
import v3.venus.route.ADVRouter;
import v3.venus.route.AdvertizedBus;
import v3.venus.route.AdvertizedMos;

public class SSLSocketHandlerTest {

    @Test
    public void busTalksToTheBrokerOverTlsWhenSecIsSet() throws Exception {
        // .ci/run starts a TLS listener on 8883 and names the trust store that holds its certificate
        String trustStore = System.getenv("VENUS_TLS_TRUSTSTORE");
        // Without the variable the test is skipped, not failed.
        Assume.assumeNotNull(trustStore);
        // The default SSL context reads these properties to find the certificate of the TLS
        // listener.
        System.setProperty("javax.net.ssl.trustStore", trustStore);
        System.setProperty("javax.net.ssl.trustStorePassword", "changeit");
        System.setProperty("mos.is.sec", "Y");
        System.setProperty("mos.broker", "ssl://localhost:8883");
        AdvertizedMos bus;
        // The mos.* properties are cleared in finally, also when the constructor throws, so later
        // tests in the same JVM don't see them.
        try {
            bus = new AdvertizedMos();
        } finally {
            System.clearProperty("mos.is.sec");
            System.clearProperty("mos.broker");
        }
        BlockingQueue<byte[]> got = new LinkedBlockingQueue<>();
        HashMap<String, AdvertizedBus.Callback> listener = new HashMap<>();
        listener.put("ADV/tls", (topic, msg) -> got.add(msg));
        ADVRouter.open(bus, new TaskMap(), listener);
        try {
            ADVRouter.pub("ADV/tls", "secure".getBytes());
            assertEquals("secure", new String(got.poll(10, TimeUnit.SECONDS)));
        } finally {
            // bye() runs in finally, so the router closes also when the assertion fails.
            ADVRouter.bye();
        }
    }
}
