/*
 * Drives ProtocolClient over loopback port 40101 against two kinds of peer. One is
 * stubs/HCMServer.java run as a child JVM, which prints every frame it receives. The other is a
 * thread in the test that answers only the requests given to it. A reader thread moves the
 * server's printed lines into printed, so each test asserts the exact order of the requests the
 * client sent. The client's stop handler counts down stopped, and stopServer disconnects the
 * client and ends the child after each test.
 */
package fr.evdefen.protocol.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Path;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * Jobs 19 to 22 against the HCM server stand-in, stubs/HCMServer.java, run as a child process;
 * answers that the stand-in never gives come from a peer of the test's own.
 */
class ProtocolClientTest {

    private Process server;
    private final BlockingQueue<String> printed = new LinkedBlockingQueue<>();
    private final CountDownLatch stopped = new CountDownLatch(1);
    /**
     * JUnit makes a new instance for each test, so every test gets a fresh client and fresh
     * latches. The returned true is sent back as the stop answer, which the server prints as
     * "ANS_STOP[OK]: 1".
     */
    private final ProtocolClient client = new ProtocolClient(() -> {
        stopped.countDown();
        return true;
    });

    /** Starts the server stand-in and waits until it listens. */
    private void startServer(int watchdogPeriod) throws Exception {
        String java = Path.of(System.getProperty("java.home"), "bin", "java").toString();
        // The java launcher compiles and runs the single source file. The argument is the period
        // the server returns for REQ_WATCHDOG_PERIOD, and 0 turns the watchdog off.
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
        // Waiting for the listening line keeps connect from running before the port is bound, and
        // the 30 seconds in nextPrinted leave time for the compile.
        assertTrue(nextPrinted().startsWith("HCM server stand-in listening"));
    }

    private String nextPrinted() throws InterruptedException {
        String line = printed.poll(30, TimeUnit.SECONDS);
        assertNotNull(line, "the server printed nothing");
        return line;
    }

    /**
     * Written by the serving thread and read by the test thread in peerSends.
     */
    private volatile Socket peer;
    private final CountDownLatch peerClosed = new CountDownLatch(1);

    /** A peer on port 40101 in place of the stand-in: it answers the requests in answers, and no others. */
    private void startPeer(Map<String, String> answers) throws IOException {
        // The port is bound on the test thread before connect, and try-with-resources closes it
        // together with the one accepted socket.
        ServerSocket listening = new ServerSocket(40101, 1, InetAddress.getLoopbackAddress());
        Thread serving = new Thread(() -> {
            try (listening; Socket socket = listening.accept()) {
                peer = socket;
                BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream()));
                for (String request; (request = in.readLine()) != null; ) {
                    // A request with no mapped answer gets nothing back, which is how a timeout is
                    // provoked.
                    if (answers.containsKey(request)) {
                        peerSends(answers.get(request));
                    }
                }
            } catch (IOException e) {
                // the client has gone
            }
            peerClosed.countDown();
        });
        serving.setDaemon(true);
        serving.start();
    }

    private void peerSends(String frame) throws IOException {
        peer.getOutputStream().write((frame + "\r\n").getBytes());
    }

    /** Connects, and checks that the server saw the version request. */
    private void connect() throws Exception {
        assertTrue(client.connect());
        assertEquals("client connected", nextPrinted());
        assertEquals("REQ_PROTOCOL()", nextPrinted());
    }

    @AfterEach
    void stopServer() throws Exception {
        // Disconnect is called only for a client that still has a socket, so tests that never
        // connected or were refused skip it.
        if (client.isConnected() && client.socket != null) {
            client.disconnect();
        }
        if (server != null) {
            // Waiting for the child to exit frees port 40101 for the next test's server.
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
    void wrongVersionDoesNotConnect() throws Exception {
        // The client refuses v01: connect returns false and the client closes the socket, which
        // ends the peer's read loop.
        startPeer(Map.of("REQ_PROTOCOL()", "ANS_PROTOCOL[OK]: version = v01"));
        assertFalse(client.connect());
        assertFalse(client.isConnected());
        assertTrue(peerClosed.await(5, TimeUnit.SECONDS));
    }

    @Test
    void failedAndLateAnswers() throws Exception {
        startPeer(Map.of("REQ_PROTOCOL()", "ANS_PROTOCOL[OK]: version = v02", "REQ_READY()", "ANS_READY[KO]",
                "REQ_WATCHDOG_PERIOD()", "ANS_WATCHDOG_PERIOD[OK]: 250"));
        assertTrue(client.connect());
        assertFalse(client.ready().getStatus());
        // no answer in time, then a late one that the next request must not take for its own
        assertThrows(RuntimeException.class, client::shutdown);
        // This answer arrives after the timeout. The 300 ms sleep lets it reach the client before
        // alivePeriod, which must still return 250 from its own answer.
        peerSends("ANS_SHUTDOWN[OK]");
        Thread.sleep(300);
        assertEquals(250, client.alivePeriod().getValue());
    }

    @Test
    void stopFromTheServer() throws Exception {
        startServer(0);
        connect();
        // STOP on the server's standard input makes it send REQ_STOP() to the client, which then
        // runs the stop handler.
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
        // start first asks for the period, then sends START, and ALIVE follows each 100 ms period.
        assertEquals("REQ_WATCHDOG_PERIOD()", nextPrinted());
        assertEquals("REQ_WATCHDOG_START()", nextPrinted());
        for (int i = 0; i < 3; i++) {
            assertEquals("REQ_WATCHDOG_ALIVE()", nextPrinted());
        }
        watchdog.stop();
        String line;
        // ALIVE requests already under way when stop was called are skipped until STOP shows up.
        while ((line = nextPrinted()).equals("REQ_WATCHDOG_ALIVE()")) { }
        assertEquals("REQ_WATCHDOG_STOP()", line);
    }

    @Test
    void watchdogWhileTheEventThreadIsBusy() throws Exception {
        startServer(100);
        connect();
        CountDownLatch busy = new CountDownLatch(1);
        // This task holds the Swing event thread until busy is counted down.
        SwingUtilities.invokeLater(() -> {
            try {
                busy.await();
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        });
        ProtocolWatchdog watchdog = new ProtocolWatchdog(client);
        watchdog.start();
        assertEquals("REQ_WATCHDOG_PERIOD()", nextPrinted());
        assertEquals("REQ_WATCHDOG_START()", nextPrinted());
        // One second is ten 100 ms periods with the event thread held.
        Thread.sleep(1000);
        watchdog.stop();
        assertEquals("REQ_WATCHDOG_STOP()", nextPrinted());
        busy.countDown();
        // invokeAndWait returns only after the queued tasks have run, so any ALIVE waiting on the
        // event thread has been sent by now.
        SwingUtilities.invokeAndWait(() -> { });
        // ten periods passed with the event thread held: one alive waited, not one a period
        assertEquals("REQ_WATCHDOG_ALIVE()", nextPrinted());
        // Nothing more may follow: no ALIVE comes after the one that waited.
        assertNull(printed.poll(500, TimeUnit.MILLISECONDS));
    }

    @Test
    void watchdogOff() throws Exception {
        startServer(0);
        connect();
        ProtocolWatchdog watchdog = new ProtocolWatchdog(client);
        watchdog.start();
        // With period 0, start stops after asking for the period: no START and no ALIVE are sent,
        // and stop sends nothing either.
        assertEquals("REQ_WATCHDOG_PERIOD()", nextPrinted());
        watchdog.stop();
        assertNull(printed.poll(500, TimeUnit.MILLISECONDS));
    }
}
