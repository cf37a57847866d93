package fr.evdefen.protocol.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.file.Path;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * Jobs 19 to 22 against the HCM server stand-in, stubs/HCMServer.java, run as a child process.
 */
class ProtocolClientTest {

    private Process server;
    private final BlockingQueue<String> printed = new LinkedBlockingQueue<>();
    private final CountDownLatch stopped = new CountDownLatch(1);
    private final ProtocolClient client = new ProtocolClient(() -> {
        stopped.countDown();
        return true;
    });

    /** Starts the server stand-in and waits until it listens. */
    private void startServer(int watchdogPeriod) throws Exception {
        String java = Path.of(System.getProperty("java.home"), "bin", "java").toString();
        server = new ProcessBuilder(java, "stubs/HCMServer.java", Integer.toString(watchdogPeriod))
                .redirectErrorStream(true).start();
        BufferedReader out = new BufferedReader(new InputStreamReader(server.getInputStream()));
        Thread reader = new Thread(() -> {
            try {
                for (String line; (line = out.readLine()) != null; ) {
                    printed.add(line);
                }
            } catch (IOException e) {
                // the server has ended
            }
        });
        reader.setDaemon(true);
        reader.start();
        assertTrue(nextPrinted().startsWith("HCM server stand-in listening"));
    }

    private String nextPrinted() throws InterruptedException {
        String line = printed.poll(30, TimeUnit.SECONDS);
        assertNotNull(line, "the server printed nothing");
        return line;
    }

    /** Connects, and checks that the server saw the version request. */
    private void connect() throws Exception {
        assertTrue(client.connect());
        assertEquals("client connected", nextPrinted());
        assertEquals("REQ_PROTOCOL()", nextPrinted());
    }

    @AfterEach
    void stopServer() throws Exception {
        if (client.isConnected() && client.socket != null) {
            client.disconnect();
        }
        if (server != null) {
            server.destroy();
            server.waitFor(10, TimeUnit.SECONDS);
        }
    }

    @Test
    void connectAndDisconnect() throws Exception {
        startServer(0);
        connect();
        assertTrue(client.isConnected());
        client.disconnect();
        assertFalse(client.isConnected());
        assertEquals("client disconnected", nextPrinted());
    }

    @Test
    void connectWithNoServer() {
        assertFalse(client.connect());
        assertFalse(client.isConnected());
    }

    @Test
    void requests() throws Exception {
        startServer(0);
        connect();
        assertTrue(client.ready().getStatus());
        assertEquals("REQ_READY()", nextPrinted());
        assertTrue(client.failure().getStatus());
        assertEquals("REQ_FAILURE()", nextPrinted());
        assertTrue(client.shutdown().getStatus());
        assertEquals("REQ_SHUTDOWN()", nextPrinted());
        assertTrue(client.reboot().getStatus());
        assertEquals("REQ_REBOOT()", nextPrinted());
    }

    @Test
    void stopFromTheServer() throws Exception {
        startServer(0);
        connect();
        server.getOutputStream().write("STOP\n".getBytes());
        server.getOutputStream().flush();
        assertTrue(stopped.await(10, TimeUnit.SECONDS));
        assertEquals("ANS_STOP[OK]: 1", nextPrinted());
    }

    @Test
    void watchdog() throws Exception {
        startServer(100);
        connect();
        ProtocolWatchdog watchdog = new ProtocolWatchdog(client);
        watchdog.start();
        assertEquals("REQ_WATCHDOG_PERIOD()", nextPrinted());
        assertEquals("REQ_WATCHDOG_START()", nextPrinted());
        for (int i = 0; i < 3; i++) {
            assertEquals("REQ_WATCHDOG_ALIVE()", nextPrinted());
        }
        watchdog.stop();
        String line;
        while ((line = nextPrinted()).equals("REQ_WATCHDOG_ALIVE()")) { }
        assertEquals("REQ_WATCHDOG_STOP()", line);
    }

    @Test
    void watchdogOff() throws Exception {
        startServer(0);
        connect();
        ProtocolWatchdog watchdog = new ProtocolWatchdog(client);
        watchdog.start();
        assertEquals("REQ_WATCHDOG_PERIOD()", nextPrinted());
        watchdog.stop();
        assertNull(printed.poll(500, TimeUnit.MILLISECONDS));
    }
}
